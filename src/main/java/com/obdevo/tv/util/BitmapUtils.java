/*
 * Writes thumbnail files for pictures, videos and APK icons; each path ends in save, which
 * compresses the bitmap to the output file at quality 85 and returns false on a null bitmap or any
 * failure. Picture thumbnails are first sized by getImageSize, which reads only the header, then
 * decoded at a power-of-two sample size.
 */
package com.obdevo.tv.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.obdevo.tv.GlobalApplication;

import java.io.FileOutputStream;
import java.io.OutputStream;

/** Image sizes and thumbnail files. */
public final class BitmapUtils {
    /**
     * Target longest side in pixels for picture thumbnails; decoding stops halving once another
     * halving would drop below it.
     */
    static final int THUMB_SIZE = 256;

    private BitmapUtils() {
    }

    /** Width and height of an image file, read from its header (0,0 when unreadable). */
    public static Point getImageSize(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        // A failed header read leaves negative sizes, clamped here to 0 so the loop in saveThumb
        // does not run.
        return new Point(Math.max(o.outWidth, 0), Math.max(o.outHeight, 0));
    }

    /** Writes a scaled-down copy of an image (longest side about THUMB_SIZE). */
    public static boolean saveThumb(Bitmap.CompressFormat format, String src, String out) {
        Point size = getImageSize(src);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = 1;
        // Doubles the sample size while the next halving still keeps the longest side at or above
        // THUMB_SIZE, e.g. 1000x600: 1000/2=500 gives 2, 1000/4=250 stops, so it decodes at
        // 500x300.
        while (Math.max(size.x, size.y) / (o.inSampleSize * 2) >= THUMB_SIZE) {
            o.inSampleSize *= 2;
        }
        return save(BitmapFactory.decodeFile(src, o), format, out);
    }

    /** Writes a frame of a video as its thumbnail. */
    public static boolean saveVideoThumb(Bitmap.CompressFormat format, String src, String out) {
        return save(ThumbnailUtils.createVideoThumbnail(src, MediaStore.Images.Thumbnails.MINI_KIND), format, out);
    }

    /** Writes the icon of an APK file as PNG. */
    public static boolean saveApkIcon(String apkPath, String out) {
        PackageManager pm = GlobalApplication.context.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(apkPath, 0);
        if (pi == null || pi.applicationInfo == null) {
            return false;
        }
        ApplicationInfo ai = pi.applicationInfo;
        // Pointing the source paths at the APK lets loadIcon read the icon from the archive file.
        ai.sourceDir = apkPath;
        ai.publicSourceDir = apkPath;
        return save(toBitmap(ai.loadIcon(pm)), Bitmap.CompressFormat.PNG, out);
    }

    static Bitmap toBitmap(Drawable d) {
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so each side is at least 1 pixel.
        Bitmap b = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1), Math.max(d.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b;
    }

    private static boolean save(Bitmap bitmap, Bitmap.CompressFormat format, String out) {
        if (bitmap == null) {
            return false;
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            return bitmap.compress(format, 85, os);
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        } finally {
            FileUtils.closeQuietly(os);
        }
    }
}
