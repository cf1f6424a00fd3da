/*
 * Sends the bind-device call, command 9901, and returns the result code from the reply head.
 * bindDevice reads the channel from the DeviceInfoHelper instance for the application context,
 * builds the request, lets the inherited send fill a BusiResult, and throws SdkException when the
 * head or its result code is missing or blank. The head carries the command type, the device id
 * and the sdkMac value, while the body carries mobile, channel and the device detail JSON.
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
 * 绑定设备HTTP请求类
 * 
 */
public class BindDeviceRequest extends AbstractRequest
{
    private static final Logger log = LoggerFactory.getLogger(BindDeviceRequest.class.getSimpleName());

    /** http命令 */
    private static final String cmdCode = "9901";

    /** 手机mac */
    private String sdkMac;

    /** 设备ID */
    private String deviceId;

    /** 详细信息(json) */
    private String deviceDetailInfo;

    /** 手机号码 */
    private String mobile;

    /** 渠道号 */
    private String channel;

    /**
     * 构造函数
     */
    public BindDeviceRequest(String mobile,String sdkMac, String deviceId, String deviceDetailInfo,String channel)
    {
        timeout = 30 * 1000;
        retryCount = 0;
        this.sdkMac = sdkMac;
        this.deviceId = deviceId;
        this.deviceDetailInfo = deviceDetailInfo;
        this.mobile = mobile;
        this.channel = channel;
    }

    /**
     * 绑定设备
     *
     * @return 绑定结果
     * @throws Throwable
     */
    public static String bindDevice(String sdkMac, String deviceId,String mobile, String deviceDetailInfo) throws Throwable
    {
        log.info("HttpBusi----Sdk BindDevice");
        DeviceInfoHelper deviceInfoHelper=DeviceInfoHelper.getInstance(AppContext.getContext());
        // The constructor takes mobile first while bindDevice takes sdkMac first, so the arguments
        // are reordered here; the channel is looked up on every call and callers cannot supply it.
        BindDeviceRequest request = new BindDeviceRequest(mobile,sdkMac,deviceId,deviceDetailInfo,deviceInfoHelper.getValue("channel"));
        BusiResult busiResult = new BusiResult();
        request.send(busiResult);
        MessageHead messageHead = busiResult.getHead();
        // For example, a head whose result code is null, "" or "  " ends here with the exception
        // instead of a return.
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
        return new BindDeviceBody(mobile,deviceDetailInfo,channel);
    }

    /* (non-Javadoc)
     * @see com.s.app.xml.message.AbstractRequest#createHead()
     */
    @Override
    protected MessageHead createHead()
    {
        MessageHead messageHead = new MessageHead();
        messageHead.setCmdType(cmdCode);
        // sdkMac goes into the head's device-type field; BindDeviceBody always sets the body's
        // SdkMac to an empty string.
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
