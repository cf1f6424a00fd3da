/*
 * Parses an AppData response: checks the Mac against a digest recomputed over the raw
 * Head-through-Body text, takes the key index from the head, decrypts and unpads the body, then
 * unmarshals it into the subclass's body class. parseResponse keeps this order because decryption
 * needs the head's key index; getHead and getData expose the results.
 */
package com.s.app.xml.message;

import com.thoughtworks.xstream.XStream;

import com.s.app.xml.util.CipherUtil;
import com.s.a.util.HexUtil;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringUtils;

/**
 * 响应报文:
 * <pre>
 * 1. 校验Mac
 * 2. 使用密钥解密body
 * 3. 将XML字符串转化成对象
 * </pre>
 */
public abstract class AbstractResponse<T> extends MessageBase implements Response2<T>{

	private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(AbstractResponse.class.getSimpleName());

	private XStream xmlUnmarshaller;

	private MessageHead head;
	private AppDataEnvelope appData;
	private T data;
	
	public AbstractResponse(){
		xmlUnmarshaller = new XStream();
		// XStream's type permissions must admit the envelope and body classes, which this grants
		// for every type under com.s.
		xmlUnmarshaller.allowTypesByWildcard(new String[] {"com.s.**"});
	}
	
	private boolean checkMac(String macData, String expectedMac)
			throws UnsupportedEncodingException {
		
		String actualMac = computeMac(macData);
		// Case-insensitive, so upper- or lower-case hex digests both match.
		return expectedMac.equalsIgnoreCase(actualMac);
	}
	
	private void loadHead(){
		if(null != appData){
			this.head = appData.getHead();
		}
	}

	private String decodeBody(String encodedBody) throws Exception {
		
		LOG.debug("deBody start...");

		String deBody = CipherUtil.decrypt(getKeyByIndex(head.getKeyIndex()),
				encodedBody);
		// remove padding
		deBody = StringUtils.substring(deBody, 0, StringUtils.lastIndexOf(deBody, "80"));

		// A body holding only padding leaves blank text, which becomes null so parseBody skips
		// unmarshalling.
		if(StringUtils.isBlank(deBody)){
			deBody = null;
			LOG.warn("deBody is blank!");
		}else{
			// decoded HEX
			deBody = new String(HexUtil.hexToBytes(deBody), "UTF-8");
			LOG.debug("deBody: {}", deBody);
		}
		return deBody;
	}
	
	/**
	 * 响应数据类
	 */
	protected abstract Class<T> getBodyClass();
	
	protected String extractMessage(String responseXml){
		int start = StringUtils.indexOf(responseXml, HEAD_OPEN_TAG);
		// The span runs from the first Head open tag through the last Body close tag, matching the
		// head-plus-body text the request side digested.
		int end = StringUtils.lastIndexOf(responseXml, BODY_CLOSE_TAG) + BODY_CLOSE_TAG.length();
		return StringUtils.substring(responseXml, start, end);
	}
	
	@Override
	public MessageHead getHead(){
		return head;
	}
	
	@Override
	public void parseResponse(String rawXml) throws Exception{
		String message = new String(extractMessage(rawXml));

		xmlUnmarshaller.processAnnotations(AppDataEnvelope.class);
		xmlUnmarshaller.processAnnotations(MessageHead.class);
		// The envelope is read from the full XML, not from the extracted span.
		appData = (AppDataEnvelope) xmlUnmarshaller.fromXML(rawXml);
		
		if(!checkMac(message, appData.getMac())){
			throw new Exception("MAC ERROR!");
		}
		
		// Must follow unmarshalling and precede parseBody, since decodeBody reads the head's key
		// index.
		loadHead();
		
		parseBody();
	}

	@Override
	public T getData(){
		return data;
	}
	
	public void parseBody() throws Exception {
		String encodedBody = appData.getBody();
		String deBodyString = decodeBody(encodedBody);
		if(!StringUtils.isBlank(deBodyString)){
			deBodyString = wrapBody(deBodyString);
			xmlUnmarshaller.processAnnotations(getBodyClass());
			xmlUnmarshaller.alias(ProtocolConstants.BODY_TAG, getBodyClass());
			// Extra elements in the decrypted body are skipped instead of raising a conversion
			// error.
			xmlUnmarshaller.ignoreUnknownElements();
			data = (T) xmlUnmarshaller.fromXML(deBodyString);
			LOG.debug("parse over!");
		}
	}
	
}
