package cn.garrotro.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.a_2;
import com.amap.api.location.b_2;

import cn.garrotro.log.LocationCheck;
import cn.garrotro.log.Logger;

/**
 * Lazy singleton: the holder class creates the single instance on the first getInstance call.
 */
public class LocationHelper implements b_2 {

    private static final String TAG = "wwl";
    private a_2 locationClient;
    private AMapLocationClientOption clientOption = null;

    private LocationHelper() {
    }

    private static class LocationHelperHolder {
        private static final LocationHelper INSTANCE = new LocationHelper();
    }

    public static LocationHelper getInstance() {
        return LocationHelperHolder.INSTANCE;
    }

    @Override
    public void a(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // A null location is ignored. Only the values 0, 4 and 12 reach the dispatcher; any
            // other value is only logged, so the listener hears nothing.
            switch (aMapLocation.d()) {
                case 0:
                    Logger.debug(TAG, "最新位置：" + aMapLocation.getLatitude() + "," + aMapLocation.getLongitude());
                    Logger.debug(TAG, "最新地址：" + aMapLocation.h());
                    LocationDispatcher.getInstance().dispatchLocation(aMapLocation);
                    break;
                case 4:
                    Logger.debug(TAG, "网络异常，无法定位");
                    LocationDispatcher.getInstance().dispatchError("网络异常，无法定位");
                    break;
                case 12:
                    Logger.debug(TAG, "缺少定位权限");
                    LocationDispatcher.getInstance().dispatchError("缺少定位权限");
                    break;
                default:
                    Logger.debug(TAG, "location Error, ErrCode:" + aMapLocation.d() + ", errInfo:" + aMapLocation.e());
                    break;
            }
        }
    }

    private void initLocation(Context context) {
        Logger.debug(TAG, "initLocation");
        locationClient = null;
        locationClient = new a_2(context);
        clientOption = new AMapLocationClientOption();
        locationClient.a(this);
        clientOption.a(AMapLocationClientOption.a_2.Hight_Accuracy);
        clientOption.a(5 * 1000L);
        locationClient.a(clientOption);
    }

    public void startLocation(Context context) {
        // After initLocation both fields are non-null, so the recursive call always takes the
        // start branch and recurses only once.
        if (locationClient == null || clientOption == null) {
            initLocation(context);
            startLocation(context);
            return;
        }
        Logger.debug(TAG, "startLocation");
        // When canStart fails, nothing starts and no callback follows.
        if (LocationCheck.canStart(context)) {
            locationClient.a();
        }
    }

    public void stopLocation() {
        Logger.debug(TAG, "stopLocation");
        if (locationClient!=null && clientOption!=null) {
            locationClient.b();
        }
    }

    /**
     * destroy nulls only clientOption. stopLocation then does nothing, and the next startLocation
     * builds a new client.
     */
    public void destroy() {
        Logger.debug(TAG, "onDestroy");
        if (locationClient != null) {
            locationClient.h();
            clientOption = null;
        }
    }

}
