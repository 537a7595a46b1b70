/*
 * Exercises the CRP page, service 4 of the seed store, through its list. One test types an answer
 * in a row's dialog and expects it in the row and in a crp/crp_data post. The other captures a
 * photo, which must be saved under a name built from channel, store and item, shown in the row,
 * and uploaded with its row. open() logs in and opens the page. The helpers map a group and child
 * to the row view the list has laid out.
 */
package com.talmedor.swisse.merchandising.system.crp;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.AppTestSupport;
import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.manager.AppManager;
import com.talmedor.swisse.merchandising.system.store.StoreListData;
import com.talmedor.swisse.merchandising.system.task.TaskActivity;
import com.talmedor.swisse.merchandising.system.task.TaskTabHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;
import java.util.regex.Pattern;

import stub.ServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The fixed 800 by 1280 dp screen decides how many rows the list lays out, and cell() can only see
 * rows that are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class CRPFragmentTest {
    private ServerStub mServer;
    private ExpandableListView mList;

    @Before
    public void setUp() {
        mServer = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void priceAndRemarkEnteredShowInTheRowAndReachTheServer() {
        open();
        CRPListData row = (CRPListData) mList.getExpandableListAdapter().getChild(0, 1);
        // Clicking the second item of the first group opens its answer dialog, which then becomes
        // the latest dialog.
        mList.performItemClick(null, flatPosition(0, 1), 1);
        Dialog answer = ShadowDialog.getLatestDialog();
        // the price is typed on the in-form keyboard
        answer.findViewById(R.id.keyboard_1).performClick();
        answer.findViewById(R.id.keyboard_dot).performClick();
        answer.findViewById(R.id.keyboard_2).performClick();
        ((EditText) answer.findViewById(R.id.crp_answer_remark)).setText("Promo pack");
        answer.findViewById(R.id.crp_answer_ok).performClick();

        // The wait polls the on-screen cell, and text() returns null until the list has laid that
        // row out.
        AppTestSupport.idleUntil(() -> "$1.2".equals(text(0, 1, R.id.crp_cell_price))
                && "Promo pack".equals(text(0, 1, R.id.crp_cell_input_remark)));
        // Exactly one crp/crp_data post must arrive, and it must carry the row's item code with
        // the price and the remark.
        AppTestSupport.idleUntil(() -> mServer.received("crp/crp_data").size() == 1);
        Map<String, String> sent = mServer.received("crp/crp_data").get(0);
        assertEquals(row.getItemCode(), sent.get("item_code"));
        assertEquals("1.2", sent.get("price"));
        assertEquals("Promo pack", sent.get("input_remark"));
    }

    @Test
    public void captureIsSavedUnderItsItemShownInTheRowAndUploadedWithTheRow() {
        TaskActivity task = open();
        CRPListData row = (CRPListData) mList.getExpandableListAdapter().getChild(0, 0);
        // The photo button lives in the cell view, so the test waits until the first row is laid
        // out.
        AppTestSupport.idleUntil(() -> cell(0, 0) != null);
        ImageView photo = (ImageView) cell(0, 0).findViewById(R.id.crp_cell_photo_button);
        photo.performClick();
        ((TaskTabHeader) task.findViewById(R.id.task_tab_header)).getCaptureListener().onPictureCaptured(jpeg());
        AppTestSupport.idleUntil(() -> mServer.receivedPhotos().size() == 1 && mServer.received("crp/crp_data").size() == 1);

        StoreListData store = AppManager.getInstance(task).getSelectedStore();
        String name = new File(row.getFilePath()).getName();
        // Expected name: channel code, store code, merchtester and item name joined by
        // underscores, then 14 digits and .jpg. Example: channel C1, store S001, item Gel give
        // C1_S001_merchtester_Gel_ followed by 14 digits. Pattern.quote keeps characters in the
        // item name from acting as regex syntax.
        String prefix = store.getChannelCode() + "_" + store.getStoreCode() + "_merchtester_" + row.getItemName() + "_";
        assertTrue(name, Pattern.matches(Pattern.quote(prefix) + "\\d{14}\\.jpg", name));
        assertTrue(new File(row.getFilePath()).isFile());
        // The row's thumbnail must be the same bitmap the app scales from the saved file.
        assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap().sameAs(AppManager.getScaledImageFromInternal(row.getFilePath())));
        assertEquals(row.getFilePath(), mServer.received("crp/crp_data").get(0).get("file_path"));
        assertEquals(name, mServer.receivedPhotos().get(0).getName());
        assertEquals(row.getItemName(), mServer.received("photo").get(0).get("item_name"));
    }

    private TaskActivity open() {
        TaskActivity task = AppTestSupport.openTaskPage(AppTestSupport.loginToStoreList(), AppTestSupport.SEED_STORE_CODE, 4);
        mList = (ExpandableListView) task.findViewById(R.id.crp_list);
        return task;
    }

    private int flatPosition(int group, int child) {
        mList.expandGroup(group);
        return mList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
    }

    // the row's view on screen, null until the list has laid it out
    private View cell(int group, int child) {
        // A ListView holds views only for rows on screen, indexed from the first visible one.
        // Example: flat position 3 with first visible 1 is child 2. A group header or a row off
        // screen is not a CRPCellView, so null is returned.
        View cell = mList.getChildAt(flatPosition(group, child) - mList.getFirstVisiblePosition());
        return cell instanceof CRPCellView ? cell : null;
    }

    private String text(int group, int child, int id) {
        View cell = cell(group, child);
        return cell == null ? null : ((TextView) cell.findViewById(id)).getText().toString();
    }

    public static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 64 by 48 bitmap compressed at quality 90 gives real JPEG bytes for the capture
        // path.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
