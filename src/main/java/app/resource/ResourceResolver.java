/*
 * Looks up resource ids at runtime by name and type in the application's own package, through one
 * shared, lazily created instance. getInstance builds that instance from the application context
 * on its first call. The typed getters all pass their name to getResource, which returns 0 and
 * logs an error when nothing matches.
 */
package app.resource;

import android.content.Context;
import android.content.res.Resources;

import com.obdevo.tv.util.LogUtils;

/**
 * Resolves resource ids by name and type at runtime.
 */
public class ResourceResolver {

    /**
     * Log tag built from the fully qualified class name.
     */
    private static final String TAG = ResourceResolver.class.getName();
    private static ResourceResolver instance = null;
    private final String drawableType = "drawable";
    private final String idType = "id";
    private final String layoutType = "layout";
    private final String animType = "anim";
    private final String styleType = "style";
    private final String stringType = "string";
    private final String arrayType = "array";
    private Resources resources;
    private final String packageName;

    private ResourceResolver(Context context) {
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
    }

    /**
     * Later calls ignore their context argument and return the instance built on the first call.
     */
    public static synchronized ResourceResolver getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceResolver(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * R.id.get(name)
     */
    public int getId(String name) {
        return getResource(name,idType);
    }

    /**
     * R.drawable.get(name)
     */
    public int getDrawable(String name) {
        return getResource(name,drawableType);
    }

    /**
     * R.layout.get(name)
     */
    public int getLayout(String name) {
        return getResource(name,layoutType);
    }

    /**
     * R.string.get(name)
     */
    public int getString(String name) {
        return getResource(name,stringType);
    }

    private int getResource(String name, String type) {
        int resourceId = 0;
        // getIdentifier yields 0 when no resource of that name and type exists, so callers must
        // treat 0 as missing.
        resourceId = resources.getIdentifier(name, type, packageName);
        if (resourceId == 0) {
            LogUtils.error(TAG, "getRes(" + type + "/ " + name + ")");
            LogUtils.error(TAG, "Error getting resource. Make sure you have copied all resources (res/) from SDK to your project. ");
            resourceId = 0;
        }
        return resourceId;
    }
}
