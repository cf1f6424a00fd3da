package com.s.sdk.http.sdk;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.s.app.xml.message.BaseMessage;

/**
 * 绑定设备Body
 * 
 */
public class BindDeviceBody extends BaseMessage
{
    /** app sdk信息 */
    @XStreamAlias(value = "Sdk")
    private BindDeviceInfo sdk = new BindDeviceInfo();

    /**
     * 构造函数
     */
    public BindDeviceBody(String mobile, String deviceDetailInfo,String channel)
    {
        // The constructor takes mobile, deviceDetailInfo, channel in that order. Arguments are
        // stored as given, nulls included.
        sdk.setMobile(mobile);
        sdk.setChannel(channel);
        // SdkMac in the body is always the empty string, whatever MAC the request holds.
        // BindDeviceRequest carries the MAC only as the head's device type.
        sdk.setSdkMac("");
        // The detail info is passed through untouched. It is not parsed or checked as JSON here.
        sdk.setDeviceDetailInfo(deviceDetailInfo);
    }

    /**
     * 获取sdk信息
     * 
     * @return 返回sdk信息
     */
    public BindDeviceInfo getSdk()
    {
        return sdk;
    }

    /**
     * 设置 sdk信息
     * 
     * @param sdk
     */
    public void setSdk(BindDeviceInfo sdk)
    {
        // Replacing sdk discards every value set by the constructor, including the empty SdkMac.
        this.sdk = sdk;
    }

    /**
     * BindDeviceBody sdk信息
     * 
     */
    @XStreamAlias(value = "Sdk")
    static class BindDeviceInfo
    {
        /** 手机号码 */
        @XStreamAlias(value = "Mobile")
        private String mobile;

        /** 渠道号 */
        @XStreamAlias(value = "Channel")
        private String channel;

        /** 手机mac */
        @XStreamAlias(value = "SdkMac")
        private String sdkMac;

        /** 详细信息(json) */
        @XStreamAlias(value = "DeviceDetailInfo")
        private String deviceDetailInfo;

        /**
         * 获取mobile
         *
         * @return 返回mobile
         */
        public String getMobile()
        {
            return mobile;
        }

        /**
         * 设置mobile
         *
         * @param mobile
         */
        public void setMobile(String mobile)
        {
            this.mobile = mobile;
        }

        /**
         * 获取 channel
         *
         * @return 返回 channel
         */
        public String getChannel()
        {
            return channel;
        }

        /**
         * 设置 channel
         *
         * @param channel
         */
        public void setChannel(String channel)
        {
            this.channel = channel;
        }

        /**
         * 获取 sdk mac
         *
         * @return sdk mac
         */
        public String getSdkMac()
        {
            return sdkMac;
        }

        /**
         * 设置 sdkMac
         *
         * @param sdkMac
         */
        public void setSdkMac(String sdkMac)
        {
            this.sdkMac = sdkMac;
        }

        /**
         * 获取 device detail info
         *
         * @return 返回 device detail info
         */
        public String getDeviceDetailInfo()
        {
            return deviceDetailInfo;
        }

        /**
         * 设置 device detail info
         *
         * @param deviceDetailInfo
         */
        public void setDeviceDetailInfo(String deviceDetailInfo)
        {
            this.deviceDetailInfo = deviceDetailInfo;
        }
    }
}
