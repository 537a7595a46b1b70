package com.talmedor.swisse.merchandising.system.manager;

import android.content.Context;

import com.talmedor.swisse.merchandising.system.AppTestSupport;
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
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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
        for (StoreListData store : data.getStores(app.getUserId(), app.getViewingDate())) {
            if (store.getStoreCode().equals(AppTestSupport.SEED_STORE_CODE)) seedStore = store;
        }
        assertNotNull(seedStore);
        assertFalse(seedStore.getAreaName().isEmpty());

        ArrayList<OOSCheckListData> rows = data.getOOSCheckListDatas(app.getUserId(), seedStore.getChannelCode(), seedStore.getStoreCode(), app.getViewingDate());
        assertFalse(rows.isEmpty());
        for (OOSCheckListData row : rows) {
            assertEquals(AppTestSupport.SEED_STORE_CODE, row.getStoreCode());
            assertEquals("", row.getAnswer());
        }
    }

    @Test
    public void clearOutDatedDataRemovesAnOldSyncedRowAndKeepsAnOldPendingOne() {
        Context context = RuntimeEnvironment.getApplication();
        AppManager.getInstance(context);
        DataManager data = DataManager.getInstance(context);
        data.saveOOSCheckData(oldAnswer("synced", 1));
        data.saveOOSCheckData(oldAnswer("pending", 0));

        data.clearOutDatedData();

        assertNull(data.getOOSCheckData("sheet", "CH", "ST", "synced", "synced", 1, "0000-00-00", "0000-00-00"));
        assertNotNull(data.getOOSCheckData("sheet", "CH", "ST", "pending", "pending", 1, "0000-00-00", "0000-00-00"));
    }

    private static OOSCheckData oldAnswer(String item, int syncStatus) {
        OOSCheckData answer = new OOSCheckData();
        answer.setSheetName("sheet");
        answer.setChannelCode("CH");
        answer.setStoreCode("ST");
        answer.setUserId(1);
        answer.setItemCode(item);
        answer.setItemName(item);
        answer.setSyncStatus(syncStatus);
        answer.setLastUpdateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 100L * 24 * 3600 * 1000)));
        return answer;
    }
}
