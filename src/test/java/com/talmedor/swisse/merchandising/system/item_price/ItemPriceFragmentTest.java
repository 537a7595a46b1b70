/*
 * Checks the item price page, service 10 of the seed store. The first test compares the rows with
 * the prices DataManager saved for the store's channel, grouped by brand, and checks that search
 * narrows them. The second makes the first item_price request fail and expects a later
 * getLastPrice to fill the open page. The third lays the page out at phone size with native
 * graphics and checks that every row's four columns get width and each process log count fits on
 * one line.
 */
package com.talmedor.swisse.merchandising.system.item_price;

import android.os.Looper;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashSet;

import stub.ServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItemPriceFragmentTest {
    private ServerStub mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void showsTheServersLastPricesOfTheStoreChannelByBrandAndSearchNarrowsThem() {
        TaskActivity task = AppTestSupport.openTaskPage(AppTestSupport.loginToStoreList(), AppTestSupport.SEED_STORE_CODE, 10);
        final AppManager app = AppManager.getInstance(task);
        final ExpandableListView list = (ExpandableListView) task.findViewById(R.id.item_price_list);
        // the prices are saved one by one, then timestamped; the page must show them all
        AppTestSupport.idleUntil(() -> !app.getLastPriceTimestamp().startsWith("0000"));
        // The saved prices, read once the timestamp is set, are the reference the adapter's rows
        // are counted against.
        final ArrayList<ItemPriceListData> saved = DataManager.getInstance(task).getItemPriceListData(app.getSelectedStore().getChannelCode());
        AppTestSupport.idleUntil(() -> childCount(list) == saved.size());
        ItemPriceListAdapter adapter = (ItemPriceListAdapter) list.getExpandableListAdapter();
        HashSet<String> brands = new HashSet<>();
        for (ItemPriceListData price : saved) brands.add(price.getBrandName());
        // The data for this channel has two brands, and the adapter makes one group per brand.
        assertEquals(2, brands.size());
        assertEquals(2, adapter.getGroupCount());
        // Opening the page sends item_price exactly once.
        assertEquals(1, mServer.requestCount("item_price"));

        ItemPriceListData first = (ItemPriceListData) adapter.getChild(0, 0);
        // A null convertView makes the adapter build a new cell for the first row, so no layout
        // pass is needed to read its price.
        TextView price = (TextView) adapter.getChildView(0, 0, false, null, list).findViewById(R.id.item_price_cell_price);
        assertTrue(price.getText().toString().contains(first.getPrice()));

        ((EditText) task.findViewById(R.id.task_tab_header_search_text)).setText(first.getItemName());
        assertEquals(1, adapter.getGroupCount());
        assertEquals(first, adapter.getChild(0, 0));
        assertTrue(adapter.getChildrenCount(0) < saved.size());
    }

    @Test
    public void pricesArrivingAfterThePageOpenedAreShown() {
        StoreActivity stores = AppTestSupport.loginToStoreList();
        // With the server down, the request the page sends on opening fails. The test waits for
        // that one request so the empty list is checked only afterwards.
        mServer.setDown(true);
        TaskActivity task = AppTestSupport.openTaskPage(stores, AppTestSupport.SEED_STORE_CODE, 10);
        AppTestSupport.idleUntil(() -> mServer.requestCount("item_price") == 1);
        final ExpandableListView list = (ExpandableListView) task.findViewById(R.id.item_price_list);
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());

        mServer.setDown(false);
        // getLastPrice is called by hand once the server is back, and the open page must show both
        // brand groups without being reopened.
        AppManager.getInstance(task).getLastPrice();
        AppTestSupport.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // measures text as a device does
    public void onAPhoneEveryRowShowsItsFourColumnsAndEachLogCountOneLine() {
        TaskActivity task = AppTestSupport.openTaskPage(AppTestSupport.loginToStoreList(), AppTestSupport.SEED_STORE_CODE, 10);
        final ExpandableListView list = (ExpandableListView) task.findViewById(R.id.item_price_list);
        // Four rows in all are expected for this store's channel before any group is expanded.
        AppTestSupport.idleUntil(() -> childCount(list) == 4);
        for (int group = 0; group < list.getExpandableListAdapter().getGroupCount(); group++) list.expandGroup(group);
        // Idling runs the layout the expansions scheduled, so the list holds row views to measure.
        shadowOf(Looper.getMainLooper()).idle();
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Group headers are skipped, so only cells count as rows.
            if (!(list.getChildAt(i) instanceof ItemPriceCellView)) continue;
            rows++;
            for (int id : new int[]{R.id.item_price_cell_item_code, R.id.item_price_cell_item_name, R.id.item_price_cell_price, R.id.item_price_cell_remark})
                assertTrue(list.getChildAt(i).findViewById(id).getWidth() > 0);
        }
        assertEquals(4, rows);
        ViewGroup log = (ViewGroup) task.findViewById(R.id.task_process_log);
        // At this width each of the four process log totals must fit on a single line.
        for (int id : new int[]{R.id.process_log_download_total, R.id.process_log_upload_total, R.id.process_log_upload_success, R.id.process_log_upload_failed})
            assertEquals(1, ((TextView) log.findViewById(id)).getLineCount());
    }

    private static int childCount(ExpandableListView list) {
        int count = 0;
        // The adapter is checked for null on each pass because childCount is polled before the
        // list may have an adapter.
        for (int group = 0; list.getExpandableListAdapter() != null && group < list.getExpandableListAdapter().getGroupCount(); group++)
            count += list.getExpandableListAdapter().getChildrenCount(group);
        return count;
    }
}
