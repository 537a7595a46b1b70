/*
 * Exercises the MI page (tab 8 of the seed store's task page) through its add and edit dialogs,
 * its list, its search and AppManager.saveAndUploadMIData. Tests click views, drive date pickers
 * and spinners, and feed a photo through the task header's capture listener. They then use
 * awaitUpload to let the delayed submit run and read the body the stub server received. records()
 * reads the stored MI records of the selected store, so stored state, the list and the server can
 * be compared. mTask is set by each test that opens the page and is read by records().
 */
package com.talmedor.swisse.merchandising.system.mi;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.AppTestSupport;
import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.manager.AppManager;
import com.talmedor.swisse.merchandising.system.manager.DataManager;
import com.talmedor.swisse.merchandising.system.planogram.PlanogramFragmentTest;
import com.talmedor.swisse.merchandising.system.store.StoreActivity;
import com.talmedor.swisse.merchandising.system.store.StoreListData;
import com.talmedor.swisse.merchandising.system.task.TaskActivity;
import com.talmedor.swisse.merchandising.system.task.TaskTabHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import stub.ServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MIFragmentTest {
    private ServerStub mServer;
    /**
     * Set by the tests that open the task page; records() reads it, so it works only after one of
     * them has run.
     */
    private TaskActivity mTask;

    @Before
    public void setUp() throws Exception {
        mServer = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void addedRecordWithPhotoShowsReachesTheServerKeepsItsMicodeAndAnEditReplacesIt() {
        // Index 8 opens the page that holds the MI list.
        mTask = AppTestSupport.openTaskPage(AppTestSupport.loginToStoreList(), AppTestSupport.SEED_STORE_CODE, 8);
        final ListView list = (ListView) mTask.findViewById(R.id.milin);
        mTask.findViewById(R.id.addmibtn).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        TextView end = (TextView) add.findViewById(R.id.enddatetxt);
        // Tapping the end date opens a date picker, and the idle lets it show before it is read as
        // the latest dialog.
        end.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so this is 31 January 2030. The server later receives it as
        // "2030-1-31", with the month plus one and no zero padding.
        picker.updateDate(2030, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Spinner brand = (Spinner) add.findViewById(R.id.brandedit);
        // The sent values are checked against the spinners' selected items rather than against
        // fixed strings.
        brand.setSelection(1);
        Spinner cat = (Spinner) add.findViewById(R.id.catedit);
        cat.setSelection(2);
        ((EditText) add.findViewById(R.id.detailedit)).setText("Endcap display");
        // Tapping the dialog's image starts a capture; the test then hands a JPEG to the header's
        // listener as the camera would.
        add.findViewById(R.id.capimg).performClick();
        ((TaskTabHeader) mTask.findViewById(R.id.task_tab_header)).getCaptureListener().onPictureCaptured(PlanogramFragmentTest.jpeg());
        // The photo is uploaded on capture, before the record is saved.
        AppTestSupport.idleUntil(() -> mServer.receivedPhotos().size() == 1);
        add.findViewById(R.id.savebtn).performClick();

        Map<String, String> sent = awaitUpload(1);
        // The start date is whatever the dialog showed, left unchanged.
        assertEquals(((TextView) add.findViewById(R.id.startdatetxt)).getText().toString(), sent.get("start_date"));
        assertEquals("2030-1-31", sent.get("end_date"));
        assertEquals(brand.getSelectedItem(), sent.get("brand"));
        assertEquals(cat.getSelectedItem(), sent.get("cat"));
        assertEquals("Endcap display", sent.get("detailedit"));
        // the dialog's photo is named for MI and tied to the record by its micode
        assertTrue(mServer.receivedPhotos().get(0).getName().contains("_MI_"));
        // The photo upload's item_name carries the record's micode.
        assertEquals(sent.get("micode"), mServer.received("photo").get(0).get("item_name"));
        // the server answers the record's micode; the saved, synced record keeps it and the list shows it
        AppTestSupport.idleUntil(() -> records().size() == 1 && records().get(0).getSyncStatus() == 1);
        assertEquals(sent.get("micode"), records().get(0).getmicode());
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(sent.get("micode"), ((MICheckData) list.getAdapter().getItem(0)).getmicode());

        // Tapping the row opens the edit dialog for that record.
        list.performItemClick(null, 0, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        final String detail = "Endcap display, 2 bays";
        ((EditText) edit.findViewById(R.id.detailedit)).setText(detail);
        edit.findViewById(R.id.savebtn).performClick();
        // The edit sends the same micode as the add.
        assertEquals(sent.get("micode"), awaitUpload(2).get("micode"));
        AppTestSupport.idleUntil(() -> records().get(0).getSyncStatus() == 1 && detail.equals(((MICheckData) list.getAdapter().getItem(0)).getdetail()));
        // One list row and one stored record remain after the edit, so it replaced the record
        // instead of adding a second.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, records().size());
        assertEquals(detail, records().get(0).getdetail());
    }

    @Test
    public void searchListsTheMatchingRecordsAndATapEditsTheShownOne() {
        StoreActivity stores = AppTestSupport.loginToStoreList();
        // save() writes records straight to storage, already marked synced.
        save(stores, "MI-1", "Brand A", "Endcap display", AppTestSupport.SEED_STORE_CODE);
        save(stores, "MI-2", "Brand B", "Shelf strip", AppTestSupport.SEED_STORE_CODE);
        // a record of the channel's other store is not listed
        save(stores, "MI-3", "Brand B", "Shelf strip", "S002");
        mTask = AppTestSupport.openTaskPage(stores, AppTestSupport.SEED_STORE_CODE, 8);
        ListView list = (ListView) mTask.findViewById(R.id.milin);
        assertEquals(2, list.getAdapter().getCount());
        EditText search = (EditText) mTask.findViewById(R.id.task_tab_header_search_text);

        // Only MI-2 has "Shelf strip", and the upper-case query still finds it, so matching
        // ignores case.
        search.setText("SHELF");
        assertEquals(1, list.getAdapter().getCount());
        // Position 0 refers to the filtered list, so the tap edits the shown record rather than
        // the first record overall.
        list.performItemClick(null, 0, 0);
        assertEquals("Shelf strip", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.detailedit)).getText().toString());

        // An empty query shows both records again.
        search.setText("");
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void saveAndUploadMIDataSavesAndSendsTheRecordItIsGiven() {
        StoreActivity stores = AppTestSupport.loginToStoreList();
        final int userId = AppManager.getInstance(stores).getUserId();
        // The record is built by hand, outside any dialog, so the manager is tested alone.
        MICheckData record = new MICheckData();
        record.setmicode("MI-7");
        record.setUserId(userId);
        record.setchannel("CH01");
        record.setStore(AppTestSupport.SEED_STORE_CODE);
        record.setdetail("Gondola end");
        record.setFilePath("mi_photo.jpg");
        // The file path names no real file; it must still be saved unchanged.
        AppManager.getInstance(stores).saveAndUploadMIData(record);

        AppTestSupport.idleUntil(() -> mServer.received("mi_check/mi_check_data").size() == 1);
        assertEquals("MI-7", mServer.received("mi_check/mi_check_data").get(0).get("micode"));
        assertEquals("Gondola end", mServer.received("mi_check/mi_check_data").get(0).get("detailedit"));
        final DataManager data = DataManager.getInstance(stores);
        // Waits until the stored copy is marked synced after the server's reply.
        AppTestSupport.idleUntil(() -> data.getAllMICheckDatas(userId, "CH01", AppTestSupport.SEED_STORE_CODE).get(0).getSyncStatus() == 1);
        MICheckData saved = data.getAllMICheckDatas(userId, "CH01", AppTestSupport.SEED_STORE_CODE).get(0);
        assertEquals("MI-7", saved.getmicode());
        assertEquals("mi_photo.jpg", saved.getFilePath());
    }

    @Test
    public void aSaveStillReachesTheServerWhenTheUserSwitchesSectionWithinTheSecond() {
        mTask = AppTestSupport.openTaskPage(AppTestSupport.loginToStoreList(), AppTestSupport.SEED_STORE_CODE, 8);
        mTask.findViewById(R.id.addmibtn).performClick();
        // Saves an empty new record at once, then switches to the section tagged "1" before the
        // one-second submit delay runs out.
        ShadowDialog.getLatestDialog().findViewById(R.id.savebtn).performClick();
        mTask.findViewById(R.id.task_tab_header).findViewWithTag("1").performClick();

        // The delayed submit must still send exactly one record.
        awaitUpload(1);
    }

    @Test
    public void afterBackNeitherAddNorAnEditsSaveFailsForWantOfAStore() {
        StoreActivity stores = AppTestSupport.loginToStoreList();
        save(stores, "MI-1", "Brand A", "Endcap display", AppTestSupport.SEED_STORE_CODE);
        mTask = AppTestSupport.openTaskPage(stores, AppTestSupport.SEED_STORE_CODE, 8);
        ((ListView) mTask.findViewById(R.id.milin)).performItemClick(null, 0, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        // Back is pressed while the edit dialog is still open.
        mTask.findViewById(R.id.task_header_btn_back).performClick();

        edit.findViewById(R.id.savebtn).performClick();
        mTask.findViewById(R.id.addmibtn).performClick();
        // Add shows no new dialog; the latest one is still the edit dialog.
        assertSame(edit, ShadowDialog.getLatestDialog());
        // Two seconds covers the one-second submit delay, and still no MI upload may be sent; the
        // test also fails if either click throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, mServer.requestCount("mi_check/mi_check_data"));
    }

    @Test
    public void aCaptureWithoutImageDataHidesTheProcessingHud() {
        mTask = AppTestSupport.openTaskPage(AppTestSupport.loginToStoreList(), AppTestSupport.SEED_STORE_CODE, 8);
        mTask.findViewById(R.id.addmibtn).performClick();
        // Tapping capture shows a processing dialog, which becomes the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.capimg).performClick();
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());

        ((TaskTabHeader) mTask.findViewById(R.id.task_tab_header)).getCaptureListener().onPictureCaptured(null);
        // A capture that delivers null must still hide the processing dialog.
        assertFalse(hud.isShowing());
    }

    /**
     * Writes a record for channel CH01 and the given store directly to storage, with category
     * Vitamins and sync status 1, for the list and search tests.
     */
    private void save(StoreActivity stores, String micode, String brand, String detail, String storeCode) {
        MICheckData record = new MICheckData();
        record.setmicode(micode);
        record.setUserId(AppManager.getInstance(stores).getUserId());
        record.setchannel("CH01");
        record.setStore(storeCode);
        record.setbrand(brand);
        record.setcat("Vitamins");
        record.setdetail(detail);
        record.setSyncStatus(1);
        DataManager.getInstance(stores).saveMICheckData(record);
    }

    private Map<String, String> awaitUpload(final int count) {
        // a save is submitted one second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Then waits until the server holds count bodies and returns the last one; count 2 gives
        // index 1.
        AppTestSupport.idleUntil(() -> mServer.received("mi_check/mi_check_data").size() == count);
        return mServer.received("mi_check/mi_check_data").get(count - 1);
    }

    private ArrayList<MICheckData> records() {
        // Uses the store AppManager has selected, so it reads the records of the page that mTask
        // shows.
        StoreListData store = AppManager.getInstance(mTask).getSelectedStore();
        return DataManager.getInstance(mTask).getAllMICheckDatas(AppManager.getInstance(mTask).getUserId(), store.getChannelCode(), store.getStoreCode());
    }
}
