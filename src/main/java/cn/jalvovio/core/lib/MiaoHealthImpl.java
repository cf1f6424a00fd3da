/*
 * Implements the SDK facade, sending account, device-catalogue and binding calls to
 * HttpRequestManager and BLE scan and connect calls to BleDataDispatcher. It turns the server's
 * JSON replies back into listener callbacks. Each network request carries an integer tag, and
 * dispatchResponse and dispatchError switch on that tag to choose a parser and a listener. That
 * listener comes either from the argument the network layer hands back or from fields set by the
 * latest registerUserIdentity, fetchUserDeviceList, bindDevice or unbindDevice call. Readings that
 * arrive over BLE in fetchBLEConnect go to the caller first and are then posted to the server.
 * Temperature posts are spaced at least 10 seconds apart, and heart readings are gathered in a
 * shared JSONArray that HeartDataUploadTask posts once per 60-second window.
 */
package cn.jalvovio.core.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.jalvovio.core.lib.store.UserTokenStore;
import cn.jalvovio.core.lib.net.listener.HttpResponseListener;
import cn.jalvovio.core.lib.net.ApiUrls;
import cn.jalvovio.core.lib.net.HttpRequestManager;
import cn.jalvovio.core.lib.util.DeviceAddressParser;
import cn.jalvovio.core.lib.util.Logger;
import cn.jalvovio.core.lib.model.AllDeviceDataBeanImpl;
import cn.jalvovio.core.lib.model.BindDeviceListBeanImpl;
import cn.jalvovio.core.lib.model.BloodGlucoseBeanImpl;
import cn.jalvovio.core.lib.model.BloodPressureBeanImpl;
import cn.jalvovio.core.lib.model.DeviceDetailBeanImpl;
import cn.jalvovio.core.lib.model.DeviceListBeanImpl;
import cn.jalvovio.core.lib.model.DeviceTypeBeanImpl;
import cn.jalvovio.core.lib.model.HeartBeanImpl;
import cn.jalvovio.core.lib.model.NetParameter;
import cn.jalvovio.core.lib.model.NetPostParameter;
import cn.jalvovio.core.lib.model.SPO2BeanImpl;
import cn.jalvovio.core.lib.model.SleepBeanImpl;
import cn.jalvovio.core.lib.model.SlimmingBeanImpl;
import cn.jalvovio.core.lib.model.SportBeanImpl;
import cn.jalvovio.core.lib.model.TemperatureBeanImpl;
import cn.jalvovio.core.lib.model.UserTokenBeanImpl;
import cn.jalvovio.lib.MiaoHealth;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoBindListener;
import cn.jalvovio.lib.listeners.MiaoCheckBindListener;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoDeviceDetailListener;
import cn.jalvovio.lib.listeners.MiaoDeviceListListener;
import cn.jalvovio.lib.listeners.MiaoDeviceTypeListener;
import cn.jalvovio.lib.listeners.MiaoQueryApiDataListener;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;
import cn.jalvovio.lib.listeners.MiaoScanBleListener;
import cn.jalvovio.lib.listeners.MiaoUnBindAllListener;
import cn.jalvovio.lib.listeners.MiaoUnBindListener;
import cn.jalvovio.lib.listeners.MiaoUserDeviceListListener;
import cn.jalvovio.lib.model.BindDeviceListBean;
import cn.jalvovio.lib.model.BloodGlucoseBean;
import cn.jalvovio.lib.model.BloodPressureBean;
import cn.jalvovio.lib.model.DataBean;
import cn.jalvovio.lib.model.HeartBean;
import cn.jalvovio.lib.model.SleepBean;
import cn.jalvovio.lib.model.SlimmingBean;
import cn.jalvovio.lib.model.Spo2Bean;
import cn.jalvovio.lib.model.SportBean;
import cn.jalvovio.lib.model.TemperatureBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance, so all callers share one set of stored listeners, one heart buffer and
 * one table of throttling timestamps.
 */
public class MiaoHealthImpl implements HttpResponseListener, MiaoHealth {

    /**
     * Cached instance; it is null until the first getInstance call, and that call also fixes the
     * context and preferences used afterwards unless init replaces them.
     */
    private static MiaoHealthImpl miaoHealthImpl;
    /**
     * Context used to open SharedPreferences and passed to BleDataDispatcher.getInstance on every
     * BLE call; getInstance sets it on its first call and init replaces it.
     */
    private Context mContext;
    /**
     * Private preferences file MIAO_HEAL_SP where UserTokenStore keeps the app credentials given
     * to init and the open id and access token returned by a tag 10002 reply.
     */
    private SharedPreferences userInfoPreferences;
    /**
     * Listener of the most recent registerUserIdentity call, read for tag 10002 replies and
     * errors; a second call before the first reply arrives sends both replies to the newer
     * listener.
     */
    private MiaoRegisterListener mMiaoRegisterListener;

    /**
     * Listener of the most recent fetchUserDeviceList call, read for tag 10006; like the register
     * listener, a newer call replaces it before older replies arrive.
     */
    private MiaoUserDeviceListListener mMiaoUserDeviceListListener;
    public List<MiaoQueryApiDataListener> miaoQueryDataListenerList = new ArrayList();
    private MiaoBindListener miaoBindListener;
    private MiaoUnBindListener miaoUnBindListener;
    /**
     * Time in ms of the last accepted reading, keyed by data type; fetchBLEConnect reads and
     * writes it only for DATA_TEMPERATURE and DATA_HEART, and a missing key means the next reading
     * of that type is always accepted.
     */
    private Map<DataTypeEnum, Long> breathTimeList = new HashMap();
    /**
     * Minimum gap between temperature uploads: a temperature reading within 10 000 ms of the last
     * accepted one is not posted.
     */
    private int breathPushTime = 10 * 1000; //10s
    /**
     * Length of one heart batching window; a heart reading that arrives when no window is open
     * starts one and schedules the batch upload this many ms later.
     */
    private int PUSH_HEART_TIME = 60 * 1000; //60s
    /**
     * Buffer of heart readings stored as {value, time} objects; fetchBLEConnect appends to it and
     * HeartDataUploadTask posts it, then swaps in a new empty array.
     */
    JSONArray jsonArray = new JSONArray();
    /**
     * Bound to the main looper, so the delayed HeartDataUploadTask runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Boolean isTimeOut = false;

    /**
     * Protected so callers go through getInstance; the holder class creates the one instance.
     */
    protected MiaoHealthImpl() {
    }

    /**
     * Holder idiom: the JVM creates the instance when this class is first loaded, which happens
     * inside getInstance.
     */
    private static class MiaoHealthImplHolder {
      private static MiaoHealthImpl miaoHealthImpl = new MiaoHealthImpl();
    }

    /**
     * The context argument only matters on the first call; later calls return the cached instance
     * and ignore it. If that first context is null, userInfoPreferences stays unset until init
     * runs.
     */
    protected static MiaoHealthImpl getInstance(Context context) {
        if (miaoHealthImpl == null) {
            miaoHealthImpl = MiaoHealthImplHolder.miaoHealthImpl;
            miaoHealthImpl.mContext = context;
            if (context != null) {
                miaoHealthImpl.userInfoPreferences = context.getSharedPreferences(
                        "MIAO_HEAL_SP", Context.MODE_PRIVATE);
            }
        }
        return miaoHealthImpl;
    }

    /**
     * Replaces the context and preferences set by getInstance, saves appId and accesstoken through
     * UserTokenStore, and registers this object as HttpRequestManager's response listener so
     * results reach dispatchResponse and dispatchError. The context must be non-null, because
     * getSharedPreferences is called on it directly.
     */
    protected void init(Context context, String appId, String accesstoken) {
        mContext = context;
        userInfoPreferences = mContext.getSharedPreferences(
                "MIAO_HEAL_SP", Context.MODE_PRIVATE);
        UserTokenStore.saveAppInfo(userInfoPreferences, appId, accesstoken);
        HttpRequestManager.getInstance().setResponseListener(this);
    }

    /**
     * The listener is kept in a field instead of travelling with the request: for tag 10002,
     * dispatchResponse saves the returned token and then calls onSuccess on it.
     */
    @Override
    public void registerUserIdentity(String uid, MiaoRegisterListener miaoRegisterListener) {
        this.mMiaoRegisterListener = miaoRegisterListener;
        HttpRequestManager.getInstance().registerUserIdentity(uid, this);
    }

    /**
     * The listener travels with the request and comes back as the listener argument of
     * dispatchResponse, which casts it to MiaoDeviceTypeListener for tag 10003.
     */
    @Override
    public void fetchDeviceTypeList(MiaoDeviceTypeListener miaoDeviceTypeListener) {
        HttpRequestManager.getInstance().fetchDeviceTypeList(this, miaoDeviceTypeListener);
    }

    /**
     * Same round trip as above; replies arrive under tag 10004 and reach the listener as one
     * DeviceListBeanImpl page.
     */
    @Override
    public void fetchDeviceList(long ctypeId, int pageSize, MiaoDeviceListListener miaoDeviceListListener) {
        HttpRequestManager.getInstance().fetchDeviceList(ctypeId, pageSize, this, miaoDeviceListListener);
    }

    /**
     * The search reply's data is a bare array; dispatchResponse (tag 10026) wraps it in a
     * page-shaped object so the same list callback serves both list and search.
     */
    @Override
    public void fetchSearchDevice(long symbol, String deviceType, MiaoDeviceListListener miaoDeviceListListener) {
        HttpRequestManager.getInstance().fetchSearchDevice(symbol, deviceType, this, miaoDeviceListListener);
    }

    /**
     * Replies under tag 10040 are parsed into a DeviceDetailBeanImpl for onDeviceDelResponse.
     */
    @Override
    public void fetchDeviceDetail(String device_id, MiaoDeviceDetailListener miaoDeviceDetailListener) {
        HttpRequestManager.getInstance().fetchDeviceDetail(device_id, this, miaoDeviceDetailListener);
    }

    @Override
    public void fetchUserDeviceList(int pageNo, MiaoUserDeviceListListener miaoUserDeviceListListener) {
        // Stored in a field; both the tag 10006 reply and its error read it back.
        this.mMiaoUserDeviceListListener = miaoUserDeviceListListener;
        HttpRequestManager.getInstance().fetchUserDeviceList(pageNo, this);
    }

    @Override
    public void bindDevice(String address, String device_id, MiaoBindListener miaoBindListener) {
        // Stored in a field for tag 10007; a success reply that lacks device_no is still reported
        // through onError with code 40120.
        this.miaoBindListener = miaoBindListener;
        HttpRequestManager.getInstance().bindDevice(address, device_id, this);
    }

    @Override
    public void unbindDevice(String address, String device_id, MiaoUnBindListener miaoUnBindListener) {
        // Stored in a field for tag 10008, whose reply reports the status integer from its data
        // object.
        this.miaoUnBindListener = miaoUnBindListener;
        HttpRequestManager.getInstance().unbindDevice(address, device_id, this);
    }

    @Override
    public void unbindAllDevice(MiaoUnBindAllListener miaoUnBindAllListener) {
        // The listener travels with the request; a tag 10038 reply delivers the data.summary_rst
        // integer.
        HttpRequestManager.getInstance().unbindAllDevice(this, miaoUnBindAllListener);
    }

    @Override
    public void checkDevice(String address, String device_id, MiaoCheckBindListener
            miaoCheckBindListener) {
        // A tag 10005 reply hands the data.status integer to onCheckBindRespone.
        HttpRequestManager.getInstance().checkDevice(address, device_id, this, miaoCheckBindListener);
    }

    @Override
    public void scanBLEDevice(final String address, String device_id, long timeout, MiaoScanBleListener miaoScanBleListener) {
        // The raw address goes through DeviceAddressParser before scanning; device_id is not used.
        BleDataDispatcher.getInstance(mContext).startScan(DeviceAddressParser.parse(address), timeout, miaoScanBleListener);
    }

    @Override
    public void stopScanBLEDevice() {
        BleDataDispatcher.getInstance(mContext).stopScan();
    }

    @Override
    public int checkDeviceConnect(String address) {
        // Returns BleDataDispatcher's connection state for the parsed address unchanged.
        return BleDataDispatcher.getInstance(mContext).checkConnect(DeviceAddressParser.parse(address));
    }

    @Override
    public void disConnectAll() {
        // Disconnects through the same dispatcher instance that scanBLEDevice and fetchBLEConnect
        // use.
        BleDataDispatcher.getInstance(mContext).disconnect();
    }

    /**
     * Builds one query parameter object and picks a tag and URL for the data type. The tag decides
     * which parser in dispatchResponse reads the reply. For example, DATA_BLOOD_PRESSURE sets
     * 10011, and that case parses BloodPressureBeanImpl items, sorts them by measure time and
     * reports them as DATA_BLOOD_PRESSURE.
     */
    @Override
    public void fetchApiDeviceData(String address, String device_id, long startTime, long endTime, DataTypeEnum dataType, MiaoQueryApiDataListener miaoQueryApiDataListener) {
        NetParameter netParameter = new NetParameter();
        netParameter.setDevice_no(device_id);
        netParameter.setDevice_sn(address);
        netParameter.setStart_time(startTime);
        netParameter.setEnd_time(endTime);
        // This object receives the reply, and the query listener set on the next line rides inside
        // the parameter and comes back as dispatchResponse's listener argument.
        netParameter.setOnHttpResponseListener(this);
        netParameter.setDataLuistener(miaoQueryApiDataListener);
        if (dataType == DataTypeEnum.DATA_BLOOD_GLUCOSE) {
            netParameter.setTag(10010);
            netParameter.setUrl(ApiUrls.QUERY_BLOOD_GLUCOSE_URL);
        } else if (dataType == DataTypeEnum.DATA_BLOOD_PRESSURE) {
            netParameter.setTag(10011);
            netParameter.setUrl(ApiUrls.QUERY_BLOOD_PRESSURE_URL);
        } else if (dataType == DataTypeEnum.DATA_TEMPERATURE) {
            netParameter.setTag(10015);
            netParameter.setUrl(ApiUrls.QUERY_TEMPERATURE_URL);
        } else if (dataType == DataTypeEnum.DATA_SLIMMING) {
            netParameter.setTag(10013);
            netParameter.setUrl(ApiUrls.QUERY_SLIMMING_URL);
        } else if (dataType == DataTypeEnum.DATA_SPORT) {
            netParameter.setTag(10017);
            netParameter.setUrl(ApiUrls.QUERY_SPORT_URL);
        } else if (dataType == DataTypeEnum.DATA_SLEEP) {
            netParameter.setTag(10019);
            netParameter.setUrl(ApiUrls.QUERY_SLEEP_URL);
        } else if (dataType == DataTypeEnum.DATA_HEART) {
            netParameter.setTag(10021);
            netParameter.setUrl(ApiUrls.QUERY_HEART_URL);
        } else if (dataType == DataTypeEnum.DATA_SPO2) {
            netParameter.setTag(10024);
            netParameter.setUrl(ApiUrls.QUERY_SPO2_URL);
        } else if (dataType == DataTypeEnum.DATA_ALL) {
            netParameter.setTag(10025);
            netParameter.setUrl(ApiUrls.QUERY_ALL_URL);
        }
        HttpRequestManager.getInstance().sendRequest(netParameter);
    }

    /**
     * Delegates signing to HttpRequestManager unchanged.
     */
    @Override
    public String getSign(JSONObject jsonObject) {
        return HttpRequestManager.getInstance().getSign(jsonObject);
    }

    /**
     * address is parsed and used for the BLE connection, while addres is sent as device_sn in
     * every upload. The guard checks addres and device_id, not address. If either is empty, the
     * caller gets onBleDataErr and no connection is attempted.
     */
    @Override
    public void fetchBLEConnect(String address, final String addres, final String device_id, final HashMap hashMap, final MiaoConnectBleListener listener) {
        if (!TextUtils.isEmpty(addres) && !TextUtils.isEmpty(device_id)) {
            // The wrapping listener forwards every callback to the caller; for data callbacks it
            // also builds and posts the upload.
            BleDataDispatcher.getInstance(mContext).connect(DeviceAddressParser.parse(address), device_id, hashMap, new MiaoConnectBleListener() {
                public void onBleStatusChange(int i, String msg) {
                    listener.onBleStatusChange(i, msg);
                }

                // Forwards the reading first, so the caller sees it even when the upload below is
                // throttled or not sent. Each call builds a new parameter object and map. For
                // heart readings, only the map from the reading that opens a window is used,
                // inside the scheduled task.
                public <T extends DataBean> void onBleDataResponse(DataTypeEnum dataTypeEnum, T t) {
                    Log.e("BleUpload", "dataOk:" + t.toString());
                    listener.onBleDataResponse(dataTypeEnum, t);
                    NetPostParameter netPostParameter = new NetPostParameter();
                    HashMap<String, Object> hashMap = new HashMap<>();
                    netPostParameter.setOnHttpResponseListener(MiaoHealthImpl.this);
                    hashMap.put("device_sn", addres);
                    // device_no is URL-encoded as UTF-8, and if that throws the platform default
                    // encoding is used instead; device_sn is put in as given.
                    try {
                        hashMap.put("device_no", URLEncoder.encode(device_id, "UTF-8"));
                    } catch (Throwable th) {
                        th.printStackTrace();
                        hashMap.put("device_no", URLEncoder.encode(device_id));
                    }
                    // Branch order: glucose first, then every type except blood pressure, with
                    // blood pressure handled in the final else.
                    if (dataTypeEnum == DataTypeEnum.DATA_BLOOD_GLUCOSE) {
                        hashMap.put("glucose_value", ((BloodGlucoseBean) t).getGlucose_value());
                        long measure_time = ((BloodGlucoseBean) t).getMeasure_time();
                        // A measure_time of 0 is left out of the glucose request instead of being
                        // sent.
                        if (measure_time != 0) {
                            hashMap.put("measure_time", Long.valueOf(measure_time));
                        }
                        netPostParameter.setParams(hashMap);
                        netPostParameter.setTag(10009);
                        netPostParameter.setUrl(ApiUrls.SEND_BLOOD_GLUCOSE_URL);
                    } else if (dataTypeEnum != DataTypeEnum.DATA_BLOOD_PRESSURE) {
                        if (dataTypeEnum == DataTypeEnum.DATA_TEMPERATURE) {
                            // Unlike glucose, temperature always sends measure_time, even when it
                            // is 0.
                            Float temperature = ((TemperatureBeanImpl) t).getTemperature();
                            long measure_time2 = ((TemperatureBeanImpl) t).getMeasure_time();
                            hashMap.put("temperature", temperature);
                            hashMap.put("measure_time", Long.valueOf(measure_time2));
                            netPostParameter.setParams(hashMap);
                            netPostParameter.setTag(10016);
                            netPostParameter.setUrl(ApiUrls.SEND_TEMPERATURE_URL);
                        } else if (dataTypeEnum == DataTypeEnum.DATA_SLIMMING) {
                            // Copies the body-composition readings into the request under the
                            // server's field names.
                            double weight = ((SlimmingBeanImpl) t).getWeight();
                            float fat_ratio = ((SlimmingBeanImpl) t).getFat_ratio();
                            float muscle = ((SlimmingBeanImpl) t).getMuscle();
                            float bone_mass = ((SlimmingBeanImpl) t).getBone_mass();
                            float metabolism = ((SlimmingBeanImpl) t).getMetabolism();
                            float moisture = ((SlimmingBeanImpl) t).getMoisture();
                            int fat_scale = ((SlimmingBeanImpl) t).getFat_scale();
                            long measure_time3 = ((SlimmingBeanImpl) t).getMeasure_time();
                            float bmi = ((SlimmingBeanImpl) t).getBmi();
                            hashMap.put("weight", weight);
                            hashMap.put("fat_ratio", fat_ratio);
                            hashMap.put("muscle", muscle);
                            hashMap.put("bone_mass", bone_mass);
                            hashMap.put("metabolism", metabolism);
                            hashMap.put("moisture", moisture);
                            hashMap.put("fat_scale", Integer.valueOf(fat_scale));
                            hashMap.put("measure_time", Long.valueOf(measure_time3));
                            hashMap.put("bmi", bmi);
                            netPostParameter.setParams(hashMap);
                            netPostParameter.setTag(10014);
                            if (((SlimmingBeanImpl) t).getOperationType() != 0) {
                                netPostParameter.setUrl(ApiUrls.SEND_SLIMMING_URL);
                            }
                        } else if (dataTypeEnum == DataTypeEnum.DATA_SPORT) {
                            // Sport is keyed by the bean's date_time text rather than by a
                            // millisecond measure time.
                            Integer step = ((SportBeanImpl) t).getSteps();
                            double distance = ((SportBeanImpl) t).getDistance();
                            double calories = ((SportBeanImpl) t).getCalories();
                            String datetime = ((SportBeanImpl) t).getDate_time();
                            hashMap.put("steps", step);
                            hashMap.put("distance", Double.valueOf(distance));
                            hashMap.put("calories", Double.valueOf(calories));
                            hashMap.put("date_time", datetime);
                            netPostParameter.setParams(hashMap);
                            netPostParameter.setTag(10018);
                            netPostParameter.setUrl(ApiUrls.SEND_SPORT_URL);
                        } else if (dataTypeEnum == DataTypeEnum.DATA_SLEEP) {
                            // Sleep sends total and effective duration plus deep and light time,
                            // keyed by the date_time text.
                            Integer duration = ((SleepBeanImpl) t).getDuration();
                            int effect_duration = ((SleepBeanImpl) t).getEffect_duration();
                            String date_time2 = ((SleepBeanImpl) t).getDate_time();
                            long deep_time = ((SleepBeanImpl) t).getDeep_time();
                            long light_time = ((SleepBeanImpl) t).getLight_time();
                            hashMap.put("duration", duration);
                            hashMap.put("effect_duration", effect_duration);
                            hashMap.put("date_time", date_time2);
                            hashMap.put("deep_time", Long.valueOf(deep_time));
                            hashMap.put("light_time", Long.valueOf(light_time));
                            netPostParameter.setParams(hashMap);
                            netPostParameter.setTag(10020);
                            netPostParameter.setUrl(ApiUrls.SEND_SLEEP_URL);
                        } else if (dataTypeEnum == DataTypeEnum.DATA_HEART) {
                            // Heart readings are batched. If no window is recorded, or the last
                            // one opened more than PUSH_HEART_TIME ms ago, this reading opens a
                            // new window and schedules HeartDataUploadTask to run after 60 s. For
                            // example, readings at 0 s, 20 s and 50 s share one window, the task
                            // at 60 s posts all three, and a reading at 70 s opens the next
                            // window.
                            if (MiaoHealthImpl.this.breathTimeList.get(dataTypeEnum) != null && System.currentTimeMillis() - MiaoHealthImpl.this.breathTimeList.get(dataTypeEnum).longValue() <= ((long) MiaoHealthImpl.this.PUSH_HEART_TIME)) {
                            } else {
                                MiaoHealthImpl.this.breathTimeList.put(dataTypeEnum, Long.valueOf(System.currentTimeMillis()));
                                MiaoHealthImpl.this.handler.postDelayed(new HeartDataUploadTask(netPostParameter, hashMap), (long) MiaoHealthImpl.this.PUSH_HEART_TIME);
                            }
                            // Every heart reading, whether or not it opened a window, is appended
                            // to the shared buffer as {value, time}. A JSONException only leaves
                            // that object partly filled, and it is still appended.
                            JSONObject jSONObject = new JSONObject();
                            try {
                                jSONObject.put("value", ((HeartBeanImpl) t).getHeart_rate());
                                jSONObject.put("time", ((HeartBeanImpl) t).getMeasure_time());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MiaoHealthImpl.this.jsonArray.put(jSONObject);
                        } else if (dataTypeEnum == DataTypeEnum.DATA_SPO2) {
                        } else {
                            // SEND_DATA_SPO2 posts blood oxygen and heart rate stamped with the
                            // phone's current time, not a time taken from the reading.
                            if (dataTypeEnum == DataTypeEnum.SEND_DATA_SPO2) {
                                Integer spo2 = ((SPO2BeanImpl) t).getBlood_oxygen();
                                Integer heartRate = ((SPO2BeanImpl) t).getHeart_rate();
                                long currentTimeMillis = System.currentTimeMillis();
                                hashMap.put("blood_oxygen", spo2);
                                hashMap.put("heart_rate", heartRate);
                                hashMap.put("measure_time", Long.valueOf(currentTimeMillis));
                                netPostParameter.setParams(hashMap);
                                netPostParameter.setTag(10023);
                                netPostParameter.setUrl(ApiUrls.SEND_SPO2_URL);
                            }
                        }
                    } else {
                        // Blood pressure sends heart rate, both pressures and measure_time, which
                        // is included even when it is 0.
                        int heart_rate = ((BloodPressureBeanImpl) t).getHeart_rate();
                        int high_press = ((BloodPressureBeanImpl) t).getHigh_press();
                        int low_press = ((BloodPressureBeanImpl) t).getLow_press();
                        long measure_time4 = ((BloodPressureBeanImpl) t).getMeasure_time();
                        hashMap.put("heart_rate", heart_rate);
                        hashMap.put("high_press", high_press);
                        hashMap.put("low_press", low_press);
                        hashMap.put("measure_time", Long.valueOf(measure_time4));
                        netPostParameter.setParams(hashMap);
                        netPostParameter.setTag(10012);
                        netPostParameter.setUrl(ApiUrls.SEND_BLOOD_PRESSURE_URL);
                    }
                    // Temperature posts are spaced by breathPushTime. With readings at 0 s, 4 s
                    // and 11 s, the first is sent and stamped, the second is dropped because 4 000
                    // ≤ 10 000, and the third is sent because 11 000 > 10 000. A dropped reading
                    // does not move the stamp.
                    if (DataTypeEnum.DATA_TEMPERATURE == dataTypeEnum) {
                        if (MiaoHealthImpl.this.breathTimeList.get(dataTypeEnum) != null && System.currentTimeMillis() - MiaoHealthImpl.this.breathTimeList.get(dataTypeEnum).longValue() <= ((long) MiaoHealthImpl.this.breathPushTime)) {
                            return;
                        }
                        MiaoHealthImpl.this.breathTimeList.put(dataTypeEnum, Long.valueOf(System.currentTimeMillis()));
                        HttpRequestManager.getInstance().sendPostRequest(netPostParameter);
                    } else if (dataTypeEnum != DataTypeEnum.DATA_HEART && dataTypeEnum != DataTypeEnum.DATA_SPO2) {
                        HttpRequestManager.getInstance().sendPostRequest(netPostParameter);
                    }
                }

                // Errors and device messages pass straight through to the caller with no upload.
                public void onBleDataErr() {
                    listener.onBleDataErr();
                }

                public void onBleDeviceMsg(int code, String msg) {
                    listener.onBleDeviceMsg(code, msg);
                }
            });
        } else {
            // Reached when addres or device_id is empty; the log text says the BLE data could not
            // be fetched because a parameter is empty.
            listener.onBleDataErr();
            Log.e("error", "获取蓝牙数据失败，参数不能为空");
        }
    }

    /**
     * Network events are ignored; only dispatchResponse and dispatchError produce listener
     * callbacks.
     */
    @Override
    public void onNetworkEvent(int requestTag, int resultCode, int type, int msg) {

    }

    /**
     * Routes a failure to the listener that belongs to requestTag. Tags 10002, 10006, 10007 and
     * 10008 use the listener fields; the others cast the listener argument. The network layer
     * calls it, and so does dispatchResponse, with the server status as errCode for a non-200
     * reply and with 2 when parsing throws.
     */
    @Override
    public void dispatchError(int requestTag, int resultCode, int errCode, String errMsg, Object listener) {
        switch (requestTag) {
            case 10002:
                if (mMiaoRegisterListener != null) {
                    mMiaoRegisterListener.onError(errCode, errMsg);
                }
                break;
            case 10003:
                if (listener != null) {
                    MiaoDeviceTypeListener miaoDeviceTypeListener = ((MiaoDeviceTypeListener) listener);
                    if (miaoDeviceTypeListener != null) {
                        miaoDeviceTypeListener.onError(errCode, errMsg);
                    }
                }
                break;
            case 10004:
                if (listener != null) {
                    MiaoDeviceListListener miaoDeviceListListener = (MiaoDeviceListListener) listener;
                    if (miaoDeviceListListener != null) {
                        miaoDeviceListListener.onError(errCode, errMsg);
                    }
                }
                break;
            case 10005:
                if (listener != null) {
                    MiaoCheckBindListener miaoCheckBindListener = (MiaoCheckBindListener) listener;
                    if (miaoCheckBindListener != null) {
                        miaoCheckBindListener.onError(errCode, errMsg);
                    }
                }
                break;
            case 10006:
                if (mMiaoUserDeviceListListener != null) {
                    mMiaoUserDeviceListListener.onError(errCode, errMsg);
                }
                break;
            case 10007:
                if (miaoBindListener != null) {
                    miaoBindListener.onError(errCode, errMsg);
                }
                break;
            case 10008:
                if (miaoUnBindListener != null) {
                    miaoUnBindListener.onError(errCode, errMsg);
                }
                break;
            // Tag 10009 is the glucose upload from fetchBLEConnect; errors for it and for 10001
            // are dropped because no listener is notified.
            case 10001:
            case 10009:
                break;
            // Query tags from fetchApiDeviceData; the listener argument is the
            // MiaoQueryApiDataListener carried in the NetParameter.
            case 10010:
            case 10011:
            case 10013:
            case 10015:
            case 10017:
            case 10019:
            case 10021:
                MiaoQueryApiDataListener miaoQueryApiDataListener = (MiaoQueryApiDataListener) listener;
                if (miaoQueryApiDataListener != null) {
                    miaoQueryApiDataListener.onError(errCode, errMsg);
                }
                break;
            // Search errors use the same list listener as tag 10004, because fetchSearchDevice
            // takes a MiaoDeviceListListener.
            case 10026:
                if (listener != null) {
                    MiaoDeviceListListener miaoDeviceListListener = (MiaoDeviceListListener) listener;
                    if (miaoDeviceListListener != null) {
                        miaoDeviceListListener.onError(errCode, errMsg);
                    }
                }
                break;
            case 10038:
                if (listener != null) {
                    MiaoUnBindAllListener miaoUnBindAllListener = ((MiaoUnBindAllListener) listener);
                    if (miaoUnBindAllListener != null) {
                        miaoUnBindAllListener.onError(errCode, errMsg);
                    }
                }
                break;
            case 10040:
                if (listener != null) {
                    MiaoDeviceDetailListener miaoDeviceDetailListener = ((MiaoDeviceDetailListener) listener);
                    if (miaoDeviceDetailListener != null) {
                        miaoDeviceDetailListener.onError(errCode, errMsg);
                    }
                }
                break;
            // Unlisted tags fall here, such as 10024 and 10025 from fetchApiDeviceData and the
            // other upload tags; a non-null listener argument is called as a
            // MiaoQueryApiDataListener.
            default:
                miaoQueryApiDataListener = (MiaoQueryApiDataListener) listener;
                if (miaoQueryApiDataListener != null) {
                    miaoQueryApiDataListener.onError(errCode, errMsg);
                }
                break;
        }
    }


    /**
     * Expects mMessageBody to be a JSONObject whose response field holds the raw reply text, which
     * is parsed again as JSON. Status 200 selects a parser by requestTag; any other status goes to
     * dispatchError with the reply's msg. Any exception in casting, parsing or a listener callback
     * lands in the catch and is reported as error code 2.
     */
    @Override
    public void dispatchResponse(int requestTag, int resultCode, Object mMessageBody, Object listener) {
        JSONObject jSONObject;
        String mResultString = null;
        try {
            mResultString = ((JSONObject) mMessageBody).getString("response");
            // the register response carries the user's access token
            boolean hideBody = requestTag == 10002;
            // Only the tag 10002 body is masked in the log; every other reply is logged in full,
            // both as raw text and as parsed JSON.
            Logger.log("responseString", "responseString=======" + (hideBody ? "***" : mResultString));
            jSONObject = new JSONObject(mResultString);
            Logger.log("responseString", "dataJson=======" + (hideBody ? "***" : jSONObject));
            // status must be present as an int; if it is missing or not numeric, the exception
            // goes through the catch.
            int status_code = jSONObject.getInt("status");
            Logger.log("responseString", "status=======" + status_code);
            if (status_code == 200) {
                Gson gson = new Gson();
                switch (requestTag) {
                    case 10002:
                        // Saves the returned open id and access token through UserTokenStore
                        // before onSuccess runs, so the token is stored before the listener is
                        // told.
                        mResultString = jSONObject.getJSONObject("data").toString();
                        UserTokenBeanImpl userTokenBeanImpl = gson.fromJson(mResultString, UserTokenBeanImpl.class);
                        UserTokenStore.saveUserToken(userInfoPreferences, userTokenBeanImpl.getOpen_id(), userTokenBeanImpl.getAccess_token());
                        if (mMiaoRegisterListener != null) {
                            mMiaoRegisterListener.onSuccess();
                        }
                        break;
                    case 10003:
                        if (listener != null) {
                            MiaoDeviceTypeListener deviceTypeListener = (MiaoDeviceTypeListener) listener;
                            if (deviceTypeListener != null) {
                                mResultString = jSONObject.getJSONArray("data").toString();
                                // Here data is a JSON array parsed as a List of
                                // DeviceTypeBeanImpl; Gson builds an ArrayList for a List type,
                                // which the cast on the next call relies on.
                                List deviceTypeList = gson.fromJson(mResultString, new TypeToken<List<DeviceTypeBeanImpl>>() {
                                }.getType());
                                deviceTypeListener.onDeviceTyapeResponse((ArrayList) deviceTypeList);
                            }
                        }
                        break;
                    case 10004:
                        if (listener != null) {
                            MiaoDeviceListListener deviceListListener = (MiaoDeviceListListener) listener;
                            if (deviceListListener != null) {
                                mResultString = jSONObject.getJSONObject("data").toString();
                                DeviceListBeanImpl deviceListBean = gson.fromJson(mResultString, DeviceListBeanImpl.class);
                                deviceListListener.onDeviceLisResponse(deviceListBean);
                            }
                        }
                        break;
                    case 10040:
                        if (listener != null) {
                            MiaoDeviceDetailListener deviceDetailListener = (MiaoDeviceDetailListener) listener;
                            if (deviceDetailListener != null) {
                                mResultString = jSONObject.getJSONObject("data").toString();
                                DeviceDetailBeanImpl deviceDetailBean = gson.fromJson(mResultString, DeviceDetailBeanImpl.class);
                                deviceDetailListener.onDeviceDelResponse(deviceDetailBean);
                            }
                        }
                        break;
                    case 10026:
                        if (listener != null) {
                            MiaoDeviceListListener deviceListListener = (MiaoDeviceListListener) listener;
                            if (deviceListListener != null) {
                                // Wraps the bare search array in the page shape DeviceListBeanImpl
                                // expects, so data [a, b] becomes
                                // {"data":[a,b],"page_no":1,"page_size":1,"total":1,"total_page":1}.
                                // The paging values are fixed at 1 whatever the array length.
                                JSONObject searchJson = new JSONObject();
                                searchJson.put("data", jSONObject.getJSONArray("data"));
                                searchJson.put("page_no", 1);
                                searchJson.put("page_size", 1);
                                searchJson.put("total", 1);
                                searchJson.put("total_page", 1);
                                mResultString = searchJson.toString();
                                DeviceListBeanImpl deviceSearchBean = gson.fromJson(mResultString, DeviceListBeanImpl.class);
                                deviceListListener.onDeviceLisResponse(deviceSearchBean);
                            }
                        }
                        break;
                    case 10005:
                        // data.status is read before the listener check, so a reply without it
                        // fails through the catch even when no listener was given.
                        int bindStatus = jSONObject.getJSONObject("data").getInt("status");
                        if (listener != null) {
                            MiaoCheckBindListener miaoCheckBindListener = (MiaoCheckBindListener) listener;
                            if (miaoCheckBindListener != null) {
                                miaoCheckBindListener.onCheckBindRespone(bindStatus);
                            }
                        }
                        break;
                    case 10006:
                        if (mMiaoUserDeviceListListener != null) {
                            mResultString = jSONObject.getJSONObject("data").toString();
                            BindDeviceListBean bindDeviceListBean = gson.fromJson(mResultString, BindDeviceListBeanImpl.class);
                            mMiaoUserDeviceListListener.onUserDeviceListResponse(bindDeviceListBean);
                        }
                        break;
                    case 10007:
                        mResultString = jSONObject.getJSONObject("data").toString();
                        // A reply whose data object has device_no reports success with that value;
                        // one without it is turned into error 40120 with a fixed message saying
                        // another user has already bound the device.
                        JSONObject deviceJson = new JSONObject(mResultString);
                        String device_id = null;
                        if (deviceJson.has("device_no")) {
                            device_id = deviceJson.getString("device_no");
                            if (miaoBindListener != null) {
                                miaoBindListener.onBindDeviceSuccess(device_id);
                            }
                        } else {
                            if (miaoBindListener != null) {
                                miaoBindListener.onError(40120, "设备已经被其他用户绑定");
                            }
                        }

                        break;
                    case 10010:
                        //控血
                        MiaoQueryApiDataListener dataListener = (MiaoQueryApiDataListener) listener;
                        if (dataListener != null) {
                            // Parses the data array into BloodGlucoseBeanImpl items and sorts them
                            // by the decimal text of measure_time before reporting them as
                            // DATA_BLOOD_GLUCOSE; the other per-type queries below follow the same
                            // parse-sort-report pattern.
                            mResultString = jSONObject.getJSONArray("data").toString();
                            ArrayList<BloodGlucoseBean> glucoseBeanList = gson.fromJson(mResultString, new TypeToken<List<BloodGlucoseBeanImpl>>() {
                            }.getType());
                            Collections.sort(glucoseBeanList, new Comparator<BloodGlucoseBean>() {
                                @Override
                                public int compare(BloodGlucoseBean o1, BloodGlucoseBean o2) {
                                    return ("" + o1.getMeasure_time()).compareTo("" + o2.getMeasure_time());
                                }
                            });
                            dataListener.onApiDataResponse(DataTypeEnum.DATA_BLOOD_GLUCOSE, glucoseBeanList);
                        }
                        break;
                    case 10011:
                        //血压
                        MiaoQueryApiDataListener dataBloodPressureListener = (MiaoQueryApiDataListener) listener;
                        if (dataBloodPressureListener != null) {
                            mResultString = jSONObject.getJSONArray("data").toString();
                            ArrayList<BloodPressureBean> bloodPressureBeanList = gson.fromJson(mResultString, new TypeToken<List<BloodPressureBeanImpl>>() {
                            }.getType());
                            Collections.sort(bloodPressureBeanList, new Comparator<BloodPressureBean>() {
                                @Override
                                public int compare(BloodPressureBean o1, BloodPressureBean o2) {
                                    return ("" + o1.getMeasure_time()).compareTo("" + o2.getMeasure_time());
                                }
                            });
                            dataBloodPressureListener.onApiDataResponse(DataTypeEnum.DATA_BLOOD_PRESSURE, bloodPressureBeanList);
                        }
                        break;
                    case 10015:
                        //体温
                        MiaoQueryApiDataListener dataTemperatureListener = (MiaoQueryApiDataListener) listener;
                        if (dataTemperatureListener != null) {
                            mResultString = jSONObject.getJSONArray("data").toString();
                            ArrayList<TemperatureBean> temperatureBeanList = gson.fromJson(mResultString, new TypeToken<List<TemperatureBeanImpl>>() {
                            }.getType());
                            Collections.sort(temperatureBeanList, new Comparator<TemperatureBean>() {
                                @Override
                                public int compare(TemperatureBean o1, TemperatureBean o2) {
                                    return ("" + o1.getMeasure_time()).compareTo("" + o2.getMeasure_time());
                                }
                            });
                            dataTemperatureListener.onApiDataResponse(DataTypeEnum.DATA_TEMPERATURE, temperatureBeanList);
                        }
                        break;
                    case 10013:
                        //减肥
                        MiaoQueryApiDataListener dataSlimmingListener = (MiaoQueryApiDataListener) listener;
                        if (dataSlimmingListener != null) {
                            mResultString = jSONObject.getJSONArray("data").toString();
                            ArrayList<SlimmingBean> slimmingBeanList = gson.fromJson(mResultString, new TypeToken<List<SlimmingBeanImpl>>() {
                            }.getType());
                            Collections.sort(slimmingBeanList, new Comparator<SlimmingBean>() {
                                @Override
                                public int compare(SlimmingBean o1, SlimmingBean o2) {
                                    return ("" + o1.getMeasure_time()).compareTo("" + o2.getMeasure_time());
                                }
                            });
                            dataSlimmingListener.onApiDataResponse(DataTypeEnum.DATA_SLIMMING, slimmingBeanList);
                        }
                        break;
                    // Sport items are ordered by their date_time text instead of a measure time.
                    case 10017:
                        //运动
                        MiaoQueryApiDataListener dataSportListener = (MiaoQueryApiDataListener) listener;
                        if (dataSportListener != null) {
                            mResultString = jSONObject.getJSONArray("data").toString();
                            ArrayList<SportBean> sportBeanList = gson.fromJson(mResultString, new TypeToken<List<SportBeanImpl>>() {
                            }.getType());
                            Collections.sort(sportBeanList, new Comparator<SportBean>() {
                                @Override
                                public int compare(SportBean o1, SportBean o2) {
                                    return o1.getDate_time().compareTo(o2.getDate_time());
                                }
                            });
                            dataSportListener.onApiDataResponse(DataTypeEnum.DATA_SPORT, sportBeanList);
                        }
                        break;
                    case 10019:
                        //睡眠
                        MiaoQueryApiDataListener dataSleepListener = (MiaoQueryApiDataListener) listener;
                        if (dataSleepListener != null) {
                            mResultString = jSONObject.getJSONArray("data").toString();
                            ArrayList<SleepBean> sleepBeanList = gson.fromJson(mResultString, new TypeToken<List<SleepBeanImpl>>() {
                            }.getType());
                            Collections.sort(sleepBeanList, new Comparator<SleepBean>() {
                                @Override
                                public int compare(SleepBean o1, SleepBean o2) {
                                    return ("" + o1.getMeasure_time()).compareTo("" + o2.getMeasure_time());
                                }
                            });
                            dataSleepListener.onApiDataResponse(DataTypeEnum.DATA_SLEEP, sleepBeanList);
                        }
                        break;
                    case 10021:
                        //心跳
                        MiaoQueryApiDataListener dataHeartListener = (MiaoQueryApiDataListener) listener;
                        if (dataHeartListener != null) {
                            // Heart replies nest one level deeper: data is an object, and its own
                            // optional data field holds the array. If that field is missing, an
                            // empty list is reported instead of an error.
                            JSONObject heartJsonObject = jSONObject.getJSONObject("data");
                            if (heartJsonObject.has("data") == false) {
                                ArrayList<HeartBean> heartBeanList = new ArrayList();
                                dataHeartListener.onApiDataResponse(DataTypeEnum.DATA_HEART, heartBeanList);
                            } else {
                                mResultString = heartJsonObject.getJSONArray("data").toString();
                                ArrayList<HeartBean> heartBeanList = gson.fromJson(mResultString, new TypeToken<List<HeartBeanImpl>>() {
                                }.getType());
                                Collections.sort(heartBeanList, new Comparator<HeartBean>() {
                                    @Override
                                    public int compare(HeartBean o1, HeartBean o2) {
                                        return ("" + o1.getMeasure_time()).compareTo("" + o2.getMeasure_time());
                                    }
                                });
                                dataHeartListener.onApiDataResponse(DataTypeEnum.DATA_HEART, heartBeanList);
                            }

                        }
                        break;
                    case 10024:
                        //spo2
                        MiaoQueryApiDataListener dataSPO2Listener = (MiaoQueryApiDataListener) listener;
                        if (dataSPO2Listener != null) {
                            mResultString = jSONObject.getJSONArray("data").toString();
                            ArrayList<Spo2Bean> spo2BeanList = gson.fromJson(mResultString, new TypeToken<List<SPO2BeanImpl>>() {
                            }.getType());
                            Collections.sort(spo2BeanList, new Comparator<Spo2Bean>() {
                                @Override
                                public int compare(Spo2Bean o1, Spo2Bean o2) {
                                    return ("" + o1.getMeasure_time()).compareTo("" + o2.getMeasure_time());
                                }
                            });
                            dataSPO2Listener.onApiDataResponse(DataTypeEnum.DATA_SPO2, spo2BeanList);
                        }
                        break;
                    case 10025:
                        //所有数据
                        JSONArray jsonArray = jSONObject.getJSONArray("data");
                        AllDeviceDataBeanImpl allDeviceDataBeanImpl = new AllDeviceDataBeanImpl();
                        allDeviceDataBeanImpl.init();
                        // The outer loop walks one entry per device, whose device_sn, device_no
                        // and data_source are copied onto each reading built from its inner data
                        // array.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            JSONArray dataArray = object.optJSONArray("data");
                            String device_sn = object.optString("device_sn");
                            String device_no = object.optString("device_no");
                            String data_source = object.optString("data_source");
                            // A device entry without a data array gives a null dataArray, and the
                            // exception that follows is reported by the outer catch as error 2;
                            // the same happens for a non-object item.
                            for (int j = 0; j < dataArray.length(); j++) {
                                JSONObject jo = dataArray.optJSONObject(j);
                                int functionalId = jo.optInt("functional_id");
                                SportBeanImpl sportBean;
                                SleepBeanImpl sleepBean;
                                BloodPressureBeanImpl bloodPressureBean;
                                HeartBeanImpl heartBean;
                                BloodGlucoseBeanImpl bloodGlucoseBean;
                                TemperatureBeanImpl temperatureBean;
                                SlimmingBeanImpl slimmingBean;
                                SPO2BeanImpl spo2Bean;
                                // functional_id picks the bean: 1 sport, 2 sleep, 3 blood
                                // pressure, 4 glucose, 5 temperature, 7 slimming, 8 heart and 9
                                // SpO2.
                                switch (functionalId) {
                                    case 1:
                                        sportBean = new SportBeanImpl();
                                        sportBean.setCalories(jo.optDouble("calories"));
                                        sportBean.setDistance(jo.optDouble("distance"));
                                        sportBean.setDate_time(jo.optString("date_time"));
                                        sportBean.setSteps(jo.optInt("steps"));
                                        sportBean.setData_source(data_source);
                                        sportBean.setDevice_sn(device_sn);
                                        sportBean.setDevice_no(device_no);
                                        allDeviceDataBeanImpl.addSport(sportBean);
                                        break;
                                    case 2:
                                        sleepBean = new SleepBeanImpl();
                                        sleepBean.setData_source(data_source);
                                        sleepBean.setDate_time(jo.optString("date_time"));
                                        sleepBean.setDuration(jo.optInt("duration"));
                                        sleepBean.setEffect_duration(jo.optInt("effect_duration"));
                                        sleepBean.setMeasure_time(jo.optLong("measure_time"));
                                        sleepBean.setDevice_sn(device_sn);
                                        sleepBean.setDevice_no(device_no);
                                        allDeviceDataBeanImpl.addSleep(sleepBean);
                                        break;
                                    case 3:
                                        bloodPressureBean = new BloodPressureBeanImpl();
                                        bloodPressureBean.setData_source(data_source);
                                        bloodPressureBean.setMeasure_time(jo.optLong("measure_time"));
                                        bloodPressureBean.setHigh_press(jo.optInt("high_press"));
                                        bloodPressureBean.setLow_press(jo.optInt("low_press"));
                                        bloodPressureBean.setHeart_rate(jo.optInt("heart_rate"));
                                        bloodPressureBean.setDevice_sn(device_sn);
                                        bloodPressureBean.setDevice_no(device_no);
                                        allDeviceDataBeanImpl.addBlood_press(bloodPressureBean);
                                        // A blood pressure record also yields a heart bean with
                                        // the same time and heart rate, so the heart list includes
                                        // pulse values from pressure records, and from SpO2
                                        // records below.
                                        heartBean = new HeartBeanImpl();
                                        heartBean.setData_source(data_source);
                                        heartBean.setMeasure_time(jo.optLong("measure_time"));
                                        heartBean.setHeart_rate(jo.optInt("heart_rate"));
                                        heartBean.setDevice_sn(device_sn);
                                        heartBean.setDevice_no(device_no);
                                        allDeviceDataBeanImpl.addHeart(heartBean);
                                        break;
                                    case 4:
                                        bloodGlucoseBean = new BloodGlucoseBeanImpl();
                                        bloodGlucoseBean.setData_source(data_source);
                                        bloodGlucoseBean.setMeasure_time(jo.optLong("measure_time"));
                                        // optString returns an empty string for a missing field
                                        // and Float.parseFloat then throws. The exception is
                                        // logged, the glucose value keeps the bean's default, and
                                        // the rest of the record is still filled and added.
                                        try {
                                            bloodGlucoseBean.setGlucose_value(Float.parseFloat(jo.optString("glucose_value")));
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        bloodGlucoseBean.setLevel(jo.optInt("level"));
                                        bloodGlucoseBean.setDevice_sn(device_sn);
                                        bloodGlucoseBean.setDevice_no(device_no);
                                        allDeviceDataBeanImpl.addBlood_glcose(bloodGlucoseBean);
                                        break;
                                    case 5:
                                        temperatureBean = new TemperatureBeanImpl();
                                        temperatureBean.setData_source(data_source);
                                        temperatureBean.setMeasure_time(jo.optLong("measure_time"));
                                        try {
                                            temperatureBean.setTemperature(Float.parseFloat(jo.optString("temperature")));
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        temperatureBean.setLevel(jo.optInt("level"));
                                        temperatureBean.setDevice_sn(device_sn);
                                        temperatureBean.setDevice_no(device_no);
                                        allDeviceDataBeanImpl.addTtemperatureBean(temperatureBean);
                                        break;
                                    case 7:
                                        slimmingBean = new SlimmingBeanImpl();
                                        slimmingBean.setData_source(data_source);
                                        slimmingBean.setMeasure_time(jo.optLong("measure_time"));
                                        // All six float fields share one try, so a failed parse
                                        // leaves that field and every field after it at their
                                        // defaults. A missing fat_ratio, for example, keeps bmi
                                        // and bone_mass but leaves fat_ratio, muscle, moisture and
                                        // metabolism unset.
                                        try {
                                            slimmingBean.setBmi(Float.parseFloat(jo.optString("bmi")));
                                            slimmingBean.setBone_mass(Float.parseFloat(jo.optString("bone_mass")));
                                            slimmingBean.setFat_ratio(Float.parseFloat(jo.optString("fat_ratio")));
                                            slimmingBean.setMuscle(Float.parseFloat(jo.optString("muscle")));
                                            slimmingBean.setMoisture(Float.parseFloat(jo.optString("moisture")));
                                            slimmingBean.setMetabolism(Float.parseFloat(jo.optString("metabolism")));
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        // fat_scale and weight are read outside the try, so they
                                        // are set even when a float field above fails.
                                        slimmingBean.setFat_scale(jo.optInt("fat_scale"));
                                        slimmingBean.setWeight(jo.optDouble("weight"));
                                        slimmingBean.setDevice_sn(device_sn);
                                        slimmingBean.setDevice_no(device_no);
                                        allDeviceDataBeanImpl.addSlimming(slimmingBean);
                                        break;
                                    case 8:
                                        heartBean = new HeartBeanImpl();
                                        heartBean.setData_source(data_source);
                                        heartBean.setMeasure_time(jo.optLong("measure_time"));
                                        heartBean.setHeart_rate(jo.optInt("heart_rate"));
                                        heartBean.setDevice_sn(device_sn);
                                        heartBean.setDevice_no(device_no);
                                        allDeviceDataBeanImpl.addHeart(heartBean);
                                        break;
                                    case 9:
                                        spo2Bean = new SPO2BeanImpl();
                                        spo2Bean.setData_source(data_source);
                                        spo2Bean.setMeasure_time(jo.optLong("measure_time"));
                                        spo2Bean.setHeart_rate(jo.optInt("heart_rate"));
                                        spo2Bean.setBlood_oxygen(jo.optInt("blood_oxygen"));
                                        spo2Bean.setDevice_sn(device_sn);
                                        spo2Bean.setDevice_no(device_no);
                                        allDeviceDataBeanImpl.addSpo2(spo2Bean);
                                        heartBean = new HeartBeanImpl();
                                        heartBean.setData_source(data_source);
                                        heartBean.setMeasure_time(jo.optLong("measure_time"));
                                        heartBean.setHeart_rate(jo.optInt("heart_rate"));
                                        heartBean.setDevice_sn(device_sn);
                                        heartBean.setDevice_no(device_no);
                                        allDeviceDataBeanImpl.addHeart(heartBean);
                                        break;
                                    // Records with any other functional_id, such as 6, are skipped
                                    // without error.
                                    default:
                                }

                            }
                        }

                        // The single aggregate bean is wrapped in a one-element list and reported
                        // as DATA_ALL.
                        MiaoQueryApiDataListener miaoQueryApiDataListener = (MiaoQueryApiDataListener) listener;
                        if (miaoQueryApiDataListener != null) {
                            ArrayList<AllDeviceDataBeanImpl> AllDeviceDataBeanImplList = new ArrayList();
                            AllDeviceDataBeanImplList.add(allDeviceDataBeanImpl);
                            miaoQueryApiDataListener.onApiDataResponse(DataTypeEnum.DATA_ALL, AllDeviceDataBeanImplList);
                        }
                        break;
                    case 10038:
                        // data.summary_rst is read before the listener check, so a reply without
                        // it fails through the catch.
                        int unBindResponse = jSONObject.getJSONObject("data").getInt("summary_rst");
                        if (listener != null) {
                            MiaoUnBindAllListener miaoUnBindAllListener = (MiaoUnBindAllListener) listener;
                            if (miaoUnBindAllListener != null) {
                                miaoUnBindAllListener.onUnBindResponse(unBindResponse);
                            }
                        }
                        break;
                    case 10008:
                        // The single-device unbind reports data.status through the listener stored
                        // by unbindDevice.
                        int unBindResponse1 = jSONObject.getJSONObject("data").getInt("status");
                        if (miaoUnBindListener != null) {
                            miaoUnBindListener.onUnBindResponse(unBindResponse1);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // A non-200 status is passed on as errCode together with the reply's msg text; a
                // reply without msg throws and ends in the catch instead.
                dispatchError(requestTag, resultCode, status_code, jSONObject.getString("msg"), listener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // The message is "http:", then the stack position of a Throwable created here, then
            // the exception text; code 2 separates these local failures from server status codes.
            dispatchError(requestTag, resultCode, 2, "http:" + new Throwable().getStackTrace()[0].getLineNumber() + ":" + e.toString(), listener);
        }
    }

    /**
     * Posts the heart buffer gathered during one window. The reading that opens the window creates
     * it with that reading's parameter object and map, which carry device_sn and device_no, and it
     * runs on the main thread PUSH_HEART_TIME ms later.
     */
    public class HeartDataUploadTask implements Runnable {

        NetPostParameter netPostParameter;
        HashMap<String, Object> params;

        public HeartDataUploadTask(NetPostParameter netPostParameter, HashMap<String, Object> params) {
            this.netPostParameter = netPostParameter;
            this.params = params;
        }

        @Override
        public void run() {
            // The tag and heart URL are set only here, because fetchBLEConnect created the
            // parameter object without them.
            netPostParameter.setTag(10022);
            netPostParameter.setUrl(ApiUrls.SEND_HEART_URL);
            // The map keeps a reference to the current buffer. The field then points at a new
            // array, so readings that arrive afterwards go into the new array and not into the one
            // being sent.
            params.put("heart", jsonArray);
            netPostParameter.setParams(params);
            // An empty buffer sends nothing, and the field keeps the same empty array for the next
            // window.
            if (jsonArray.length() != 0) {
                Log.e("BleUpload", "心跳数据上传");
                HttpRequestManager.getInstance().sendPostRequest(netPostParameter);
                jsonArray = new JSONArray();
            }
        }
    }
}
