/*
 * Drives the login screen end to end under Robolectric, with the stub server started before each
 * test and stopped after it. Each test builds LoginActivity, either through fillIn or through the
 * shared helpers, and clicks a button. It then runs the main looper until a toast, dialog or list
 * appears, and checks the started activity, the request count the stub recorded and the screen's
 * state. The stub held in mServer is the only state kept across a test's steps.
 */
package com.talmedor.swisse.merchandising.system.login;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.talmedor.swisse.merchandising.system.AppStart;
import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.common.CustomProgressDialog;
import com.talmedor.swisse.merchandising.system.store.StoreActivity;
import com.talmedor.swisse.merchandising.system.store.StoreListData;
import com.talmedor.swisse.merchandising.system.task.TaskActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.ServerStub;

import static com.talmedor.swisse.merchandising.system.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Kept from setUp so tests can read how many requests each API path received.
     */
    private ServerStub mServer;

    @Before
    public void setUp() {
        mServer = startServer();
    }

    @After
    public void tearDown() {
        stopServer();
    }

    @Test
    public void theStartCommandShowsTheLoginScreen() {
        // launch returns the started screen as text, and that text is each assertTrue's message,
        // so a failure prints the whole screen.
        String screen = AppStart.launch();
        assertTrue(screen, screen.contains("Screen: " + LoginActivity.class.getName()));
        assertTrue(screen, screen.contains("Button login_submit: \"Login\""));
    }

    @Test
    public void theSeedLoginOpensTheStoreListAndPrefillsTheNameNextTime() {
        loginToStoreList();
        // A second LoginActivity, built after the first login, must show the user name that login
        // stored.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(SEED_USER, ((EditText) next.findViewById(R.id.login_username_text)).getText().toString());
    }

    @Test
    public void aWrongPasswordShowsLoginFailedAndStaysWhileTheHudShowsDuringTheRequestAndBackAsksToConfirm() {
        LoginActivity login = fillIn(SEED_PASSWORD + "x");
        login.findViewById(R.id.login_submit).performClick();
        // Read right after the click and before any idling, so the progress dialog must already be
        // showing before the server answers.
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud instanceof CustomProgressDialog && hud.isShowing());

        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.LOGIN_FAILED), ShadowToast.getTextOfLatestToast());
        // Exactly one login request was made, so a rejected password is not retried.
        assertEquals(1, mServer.requestCount("login"));
        assertFalse(hud.isShowing());
        assertFalse(login.isFinishing());
        // No next activity was started, so the user stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        login.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.COMMON_CONFIRM_EXIT), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The finish runs from the dialog's click handling, so the main looper is idled before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
    }

    @Test
    public void aPreviewLoginListsThePickedDatesStoresWithTheCameraDisabled() {
        LoginActivity login = fillIn(SEED_PASSWORD);
        login.findViewById(R.id.login_preview).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 5 picks June and the preview is for 15 June 2021.
        picker.updateDate(2021, 5, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming the date must lead from the login to StoreActivity.
        StoreActivity stores = startNext(login, StoreActivity.class).get();
        ExpandableListView list = (ExpandableListView) stores.findViewById(R.id.store_list);
        // The list fills only after a server answer, so the test idles until a group exists before
        // counting.
        idleUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        String storeCode = ((StoreListData) list.getExpandableListAdapter().getChild(0, 0)).getStoreCode();
        assertEquals("S900", storeCode);

        // Opens tab 1 of the store's task page; after a preview login its camera button must be
        // disabled.
        TaskActivity task = openTaskPage(stores, storeCode, 1);
        assertFalse(task.findViewById(R.id.task_header_btn_camera).isEnabled());
    }

    private LoginActivity fillIn(String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_text)).setText(SEED_USER);
        ((EditText) login.findViewById(R.id.login_password_text)).setText(password);
        return login;
    }
}
