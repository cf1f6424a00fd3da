package cn.jalvovio.core.lib;

import static org.junit.Assert.assertEquals;

import cn.jalvovio.lib.MiaoHealth;
import cn.jalvovio.lib.listeners.MiaoDeviceListListener;
import cn.jalvovio.lib.model.DeviceBean;
import cn.jalvovio.lib.model.DeviceListBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Test
    public void listsTheCatalogueAndSearchesItByName() throws Exception {
        MiaoHealth health = SdkTestSupport.start();
        SdkTestSupport.register("catalogue-user");
        final List<DeviceListBean> results = new ArrayList<>();
        MiaoDeviceListListener listener = new MiaoDeviceListListener() {
            @Override
            public void onDeviceLisResponse(DeviceListBean deviceListBean) {
                results.add(deviceListBean);
            }

            @Override
            public void onError(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        };
        health.fetchDeviceList(0, 0, listener);
        SdkTestSupport.await(() -> results.size() == 1);
        assertEquals(13, results.get(0).getData().size());

        health.fetchSearchDevice(0, "血糖", listener);
        SdkTestSupport.await(() -> results.size() == 2);
        ArrayList<DeviceBean> found = results.get(1).getData();
        assertEquals(2, found.size());
        assertEquals("102", found.get(0).getDevcieId());
        assertEquals("血糖", found.get(0).getFunction_info().get(0).getFunctional_name());
    }
}
