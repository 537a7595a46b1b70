/*
 * Checks that SplashActivity starts LoginActivity exactly 1500 ms after launch and not a
 * millisecond before. It then checks that the login screen shows both text fields and the login
 * and preview buttons with their labels.
 */
package com.talmedor.swisse.merchandising.system.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talmedor.swisse.merchandising.system.AppTestSupport;
import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void splashOpensLoginAfterOneAndAHalfSeconds() {
        long launched = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // setup() itself moves the clock by a frame, so the wait is measured from the launch.
        idleUntilUptime(launched + 1499);
        // At 1499 ms nothing may have been started. peek leaves the queue untouched, so this check
        // does not consume an intent.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());

        idleUntilUptime(launched + 1500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The login activity is built from the exact intent the splash sent, so whatever that
        // intent carries reaches LoginActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertShown(login.findViewById(R.id.login_username_text), EditText.class);
        assertShown(login.findViewById(R.id.login_password_text), EditText.class);
        assertEquals(login.getString(R.string.LOGIN),
                ((Button) assertShown(login.findViewById(R.id.login_submit), Button.class)).getText().toString());
        assertEquals(login.getString(R.string.PREVIEW),
                ((Button) assertShown(login.findViewById(R.id.login_preview), Button.class)).getText().toString());
    }

    private static void idleUntilUptime(long uptime) {
        // The looper is idled by the gap to an absolute uptime, not by a fixed amount. Example:
        // launched at 100 and now at 116, a target of 1599 gives an idle of 1483 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
    }

    private static View assertShown(View view, Class<?> type) {
        assertTrue(type.isInstance(view));
        // isShown also requires every ancestor to be visible and the view to be attached to a
        // window. The view is returned so callers can cast it.
        assertTrue(view.isShown());
        return view;
    }
}
