/*
 * Requests device information with the single action byte 5 under the OTA type, then decodes the
 * reply text into four fields. onPayload first checks the length and the leading byte. It then
 * cuts the array at the first zero byte, decodes it through AppContext and splits it on
 * semicolons. A DeviceInfo is filled only when exactly four parts result. After any failed check
 * the result stays null, so read getDeviceInfo after onPayload and check it for null.
 */
package com.s.a.a.d.b.b.ota;

import com.meldavex.ble.command.BleCommand;
import com.meldavex.ble.command.PayloadHandler;
import com.s.a.util.AppContext;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceInfoQuery extends BleCommand<OtaResponse> implements PayloadHandler {

    public static final String SEPARATOR = ";";
    private static final Logger log = LoggerFactory.getLogger(DeviceInfoQuery.class.getSimpleName());

    /**
     * Replaced on each onPayload call, and null until a reply has parsed.
     */
    private DeviceInfo info;


    public DeviceInfo getDeviceInfo() {
        return info;
    }

    /**
     * Non-static inner holder for the four semicolon-separated parts, kept in reply order.
     */
    public class DeviceInfo{
        public String first;

        public String second;

        public String third;

        public String fourth;

        public String getFirst() {
            return first;
        }

        public void setFirst(String first) {
            this.first = first;
        }

        public String getSecond() {
            return second;
        }

        public void setSecond(String second) {
            this.second = second;
        }

        public String getThird() {
            return third;
        }

        public void setThird(String third) {
            this.third = third;
        }

        public String getFourth() {
            return fourth;
        }

        public void setFourth(String fourth) {
            this.fourth = fourth;
        }

    }

    @Override
    public byte getCmdType() {
        return OtaMarker.TYPE;
    }

    @Override
    public void onPayload(byte[] data) {
        // Cleared first, so a rejected reply never leaves the previous result visible.
        info = null;
        // Payloads shorter than six bytes are rejected before data[0] is read.
        if(data.length < 6){
            log.error("otaQueryDevInfoCmdRes resp data len too short!");
            return;
        }

        if(data[0] != 0x5){
            log.info("first data byte must be {}!" , (byte)0x5);
            return;
        }

        data = ArrayUtils.clone(data);
        // cut the text at its terminating zero byte
        int endIdx = ArrayUtils.indexOf(data , (byte)0x0);
        if(endIdx >= 0) {
            data = ArrayUtils.subarray(data, 0, endIdx);
        } else {
            log.info("otaQueryDevInfoCmdRes not end 00!");
        }
        // The leading 0x05 byte is not removed, so it is part of the text handed to
        // AppContext.decode.
        String dataRawStr= AppContext.decode(data);
        String[] infos = null;
        // Text without a semicolon, or text starting with one, leaves infos null. String.split
        // drops trailing empty parts, so "a;b;c;d;" still yields four parts.
        if(dataRawStr.indexOf(SEPARATOR) > 0){
            infos = dataRawStr.split(SEPARATOR);
        }

        // Three or five parts are both rejected; only exactly four fill a DeviceInfo.
        if(infos == null || infos.length != 4){
            log.error("ota devInfo error! too short!");
            return;
        }

        info = new DeviceInfo();
        info.setFirst(infos[0]);
        info.setSecond(infos[1]);
        info.setThird(infos[2]);
        info.setFourth(infos[3]);

    }

    @Override
    public byte[] getPayload() {
        byte[] res = new byte[1];
        res[0] = OtaConstants.ACTION_FIVE;
        return res;
    }

    @Override
    protected Class<OtaResponse> getResponseClass() {
        return OtaResponse.class;
    }
}
