/*
 * Robolectric tests of the store list and the task page opened from it, each run against a fresh
 * ServerStub. They check the list's grouping by area, the search filter and the sync count in the
 * process log. They also cover opening a store, uploading from its camera page and going back,
 * logout and the refusal of the old token, a forced logout when the server refuses the token on
 * the task page, and a capture with no image data. Helpers open the camera page, capture a
 * generated JPEG and render the store list to a string.
 */
package com.talmedor.swisse.merchandising.system.store;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.camera.CameraView;
import com.talmedor.swisse.merchandising.system.common.ProcessLogView;
import com.talmedor.swisse.merchandising.system.login.LoginActivity;
import com.talmedor.swisse.merchandising.system.manager.AppManager;
import com.talmedor.swisse.merchandising.system.manager.DataManager;
import com.talmedor.swisse.merchandising.system.oos_check.OOSCheckFragment;
import com.talmedor.swisse.merchandising.system.task.TaskActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import stub.ServerStub;

import static com.talmedor.swisse.merchandising.system.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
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
    public void listsTodaysStoresByAreaSearchNarrowsAndProcessLogCountsTheSync() throws Exception {
        StoreActivity stores = loginToStoreList();
        // Each group's count text starts with the NO_OF_STORE label followed by a colon and a
        // space.
        String count = stores.getString(R.string.NO_OF_STORE) + ": ";

        // describeList gives area, count and codes per group: North with S001 and S002, then South
        // with S003.
        assertEquals("North " + count + "2 [S001, S002] South " + count + "1 [S003]", describeList(stores));
        ((EditText) stores.findViewById(R.id.store_search)).setText("hill st");
        // The search text hill st leaves only S002, and the South group disappears.
        assertEquals("North " + count + "1 [S002]", describeList(stores));

        // The expected download count is the total number of rows across the arrays under update
        // in the seed the stub serves; e.g. arrays of 3 and 4 rows give 7.
        JSONObject update = new JSONObject(new String(Files.readAllBytes(new File("stubs/seed.json").toPath()), StandardCharsets.UTF_8)).getJSONObject("update");
        int records = 0;
        for (Iterator<String> keys = update.keys(); keys.hasNext(); ) records += update.getJSONArray(keys.next()).length();
        ProcessLogView log = (ProcessLogView) stores.findViewById(R.id.store_process_log);
        assertEquals(String.format(stores.getString(R.string.PROCESS_DOWNLOAD), records), log.getDownloadTextView().getText().toString());
    }

    @Test
    public void pickingAStoreOpensItsTaskPageWhoseCameraUploadsAndBackReturns() throws Exception {
        StoreActivity stores = loginToStoreList();
        TaskActivity task = openTaskPage(stores, SEED_STORE_CODE, 1);

        // The title reads area, channel and store code.
        assertEquals("North CH01 (S001)", ((TextView) task.findViewById(R.id.task_header_title_view)).getText().toString());
        LinearLayout sections = (LinearLayout) task.findViewById(R.id.task_tab_header_section_block);
        // The header holds one section view per registered service.
        assertEquals(AppManager.getInstance(task).getRegisteredServices().size(), sections.getChildCount());
        assertTrue(task.getSupportFragmentManager().findFragmentById(R.id.task_content) instanceof OOSCheckFragment);
        // Waits until the four CH01 item prices are stored before using the camera.
        idleUntil(() -> DataManager.getInstance(task).getItemPriceListData("CH01").size() == 4);

        captureOnCameraPage(task);
        // The first photo upload's form; its store_code must be the store that was opened.
        Map<String, String> upload = mServer.received("photo").get(0);
        assertEquals(SEED_STORE_CODE, upload.get("store_code"));
        File saved = new File(upload.get("file_path"));
        // The saved local file and the bytes the stub stored must match exactly, so the photo
        // arrives unchanged.
        assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(mServer.receivedPhotos().get(0).toPath()));

        // the camera page covers task_main_frame, so the header and its Back stay outside it
        assertNull(task.findViewById(R.id.task_main_frame).findViewById(R.id.task_header));
        task.findViewById(R.id.task_header_btn_back).performClick();  // camera page -> task page
        assertEquals("North CH01 (S001)", ((TextView) task.findViewById(R.id.task_header_title_view)).getText().toString());
        task.findViewById(R.id.task_header_btn_back).performClick();  // task page -> store list
        // Back on the task page finishes it; handing its result code to the store list must leave
        // the list open and start nothing, unlike the forced logout below.
        assertTrue(task.isFinishing());
        shadowOf(stores).receiveResult(new Intent(stores, TaskActivity.class), shadowOf(task).getResultCode(), null);
        assertFalse(stores.isFinishing());
        assertNull(shadowOf(stores).getNextStartedActivity());
    }

    @Test
    public void logoutReturnsToLoginAndTheServerRefusesTheOldToken() throws Exception {
        StoreActivity stores = loginToStoreList();
        // The token and client id are read before logout, because afterwards the app is no longer
        // logged in.
        String token = AppManager.getInstance(stores).getAccessToken();
        int clientId = AppManager.getInstance(stores).getClientId();

        stores.findViewById(R.id.store_header_btn_logout).performClick();
        // Confirms the logout dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        startNext(stores, LoginActivity.class);
        assertTrue(stores.isFinishing());
        assertFalse(AppManager.getInstance(stores).isLoggedIn());

        // Waits for the stub to see the logout call before checking the token.
        idleUntil(() -> mServer.requestCount("logout") == 1);
        // Calls get_update directly with the old token and an empty last_update_time; the path has
        // the client id, so the stub applies its token check.
        URL update = new URL(mServer.url() + "api/" + clientId + "/get_update/?last_update_time=&token=" + token);
        try (Scanner response = new Scanner(update.openStream(), "UTF-8")) {
            // The stub refuses with status 403 inside a JSON body; the HTTP response itself is
            // 200.
            assertEquals(403, new JSONObject(response.useDelimiter("\\A").next()).getInt("status"));
        }
    }

    @Test
    public void aRefusedTokenWhileOnTheTaskPageEndsAtLogin() throws Exception {
        StoreActivity stores = loginToStoreList();
        TaskActivity task = openTaskPage(stores, SEED_STORE_CODE, 1);
        // Clears every token the stub issued, so the next API call is refused.
        mServer.revokeTokens();

        // The photo upload is refused, but the stub still counts it, so captureOnCameraPage's wait
        // ends.
        captureOnCameraPage(task);
        idleUntil(task::isFinishing);
        // The task page finishes with the forced-logout result code; handing it to the store list
        // must open the login page and finish the list.
        assertEquals(TaskActivity.STORE_TASK_RESULT_CODE_ON_FORCE_LOGOUT, shadowOf(task).getResultCode());
        shadowOf(stores).receiveResult(new Intent(stores, TaskActivity.class), shadowOf(task).getResultCode(), null);
        assertEquals(LoginActivity.class.getName(), shadowOf(stores).getNextStartedActivity().getComponent().getClassName());
        assertTrue(stores.isFinishing());
    }

    @Test
    public void aCaptureWithoutImageDataOnTheCameraPageHidesTheHudAndRestartsThePreview() {
        TaskActivity task = openTaskPage(loginToStoreList(), SEED_STORE_CODE, 1);
        CameraView camera = openCameraPage(task);
        task.findViewById(R.id.btn_capture).performClick();
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        // While the capture runs, the HUD is up and the camera reports itself unavailable; a null
        // image must undo both.
        assertFalse(camera.isAvailable());

        camera.getCapturePictureListener().onPictureCaptured(null);
        assertFalse(hud.isShowing());
        assertTrue(camera.isAvailable());
    }

    /** Opens the camera page from the task header and waits for its preview. */
    private static CameraView openCameraPage(TaskActivity task) {
        task.findViewById(R.id.task_header_btn_camera).performClick();
        final FrameLayout[] preview = new FrameLayout[1];
        // The one-element array lets the lambda keep the layout found by the last poll; the null
        // check comes first, so the child checks never run on a missing layout.
        idleUntil(() -> (preview[0] = (FrameLayout) task.findViewById(R.id.camera_fragment_camera_layout)) != null
                && preview[0].getChildCount() > 0 && preview[0].getChildAt(0) instanceof CameraView);
        return (CameraView) preview[0].getChildAt(0);
    }

    /** Opens the camera page and hands JPEG bytes to its capture listener, as the device would. */
    private void captureOnCameraPage(TaskActivity task) {
        CameraView camera = openCameraPage(task);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The count is read before capturing, so the wait is for a new request even if earlier
        // photo calls happened; refused calls count as well.
        int uploads = mServer.requestCount("photo");
        camera.getCapturePictureListener().onPictureCaptured(jpeg.toByteArray());
        idleUntil(() -> mServer.requestCount("photo") > uploads);
    }

    /** "Area count [store codes]" for each group the store list shows. */
    private static String describeList(StoreActivity stores) {
        ExpandableListView list = (ExpandableListView) stores.findViewById(R.id.store_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder text = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Views are built straight from the adapter for every group and child, so the text
            // does not depend on what is laid out on screen; groups are joined by a space and
            // codes by a comma and a space.
            StoreGroupView group = (StoreGroupView) adapter.getGroupView(g, true, null, list);
            text.append(g == 0 ? "" : " ").append(((TextView) group.findViewById(R.id.store_group_area_name)).getText())
                    .append(' ').append(((TextView) group.findViewById(R.id.store_group_no_text)).getText()).append(" [");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                StoreCellView cell = (StoreCellView) adapter.getChildView(g, c, false, null, list);
                text.append(c == 0 ? "" : ", ").append(((TextView) cell.findViewById(R.id.store_cell_store_code)).getText());
            }
            text.append(']');
        }
        return text.toString();
    }
}
