/*
 * Sends the unbind-device call, command 9902, and returns the server's result code. unbindDevice
 * reads the channel through DeviceInfoHelper, builds the request, lets the inherited send fill a
 * BusiResult and rejects a reply whose head or result code is missing or blank. createHead carries
 * the command, sdkMac as device type and the device id, and createBody wraps mobile and channel in
 * UnbindDeviceBody.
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
 * 解绑设备HTTP请求类
 * 
 */
public class UnbindDeviceRequest extends AbstractRequest
{
    private static final Logger log = LoggerFactory.getLogger(UnbindDeviceRequest.class.getSimpleName());

    /** http命令 */
    private static final String cmdCode = "9902";

    /** 手机mac */
    private String sdkMac;

    /** 设备ID */
    private String deviceId;

    /** 手机号码 */
    private String mobile;

    /** 渠道号 */
    private String channel;

    /**
     * 构造函数
     */
    public UnbindDeviceRequest(String sdkMac, String deviceId, String mobile,String channel)
    {
        // Fixed per instance: timeout 30 * 1000 = 30000 and retryCount 0.
        timeout = 30 * 1000;
        retryCount = 0;
        this.sdkMac = sdkMac;
        this.deviceId = deviceId;
        this.mobile = mobile;
        this.channel = channel;
    }

    /**
     * 解绑设备
     * 
     * @return 解绑结果
     * @throws Throwable
     */
    public static String unbindDevice(String sdkMac, String deviceId, String mobile) throws Throwable
    {
        log.info("HttpBusi----Sdk UnbindDevice");
        DeviceInfoHelper deviceInfoHelper=DeviceInfoHelper.getInstance(AppContext.getContext());
        // The argument order matches the constructor (sdkMac, deviceId, mobile), with the
        // looked-up channel added last.
        UnbindDeviceRequest request = new UnbindDeviceRequest(sdkMac, deviceId, mobile,deviceInfoHelper.getValue("channel"));
        BusiResult busiResult = new BusiResult();
        request.send(busiResult);
        MessageHead messageHead = busiResult.getHead();
        // For instance, a result code of "" or "  " counts as blank and throws, just like a null
        // head; the message text is the same as in the other SDK requests.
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
        // deviceId and sdkMac are not put in the body; only mobile and channel are passed.
        return new UnbindDeviceBody(mobile,channel);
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
