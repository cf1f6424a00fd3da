/*
 * Turns server JSON responses whose top level holds a "data" array into lists of device beans.
 * parseDeviceList builds one DeviceCata per element, and parseDeviceGroups builds one BindDevice
 * per element together with its DataSource entries. Missing fields become empty strings through
 * optString. Neither method throws on bad JSON: a JSONException is printed and the list built so
 * far is returned, which is empty when the text or the "data" array is unusable.
 */
package cn.garrotro.sunjk.support;

import android.util.Log;

import java.util.ArrayList;

import cn.garrotro.sunjk.bean.BindDevice;
import cn.garrotro.sunjk.bean.DataSource;
import cn.garrotro.sunjk.bean.DeviceCata;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceParser {

    /**
     * 解析
     */
    public static ArrayList<DeviceCata> parseDeviceList(String str) {
        ArrayList<DeviceCata> deviceCatas = new ArrayList<>();
        try {

            JSONObject jsonObject = new JSONObject(str);

            // getJSONArray throws when "data" is absent or not an array, which ends parsing with
            // an empty list.
            JSONArray data = jsonObject.getJSONArray("data");

            for (int i = 0; i < data.length(); i++) {

                // Each element is read as a JSON object and its fields are looked up by the exact
                // keys below.
                JSONObject jsonObject1 = (JSONObject) data.get(i);

                String deviceNo = jsonObject1.optString("deviceNo");
                String deviceName = jsonObject1.optString("deviceName");
                String description = jsonObject1.optString("description");
                String linkType = jsonObject1.optString("linkType");
                String deviceCataId = jsonObject1.optString("deviceCataId");
                String bindingNum = jsonObject1.optString("bindingNum");
                String bindingImg = jsonObject1.optString("bingingImg");
                String deviceLogo = jsonObject1.optString("deviceLogo");
                String connectType = jsonObject1.optString("connectType");
                String functionTypeDes = jsonObject1.optString("functionTypeDes");
                Log.e("==functionTypeId==11", functionTypeDes);
                String functionInfo;
                if (functionTypeDes.contains(",")) {

                    String[] split = functionTypeDes.split(",");

                    functionInfo = ArrayJoiner.formatHealthItems(split);
                } else {
                    functionInfo = ArrayJoiner.formatHealthItems(new String[]{functionTypeDes});
                }
                Log.e("==functionInfo==11", functionInfo);

                // Receives the raw functionTypeDes string; deviceId is not a constructor argument
                // and is set afterwards.
                DeviceCata deviceCata = new DeviceCata(deviceNo, deviceName, description, linkType, deviceCataId, bindingNum, bindingImg, deviceLogo, functionTypeDes, connectType);
                deviceCata.setDeviceId(jsonObject1.optString("deviceId"));
                deviceCatas.add(deviceCata);
            }

            return deviceCatas;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceCatas;
    }


    public static ArrayList<BindDevice> parseDeviceGroups(String str) {

        ArrayList<BindDevice> groups = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(str);

            JSONArray jsonArray = jsonObject.getJSONArray("data");

            Log.e("jsonArray", jsonArray.length() + "");

            for (int i = 0; i < jsonArray.length(); i++) {
                // A new list per device, so data sources never carry over from one group to the
                // next.
                ArrayList<DataSource> dataSources = new ArrayList<>();
                JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);

                String createTime = jsonObject1.optString("createTime");
                String deviceTitle = jsonObject1.optString("deviceTitle");
                String userId = jsonObject1.optString("userId");
                String deviceId = jsonObject1.optString("deviceId");
                String deviceImg = jsonObject1.optString("deviceImg");
                String deviceSn = jsonObject1.optString("deviceSn");
                String deviceNo = jsonObject1.optString("deviceNo");
                String description = jsonObject1.optString("description");

                // optJSONArray yields null when "deviceTypes" is missing or not an array; that
                // case and an empty array both take the placeholder branch.
                JSONArray jsonArray1 = jsonObject1.optJSONArray("deviceTypes");
                if (jsonArray1 != null && jsonArray1.length() > 0) {
                    Log.e("jsonArray1.length", jsonArray1.length() + "");
                    for (int j = 0; j < jsonArray1.length(); j++) {

                        JSONObject jsonObject2 = (JSONObject) jsonArray1.get(j);

                        String deviceType = jsonObject2.optString("deviceType");
                        String deviceName = jsonObject2.optString("deviceName");
                        String status = jsonObject2.optString("status");

                        DataSource dataSource = new DataSource(deviceType, deviceName, status);
                        dataSources.add(dataSource);
                    }
                } else {
                    // Placeholder source (type "0", a name saying there is no data source yet,
                    // status "1"), so every BindDevice has at least one DataSource.
                    DataSource dataSource = new DataSource("0", "暂无数据源", "1");
                    dataSources.add(dataSource);
                }


                BindDevice bindDevice = new BindDevice(dataSources, deviceTitle, userId, deviceId, deviceImg, deviceSn, createTime, deviceNo, description);

                groups.add(bindDevice);

            }

        } catch (JSONException e) {
            // An error in one element stops the loop; devices added before it are still returned.
            e.printStackTrace();
        }

        return groups;
    }
}
