/*
 * Robolectric tests of the OSD task page against the local ServerStub. Each test logs in, opens
 * the page and drives its list and header as a user would, then checks what the rows show and what
 * the stub recorded. Picking a reason or capturing a photo for a row must update that row and
 * upload its data to osd/osd_data. The header's PDF picker must open a stored guide, download it
 * again when its saved copy is gone, and toast when a download fails. Helpers turn group/child
 * positions into list positions and on-screen views, and look PDFs up through DataManager.
 */
package com.talmedor.swisse.merchandising.system.osd;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.AppTestSupport;
import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.crp.CRPFragmentTest;
import com.talmedor.swisse.merchandising.system.manager.AppManager;
import com.talmedor.swisse.merchandising.system.manager.DataManager;
import com.talmedor.swisse.merchandising.system.task.TaskActivity;
import com.talmedor.swisse.merchandising.system.task.TaskTabHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import stub.ServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs with an 800 dp by 1280 dp screen; cell() can only find rows that the list has laid out
 * within it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class OSDFragmentTest {
    /**
     * The key under which the stub counts downloads of the guide, since file requests are counted
     * by their path with the slashes at both ends trimmed.
     */
    private static final String GUIDE = "__file__/osd_pdf/osd_guide.pdf";
    private ServerStub mServer;
    private TaskActivity mTask;
    private ExpandableListView mList;

    @Before
    public void setUp() {
        mServer = AppTestSupport.startServer();
        mTask = AppTestSupport.openTaskPage(AppTestSupport.loginToStoreList(), AppTestSupport.SEED_STORE_CODE, 5);
        mList = (ExpandableListView) mTask.findViewById(R.id.osd_list);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void reasonPickedForATaskShowsInItsRowAndReachesTheServer() {
        OSDListData row = (OSDListData) mList.getExpandableListAdapter().getChild(0, 0);
        // Clicking the row's flat position opens the reason picker; no view is passed because the
        // click is identified by its position.
        mList.performItemClick(null, flatPosition(0, 0), 0);
        // the reasons offered are those of the row's category
        OSDReason reason = DataManager.getInstance(mTask).getOSDReasonsWithReasonCategory(row.getReasonCategory()).get(1);
        // Item 1 of the dialog must be the same reason as index 1 of the category list above, or
        // the reason-code check fails.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        // The wait covers the time before the list lays out and redraws the row with the chosen
        // code.
        AppTestSupport.idleUntil(() -> cell(0, 0) != null
                && reason.getReasonCode().equals(((TextView) cell(0, 0).findViewById(R.id.osd_cell_reason_code)).getText().toString()));
        // Exactly one upload is expected; the stub records the form fields of each accepted call
        // under the path that follows api/<client>/.
        AppTestSupport.idleUntil(() -> mServer.received("osd/osd_data").size() == 1);
        Map<String, String> sent = mServer.received("osd/osd_data").get(0);
        assertEquals(row.getTask(), sent.get("task"));
        assertEquals(reason.getReasonCode(), sent.get("reason_code"));
    }

    @Test
    public void captureRaisesThePhotoCountAndThePhotoReachesTheServer() {
        OSDListData row = (OSDListData) mList.getExpandableListAdapter().getChild(0, 0);
        // The photo button lives on the row's view, so the test waits until the list has laid that
        // row out.
        AppTestSupport.idleUntil(() -> cell(0, 0) != null);
        cell(0, 0).findViewById(R.id.osd_cell_photo_button).performClick();
        ((TaskTabHeader) mTask.findViewById(R.id.task_tab_header)).getCaptureListener().onPictureCaptured(CRPFragmentTest.jpeg());
        // The header's capture listener gets the JPEG as the camera would; the wait needs both the
        // photo file and the row's data upload.
        AppTestSupport.idleUntil(() -> mServer.receivedPhotos().size() == 1 && mServer.received("osd/osd_data").size() == 1);

        // The row was taken from the adapter before the capture, so this passes only if the page
        // updates that same object.
        assertEquals(1, row.getNoOfPhoto());
        Map<String, String> sent = mServer.received("osd/osd_data").get(0);
        assertEquals("1", sent.get("no_of_photo"));
        // The stub saves each uploaded file under its multipart file name, so that name must match
        // the row's local file name, while file_path carries the full local path.
        assertEquals(new File(row.getFilePath()).getName(), mServer.receivedPhotos().get(0).getName());
        assertEquals(row.getFilePath(), sent.get("file_path"));
    }

    @Test
    public void viewPdfOpensASavedPdfFetchesAnUnsavedOneFirstAndReportsAMissingOne() {
        // the sync has downloaded the guide; the missing file could not be
        AppTestSupport.idleUntil(() -> !pdf("osd_guide.pdf").getSavePath().isEmpty());
        viewPdf("osd_guide.pdf");
        assertOpened(pdf("osd_guide.pdf").getSavePath());
        // One request only, the sync's download: opening a saved PDF does not fetch it again.
        assertEquals(1, mServer.requestCount(GUIDE));

        // Deleting the file and saving an empty save path makes the guide look unsaved, so the
        // next view must download it first.
        OSDPdf guide = pdf("osd_guide.pdf");
        new File(guide.getSavePath()).delete();
        guide.setSavePath("");
        DataManager.getInstance(mTask).saveOSDPdf(guide);
        viewPdf("osd_guide.pdf");
        AppTestSupport.idleUntil(() -> !pdf("osd_guide.pdf").getSavePath().isEmpty());
        // The second request is that re-download.
        assertEquals(2, mServer.requestCount(GUIDE));
        assertOpened(pdf("osd_guide.pdf").getSavePath());

        // The stub answers 404 for a file not under stubs/files; the page must toast the failure
        // and start nothing.
        viewPdf("osd_missing.pdf");
        AppTestSupport.idleUntil(() -> mTask.getString(R.string.OSD_PDF_DOWNLOAD_FAILED).equals(ShadowToast.getTextOfLatestToast()));
        // assertOpened already took the two earlier intents off the queue, so any intent here
        // would come from this last pick.
        assertNull(shadowOf(mTask).getNextStartedActivity());
    }

    private void viewPdf(String name) {
        mTask.findViewById(R.id.task_tab_header_view_pdf).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Items are chosen by their label; a name the picker does not list gives index -1.
        shadowOf(picker).clickOnItem(Arrays.asList(shadowOf(picker).getItems()).indexOf(name));
    }

    private void assertOpened(String savePath) {
        // Waits with peek, then takes the intent with get, which removes it, so each later check
        // sees only newer activities.
        AppTestSupport.idleUntil(() -> shadowOf(mTask).peekNextStartedActivity() != null);
        Intent intent = shadowOf(mTask).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertEquals(savePath, intent.getData().getPath());
    }

    /**
     * Re-reads DataManager on each call so the save path is current, and matches on the last path
     * segment, e.g. .../osd_pdf/osd_guide.pdf for osd_guide.pdf; it fails with the name if nothing
     * matches.
     */
    private OSDPdf pdf(String name) {
        String channel = AppManager.getInstance(mTask).getSelectedStore().getChannelCode();
        for (OSDPdf pdf : DataManager.getInstance(mTask).getOSDPdfs(channel, AppManager.getInstance(mTask).getViewingDate())) {
            if (pdf.getFilePath().endsWith("/" + name)) return pdf;
        }
        throw new AssertionError(name);
    }

    private int flatPosition(int group, int child) {
        // Expanding first gives the group's children a place in the flat list.
        mList.expandGroup(group);
        return mList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
    }

    // the row's view on screen, null until the list has laid it out
    private View cell(int group, int child) {
        // getChildAt counts only attached views from the first visible row, so the flat position
        // is shifted: flat 3 with first visible 1 is child 2. Anything but an OSDCellView, a
        // missing view included, reads as null.
        View cell = mList.getChildAt(flatPosition(group, child) - mList.getFirstVisiblePosition());
        return cell instanceof OSDCellView ? cell : null;
    }
}
