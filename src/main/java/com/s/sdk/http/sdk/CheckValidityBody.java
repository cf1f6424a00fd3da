package com.s.sdk.http.sdk;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.s.app.xml.message.BaseMessage;

/**
 * 检测设备有效性Body
 * 
 */
public class CheckValidityBody extends BaseMessage
{
    /** app sdk信息 */
    @XStreamAlias(value = "Sdk")
    private CheckValidityInfo sdk = new CheckValidityInfo();

    /**
     * 构造函数
     */
    public CheckValidityBody(String mobile,String channel)
    {
        // Mobile and channel are stored as given, nulls included.
        sdk.setMobile(mobile);
        sdk.setChannel(channel);
        // SdkMac is always the empty string here. CheckValidityRequest places the MAC in the
        // head's device type instead.
        sdk.setSdkMac("");
    }

    /**
     * 获取sdk信息
     * 
     * @return 返回sdk信息
     */
    public CheckValidityInfo getSdk()
    {
        return sdk;
    }

    /**
     * 设置 sdk信息
     * 
     * @param sdk
     */
    public void setSdk(CheckValidityInfo sdk)
    {
        // Replacing sdk discards the constructor's mobile, channel and empty SdkMac.
        this.sdk = sdk;
    }

    /**
     * CheckValidity sdk信息
     * 
     */
    @XStreamAlias(value = "Sdk")
    static class CheckValidityInfo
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
    }
}
