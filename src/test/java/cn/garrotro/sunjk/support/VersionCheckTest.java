package cn.garrotro.sunjk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.garrotro.sunjk.device.DeviceTestAccess;
import cn.garrotro.sunjk.mine.SetupActivity;

/** The settings page's version check offers the server's newer version; the download that is not this app's package is refused. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    @Test
    public void newerVersionIsOfferedAndAForeignPackageRefused() throws Exception {
        DeviceTestAccess.startServer();
        SetupActivity setup = Robolectric.setupActivity(SetupActivity.class);
        setup.checkVersion("check"); // as the settings page does
        DeviceTestAccess.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());

        File apk = new File(android.os.Environment.getExternalStorageDirectory(), "sunjk/app/健康助手-1.3.44.apk");
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 升级: download
        DeviceTestAccess.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d != offer;
        });
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("更新失败，请重试", ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
        assertFalse(apk.exists()); // a package without this app's signature is deleted, not installed
        assertTrue(offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().length() > 0); // a manual check can be put off
    }
}
