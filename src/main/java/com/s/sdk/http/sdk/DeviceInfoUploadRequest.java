/*
 * Uploads device details, command 9905, and returns the server's result code. uploadDeviceInfo
 * fetches the channel from DeviceInfoHelper, builds the request with the caller's values, runs the
 * inherited send into a BusiResult and checks the reply head. createHead puts the command, sdkMac
 * as device type and the device id into the head, and createBody passes mobile, city code,
 * firmware version and channel to DeviceInfoUploadBody.
 */
package com.s.sdk.http.sdk;

import com.s.sdk.http.busi.request.result.BusiResult;
import com.s.sdk.http.device.DeviceInfoHelper;
import com.s.sdk.http.exception.SdkException;
import com.s.app.xml.message.AbstractRequest;
import com.s.app.xml.message.BaseMessage;
import com.s.app.xml.message.MessageHead;
import com.s.a.util.AppContext;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 上传设备信息Http请求类
 * 
 */
public class DeviceInfoUploadRequest extends AbstractRequest
{
    private static final Logger log = LoggerFactory.getLogger(DeviceInfoUploadRequest.class.getSimpleName());

    /** http命令 */
    private static final String cmdCode = "9905";

    /** 手机mac */
    private String sdkMac;

    /** 设备ID */
    private String deviceId;

    /** 手机号码 */
    private String mobile;

    /** 城市编码 */
    private String cityCode;

    /** 固件版本号 */
    private String firmwareVersion;

    /** 渠道号 */
    private String channel;

    /**
     * 构造函数
     */
    public DeviceInfoUploadRequest(String sdkMac, String deviceId, String mobile, String cityCode,
        String firmwareVersion,String channel)
    {
        // Every instance uses timeout 30 * 1000 = 30000 and retryCount 0 on the inherited fields.
        timeout = 30 * 1000;
        retryCount = 0;
        this.sdkMac = sdkMac;
        this.deviceId = deviceId;
        this.mobile = mobile;
        this.cityCode = cityCode;
        this.firmwareVersion = firmwareVersion;
        this.channel=channel;
    }

    /**
     * 上传设备信息
     * 
     * @return 上传设备信息结果
     * @throws Throwable
     */
    public static String uploadDeviceInfo(String sdkMac, String deviceId, String mobile, String cityCode,
        String firmwareVersion) throws Throwable
    {
        log.info("HttpBusi----Sdk DeviceInfoUpload");

        DeviceInfoHelper deviceInfoHelper=DeviceInfoHelper.getInstance(AppContext.getContext());
        // Channel is not a parameter of uploadDeviceInfo; it is read from the helper on each call
        // and passed as the last constructor argument.
        DeviceInfoUploadRequest request = new DeviceInfoUploadRequest(sdkMac, deviceId, mobile, cityCode,
            firmwareVersion,deviceInfoHelper.getValue("channel"));
        BusiResult busiResult = new BusiResult();
        request.send(busiResult);
        MessageHead messageHead = busiResult.getHead();
        // A null head, or a result code that is null, empty or whitespace such as " ", raises
        // SdkException rather than returning.
        if (null == messageHead || !StringUtils.isNotBlank(messageHead.getResultCode()))
        {
            throw new SdkException("sdk auth head null or no resultCode!", null);
        }

        return busiResult.getHead().getResultCode();
    }

    /* (non-Javadoc)
     * @see com.s.app.xml.message.AbstractRequest#createBody()
     */
    @Override
    protected BaseMessage createBody()
    {
        // The body writes firmwareVersion into both its FirmWareVersion and CosVersion elements,
        // so both come from this one value.
        return new DeviceInfoUploadBody(mobile, cityCode, firmwareVersion,channel);
    }

    /* (non-Javadoc)
     * @see com.s.app.xml.message.AbstractRequest#createHead()
     */
    @Override
    protected MessageHead createHead()
    {
        MessageHead messageHead = new MessageHead();
        messageHead.setCmdType(cmdCode);
        messageHead.setDeviceType(sdkMac);
        messageHead.setDeviceId(deviceId);

        return messageHead;
    }

    /* (non-Javadoc)
     * @see com.s.app.xml.message.AbstractRequest#getKey()
     */
    @Override
    public String getKey()
    {
        return cmdCode;
    }
}
