/*
 * Drives the app end to end inside Robolectric against a ServerStub instance. startServer resets
 * the app's static managers, starts the server and sets NetworkManager.NETWORK_HOST to its url; it
 * must run before loginToStoreList, and stopServer must run after the test. loginToStoreList goes
 * from the splash through the login form to a synced store list. openTaskPage then clicks a store
 * and a service tab, and destroyTaskPage closes that page, all sharing the activity controllers
 * kept in static fields. idleUntil is the wait loop most steps use.
 */
package com.talmedor.swisse.merchandising.system;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.talmedor.swisse.merchandising.system.common.SplashActivity;
import com.talmedor.swisse.merchandising.system.common_model.ProcessLog;
import com.talmedor.swisse.merchandising.system.login.LoginActivity;
import com.talmedor.swisse.merchandising.system.manager.AppManager;
import com.talmedor.swisse.merchandising.system.manager.DataManager;
import com.talmedor.swisse.merchandising.system.manager.NetworkManager;
import com.talmedor.swisse.merchandising.system.store.StoreActivity;
import com.talmedor.swisse.merchandising.system.store.StoreListData;
import com.talmedor.swisse.merchandising.system.task.TaskActivity;
import com.talmedor.swisse.merchandising.system.task.TaskTabHeader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.ServerStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in (stub.ServerStub, seeded from stubs/seed.json) and drives the app from
 * SplashActivity the way a user does.
 */
public class AppTestSupport {
    /**
     * loginToStoreList types the first two into the login form, and tests pass the store code to
     * openTaskPage, so all three have to exist in the data ServerStub serves.
     */
    public static final String SEED_USER = "merch.tester@example.com";
    public static final String SEED_PASSWORD = "Shelf2024!";
    public static final String SEED_STORE_CODE = "S001";
    /**
     * loginToStoreList keeps waiting while AppManager's update timestamp still equals this value.
     */
    private static final String NEVER_SYNCED = "0000-00-00 00:00:00";

    private static ServerStub sServer;
    private static ActivityController<? extends StoreActivity> sStoreController;
    private static ActivityController<? extends TaskActivity> sTaskController;

    public static ServerStub startServer() {
        // The app's cached managers are dropped so each test builds new ones instead of reusing
        // objects from an earlier test.
        AppManager.releaseCameraInstance();
        AppManager.releaseManager();
        DataManager.releaseInstance();
        NetworkManager.releaseInstance();
        ProcessLog.releaseInstance();
        // Both singletons are static and outlive a test: a HUD left showing would block every later
        // HUD, and receivers of earlier tests' activities would still get this test's broadcasts.
        clearStatic(AppManager.class, "mProgressDialog");
        clearStatic(LocalBroadcastManager.class, "mInstance");
        // These controllers belong to an earlier test's activities, so they are forgotten before
        // any new page opens.
        sStoreController = null;
        sTaskController = null;
        try {
            // ServerStub.start declares IOException, which is rethrown unchecked so callers need
            // not declare it.
            sServer = ServerStub.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The host is a static field read by the app's network code, so it is set here, before any
        // activity starts, to send the app's requests to this server.
        NetworkManager.NETWORK_HOST = sServer.url();
        return sServer;
    }

    public static void stopServer() {
        // Tasks still queued in NetworkManager are stopped before the server goes. The null check
        // lets stopServer run after a startServer that failed.
        NetworkManager.getInstance(RuntimeEnvironment.getApplication()).stopAndClearAllTasks();
        if (sServer != null) sServer.stop();
        sServer = null;
    }

    public static void idleUntil(BooleanSupplier condition) {
        // The 20 s deadline is wall-clock time. Each round idles the main looper by 10 ms of
        // simulated time, then sleeps 10 ms of real time so work on other threads can finish and
        // post back. The condition is tested before the deadline, so one that holds on the last
        // round still passes.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("Condition not met within 20 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static StoreActivity loginToStoreList() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1500 ms of simulated time lets the splash delay run out, the timing SplashActivityTest
        // checks, before the test waits for the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        LoginActivity login = startNext(splash, LoginActivity.class).get();
        ((EditText) login.findViewById(R.id.login_username_text)).setText(SEED_USER);
        ((EditText) login.findViewById(R.id.login_password_text)).setText(SEED_PASSWORD);
        login.findViewById(R.id.login_submit).performClick();
        sStoreController = startNext(login, StoreActivity.class);
        final StoreActivity stores = sStoreController.get();
        final ExpandableListView list = (ExpandableListView) stores.findViewById(R.id.store_list);
        // The list counts as ready only when three things hold: a sync has changed the update
        // timestamp, the adapter has at least one group, and no progress dialog is showing.
        idleUntil(() -> !NEVER_SYNCED.equals(AppManager.getInstance(stores).getUpdateTimestamp())
                && list.getExpandableListAdapter().getGroupCount() > 0 && !hudShowing());
        return stores;
    }

    public static TaskActivity openTaskPage(StoreActivity stores, String storeCode, int serviceId) {
        ExpandableListView list = (ExpandableListView) stores.findViewById(R.id.store_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Each group is expanded first because a child has a flat list position only while its
        // group is open. Every child whose store code matches is clicked.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            list.expandGroup(g);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((StoreListData) adapter.getChild(g, c)).getStoreCode().equals(storeCode)) {
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), adapter.getChildId(g, c));
                }
            }
        }
        sTaskController = startNext(stores, TaskActivity.class);
        TaskActivity task = sTaskController.get();
        // StoreActivity is paused by hand, as the system does when the task page covers it. The
        // controller check limits this to the activity loginToStoreList built.
        if (sStoreController != null && sStoreController.get() == stores) sStoreController.pause();
        final TaskTabHeader tabs = (TaskTabHeader) task.findViewById(R.id.task_tab_header);
        // The tabs must finish loading before the lookup below, because the tab for serviceId may
        // not exist until then.
        idleUntil(() -> !tabs.isSectionLoading());
        // Tabs are tagged with their service id as a string, so service 4 is found by tag "4". A
        // missing tab leaves section null, and performClick then throws.
        View section = tabs.findViewWithTag(Integer.toString(serviceId));
        section.performClick();
        idleUntil(() -> !tabs.isSectionLoading() && !hudShowing());
        return task;
    }

    /** Pauses, stops and destroys the task page that openTaskPage opened last, as the system does when it closes. */
    public static void destroyTaskPage() {
        // Only openTaskPage sets sTaskController, and startServer clears it, so calling this first
        // in a test throws a NullPointerException.
        sTaskController.pause().stop().destroy();
    }

    /** Waits until from starts an activity, then builds and resumes it; its class must be a type. */
    public static <T extends Activity> ActivityController<? extends T> startNext(Activity from, Class<T> type) {
        // A one-element array lets the lambda hand the intent back, since a captured local must be
        // effectively final.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // followed only once.
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            // The class named in the intent is loaded and checked against type. setup() then takes
            // the new activity through create, start and resume.
            return Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName()).asSubclass(type), started[0]).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean hudShowing() {
        // Only the most recent dialog is checked, so an older dialog still open does not count.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    private static void clearStatic(Class<?> type, String name) {
        try {
            // getDeclaredField finds private fields but not inherited ones. A wrong name ends the
            // test with an AssertionError.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
