/*
 * Singleton that drives an AMapLocationClient and turns its results into LocationDispatcher calls.
 * startLocation builds the client on first use in high-accuracy mode with a 5000 ms interval, with
 * this object as the listener, then starts it if LocationCheck allows. onLocationChanged sorts
 * each result by error code. stopLocation and destroy act only on a client that has been built.
 */
package cn.garrotro.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import cn.garrotro.log.LocationCheck;
import cn.garrotro.log.Logger;

public class LocationHelper implements AMapLocationListener {

    private static final String TAG = "wwl";
    private AMapLocationClient locationClient;
    private AMapLocationClientOption clientOption = null;

    private LocationHelper() {
    }

    private static class LocationHelperHolder {
        private static final LocationHelper INSTANCE = new LocationHelper();
    }

    public static LocationHelper getInstance() {
        return LocationHelperHolder.INSTANCE;
    }

    /**
     * A null result is ignored. Code 0 sends the fix on; codes 4 and 12 send their messages
     * through dispatchError.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            switch (aMapLocation.getErrorCode()) {
                case 0:
                    Logger.debug(TAG, "最新位置：" + aMapLocation.getLatitude() + "," + aMapLocation.getLongitude());
                    Logger.debug(TAG, "最新地址：" + aMapLocation.getAddress());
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
                // Any other code is only logged, so the listener hears nothing about it.
                default:
                    Logger.debug(TAG, "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                    break;
            }
        }
    }

    private void initLocation(Context context) {
        Logger.debug(TAG, "initLocation");
        locationClient = null;
        locationClient = new AMapLocationClient(context);
        clientOption = new AMapLocationClientOption();
        locationClient.setLocationListener(this);
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 5 * 1000L is 5000 ms between location updates.
        clientOption.setInterval(5 * 1000L);
        locationClient.setLocationOption(clientOption);
    }

    /**
     * If the client or option is missing, it builds both and calls itself once. The second call
     * finds both set, so it falls through to the permission check.
     */
    public void startLocation(Context context) {
        if (locationClient == null || clientOption == null) {
            initLocation(context);
            startLocation(context);
            return;
        }
        Logger.debug(TAG, "startLocation");
        // When canStart returns false, the client is not started and no error reaches the
        // listener.
        if (LocationCheck.canStart(context)) {
            locationClient.startLocation();
        }
    }

    public void stopLocation() {
        Logger.debug(TAG, "stopLocation");
        if (locationClient!=null && clientOption!=null) {
            locationClient.stopLocation();
        }
    }

    /**
     * Only clientOption is nulled, so a later startLocation builds a fresh client, and
     * stopLocation does nothing until then.
     */
    public void destroy() {
        Logger.debug(TAG, "onDestroy");
        if (locationClient != null) {
            locationClient.onDestroy();
            clientOption = null;
        }
    }

}
