/*
 * Robolectric test of the planogram page against the ServerStub. It picks a category and drives
 * two captures through the task header's capture listener. A capture with no image data must only
 * close the processing HUD, and a JPEG must reach the stub as a photo whose name is built from
 * channel, store, user and category.
 */
package com.talmedor.swisse.merchandising.system.planogram;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.Spinner;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

import stub.ServerStub;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlanogramFragmentTest {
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
    public void captureForACategoryUploadsAPhotoNamedAfterIt() {
        TaskActivity task = AppTestSupport.openTaskPage(AppTestSupport.loginToStoreList(), AppTestSupport.SEED_STORE_CODE, 11);
        Spinner category = (Spinner) task.findViewById(R.id.plancat);
        // The selected item's text is part of the expected file name, so the category chosen here
        // shows up in the upload's name.
        category.setSelection(1);
        TaskTabHeader header = (TaskTabHeader) task.findViewById(R.id.task_tab_header);
        // a capture without image data hides the processing HUD
        task.findViewById(R.id.plancap).performClick();
        // The latest dialog is the HUD opened by the capture button.
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        header.getCaptureListener().onPictureCaptured(null);
        assertFalse(hud.isShowing());

        task.findViewById(R.id.plancap).performClick();
        // the device camera hands its JPEG to the task page's capture listener
        header.getCaptureListener().onPictureCaptured(jpeg());
        AppTestSupport.idleUntil(() -> mServer.receivedPhotos().size() == 1);

        StoreListData store = AppManager.getInstance(task).getSelectedStore();
        String user = AppManager.getInstance(task).getUsername().replaceAll("[^a-zA-Z0-9]", "");
        String prefix = store.getChannelCode() + "_" + store.getStoreCode() + "_" + user + "_" + category.getSelectedItem() + "_Planogram_";
        String name = mServer.receivedPhotos().get(0).getName();
        // The name must be the literal prefix, then exactly 14 digits and .jpg, e.g.
        // CH01_S001_abccom_Cat_Planogram_ followed by 14 digits; the failure message shows the
        // actual name.
        assertTrue(name, Pattern.matches(Pattern.quote(prefix) + "\\d{14}\\.jpg", name));
    }

    /**
     * Encodes a blank 64x48 bitmap as JPEG at quality 90, giving real JPEG bytes without a camera.
     */
    public static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
