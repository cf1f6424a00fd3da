package com.s.sdk.http.sdk;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.s.app.xml.message.BaseMessage;

/**
 * sdk授权body
 * 
 */
public class AuthBody extends BaseMessage
{
    /** app sdk信息 */
    @XStreamAlias(value = "Sdk")
    private AuthSdkInfo sdk = new AuthSdkInfo();

    /**
     * 构造函数
     */
    public AuthBody(String packageName, String packageSign,String appId)
    {
        // All three values go into the AuthSdkInfo created with the field. getSdk returns that
        // same object until setSdk replaces it. Nothing is checked, so null arguments are stored
        // as null.
        sdk.setAppId(appId);
        sdk.setPackageName(packageName);
        sdk.setPackageSign(packageSign);
    }

    /**
     * 获取sdk信息
     * @return 返回sdk信息
     */
    public AuthSdkInfo getSdk()
    {
        return sdk;
    }

    /**
     * 设置sdk信息
     * @param sdk
     */
    public void setSdk(AuthSdkInfo sdk)
    {
        // Replacing sdk drops the package name, sign and app id set by the constructor. A null
        // here leaves the body without its Sdk info.
        this.sdk = sdk;
    }

    /**
     * AuthRequest sdk信息
     * 
     */
    @XStreamAlias(value = "Sdk")
    static class AuthSdkInfo
    {
        /** 包的名称 */
        @XStreamAlias(value = "PackageName")
        private String packageName;

        /** 包签名 */
        @XStreamAlias(value = "PackageSign")
        private String packageSign;

        /** 第三方产品唯一标识 */
        @XStreamAlias(value = "AppId")
        private String appId;

        /**
         * 获取package name
         * @return 返回package name
         */
        public String getPackageName()
        {
            return packageName;
        }

        /**
         * 设置 package name
         * @param packageName
         */
        public void setPackageName(String packageName)
        {
            this.packageName = packageName;
        }

        /**
         * 获取 package sign
         * @return 返回package sign
         */
        public String getPackageSign()
        {
            return packageSign;
        }

        /**
         * 设置 package sign
         * @param packageSign
         */
        public void setPackageSign(String packageSign)
        {
            this.packageSign = packageSign;
        }


        /**
         * 获取 app id
         *
         * @return 返回app id
         */
        public String getAppId()
        {
            return appId;
        }

        /**
         * 设置 app id
         *
         * @param appId
         */
        public void setAppId(String appId)
        {
            this.appId = appId;
        }
    }
}
