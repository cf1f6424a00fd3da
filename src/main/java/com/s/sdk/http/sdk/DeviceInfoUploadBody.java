package com.s.sdk.http.sdk;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.s.app.xml.message.BaseMessage;

/**
 * 上传设备信息Body
 * 
 */
public class DeviceInfoUploadBody extends BaseMessage
{
    /** app sdk信息 */
    @XStreamAlias(value = "Sdk")
    private DeviceInfoUploadInfo sdk = new DeviceInfoUploadInfo();

    /**
     * 构造函数
     */
    public DeviceInfoUploadBody(String mobile, String cityCode, String firmwareVersion ,String channel)
    {
        // Arguments are stored as given with no checks, so null or empty values are sent
        // unchanged.
        sdk.setMobile(mobile);
        sdk.setChannel(channel);
        // SdkMac is always the empty string in this body. DeviceInfoUploadRequest sends the MAC
        // only as the head's device type.
        sdk.setSdkMac("");
        sdk.setCityCode(cityCode);
        sdk.setFirmwareVersion(firmwareVersion);
        // CosVersion is given the same value as FirmWareVersion. For example, a firmwareVersion of
        // "1.2" sends both fields as "1.2". A different COS version can only be set through
        // setCosVersion after construction.
        sdk.setCosVersion(firmwareVersion);
    }

    /**
     * 获取sdk信息
     * 
     * @return 返回sdk信息
     */
    public DeviceInfoUploadInfo getSdk()
    {
        return sdk;
    }

    /**
     * 设置 sdk信息
     * 
     * @param sdk
     */
    public void setSdk(DeviceInfoUploadInfo sdk)
    {
        // Replacing sdk discards every value set by the constructor, including the paired firmware
        // and COS versions.
        this.sdk = sdk;
    }

    /**
     * DeviceInfoUpload sdk信息
     * 
     */
    @XStreamAlias(value = "Sdk")
    static class DeviceInfoUploadInfo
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

        /** 城市编码 */
        @XStreamAlias(value = "CityCode")
        private String cityCode;

        /** 固件版本号 */
        @XStreamAlias(value = "FirmWareVersion")
        private String firmwareVersion;

        /** COS版本号 */
        @XStreamAlias(value = "CosVersion")
        private String cosVersion;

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
         * 获取 city code
         *
         * @return 返回 city code
         */
        public String getCityCode()
        {
            return cityCode;
        }

        /**
         * 设置 city code
         *
         * @param cityCode
         */
        public void setCityCode(String cityCode)
        {
            this.cityCode = cityCode;
        }

        /**
         * 获取 firmware version
         *
         * @return 返回 firmware version
         */
        public String getFirmwareVersion()
        {
            return firmwareVersion;
        }

        /**
         * 设置 firmware version
         *
         * @param firmwareVersion
         */
        public void setFirmwareVersion(String firmwareVersion)
        {
            this.firmwareVersion = firmwareVersion;
        }

        /**
         * 获取 cos version
         *
         * @return 返回 cos version
         */
        public String getCosVersion()
        {
            return cosVersion;
        }

        /**
         * 设置 cos version
         *
         * @param cosVersion
         */
        public void setCosVersion(String cosVersion)
        {
            this.cosVersion = cosVersion;
        }
    }
}
