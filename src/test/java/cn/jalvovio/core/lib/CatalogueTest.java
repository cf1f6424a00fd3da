/*
 * Exercises the catalogue calls against the server's fixed data: the full device list, a keyword
 * search, the device type list and one device's detail. Each listener records its answer in a list
 * and turns onError into an AssertionError. SdkTestSupport.await drives the main looper until the
 * expected number of answers has arrived. The type-list and detail calls are started back to back
 * without waiting in between, so the order of their answers in the list is not fixed.
 */
package cn.jalvovio.core.lib;

import static org.junit.Assert.assertEquals;

import cn.jalvovio.core.lib.model.DeviceDetailBeanImpl;
import cn.jalvovio.core.lib.model.DeviceTypeBeanImpl;
import cn.jalvovio.lib.MiaoHealth;
import cn.jalvovio.lib.listeners.MiaoDeviceDetailListener;
import cn.jalvovio.lib.listeners.MiaoDeviceTypeListener;
import cn.jalvovio.lib.listeners.MiaoDeviceListListener;
import cn.jalvovio.lib.model.DeviceBean;
import cn.jalvovio.lib.model.DeviceDetailBean;
import cn.jalvovio.lib.model.DeviceListBean;
import cn.jalvovio.lib.model.DeviceTypeBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Test
    public void listsSearchesAndDetailsTheCatalogue() throws Exception {
        MiaoHealth health = SdkTestSupport.start();
        SdkTestSupport.register("catalogue-user");
        // Shared by the list call and the search call, so index 0 is the full list and index 1 is
        // the search result.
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
        // The first answer, from fetchDeviceList(0, 0), must carry 14 devices.
        assertEquals(14, results.get(0).getData().size());

        // Reuses the same listener, so this answer is appended at index 1 and the wait is for size
        // 2.
        health.fetchSearchDevice(0, "血糖", listener);
        SdkTestSupport.await(() -> results.size() == 2);
        ArrayList<DeviceBean> found = results.get(1).getData();
        // The keyword matches three devices: the one with id 102 comes first and the one with id
        // 114 comes last.
        assertEquals(3, found.size());
        assertEquals("102", found.get(0).getDevcieId());
        assertEquals("114", found.get(2).getDevcieId());
        // The first match's first function_info entry carries the search keyword itself as its
        // functional name.
        assertEquals("血糖", found.get(0).getFunction_info().get(0).getFunctional_name());

        final List<Object> more = new ArrayList<>();
        health.fetchDeviceTypeList(new MiaoDeviceTypeListener() {
            @Override
            public void onDeviceTyapeResponse(ArrayList<DeviceTypeBean> deviceTypeList) {
                more.add(deviceTypeList);
            }

            @Override
            public void onError(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        health.fetchDeviceDetail("112", new MiaoDeviceDetailListener() {
            @Override
            public void onDeviceDelResponse(DeviceDetailBean deviceDetailBean) {
                more.add(deviceDetailBean);
            }

            @Override
            public void onError(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        // Both calls are in flight at once and either may answer first, so only the count is
        // awaited here.
        SdkTestSupport.await(() -> more.size() == 2);
        // The instanceof test picks whichever entry is an ArrayList as the type list and takes the
        // other entry as the detail.
        ArrayList<?> types = (ArrayList<?>) (more.get(0) instanceof ArrayList ? more.get(0) : more.get(1));
        DeviceDetailBeanImpl detail = (DeviceDetailBeanImpl) (more.get(0) instanceof ArrayList ? more.get(1) : more.get(0));
        // Six types are expected, with index 4 having the given ctype_name; the detail for id 112
        // must report device_sn YOL.
        assertEquals(6, types.size());
        assertEquals("体脂秤", ((DeviceTypeBeanImpl) types.get(4)).getCtype_name());
        assertEquals("YOL", detail.getDevice_sn());
    }
}
