/*
 * Sends the device-validity check, command 9904, and returns the server's result code.
 * checkDeviceValidity looks up the channel through DeviceInfoHelper, builds the request, passes an
 * empty BusiResult to the inherited send and then reads the reply head. Device id and sdkMac
 * travel only in the head built by createHead, while CheckValidityBody carries mobile, channel and
 * a blank SdkMac.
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
 * 检测设备有效性HTTP请求类
 * 
 */
public class CheckValidityRequest extends AbstractRequest
{
    private static final Logger log = LoggerFactory.getLogger(CheckValidityRequest.class.getSimpleName());

    /** http命令 */
    private static final String cmdCode = "9904";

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
    public CheckValidityRequest(String sdkMac, String deviceId, String mobile,String channel)
    {
        // Timeout 30 * 1000 = 30000 and zero retries are set on the inherited fields for every
        // instance.
        timeout = 30 * 1000;
        retryCount = 0;
        this.sdkMac = sdkMac;
        this.deviceId = deviceId;
        this.mobile = mobile;
        this.channel = channel;
    }

    /**
     * 检测设备有效性
     * 
     * @return 设备有效性检测结果
     * @throws Throwable
     */
    public static String checkDeviceValidity(String sdkMac, String deviceId, String mobile) throws Throwable
    {
        log.info("HttpBusi----Sdk CheckDeviceValidity");
        DeviceInfoHelper deviceInfoHelper= DeviceInfoHelper.getInstance(AppContext.getContext());
        CheckValidityRequest request = new CheckValidityRequest(sdkMac,deviceId,mobile,deviceInfoHelper.getValue("channel"));
        BusiResult busiResult = new BusiResult();
        request.send(busiResult);
        MessageHead messageHead = busiResult.getHead();
        // A missing head and a blank result code (null, empty or whitespace only) both raise
        // SdkException instead of returning a value.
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
        return new CheckValidityBody(mobile,channel);
    }

    /* (non-Javadoc)
     * @see com.s.app.xml.message.AbstractRequest#createHead()
     */
    @Override
    protected MessageHead createHead()
    {
        MessageHead messageHead = new MessageHead();
        messageHead.setCmdType(cmdCode);
        messageHead.setDeviceId(deviceId);
        // sdkMac is written into the head's device-type field, as in the other device requests
        // here.
        messageHead.setDeviceType(sdkMac);

        return messageHead;
    }

    /* (non-Javadoc)
     * @see com.s.app.xml.message.AbstractRequest#getKey()
     */
    @Override
    public String getKey()
    {
        // Gives the same constant that the head uses as its command type.
        return cmdCode;
    }
}
