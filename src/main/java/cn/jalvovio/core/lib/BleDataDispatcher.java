/*
 * Singleton Observer that turns BleManager notifications into calls on the app's scan and connect
 * listeners. Callers use startScan or connect, which store the listener and set up BleManager for
 * a device type; BleManager then calls update with a HashMap whose "what" code picks a branch. The
 * branches cover connection status, scan or bind results, device messages, and JSON measurement
 * strings parsed into model beans by their deviceType. Only the most recent scan listener and
 * connect listener are kept, so a new call replaces the previous one. SpO2 readings are buffered
 * between service discovery and disconnect so an average can be sent when the link drops.
 */
package cn.jalvovio.core.lib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jalvovio.core.lib.bluetooth.BleManager;
import cn.jalvovio.core.lib.util.AppUtils;
import cn.jalvovio.core.lib.model.BloodGlucoseBeanImpl;
import cn.jalvovio.core.lib.model.BloodPressureBeanImpl;
import cn.jalvovio.core.lib.model.HeartBeanImpl;
import cn.jalvovio.core.lib.model.SPO2BeanImpl;
import cn.jalvovio.core.lib.model.SleepBeanImpl;
import cn.jalvovio.core.lib.model.SlimmingBeanImpl;
import cn.jalvovio.core.lib.model.SportBeanImpl;
import cn.jalvovio.core.lib.model.TemperatureBeanImpl;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoScanBleListener;
import cn.jalvovio.lib.model.BloodGlucoseBean;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.json.JSONObject;

/**
 * 功能：蓝牙数据分发器，解析蓝牙回调和扫描返回，转发给外部监听者
 */

public class BleDataDispatcher implements Observer {
    private final String className = getClass().getName();
    private Context context;
    private BleManager bleManager;
    private MiaoScanBleListener scanListener;
    private MiaoConnectBleListener connectListener;
    /**
     * Set on the first getInstance call from the holder class below; later calls return it without
     * re-running init, so the first Context passed is the one kept.
     */
    private static BleDataDispatcher instance;
    /**
     * Raw JSON string of the last data notification, compared with the next one to drop repeats;
     * it is stored before parsing, so a string that failed to parse still counts as seen.
     */
    private String lastDataValue;//最后一条回调信息
    /**
     * Listener that received lastDataValue; a repeat is only dropped when it would go to this same
     * listener, so a newly set listener still gets the first copy.
     */
    private MiaoConnectBleListener lastConnectListener;//最后一次回调的监听者

    /**
     * Set by the first SpO2 reading after service discovery and cleared on discovery, so a
     * disconnect with no readings in that session sends no average.
     */
    private boolean hasSpo2Data = false;//有没有血氧数据
    /**
     * Sliding window of recent SpO2 readings, capped at 10 by the SpO2 branch of update, which
     * drops the oldest once an 11th is added.
     */
    private ArrayList<SPO2BeanImpl> spo2Samples = new ArrayList<>();

    /**
     * Init runs only on this first call, which registers the dispatcher as a BleManager observer;
     * without it update would never be called.
     */
    public static BleDataDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = SingletonHolder.instance;
            instance.init(context);
        }
        return instance;
    }

    private BleDataDispatcher() {
    }

    //静态内部类单例模式
    private static class SingletonHolder {
        private static BleDataDispatcher instance = new BleDataDispatcher();
    }

    private void init(Context context) {
        this.context = context;
        bleManager = BleManager.getInstance();
        bleManager.addObserver(this);
    }

    /**
     * Averages the buffered window and sends it as SEND_DATA_SPO2 stamped with the current time;
     * integer division truncates, e.g. SpO2 values 97 and 98 give 195 / 2 = 97. The samples are
     * not cleared here, only on the next service discovery.
     */
    private void sendAverageSpo2() {
        if (hasSpo2Data && spo2Samples.size() > 0) {
            int spo2 = 0;
            int hr = 0;
            for (SPO2BeanImpl item : spo2Samples) {
                spo2 += item.getBlood_oxygen();
                hr += item.getHeart_rate();
            }
            SPO2BeanImpl fos2Avg = new SPO2BeanImpl();
            fos2Avg.setBlood_oxygen(spo2 / spo2Samples.size());
            fos2Avg.setHeart_rate(hr / spo2Samples.size());
            fos2Avg.setMeasure_time(System.currentTimeMillis());
            connectListener.onBleDataResponse(DataTypeEnum.SEND_DATA_SPO2, fos2Avg);
        }
    }

    public int checkConnect(int uuid) {
        return bleManager.checkDeviceConnect(uuid);
    }

    /**
     * Returns the value from initBleManager and starts a timed scan only when it is 1 or 2; any
     * other value is returned with no scan started. Results arrive later through update as a
     * "what" 4 or 8 notification.
     */
    public int startScan(int deviceType, long timeoutMillis, MiaoScanBleListener scanListener) {
        this.scanListener = scanListener;
        int uuid = bleManager.initBleManager(context, deviceType);
        switch (uuid) {
            case 1:
                bleManager.scanBluetooth(timeoutMillis);
                break;
            case 2:
                bleManager.scanBluetooth(timeoutMillis);
                break;
        }
        return uuid;

    }

    /**
     * Sets up BleManager for the device type, passes user profile data to it and connects to note
     * only when initBleManager returns 1 or 2; the profile is set whatever that value is. Status
     * and data come back through update to connectListener.
     */
    public int connect(int deviceType, String note, HashMap userInfo, MiaoConnectBleListener connectListener) {
        this.connectListener = connectListener;
        int uuid = bleManager.initBleManager(context, deviceType);


        // Defaults used for any key missing from userInfo; when userInfo is null all of them are
        // kept and the age is not derived from the default birthday.
        int gender = 0;
        String birthday = "1996-1-1";
        int height = 180;
        int weight = 60;
        int age = 20;
        // Values are cast straight to int, so sex, height and weight must be stored as Integer or
        // the cast throws; birthday is turned into a string with any type.
        if (userInfo != null) {
            if (userInfo.containsKey("sex")) {
                gender = (int) userInfo.get("sex");
            }
            if (userInfo.containsKey("birthday")) {
                birthday = "" + userInfo.get("birthday");
            }
            if (userInfo.containsKey("height")) {
                height = (int) userInfo.get("height");
            }
            if (userInfo.containsKey("weight")) {
                weight = (int) userInfo.get("weight");
            }
            // Age is the current calendar year minus the first dash-separated part of the
            // birthday, so a birthday starting with 1990 gives the current year minus 1990. Month
            // and day are ignored, and a string with fewer than three parts or a non-numeric year
            // leaves the age at its previous value.
            if (!TextUtils.isEmpty(birthday)) {
                if (birthday.contains("-")) {
                    String[] arr = birthday.split("-");

                    if (arr != null && arr.length >= 3) {
                        Calendar calendar = Calendar.getInstance();
                        int year = calendar.get(Calendar.YEAR);
                        try {
                            int y = Integer.parseInt(arr[0]);
                            age = year - y;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }

        // Runs whatever initBleManager returned, before any connection attempt, so the device gets
        // the profile before connectDevice is called.
        bleManager.setUserData(gender, height, birthday, age, weight);

        switch (uuid) {
            case 1:
                bleManager.connectDevice(note);
                break;
            case 2:
                bleManager.connectDevice(note);
                break;
        }
        return uuid;
    }

    public void stopScan() {
        bleManager.stopScanBluetooth();
    }

    public void disconnect() {
        bleManager.disConnected();
    }


    @Override
    public void update(Observable o, Object arg) {
        // BleManager always passes a HashMap with an Integer "what" key; the other keys read in
        // each branch depend on that code.
        if (o instanceof BleManager) {
            HashMap temp = (HashMap) arg;
            int what = (int) temp.get("what");
            switch (what) {
                case 3:
                    if (connectListener != null) {
                        connectListener.onBleStatusChange(3, "连接失败");
                    }
                    break;
                // Service discovery starts a new SpO2 session, so readings from an earlier
                // connection are never mixed into the average sent on disconnect.
                case 2:
                    spo2Samples.clear();
                    hasSpo2Data = false;
                    if (connectListener != null) {
                        connectListener.onBleStatusChange(2, "发现服务");
                    }
                    break;
                case 1:
                    if (connectListener != null) {
                        connectListener.onBleStatusChange(1, "连接成功");
                    }
                    break;
                // Data notification: the dataValue JSON is decoded by its deviceType into one bean
                // per reading and sent to connectListener, and nothing is done when no connect
                // listener is set.
                case 6:
                    if (connectListener != null) {
                        String dataValue = (String) temp.get("dataValue");
                        int UUID_TYPE = (int) temp.get("UUID_TYPE");

                        // An identical string for the same listener is ignored unless UUID_TYPE is
                        // -1, in which case it is processed again; the return also skips the
                        // lastDataValue update, which already holds this string.
                        if (!TextUtils.isEmpty(lastDataValue)) {
                            if (lastDataValue.equals(dataValue) && lastConnectListener != null && lastConnectListener.equals(connectListener)) {
                                if (UUID_TYPE != -1) {//同一监听者的重复数据不再回调
                                    return;
                                }
                            }
                        }
                        lastDataValue = dataValue;
                        lastConnectListener = connectListener;

                        try {
                            JSONObject jsonObject = new JSONObject(dataValue);
                            int deviceType = jsonObject.optInt("deviceType");
                            Log.e("BleTrace", "deviceType:" + deviceType);
                            // A deviceType missing from the JSON reads as 0 and, like any value
                            // not listed, sends nothing; a JSON parse error or a failing bean
                            // setter goes to the catch and calls onBleDataErr.
                            switch (deviceType) {
                                case 1://运动
                                    Log.e("BleTrace", "deviceType:" + deviceType);
                                    SportBeanImpl sportData = new SportBeanImpl();
                                    sportData.setSteps(jsonObject.optInt("step", 0));
                                    sportData.setCalories(jsonObject.optDouble("calorie", 0));
                                    sportData.setDistance(jsonObject.optDouble("dist", 0));
                                    sportData.setDate_time(AppUtils.formatTime(System.currentTimeMillis() + "", "yyyy-MM-dd"));
                                    connectListener.onBleDataResponse(DataTypeEnum.DATA_SPORT, sportData);
                                    break;
                                case 2://睡眠
                                    SleepBeanImpl sleepData = new SleepBeanImpl();
                                    int deepSleep = jsonObject.optInt("deepSleep", 0);
                                    int lightSleep = jsonObject.optInt("lightSleep", 0);
                                    int effectDuration = jsonObject.optInt("effectDuration", 0);
                                    int duration = jsonObject.optInt("duration", 0);
                                    int takeOff = jsonObject.optInt("takeOff", 0);
                                    // startMinutes is passed unchanged as the measure time, unlike
                                    // the other beans, which use the current time in milliseconds.
                                    long startMinutes = jsonObject.optLong("startMinutes");
                                    sleepData.setEffect_duration(effectDuration);
                                    sleepData.setDuration(duration);
                                    sleepData.setDeep_time(deepSleep);
                                    sleepData.setLight_time(lightSleep);
                                    sleepData.setDate_time(AppUtils.formatTime(System.currentTimeMillis() + "", "yyyy-MM-dd"));
                                    sleepData.setMeasure_time(startMinutes);
                                    connectListener.onBleDataResponse(DataTypeEnum.DATA_SLEEP, sleepData);
                                    break;
                                case 3://血压
                                    BloodPressureBeanImpl bloodPressureBean = new BloodPressureBeanImpl();
                                    // The keys "gaoya", "diya" and "xinlv" fill the bean's high
                                    // press, low press and heart rate.
                                    int systolic = jsonObject.optInt("gaoya", 0);
                                    int diastolic = jsonObject.optInt("diya", 0);
                                    int pulseRate = jsonObject.optInt("xinlv", 0);
                                    bloodPressureBean.setHigh_press(systolic);
                                    bloodPressureBean.setLow_press(diastolic);
                                    bloodPressureBean.setHeart_rate(pulseRate);
                                    bloodPressureBean.setMeasure_time(System.currentTimeMillis());
                                    connectListener.onBleDataResponse(DataTypeEnum.DATA_BLOOD_PRESSURE, bloodPressureBean);
                                    break;
                                case 4:
                                    // With no default, optDouble gives NaN when the key is missing
                                    // or not numeric; NaN fails the check below, so such a reading
                                    // is dropped just like one of 1000 or more.
                                    float glucoseValue = (float) jsonObject.optDouble("glucoseValue");
                                    if (glucoseValue < 1000) {
                                        BloodGlucoseBean bloodGlucoseBean = new BloodGlucoseBeanImpl();
                                        bloodGlucoseBean.setGlucose_value(glucoseValue);
                                        bloodGlucoseBean.setMeasure_time(System.currentTimeMillis());
                                        connectListener.onBleDataResponse(DataTypeEnum.DATA_BLOOD_GLUCOSE, bloodGlucoseBean);
                                    }
                                    break;
                                case 5:
                                    TemperatureBeanImpl temperatureBean = new TemperatureBeanImpl();
                                    temperatureBean.setTemperature((float) jsonObject.optDouble("temperature", 0));
                                    temperatureBean.setMeasure_time(System.currentTimeMillis());
                                    connectListener.onBleDataResponse(DataTypeEnum.DATA_TEMPERATURE, temperatureBean);
                                    break;
                                case 7:
                                    int operationType = jsonObject.optInt("operationType", -1);
                                    // Only operation types 0, 1 and 2 produce a reading; a missing
                                    // key reads as -1 and is skipped without an error callback.
                                    if (operationType == 0 || operationType == 1 || operationType == 2) {
                                        SlimmingBeanImpl slimmingBean = new SlimmingBeanImpl();
                                        slimmingBean.setBone_mass((float) jsonObject.optDouble("bone", 0));
                                        slimmingBean.setFat_ratio((float) jsonObject.optDouble("inFat", 0));
                                        // The fat scale is the device's bodyFat value plus one,
                                        // e.g. 2 becomes 3, and a missing key gives 1.
                                        slimmingBean.setFat_scale(jsonObject.optInt("bodyFat", 0) + 1);
                                        slimmingBean.setOperationType(operationType);
                                        slimmingBean.setMoisture((float) jsonObject.optDouble("water", 0));
                                        double weight = jsonObject.optDouble("weight", 0);
                                        // Locale.US keeps a dot as the decimal separator so
                                        // Double.parseDouble can read the text back; e.g. 65.456
                                        // becomes "65.46" and then 65.46.
                                        DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
                                        slimmingBean.setWeight(Double.parseDouble(df.format(weight)));
                                        slimmingBean.setMuscle((float) jsonObject.optDouble("muscle", 0));
                                        slimmingBean.setMetabolism((float) jsonObject.optDouble("bmr", 0));
                                        slimmingBean.setBmi((float) jsonObject.optDouble("bmi", 0));
                                        slimmingBean.setMeasure_time(System.currentTimeMillis());
                                        connectListener.onBleDataResponse(DataTypeEnum.DATA_SLIMMING, slimmingBean);
                                    }

                                    break;
                                case 8:
                                    HeartBeanImpl heartBean = new HeartBeanImpl();
                                    heartBean.setHeart_rate(jsonObject.optInt("HeartRate"));
                                    heartBean.setMeasure_time(System.currentTimeMillis());
                                    connectListener.onBleDataResponse(DataTypeEnum.DATA_HEART, heartBean);
                                    break;
                                case 9:
                                    hasSpo2Data = true;
                                    SPO2BeanImpl spO2Bean = new SPO2BeanImpl();
                                    spO2Bean.setBlood_oxygen(jsonObject.optInt("spO2"));
                                    spO2Bean.setHeart_rate(jsonObject.optInt("heartRate"));
                                    spO2Bean.setMeasure_time(System.currentTimeMillis());
                                    spo2Samples.add(spO2Bean);
                                    // Each reading is added before the check, so the buffer never
                                    // holds more than 10; the reading is still sent on its own
                                    // right away.
                                    if (spo2Samples.size() > 10) {
                                        spo2Samples.remove(0);
                                    }
                                    connectListener.onBleDataResponse(DataTypeEnum.DATA_SPO2, spO2Bean);
                                    break;
                                // The device reported an error reading, so it goes to onBleDataErr
                                // instead of producing a bean.
                                case -1:
                                    connectListener.onBleDataErr();
                                    break;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            connectListener.onBleDataErr();
                        }

                    }
                    break;
                // Each value in the result map is itself a map from which name and mac are copied;
                // keys are only used for the lookup, and the list order follows the HashMap's
                // iteration order.
                case 4://蓝牙设备扫描结果
                    Object result = temp.get("result");
                    HashMap mapLeScanDevice = (HashMap) result;
                    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                    Set set = mapLeScanDevice.entrySet();
                    Iterator iterator = set.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry mapEntry = (Map.Entry) iterator.next();
                        HashMap<String, String> temps = new HashMap<>();
                        temps.put("name", (String) ((HashMap) mapLeScanDevice.get(mapEntry.getKey())).get("name"));
                        temps.put("mac", (String) ((HashMap) mapLeScanDevice.get(mapEntry.getKey())).get("mac"));
                        list.add(temps);
                    }
                    if (scanListener != null) {
                        scanListener.onScanbleResponse(list);
                    }
                    break;
                // Only a disconnect is acted on; a true isConnected is ignored here because
                // connection success comes through "what" 1.
                case 5://连接状态改变
                    boolean isConnected = (boolean) temp.get("isConnected");
                    String str = "连接状态改变 " + isConnected;
                    if (!isConnected) {
                        // Sent before the status callback, so the listener gets the averaged SpO2
                        // reading before it learns the link dropped.
                        sendAverageSpo2();
                        if (connectListener != null) {
                            connectListener.onBleStatusChange(5, "连接中断");
                        }
                    }
                    break;
                case 7:
                    boolean isOpen = (boolean) temp.get("isOpen");
                    break;
                // A bind result is sent through the scan listener as a one-item list whose name
                // and mac are both the bound id, the same shape as scan results.
                case 8://绑定设备
                    Object result1 = temp.get("result");
                    HashMap dataMap = (HashMap) result1;
                    String id = (String) dataMap.get("id");
                    String dataValue1 = "绑定设备 " + id;

                    ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
                    HashMap<String, String> tempItem = new HashMap<>();
                    tempItem.put("name", id);
                    tempItem.put("mac", id);
                    arrayList.add(tempItem);

                    if (scanListener != null) {
                        scanListener.onScanbleResponse(arrayList);
                    }
                    break;
                // Passes the device's code and message through unchanged to onBleDeviceMsg;
                // nothing is sent when no connect listener is set.
                case 9:
                    if (connectListener != null) {
                        int errCode = (int) temp.get("code");
                        String msg = (String) temp.get("msg");
                        connectListener.onBleDeviceMsg(errCode, msg);
                    }

                    break;

            }
        }
    }

}
