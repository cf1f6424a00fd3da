/*
 * Builds and sends the SDK authorization call, command 9906, and returns the server's result code.
 * The static auth method creates a request, hands an empty BusiResult to the inherited send, then
 * reads the result code from the reply head. createHead and createBody give the base class a head
 * carrying only the command type and an AuthBody holding package name, package sign and app id.
 */
package com.s.sdk.http.sdk;

import com.s.sdk.http.busi.request.result.BusiResult;
import com.s.sdk.http.exception.SdkException;
import com.s.app.xml.message.AbstractRequest;
import com.s.app.xml.message.BaseMessage;
import com.s.app.xml.message.MessageHead;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SDK授权HTTP请求类
 * 
 */
public class AuthRequest extends AbstractRequest
{
    /**
     * The logger name is the simple class name, so log settings must match AuthRequest rather than
     * the fully qualified name.
     */
    private static final Logger log = LoggerFactory.getLogger(AuthRequest.class.getSimpleName());

    private static final String cmdCode = "9906";

    /** 包名 */
    private String packageName;

    /** 包签名 */
    private String packageSign;

    /** 第三方产品唯一标识 */
    private String appId;

    /**
     * 构造函数
     * 
     * @param appId
     * @param packageName
     * @param packageSign
     */
    public AuthRequest(String packageName, String packageSign, String appId)
    {
        // Inherited settings are fixed for every instance: timeout is 30 * 1000 = 30000 and
        // retryCount is 0.
        timeout = 30 * 1000;
        retryCount = 0;
        this.packageName = packageName;
        this.packageSign = packageSign;
        this.appId        = appId;
    }

    /**
     * SDK授权
     * 
     * @param packageName
     * @param packageSign
     * @return 结果码
     * @throws Throwable
     */
    public static String auth(String packageName, String packageSign, String appId) throws Throwable
    {
        log.info("HttpBusi----Sdk Auth");
        AuthRequest request = new AuthRequest(packageName, packageSign,appId);
        BusiResult busiResult = new BusiResult();
        request.send(busiResult);
        MessageHead messageHead = busiResult.getHead();

        // The negated isNotBlank means blank, so a null, empty or whitespace-only result code such
        // as "  " fails just as a missing head does.
        if (messageHead == null || !StringUtils.isNotBlank(messageHead.getResultCode())) { throw new SdkException(
            "sdk auth head null or no resultCode!", null); }

        return busiResult.getHead().getResultCode();
    }

    /* (non-Javadoc)
     * @see com.s.app.xml.message.AbstractRequest#createBody()
     */
    @Override
    protected BaseMessage createBody()
    {
        // A fresh body is built on each call from the values kept by the constructor.
        return new AuthBody(packageName, packageSign,appId);
    }

    /* (non-Javadoc)
     * @see com.s.app.xml.message.AbstractRequest#createHead()
     */
    @Override
    protected MessageHead createHead()
    {
        MessageHead messageHead = new MessageHead();
        messageHead.setCmdType(cmdCode);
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
