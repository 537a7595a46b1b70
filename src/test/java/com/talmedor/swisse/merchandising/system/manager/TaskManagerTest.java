/*
 * Tests how AppManager uploads OOS answers through the network queue when the stub server fails.
 * The first test saves an answer while the server is down and checks the tries and the unsent
 * stored state. It then rebuilds the app's managers and runs SplashActivity, which must upload the
 * answer at start. The second test interleaves a pending upload reply, a cleared queue and a
 * failing second upload, then counts the requests. Both tests wait on ProcessLog's upload failed
 * count.
 */
package com.talmedor.swisse.merchandising.system.manager;

import android.os.Looper;

import com.talmedor.swisse.merchandising.system.AppTestSupport;
import com.talmedor.swisse.merchandising.system.common.SplashActivity;
import com.talmedor.swisse.merchandising.system.common_model.ProcessLog;
import com.talmedor.swisse.merchandising.system.oos_check.OOSCheckData;
import com.talmedor.swisse.merchandising.system.oos_check.OOSCheckListData;
import com.talmedor.swisse.merchandising.system.store.StoreActivity;
import com.talmedor.swisse.merchandising.system.store.StoreListData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stub.ServerStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
    /**
     * Path of the OOS upload in the stub's request counts and received bodies.
     */
    private static final String API = "oos_check/oos_check_data";
    private ServerStub mServer;

    @Before
    public void setUp() {
        mServer = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void answerSavedWhileServerIsDownIsTriedTwiceThenUploadedAtNextStart() {
        StoreActivity stores = AppTestSupport.loginToStoreList();
        final AppManager app = AppManager.getInstance(stores);
        String channelCode = null;
        // Finds the seed store's channel code, which is needed together with the store code to
        // look up its OOS rows.
        for (StoreListData store : DataManager.getInstance(stores).getStores(app.getUserId(), app.getViewingDate())) {
            if (store.getStoreCode().equals(AppTestSupport.SEED_STORE_CODE)) channelCode = store.getChannelCode();
        }
        final OOSCheckListData row = DataManager.getInstance(stores)
                .getOOSCheckListDatas(app.getUserId(), channelCode, AppTestSupport.SEED_STORE_CODE, app.getViewingDate()).get(0);
        row.setAnswer("1");

        mServer.setDown(true);
        app.saveAndUploadOOSCheckData(row);
        // The failure is counted once for the answer even though the answer was sent twice.
        AppTestSupport.idleUntil(() -> ProcessLog.getInstance().getUploadFailedCount() == 1);
        // Two requests were made, the first try and one retry, and both were refused while the
        // server was down.
        assertEquals(2, mServer.requestCount(API));
        // Sync status 0 means the answer stayed stored but unsent.
        assertEquals(0, savedAnswer(row).getSyncStatus());

        // The next start: fresh singletons, SplashActivity with the stored token
        mServer.setDown(false);
        // Every manager and ProcessLog are released before SplashActivity is built, so the start
        // must find the pending answer in storage rather than in objects left in memory.
        AppManager.releaseManager();
        DataManager.releaseInstance();
        NetworkManager.releaseInstance();
        ProcessLog.releaseInstance();
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppTestSupport.idleUntil(() -> savedAnswer(row).getSyncStatus() == 1);

        List<Map<String, String>> received = mServer.received(API);
        // The two tries made while the server was down are not in received, so its one entry is
        // the upload made at the restart.
        assertEquals(1, received.size());
        assertEquals("1", received.get(0).get("answer"));
        assertEquals(row.getItemCode(), received.get(0).get("item_code"));
    }

    @Test
    public void anAnswerStillInFlightWhenTheQueueIsClearedLeavesTheNextUploadItsRetry() throws InterruptedException {
        StoreActivity stores = AppTestSupport.loginToStoreList();
        AppManager app = AppManager.getInstance(stores);
        // the OSD PDF downloads that the login queued have ended (the missing one after its retry)
        AppTestSupport.idleUntil(() -> mServer.requestCount("__file__/osd_pdf/osd_missing.pdf") == 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        List<OOSCheckListData> rows = DataManager.getInstance(stores)
                .getOOSCheckListDatas(app.getUserId(), "CH01", AppTestSupport.SEED_STORE_CODE, app.getViewingDate());
        rows.get(0).setAnswer("1");
        rows.get(1).setAnswer("0");

        app.saveAndUploadOOSCheckData(rows.get(0));
        // the server has answered the first upload; its answer waits on the main looper
        while (mServer.requestCount(API) < 1) Thread.sleep(10);
        Thread.sleep(500);
        // The queue is cleared while the first upload's reply still waits on the main looper.
        NetworkManager.getInstance(stores).stopAndClearAllTasks();
        mServer.setDown(true);
        app.saveAndUploadOOSCheckData(rows.get(1));

        AppTestSupport.idleUntil(() -> ProcessLog.getInstance().getUploadFailedCount() == 1);
        // 3 = 1 successful request for the first answer + 2 for the second (a try and a retry). So
        // neither the cleared queue nor the late reply of the first upload cost the second answer
        // its retry.
        assertEquals(3, mServer.requestCount(API));
    }

    /**
     * Reads the stored answer by every key field of the row through the current DataManager, so
     * after a release it uses the new instance.
     */
    private static OOSCheckData savedAnswer(OOSCheckListData row) {
        return DataManager.getInstance(AppManager.getAppContext()).getOOSCheckData(row.getSheetName(), row.getChannelCode(), row.getStoreCode(),
                row.getItemCode(), row.getItemName(), row.getUserId(), row.getStartDate(), row.getEndDate());
    }
}
