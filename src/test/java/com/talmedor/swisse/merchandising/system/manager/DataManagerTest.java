/*
 * Checks DataManager, the local storage helper, directly, with the stub server started for every
 * test. One test logs in through the app and reads the routed store list and the seed store's OOS
 * rows. It then writes an MI definition and confirms that the write leaves those rows alone. The
 * other two tests build OOS answers with oldAnswer and save them straight to the database. One
 * checks that a failed save does not spoil the next save, and the other checks which outdated rows
 * clearOutDatedData deletes. In each test AppManager.getInstance is called before
 * DataManager.getInstance.
 */
package com.talmedor.swisse.merchandising.system.manager;

import android.content.Context;

import com.talmedor.swisse.merchandising.system.AppTestSupport;
import com.talmedor.swisse.merchandising.system.mi.MI;
import com.talmedor.swisse.merchandising.system.oos_check.OOSCheckData;
import com.talmedor.swisse.merchandising.system.oos_check.OOSCheckListData;
import com.talmedor.swisse.merchandising.system.store.StoreActivity;
import com.talmedor.swisse.merchandising.system.store.StoreListData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void loginAndSyncLeaveTheRoutedStoresAndTheirOOSRows() {
        StoreActivity stores = AppTestSupport.loginToStoreList();
        AppManager app = AppManager.getInstance(stores);
        DataManager data = DataManager.getInstance(stores);

        StoreListData seedStore = null;
        // Scans every store routed to the logged-in user for the viewing date; seedStore stays
        // null if the seed code is absent, which the next assertion catches.
        for (StoreListData store : data.getStores(app.getUserId(), app.getViewingDate())) {
            if (store.getStoreCode().equals(AppTestSupport.SEED_STORE_CODE)) seedStore = store;
        }
        assertNotNull(seedStore);
        assertFalse(seedStore.getAreaName().isEmpty());

        // OOS rows are looked up by user, channel, store and viewing date, with the channel taken
        // from the store row.
        ArrayList<OOSCheckListData> rows = data.getOOSCheckListDatas(app.getUserId(), seedStore.getChannelCode(), seedStore.getStoreCode(), app.getViewingDate());
        assertFalse(rows.isEmpty());
        for (OOSCheckListData row : rows) {
            assertEquals(AppTestSupport.SEED_STORE_CODE, row.getStoreCode());
            // Freshly synced rows carry an empty answer string, not null, until someone answers
            // them.
            assertEquals("", row.getAnswer());
        }

        // MI definitions have a table of their own and leave the OOS rows as they are
        MI definition = new MI();
        definition.setSheetName("MI");
        definition.setChannelCode(seedStore.getChannelCode());
        definition.setItemCode("MI01");
        definition.setItemName("Endcap");
        // The definition borrows the first OOS row's date range, so it covers the same period as
        // the rows it must not disturb.
        definition.setStartDate(rows.get(0).getStartDate());
        definition.setEndDate(rows.get(0).getEndDate());
        definition.setVisible(true);
        // saveMIChecks takes a list and reports success as a boolean.
        assertTrue(data.saveMIChecks(new ArrayList<>(Collections.singletonList(definition))));
        // The row count is the same before and after, so the MI save neither added nor removed OOS
        // rows.
        assertEquals(rows.size(), data.getOOSCheckListDatas(app.getUserId(), seedStore.getChannelCode(), seedStore.getStoreCode(), app.getViewingDate()).size());
    }

    @Test
    public void aSaveThatFailsOnAMissingValueLeavesTheNextSaveCommitted() {
        // Only the application context is used here; no activity or login runs, so rows are built
        // by hand.
        Context context = RuntimeEnvironment.getApplication();
        AppManager.getInstance(context);
        DataManager data = DataManager.getInstance(context);
        OOSCheckData unanswered = oldAnswer("unanswered", 0);
        // A null answer makes saveOOSCheckData return false instead of throwing.
        unanswered.setAnswer(null);
        assertFalse(data.saveOOSCheckData(unanswered));
        // The very next save must succeed after the failed one.
        assertTrue(data.saveOOSCheckData(oldAnswer("answered", 0)));

        // a new helper reads what the database file holds
        DataManager.releaseInstance();
        // The lookup keys repeat oldAnswer's fields. oldAnswer sets no dates, yet the lookup
        // passes "0000-00-00" for both, so the test expects an undated answer to be stored under
        // those values.
        assertNotNull(DataManager.getInstance(context).getOOSCheckData("sheet", "CH", "ST", "answered", "answered", 1, "0000-00-00", "0000-00-00"));
    }

    @Test
    public void clearOutDatedDataRemovesAnOldSyncedRowAndKeepsAnOldPendingOne() {
        Context context = RuntimeEnvironment.getApplication();
        AppManager.getInstance(context);
        DataManager data = DataManager.getInstance(context);
        // Both rows are 100 days old and differ only in sync status: 1 for synced and 0 for
        // pending.
        data.saveOOSCheckData(oldAnswer("synced", 1));
        data.saveOOSCheckData(oldAnswer("pending", 0));

        // Age alone must not decide: the old synced row is removed and the old pending one stays.
        data.clearOutDatedData();

        assertNull(data.getOOSCheckData("sheet", "CH", "ST", "synced", "synced", 1, "0000-00-00", "0000-00-00"));
        assertNotNull(data.getOOSCheckData("sheet", "CH", "ST", "pending", "pending", 1, "0000-00-00", "0000-00-00"));
    }

    /**
     * Builds an answer keyed by sheet, channel, store, user 1 and the given item as both code and
     * name, with its last update 100 days back.
     */
    private static OOSCheckData oldAnswer(String item, int syncStatus) {
        OOSCheckData answer = new OOSCheckData();
        answer.setSheetName("sheet");
        answer.setChannelCode("CH");
        answer.setStoreCode("ST");
        answer.setUserId(1);
        answer.setItemCode(item);
        answer.setItemName(item);
        answer.setSyncStatus(syncStatus);
        // 100L makes the product a long: 100 × 24 × 3600 × 1000 = 8,640,000,000 ms. That is above
        // the int maximum of 2,147,483,647, so int arithmetic would overflow.
        answer.setLastUpdateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 100L * 24 * 3600 * 1000)));
        return answer;
    }
}
