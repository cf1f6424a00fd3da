/*
 * Parses packets from the device with a PackManager and, depending on the result code of each
 * parse, sends the next command back on the given stream after a 500 ms pause on a new thread.
 * This walks the device through time setting, person setup, SpO2 upload and step upload in turn.
 * SpO2 records are added to a text log in mAllData, and the last record of each batch is also
 * turned into a JSON string for the DataCallBack. Text flags record which stages had data, and
 * codes 16 and 18 post a combined summary on the default EventBus. A separate static integer
 * queue, m_buf, is drained by Count and read, but nothing in this class adds to it.
 */
package cn.jalvovio.core.lib.bluetooth.device.kangtaiSPO2H;

import android.os.Environment;
import android.util.Log;

import cn.jalvovio.core.lib.bluetooth.device.bluetooth3.AnyEventType;
import cn.jalvovio.core.lib.bluetooth.device.bluetooth3.DataCallBack;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.device.protocol.CommandSet;
import com.device.protocol.PackList;
import com.device.protocol.PackManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class MtBuf {
    /**
     * Static, so every MtBuf shares one queue. Each new MtBuf replaces it with an empty Vector and
     * drops anything an earlier instance left. It stays null until the first construction.
     */
    public static Vector<Integer> m_buf = null;

    private static final String TAG="com.testBlueTooth.Mtbuf";

    /**
     * Holds the parse state and the collected SpO2 and step packet lists, which write reads back
     * after a parse.
     */
    private PackManager m_DevicePackManager;


    /**
     * Gains one text block per SpO2 record in case 5 and is never cleared here, so every later
     * summary repeats all records parsed since this object was created.
     */
    private String mAllData="";
    /**
     * Each flag is only ever set to a fixed literal, and case 18 compares against those same
     * literals. A flag stays null if its stage was never reached.
     */
    private String mDeviceData,mDayData,mMinData;
    private DataCallBack mDataCallBack;

    public MtBuf() {
        m_DevicePackManager  = new PackManager();
        m_buf = new Vector<Integer>();
    }

    public synchronized int Count() {
        return m_buf.size();
    }

    /**
     * Copies up to buf.length items from the front of m_buf into buf, removes them and returns how
     * many moved. Example: with 5 queued and a buf of length 3, items 0 to 2 are copied and
     * removed, 3 is returned and 2 remain. With a buf of length 8, all 5 move, 5 is returned and
     * buf[5..7] keep their old values.
     */
    public synchronized int read(int[] buf) {
        int n = 0;
        if (buf.length <= m_buf.size()) {
            for (int i = 0; i < buf.length; i++) {
                buf[i] = m_buf.get(i);
            }

            n = buf.length;
            // Each removal at index 0 shifts the rest down, so removing n times drops exactly the
            // items just copied.
            for (int i = 0; i < n; i++) {
                m_buf.remove(0);
            }
        }
        else {
            if (buf.length > m_buf.size()) {
                for (int i = 0; i < m_buf.size(); i++) {
                    buf[i] = m_buf.get(i);
                }
                // n is taken before the loop because each removal shrinks m_buf, and the loop
                // bound must not change mid-way.
                n = m_buf.size();
                for (int i=0; i < n; i++) {
                    m_buf.remove(0);
                }
            }
        }

        return n;
    }


    /**
     * Appends text to Cmssxt_Data.txt in a contec folder on external storage, creating the folder
     * if it is absent. Append mode keeps earlier content. Any failure is printed and swallowed, so
     * the caller gets no signal.
     */
    public void saveAsString(String text) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/contec";
        File filePath = new File(path);
        File fileName = null;
        if (!filePath.exists()) {
            filePath.mkdirs();
        }

        try {

            fileName = new File(filePath + "/Cmssxt_Data.txt");

            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(
                    fileName, true));

            try {
                out.write(text);
            } finally {
                // Closing in finally releases the file even when write throws.
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int height = 0;
    private int weight = 0;

    /**
     * These values are used by the setup command sent on code 2. That thread reads them 500 ms
     * after the parse, so the values held at that moment are the ones sent.
     */
    public void  setPersionInfo(int height,int weight){
        this.height = height;
        this.weight = weight;
    }


    public void setmDataCallBack(DataCallBack dataCallBack){
        this.mDataCallBack = dataCallBack;
    }

    int mSettimeCount = 0;
    /**
     * Feeds bufsize bytes of buf to the parser and acts on the returned code. Being synchronized,
     * only one packet is parsed at a time, but every reply is written from its own thread after
     * this method has returned. Any code without a case, such as 0, does nothing.
     */
    public synchronized void write(final byte buf[], int bufsize,final OutputStream outputStream) throws Exception {

        // each result code of the parsed packet answers with the next command to the device
        switch (m_DevicePackManager.parse(buf, bufsize)) {
            case 1:
                // Sleeping 500 ms before writing lets write return at once and gives the device a
                // pause before the next command. A failed write is only printed, and the exchange
                // then waits with no further command.
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            sleep(500);
                            outputStream.write(CommandSet.lastCommand());
                            Log.i(TAG,"得到设备号 发送校时命令");
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;

            case 2:
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            sleep(500);
                            // Height and weight go out as decimal strings: for example, 170 and 65
                            // become "170" and "65". The remaining arguments are fixed.
                            outputStream.write(CommandSet.lock(height+"",weight+"",0x0,24,10000,1, 2));
                            Log.i(TAG,"对时成功  设置计步器信息");
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;

            case 3:
                // Neither code 3 nor code 19 sends a reply, so this class requests nothing further
                // after them.
                Log.i(TAG,"对时间失败");
                break;

            case 4:
                // Marks the SpO2 stage as empty, then moves straight on to EVENT_FINGER_TEMP, as
                // cases 5 and 7 also do.
                mDeviceData= "血氧无数据";
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            sleep(500);
                            outputStream.write(CommandSet.EVENT_FINGER_TEMP());
                            Log.i(TAG,"血氧无新数据  请求以天为单位的 计步器数据");
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;

            case 5:
                Log.i(TAG, " 整个血氧数据接收完成  发送以天为单位请求数据命令");
                m_DevicePackManager.spo2Packs();
                Log.e("获取当前血氧的数据",""+m_DevicePackManager.spo2Packs());
                // Each item is a byte array. The first six bytes are printed as year, month, day,
                // hour, minute and second, byte 6 as the SpO2 value and byte 7 as the heart rate.
                for (int i = 0; i < m_DevicePackManager.spo2Packs().items().size(); i++) {

                    byte bY = ((byte[]) m_DevicePackManager.spo2Packs().items().get(i))[0];
                    byte bM = ((byte[]) m_DevicePackManager.spo2Packs().items().get(i))[1];
                    byte bD = ((byte[]) m_DevicePackManager.spo2Packs().items().get(i))[2];
                    byte bH = ((byte[]) m_DevicePackManager.spo2Packs().items().get(i))[3];
                    byte bMB = ((byte[]) m_DevicePackManager.spo2Packs().items().get(i))[4];
                    byte bS = ((byte[]) m_DevicePackManager.spo2Packs().items().get(i))[5];


                    byte bSPO2 = ((byte[]) m_DevicePackManager.spo2Packs().items().get(i))[6];
                    byte bHR = ((byte[]) m_DevicePackManager.spo2Packs().items().get(i))[7];


                    // The bytes are concatenated as signed Java bytes, so any value above 127
                    // prints as a negative number in this text.
                    mAllData+="时间\n"+ bY + "年" + bM + "月" + bD + "日" + bH + "时" + bMB + "分" + bS + "秒"+"\n血氧"+bSPO2+"脉率"+bHR+"\n";


                    // Only the last record of the batch becomes the JSON for the callback, and
                    // earlier ones appear only in mAllData. An empty list sends nothing but still
                    // sets the flag below.
                    if ((m_DevicePackManager.spo2Packs().items().size() - 1) == i) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("deviceType", 9);
                            jsonObject.put("spO2", bSPO2);
                            // Masking with 0xFF reads the heart rate as unsigned: a byte of -106
                            // (0x96) becomes 150.
                            jsonObject.put("heartRate", bHR & 0xFF);
                            BleLog.e(TAG,"onResultDataChanged "+jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Skipped when setmDataCallBack was never called.
                        if(null != mDataCallBack){
                            mDataCallBack.getData(jsonObject.toString());
                        }
                    }
                }

                mDeviceData="血氧有数据";


                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(500);
                            outputStream.write(CommandSet.EVENT_FINGER_TEMP());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;

            case 6:
                Log.i(TAG,"一包血氧数据接收完毕 ");

                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(500);
                            outputStream.write(CommandSet.EVENT_READY());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;

            case 7:
                Log.i(TAG,"血氧数据接收失败  请求以天为单位的 计步器数据");
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(500);
                            outputStream.write(CommandSet.EVENT_FINGER_TEMP());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;

            case 8:
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(500);
                            outputStream.write(CommandSet.requestSpo2Data());
                            Log.i(TAG,"设置计步器 成功  发送 请求血氧数据命令");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;

            case 9:
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(500);
                            outputStream.write(CommandSet.requestSpo2Data());
                            Log.i(TAG,"设置计步器 失败    发送 请求血氧数据命令 ");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }.start();
                break;

            case 10:
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(500);
                            outputStream.write(CommandSet.EVENT_ERROR());
                            Log.i(TAG,"以天为单位计步器 数据 一包上传完成  发送上传完成命令");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;

            case 11:
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(500);
                            outputStream.write(CommandSet.EVENT_FINGER_TEMP());
                            Log.i(TAG,"以天为单位计步器 数据上一包上传成功  请求下一包数据 ");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;

            case 12:
                // The step request is already scheduled before the list below is logged, so
                // logging does not delay it.
                mDayData ="每天计步器有数据，请求数据";
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(500);

                            outputStream.write(CommandSet.requestStepsData());
                            Log.i(TAG,"以天为单位计步器 数据  全部   上传成功  请求以分为单位的数据");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                PackList list = m_DevicePackManager.stepPacks();
                for (int i = 0; i < list.items().size(); i++) {

                    // Each step record keeps year, month and day in bytes 0 to 2, followed by
                    // three 16-bit big-endian values in bytes 3-4, 5-6 and 7-8. Example: bytes
                    // 0x01 and 0x2C give 1 << 8 | 44 = 300.
                    byte[] data = (byte[]) list.items().get(i);
                    int y = data[0];
                    int m = data[1];
                    int d = data[2];
                    int day = data[3] << 8 | (data[4] & 0xFF);
                    int dray = data[5] << 8 | (data[6] & 0xFF);
                    int njm = data[7] << 8 | (data[8] & 0xFF);

                    Log.e("=======================", "=========================");
                    Log.e("请求获取计步时间", y +"年"+m+"月"+d+"日");
                    Log.e("每天计步步数", "====步数：" + day);
                    Log.e("每天计步目标卡路里", "====目标卡路里：" + dray);
                    Log.e("每天计步卡路里", "====卡路里：" + njm);
                    Log.e("=======================", "=======================");
                }
                break;

            case 13:
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(500);
                            outputStream.write(CommandSet.requestStepsData());
                            Log.i(TAG," 以天为单位计步器 数据上传失败 请求以分为单位的数据");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;

            case 17:
                mDayData="全天计步器无数据";
                Log.i(TAG," 以天为单位 计步器无新数据    请求以分为单位的数据");
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(500);
                            outputStream.write(CommandSet.requestStepsData());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;

            case 18:
                mMinData="全天每五分钟无数据";
                // The deletion notice is left off only when all three flags hold the no-data
                // literals from cases 4 and 17 and the line above. A flag still null because its
                // stage never ran falls into the else branch.
                if(mDeviceData=="血氧无数据"&&mDayData=="全天计步器无数据"&&mMinData=="全天每五分钟无数据"){
                    EventBus.getDefault().post(new AnyEventType("对时成功\n"+mDeviceData+mAllData+mDayData+mMinData+"\n"));
                }else{
                    EventBus.getDefault().post(new AnyEventType("对时成功\n"+mDeviceData+mAllData+mDayData+mMinData+"\n进行删除数据"));
                }
                Log.i(TAG," 以分为单位 计步器无新数据   ");
                break;

            case 15:
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(500);
                            outputStream.write(CommandSet.requestStepsData());
                            Log.i(TAG,"以分为单位计步器 数据 一包上传完成  发送请求下一包的命令");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;

            case 16:
                mMinData="每五分钟有数据，请求数据";
                // Clears the collected step list, then posts a summary that contains mAllData
                // twice, then calls clearWith with the packet just parsed. Nothing is written to
                // the device afterwards.
                m_DevicePackManager.stepPacks().clear();
                EventBus.getDefault().post(new AnyEventType("对时成功\n"+mDeviceData+mAllData+mDayData+mMinData+"数据请求完成\n"+mAllData+"进行删除数据"));
                m_DevicePackManager.stepPacks().clearWith(buf);
                break;

            case 14:
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(500);
                            // Code 14 answers with EVENT_PLACE_FINGER, the only use of that
                            // command here.
                            outputStream.write(CommandSet.EVENT_PLACE_FINGER());
                            Log.i(TAG,"以 分 为单位 计步器数据 一包上传完成 发送上传完成命令");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;

            case 19:
                Log.i(TAG," 以分为单位 计步器数据上传失败   ");
                break;

            case 20:
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(500);
                            Log.i(TAG," 请求下一包血氧数据   ");
                            // Code 20 asks for the next SpO2 packet, and code 6 answers with
                            // EVENT_READY. These two replies carry the SpO2 upload from packet to
                            // packet until code 5 or code 7 ends it.
                            outputStream.write(CommandSet.requestSpo2Data());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

                break;
        }
    }
}
