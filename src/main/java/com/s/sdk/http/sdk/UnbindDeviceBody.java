/*
 * Holds the XML body of the unbind-device message: an Sdk element, aliased through XStream, with
 * Mobile, Channel and SdkMac children. The constructor fills the nested holder from the caller's
 * mobile and channel, and the getters and setters expose the holder and its fields.
 */
package com.s.sdk.http.sdk;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.s.app.xml.message.BaseMessage;

/**
 * 解绑设备Body
 * 
 */
public class UnbindDeviceBody extends BaseMessage
{
    /** app sdk信息 */
    @XStreamAlias(value = "Sdk")
    private UnbindDeviceInfo sdk = new UnbindDeviceInfo();

    /**
     * 构造函数
     */
    public UnbindDeviceBody(String mobile, String channel)
    {
        sdk.setMobile(mobile);
        sdk.setChannel(channel);
        // SdkMac is set to an empty string rather than left null, because XStream leaves out null
        // fields; the device's mac value travels in the request head instead.
        sdk.setSdkMac("");
    }

    /**
     * 获取sdk信息
     * 
     * @return 返回sdk信息
     */
    public UnbindDeviceInfo getSdk()
    {
        // Returns the live holder, so changes made through it alter what gets serialized.
        return sdk;
    }

    /**
     * 设置 sdk信息
     * 
     * @param sdk
     */
    public void setSdk(UnbindDeviceInfo sdk)
    {
        // Replacing the holder discards the mobile, channel and SdkMac set in the constructor; a
        // null argument leaves no Sdk element.
        this.sdk = sdk;
    }

    /**
     * UnbindDevice sdk信息
     * 
     */
    @XStreamAlias(value = "Sdk")
    static class UnbindDeviceInfo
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
         * 获取 SdkMac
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
    }
}
