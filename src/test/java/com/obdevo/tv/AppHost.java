package com.obdevo.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

/** Host driver of the README's start command (not a test): plays Android for the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The package name separates the app's own intents and threads from everything else.
     */
    private final String pkg = app.getPackageName();
    /**
     * Activity controllers with the current one on top; pushed when the app starts an activity,
     * removed when it finishes.
     */
    private final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * One instance per service class, created on its first start and reused, so later starts reach
     * the same object.
     */
    private final Map<Class<?>, Service> services = new HashMap<>();
    /**
     * shot numbers screenshots, startId counts service starts, toasts holds the last seen toast
     * count and typed indexes the next text entry.
     */
    private int shot, startId, toasts, typed;

    @Test
    public void run() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a TV has a remote
        mount();
        ShadowStatFs.registerStats("/", 100000, 100000, 100000); // the disk has room (the download engine asks)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0)); // the decoder: 60 s each
        String name = prop("activity");
        // An empty activity property uses the launch intent; a name starting with a dot is taken
        // relative to the package, e.g. ".X" becomes the package name plus ".X".
        Intent start = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(pkg)
                : new Intent().setClassName(pkg, name.startsWith(".") ? pkg + name : name);
        // NEW_TASK is needed when starting from the application context; the same start intent is
        // reused for LAUNCH.
        app.startActivity(start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
        show("start");
        for (String key : prop("keys").split(",")) {
            // Blank entries are skipped, and once every activity has finished the remaining keys
            // are ignored.
            if (key.isBlank() || stack.isEmpty()) continue;
            key = key.trim();
            // Keys go to the topmost shown window, so an open dialog or pop-up receives them
            // before the activity.
            View top = windows().get(windows().size() - 1), focus = top.findFocus();
            if (key.equals("LAUNCH")) { // the app's icon chosen again while it runs
                app.startActivity(start);
            } else if (key.equals("TEXT")) {
                String[] texts = prop("text").split("\\|");
                // Fills the focused EditText with the next |-separated entry and keeps repeating
                // the last one, e.g. with "a|b" a third TEXT types b again; without an EditText in
                // focus typed does not advance.
                if (focus instanceof EditText) ((EditText) focus).setText(texts[Math.min(typed++, texts.length - 1)]);
            } else {
                // Other entries are key names without the KEYCODE_ prefix, e.g. DPAD_DOWN or
                // ENTER.
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
                boolean used = top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)); // to the topmost window
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                // Maps DPAD_UP, DOWN, LEFT and RIGHT (19 to 22) to View.FOCUS_UP, DOWN, LEFT and
                // RIGHT (33, 130, 17, 66); any other key gets 0 and moves no focus.
                int dir = code == 19 ? 33 : code == 20 ? 130 : code == 21 ? 17 : code == 22 ? 66 : 0;
                if (!used && dir != 0) { // as ViewRootImpl moves the focus on an unused arrow key
                    // With nothing focused the window root is asked to take focus in that
                    // direction, which hands it to a child.
                    View next = focus == null ? top : focus.focusSearch(dir);
                    if (next != null) next.requestFocus(dir);
                }
            }
            settle();
            show(key);
        }
        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
    }

    private static String prop(String name) {
        // A missing property reads as empty, never null, so callers test for blank or empty.
        return System.getProperty(name, "").trim();
    }

    /** -Dvolumes: the folders become the storage volumes; the first is the primary one. */
    private void mount() {
        StorageManager sm = app.getSystemService(StorageManager.class);
        int n = 0;
        for (String path : prop("volumes").split(",")) {
            if (path.isBlank()) continue;
            File dir = new File(path.trim()).getAbsoluteFile();
            dir.mkdirs();
            // The first non-blank folder is primary and sets the external storage directory; later
            // ones are removable, and volumes are named vol1, vol2 and so on.
            boolean primary = n++ == 0;
            if (primary) ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
            ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
            shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("vol" + n, dir, dir.getName(), Process.myUserHandle(),
                    Environment.MEDIA_MOUNTED).setIsPrimary(primary).setIsRemovable(!primary).build());
        }
        // The general external storage state is set only when at least one folder was given.
        if (n > 0) ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Runs the main looper, its clock and what the app starts until all is quiet (max 30 s); a thread only
     * waiting in a socket accept or read is quiet.
     */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // Quiet means six 50 ms rounds in a row with nothing busy; any busy round resets the
        // count, and the 30 s deadline ends the wait regardless.
        for (int quiet = 0; quiet < 6 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Moves the looper clock on by 50 ms so messages due within that time run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Busy if hostStep acted, an AsyncTask pool thread is active, the main looper has work
            // left, or another runnable thread has a frame of a class starting with the package or
            // "app." unless its top frame is a socket accept, poll or read.
            boolean busy = hostStep() || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()
                    || Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey() != Thread.currentThread()
                    && e.getKey().getState() == Thread.State.RUNNABLE && Arrays.stream(e.getValue()).anyMatch(
                    f -> f.getClassName().startsWith(pkg + ".") || f.getClassName().startsWith("app.")) && !(e.getValue()[0].getClassName()
                    + "." + e.getValue()[0].getMethodName()).matches("sun\\.nio\\.ch\\.(Net\\.(accept|poll)|SocketDispatcher\\.read0)"));
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** Hands on the activities and services the app started; leaves finished activities. */
    private boolean hostStep() throws ClassNotFoundException {
        boolean acted = false;
        // Each started activity of the app pauses and stops the previous top, then is pushed fully
        // set up.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; acted = true) {
            Class<? extends Activity> cls = own(i, Activity.class);
            // Intents for other apps were already printed by own and are dropped here.
            if (cls == null) continue;
            if (!stack.isEmpty()) stack.peek().pause().stop();
            stack.push(Robolectric.buildActivity(cls, i).setup());
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; acted = true) {
            Class<? extends Service> cls = own(i, Service.class);
            if (cls == null) continue;
            System.out.println("-> service " + cls.getSimpleName() + " " + i.getExtras());
            // Every start gets a new, rising start id; creation happens only on the first start of
            // a class.
            services.computeIfAbsent(cls, c -> Robolectric.buildService(cls).create().get()).onStartCommand(i, 0, ++startId);
        }
        // top is remembered so that, if the current activity finished, the one now on top is
        // restarted and resumed.
        ActivityController<? extends Activity> top = stack.peek();
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (!c.get().isFinishing()) continue;
            stack.remove(c);
            (c == top ? c.pause().stop() : c).destroy();
            acted = true;
        }
        if (top != stack.peek() && !stack.isEmpty()) stack.peek().restart().resume();
        return acted;
    }

    /** The app's class the intent is for, or null (printed) if it is for another app. */
    private <T> Class<? extends T> own(Intent i, Class<T> type) throws ClassNotFoundException {
        String cls = null;
        // An explicit intent counts only when its package is the app's own.
        if (i.getComponent() != null) {
            if (i.getComponent().getPackageName().equals(pkg)) cls = i.getComponent().getClassName();
        } else {
            // An implicit intent is resolved against the app's package alone, so a match in any
            // other package counts as another app.
            Intent mine = new Intent(i).setPackage(pkg);
            ResolveInfo r = type == Activity.class ? app.getPackageManager().resolveActivity(mine, 0)
                    : app.getPackageManager().resolveService(mine, 0);
            // Activity lookups fill activityInfo, service lookups serviceInfo.
            if (r != null) cls = r.activityInfo != null ? r.activityInfo.name : r.serviceInfo.name;
        }
        if (cls != null) return Class.forName(cls).asSubclass(type);
        System.out.println("-> other app: action=" + i.getAction() + " data=" + i.getData() + " type=" + i.getType()
                + " component=" + i.getComponent());
        // Every foreign intent is offered to the installer, which ignores anything but an APK or a
        // delete.
        installer(i);
        return null;
    }

    /** Plays the system's package installer (an APK file: installed, launchable) and uninstaller. */
    private void installer(Intent i) {
        android.content.pm.PackageManager pm = app.getPackageManager();
        // Defaults describe an uninstall whose target is the package name after "package:" in the
        // data URI.
        String action = Intent.ACTION_PACKAGE_REMOVED, target = i.getData() == null ? null : i.getData().getSchemeSpecificPart();
        if ("application/vnd.android.package-archive".equals(i.getType())) {
            android.content.pm.PackageInfo pi = pm.getPackageArchiveInfo(i.getData().getPath(), 0);
            // An archive whose manifest cannot be read ends here with no install and no broadcast.
            if (pi == null) return;
            target = pi.packageName;
            action = Intent.ACTION_PACKAGE_ADDED;
            shadowOf(pm).installPackage(pi);
            ResolveInfo main = new ResolveInfo();
            main.activityInfo = new android.content.pm.ActivityInfo();
            main.activityInfo.packageName = target;
            main.activityInfo.name = target + ".Main";
            // Registers a launcher entry (target plus ".Main") so launch-intent lookups find the
            // installed package.
            shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(target), main);
        } else if (Intent.ACTION_DELETE.equals(i.getAction())) {
            shadowOf(pm).deletePackage(target);
        } else return;
        System.out.println("-> installer: " + action + " " + target);
        // Announces the change as the system would, so the app's package receivers react.
        app.sendBroadcast(new Intent(action, android.net.Uri.parse("package:" + target)));
    }

    /** The shown window roots from the current activity's up (its dialogs, pop-ups), topmost last. */
    private List<View> windows() {
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        // Windows added before the current activity's decor view are dropped; if it is not found,
        // indexOf gives -1 and Math.max keeps the whole list.
        List<View> shown = new ArrayList<>(all.subList(Math.max(0, all.indexOf(stack.peek().get().getWindow().getDecorView())), all.size()));
        shown.removeIf(v -> !v.isShown());
        return shown;
    }

    /** Prints new toasts, the activity and its shown texts ("> " = focused); writes a screenshot. */
    private void show(String step) throws Exception {
        // The old count is read before the assignment updates it, so only a rise prints, and only
        // the latest toast, e.g. two new toasts print once.
        if (toasts < (toasts = ShadowToast.shownToastCount())) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("[" + step + "] " + (stack.isEmpty() ? "no activity left" : stack.peek().get().getClass().getName()));
        if (stack.isEmpty()) return;
        Activity a = stack.peek().get();
        Bitmap bmp = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        View top = windows().get(windows().size() - 1);
        if (!top.hasWindowFocus()) { // the topmost window has the focus, as on a device
            top.getViewRootImpl().windowFocusChanged(true);
            // Lets focus callbacks posted to the looper run before drawing.
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (View v : windows()) { // each window at its place
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
            Rect at = new Rect();
            // Places each window on the screen by gravity and x/y offsets, e.g. a centered 400x200
            // dialog lands at 440,260.
            Gravity.apply(lp.gravity, v.getWidth(), v.getHeight(), new Rect(0, 0, 1280, 720), lp.x, lp.y, at, v.getLayoutDirection());
            texts(v);
            c.save();
            c.translate(at.left, at.top);
            v.draw(c);
            c.restore();
        }
        // Names run in step order, e.g. the third shot of an activity class X is 02-X.png, under
        // target/screens unless the screens property is set.
        File f = new File(System.getProperty("screens", "target/screens"), String.format("%02d-%s.png", shot++,
                a.getClass().getSimpleName()));
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot " + f);
    }

    private static void texts(View v) {
        if (!v.isShown()) return;
        // A hidden view is skipped with all its children; a focused TextView with empty text falls
        // through and prints its class name instead.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + (v.isFocused() ? "> " : "") + ((TextView) v).getText());
        else if (v.isFocused()) System.out.println("  > (" + v.getClass().getSimpleName() + ")");
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) texts(((ViewGroup) v).getChildAt(k));
    }
}
