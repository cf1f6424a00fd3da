/*
 * Connects a band of type 105 through the health manager, with the band controller adapter playing
 * a band that holds one sport record for the MAC. The listener collects sport beans. The test then
 * waits for the same steps to appear in the SDK's stored records, queried by name, MAC and type.
 */
package cn.jalvovio.core.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import cn.jalvovio.core.lib.model.SportBeanImpl;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.model.DataBean;

import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;
import com.landicorp.android.ldlklsdkcontroller.LDLKLBandControllerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** fetchBLEConnect from a health screen reaches the Lakala B3 band (105); its steps are shown and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class BandUploadTest {
    /**
     * Passed as both the device name and the MAC, both to fetchBLEConnect and to the query.
     */
    static final String MAC = "F0:13:C3:00:01:B3";

    @After
    public void away() {
        // Playing null for the MAC after each test undoes the band played during the test.
        LDLKLBandControllerAdapter.playBand(MAC, null);
    }

    @Test
    public void stepsAreShownAndUploaded() throws Exception {
        SdkTestSupport.start();
        SdkTestSupport.register("band-user");
        // The shadow Bluetooth adapter is switched on before the connect call.
        shadowOf(((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter()).setEnabled(true);
        LDLKLBandControllerAdapter.Band band = new LDLKLBandControllerAdapter.Band();
        // The two counts added to the record, 3000 and 400, sum to the 3400 steps asserted below.
        band.currentSport = new LDSportRecord(2026, 12, 16).add(3000, 400);
        LDLKLBandControllerAdapter.playBand(MAC, band);
        final List<DataBean> shown = new ArrayList<>();
        MiaoApplication.getMiaoHealthManager().fetchBLEConnect("105", MAC, MAC, new HashMap(), new MiaoConnectBleListener() {
            public void onBleStatusChange(int status, String msg) {
            }

            public <T extends DataBean> void onBleDataResponse(DataTypeEnum type, T bean) {
                if (type == DataTypeEnum.DATA_SPORT) shown.add(bean);
            }

            public void onBleDataErr() {
            }

            public void onBleDeviceMsg(int code, String msg) {
            }
        });
        // Both waits poll, because the reading and the upload arrive off the test thread.
        SdkTestSupport.await(() -> !shown.isEmpty());
        assertEquals(3400, (int) ((SportBeanImpl) shown.get(0)).getSteps());

        SdkTestSupport.await(() -> SdkTestSupport.query(MAC, MAC, DataTypeEnum.DATA_SPORT).size() == 1);
        SportBeanImpl stored = (SportBeanImpl) SdkTestSupport.query(MAC, MAC, DataTypeEnum.DATA_SPORT).get(0);
        assertEquals(3400, (int) stored.getSteps());
        // The stored distance is checked to within 0.01.
        assertEquals(2380, stored.getDistance(), 0.01);
    }
}
