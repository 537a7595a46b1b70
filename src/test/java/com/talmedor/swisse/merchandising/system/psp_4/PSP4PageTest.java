/*
 * Robolectric tests of the PSP4 price page. Each test answers a row through the answer dialog's
 * keypad and checkboxes, waits for the upload the stub records under psp_4/psp_4_data, and reopens
 * the page to see the value again. Helpers open the page and replace the list and adapter fields,
 * press dialog buttons for a row, read a row's text through a fresh adapter view, and wait for a
 * given number of uploads.
 */
package com.talmedor.swisse.merchandising.system.psp_4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.AppTestSupport;
import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.store.StoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stub.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class PSP4PageTest {
    /**
     * The key under which the stub records this page's uploads: the request path after
     * api/<client>/.
     */
    private static final String API = "psp_4/psp_4_data";
    private ServerStub mServer;
    private StoreActivity mStores;
    private ExpandableListView mList;
    private PSP4ListAdapter mAdapter;

    @Before
    public void setUp() {
        mServer = AppTestSupport.startServer();
        mStores = AppTestSupport.loginToStoreList();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    private void openPage() {
        mList = (ExpandableListView) AppTestSupport.openTaskPage(mStores, AppTestSupport.SEED_STORE_CODE, 3)
                .findViewById(R.id.psp_4_list);
        // Reassigned on each open, so later reads use the new page's adapter.
        mAdapter = (PSP4ListAdapter) mList.getExpandableListAdapter();
    }

    // taps the row, then presses the answer view's buttons with these ids
    private void answer(int group, int child, int... buttonIds) {
        mList.expandGroup(group);
        int flat = mList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // Passes a freshly built row view so the click has a view; the buttons are then found on
        // the dialog this click opened.
        mList.performItemClick(mAdapter.getChildView(group, child, false, null, mList), flat, child);
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : buttonIds) {
            dialog.findViewById(id).performClick();
        }
    }

    private String shown(int group, int child, int textViewId) {
        // Builds a new row view from the adapter, so the text reflects the adapter's data rather
        // than what is on screen.
        return ((TextView) mAdapter.getChildView(group, child, false, null, mList).findViewById(textViewId))
                .getText().toString();
    }

    private Map<String, String> awaitUpload(final int count) {
        AppTestSupport.idleUntil(() -> mServer.received(API).size() >= count);
        // The wait accepts at least count, and the assert then rejects any extra upload; the last
        // one recorded is returned.
        assertEquals(count, mServer.received(API).size());
        return mServer.received(API).get(count - 1);
    }

    @Test
    public void typedPriceIsShownUploadedAndShownAgain() {
        openPage();
        // Keys 1, 2, dot and 5 type 12.5, which is shown with a dollar sign and uploaded with
        // data_type 0.
        answer(0, 0, R.id.keyboard_1, R.id.keyboard_2, R.id.keyboard_dot, R.id.keyboard_5, R.id.psp_4_answer_ok);
        assertEquals("$12.5", shown(0, 0, R.id.psp_4_cell_price));
        Map<String, String> sent = awaitUpload(1);
        assertEquals("0", sent.get("data_type"));
        assertEquals("12.5", sent.get("price"));

        // Pressing OK again without typing must not send another upload; the count is checked
        // after reopening.
        answer(0, 0, R.id.psp_4_answer_ok);
        openPage();
        assertEquals("$12.5", shown(0, 0, R.id.psp_4_cell_price));
        assertEquals(1, mServer.received(API).size());
    }

    @Test
    public void odsAndFdsPricesUploadWithTheirDataTypes() {
        openPage();
        // With the ODS checkbox the typed 3 goes to ods_price with data_type 1; on group 1 the FDS
        // checkbox gives fds_price and data_type 4.
        answer(0, 0, R.id.psp_4_answer_ods_checkbox, R.id.keyboard_3, R.id.psp_4_answer_ok);
        Map<String, String> ods = awaitUpload(1);
        assertEquals("1", ods.get("data_type"));
        assertEquals("3", ods.get("ods_price"));

        answer(1, 0, R.id.psp_4_answer_fds_checkbox, R.id.keyboard_4, R.id.psp_4_answer_ok);
        Map<String, String> fds = awaitUpload(2);
        assertEquals("4", fds.get("data_type"));
        assertEquals("4", fds.get("fds_price"));

        openPage();
        assertTrue(shown(0, 0, R.id.psp_4_cell_ods_price).contains("$3"));
        assertTrue(shown(1, 0, R.id.psp_4_cell_fds_price).contains("$4"));
    }
}
