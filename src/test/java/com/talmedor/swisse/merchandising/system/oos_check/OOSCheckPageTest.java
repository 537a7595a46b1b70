/*
 * Tests the OOS check page (tab 1 of the seed store's task page) from the list adapter down to the
 * stub server. setUp starts the server and logs in for every test. openPage opens or reopens the
 * page and refreshes mTask, mList and mAdapter. Rows are answered by touch through tap and answer.
 * The tests then idle the main looper past the delayed save and compare what the adapter shows,
 * what DataManager stored and what the server received. The helpers read the adapter directly, so
 * they see only the rows of the current page.
 */
package com.talmedor.swisse.merchandising.system.oos_check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.AppTestSupport;
import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.manager.AppManager;
import com.talmedor.swisse.merchandising.system.manager.DataManager;
import com.talmedor.swisse.merchandising.system.store.StoreActivity;
import com.talmedor.swisse.merchandising.system.task.TaskActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import stub.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class OOSCheckPageTest {
    /**
     * Path of the OOS upload in the stub's records.
     */
    private static final String API = "oos_check/oos_check_data";
    private ServerStub mServer;
    private StoreActivity mStores;
    private TaskActivity mTask;
    private ExpandableListView mList;
    private OOSCheckListAdapter mAdapter;

    @Before
    public void setUp() {
        mServer = AppTestSupport.startServer();
        mStores = AppTestSupport.loginToStoreList();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /**
     * Must be called again after the page is reopened, because the fields point at the last page
     * opened.
     */
    private void openPage() {
        mTask = AppTestSupport.openTaskPage(mStores, AppTestSupport.SEED_STORE_CODE, 1);
        mList = (ExpandableListView) mTask.findViewById(R.id.oos_check_list);
        mAdapter = (OOSCheckListAdapter) mList.getExpandableListAdapter();
    }

    /**
     * Row data by group and child index in the adapter, after any search filter.
     */
    private OOSCheckListData data(int group, int child) {
        return (OOSCheckListData) mAdapter.getChild(group, child);
    }

    private String shownAnswer(int group, int child) {
        // Builds the child's view fresh from the adapter and reads the answer text it shows.
        return ((TextView) mAdapter.getChildView(group, child, false, null, mList).findViewById(R.id.oossp))
                .getText().toString();
    }

    /**
     * Sums the children over all groups, so a search filter lowers the total.
     */
    private int rowCount() {
        int rows = 0;
        for (int g = 0; g < mAdapter.getGroupCount(); g++) {
            rows += mAdapter.getChildrenCount(g);
        }
        return rows;
    }

    // touches the row as a finger would, so the list asks the adapter whether the row is selectable
    private void tap(int group, int child) {
        // The group must be expanded and laid out before its child has a view to touch.
        mList.expandGroup(group);
        shadowOf(Looper.getMainLooper()).idle();
        // Group and child become a flat list position: child 0 of expanded group 0 is 1, after the
        // group header at 0. Subtracting the first visible position turns that into an index among
        // the list's shown children.
        int flat = mList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        View row = mList.getChildAt(flat - mList.getFirstVisiblePosition());
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events land one pixel inside the row's top-left corner.
            mList.dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.getLeft() + 1, row.getTop() + 1, 0));
        }
        // 200 ms lets the click that the touch triggers run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    // taps the row and picks the answer in the dialog
    private void answer(int group, int child, String answer) {
        tap(group, child);
        ViewGroup options = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.cusddatelin);
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView option = (TextView) options.getChildAt(i);
            // The first option whose text starts with the answer is clicked; if none matches,
            // nothing is clicked and no answer is picked.
            if (option.getText().toString().startsWith(answer)) {
                option.performClick();
                return;
            }
        }
    }

    /**
     * Looks the row up in storage by its full key; null means the row has not been saved yet.
     */
    private OOSCheckData saved(OOSCheckListData row) {
        return DataManager.getInstance(mTask).getOOSCheckData(row.getSheetName(), row.getChannelCode(),
                row.getStoreCode(), row.getItemCode(), row.getItemName(), row.getUserId(),
                row.getStartDate(), row.getEndDate());
    }

    @Test
    public void answerIsShownQueuedUploadedAndShownAgain() {
        openPage();
        assertTrue(mAdapter.getGroupCount() >= 2);
        // Each row must sit under the group named for its sheet.
        for (int g = 0; g < mAdapter.getGroupCount(); g++) {
            String sheet = mAdapter.getGroup(g).getName();
            for (int c = 0; c < mAdapter.getChildrenCount(g); c++) {
                assertEquals(sheet, data(g, c).getSheetName());
            }
        }

        final OOSCheckListData row = data(0, 0);
        answer(0, 0, "B");
        assertEquals("B", shownAnswer(0, 0));
        // The answer shows at once but is not stored yet, because the save runs later.
        assertNull(saved(row));

        // 2.5 s of looper time lets the delayed save run; the test then waits for the upload until
        // the stored sync status is 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        AppTestSupport.idleUntil(() -> saved(row) != null && saved(row).getSyncStatus() == 1);
        assertEquals("B", mServer.received(API).get(0).get("answer"));

        openPage();
        // The reopened page must still show B.
        assertEquals("B", shownAnswer(0, 0));
    }

    @Test
    public void finishAllAnswersTheUnansweredWithC() {
        openPage();
        final int rows = rowCount();
        // The B answer is uploaded first, so the finish-all uploads can be counted after it.
        answer(0, 0, "B");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        AppTestSupport.idleUntil(() -> mServer.received(API).size() == 1);
        mTask.findViewById(R.id.task_tab_header_finish_all).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Finish all sends one body for every row, the B row included, after the first upload.
        AppTestSupport.idleUntil(() -> mServer.received(API).size() == 1 + rows);

        int answeredB = 0;
        // Among the finish-all uploads exactly one keeps B and every other is C, so an answered
        // row keeps its answer.
        for (Map<String, String> sent : mServer.received(API).subList(1, 1 + rows)) {
            if ("B".equals(sent.get("answer"))) {
                answeredB++;
            } else {
                assertEquals("C", sent.get("answer"));
            }
        }
        assertEquals(1, answeredB);
        // The first row of the second group, left unanswered, now shows C.
        assertEquals("C", shownAnswer(1, 0));
    }

    @Test
    public void finishAllStillUploadsWhenThePageClosesWithinTheSecond() {
        openPage();
        final int rows = rowCount();
        mTask.findViewById(R.id.task_tab_header_finish_all).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answers are set in memory before the page is destroyed, while the upload may still
        // be waiting on its delay.
        AppTestSupport.idleUntil(() -> "C".equals(data(0, 0).getAnswer()));
        AppTestSupport.destroyTaskPage();

        // Every row must still reach the server after the page is gone.
        AppTestSupport.idleUntil(() -> mServer.received(API).size() == rows);
    }

    @Test
    public void previewAnswersNothingByTapOrFinishAll() {
        final boolean[] loggedIn = {false};
        AppManager appManager = AppManager.getInstance(mStores);
        // Logs in again passing true and the current viewing date; the checks below expect the
        // page then to accept no answers.
        appManager.login(AppTestSupport.SEED_USER, AppTestSupport.SEED_PASSWORD,
                result -> loggedIn[0] = result, true, appManager.getViewingDate());
        AppTestSupport.idleUntil(() -> loggedIn[0]);
        openPage();

        tap(0, 0);
        Dialog shown = ShadowDialog.getLatestDialog();
        // A tap opens no answer dialog.
        assertFalse(shown != null && shown.isShowing());
        mTask.findViewById(R.id.task_tab_header_finish_all).performClick();
        // Three seconds covers the save delay, so any late work would have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(latest != null && latest.isShowing());
        // No answer is pending in storage and no upload request was made.
        assertTrue(DataManager.getInstance(mTask).getPendingOOSData().isEmpty());
        assertEquals(0, mServer.requestCount(API));
    }

    @Test
    public void searchNarrowsTheRows() {
        openPage();
        int all = rowCount();
        String code = data(0, 0).getItemCode();
        EditText search = (EditText) mTask.findViewById(R.id.task_tab_header_search_text);

        // The first row's item code is the query, so at least that row stays.
        search.setText(code);
        // At least one row must be hidden by the query.
        assertTrue(rowCount() < all);
        for (int g = 0; g < mAdapter.getGroupCount(); g++) {
            for (int c = 0; c < mAdapter.getChildrenCount(g); c++) {
                // Every remaining row must match by the row's own keyword check.
                assertTrue(data(g, c).isMatchKeyword(code));
            }
        }

        search.setText("");
        // Clearing the query restores every row.
        assertEquals(all, rowCount());
    }
}
