package com.talmedor.swisse.merchandising.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.manager.NetworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (mvn -B -q test -Dtest=AppStart; not in the normal suite, its name matches no
 * test pattern): starts the server stand-in, points the app at it, launches the manifest's
 * launcher activity under Robolectric, lets the splash finish and prints the screen then shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppTestSupport.startServer();
        try {
            System.out.println(launch());
        } finally {
            AppTestSupport.stopServer();
        }
    }

    /** Launches the launcher activity, follows it past the splash and describes the screen shown. */
    public static String launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        Activity shown = AppTestSupport.startNext(splash, Activity.class).get();
        StringBuilder screen = new StringBuilder("Server stand-in: stub.ServerStub at " + NetworkManager.NETWORK_HOST
                + "\nLaunched: " + splash.getClass().getName() + "\nScreen: " + shown.getClass().getName() + "\n");
        describe(shown.getWindow().getDecorView(), screen);
        return screen.toString();
    }

    private static void describe(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
            screen.append("  ").append(view.getClass().getSimpleName()).append(id).append(": \"").append(text.getText()).append('"');
            if (text.getHint() != null) screen.append(" (hint \"").append(text.getHint()).append("\")");
            screen.append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), screen);
        }
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
