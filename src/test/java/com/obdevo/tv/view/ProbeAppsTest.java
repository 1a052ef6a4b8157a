package com.obdevo.tv.view;
import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class ProbeAppsTest {
    @Test
    public void probe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent i = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:x.y"));
        app.sendBroadcast(i);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DBG2 " + shadowOf(app).getBroadcastIntents() + " " + shadowOf(app).getReceiversForIntent(i));
        System.out.println("DBG3 variant setPackage"); app.sendBroadcast(new Intent(i).setPackage(app.getPackageName())); shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DBG3 variant component"); app.sendBroadcast(new Intent(i).setClassName(app, "com.obdevo.tv.system.receiver.PackageReceiver")); shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DBG3 variant ordered"); app.sendOrderedBroadcast(i, null); shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DBG3 variant background looper"); org.robolectric.shadows.ShadowLooper.idleMainLooper(); org.robolectric.shadows.ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        for (Looper l : org.robolectric.shadows.ShadowLooper.getAllLoopers()) System.out.println("DBG3 looper " + l.getThread().getName() + " idle=" + shadowOf(l).isIdle());
    }
}
