/*
 * Builds an encrypted, digested AppData request string from a subclass's head and body objects,
 * and sends itself through a MessageSender. buildXml fixes the order: serialize the head with a
 * random key index, serialize the body, encrypt the body's inner content, then digest head plus
 * encrypted body into a Mac element. The key index stored in the head selects the session key, so
 * the head must be built before encryption.
 */
package com.s.app.xml.message;

import com.thoughtworks.xstream.XStream;

import com.s.app.xml.transport.MessageSender;
import com.s.app.xml.transport.impl.DefaultMessageSender;
import com.s.app.xml.util.CipherUtil;
import com.s.a.util.HexUtil;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.apache.commons.lang3.RandomUtils;

/**
 * 请求报文:
 * <pre>
 * 1. 生成head
 * 2. 生成body
 * 3. 加密body
 * 4. 生成Mac
 * 5. 格式化
 * </pre>
 */
public abstract class AbstractRequest extends MessageBase implements Transaction{

	private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(AbstractRequest.class.getSimpleName());
    
	private static final String REQUEST_START_TAG = "<" + ProtocolConstants.APP_DATA_TAG + " type=\"Request\" >";
	private static final String REQUEST_END_TAG = "</" + ProtocolConstants.APP_DATA_TAG + ">";
	
	/**
	 * Appended right after the plaintext before the zero fill; the response side cuts decrypted
	 * hex at its last "80" to drop this padding.
	 */
	private static final byte PADDING_BYTE = (byte) 0x80;
	
	private XStream xmlMarshaller;
	
	private String headXml;
	private String bodyXml;
	
	private MessageHead head;
	protected BaseMessage body;
	private String mac;
	
	protected int timeout = 20000;
	protected int retryCount = 0;

	private MessageSender sender;
	
	public AbstractRequest(){
		xmlMarshaller = new XStream();
		sender = new DefaultMessageSender();
	}
	
	private String serialize(Object inData){
		StringWriter sw = new StringWriter();
		// CompactWriter emits no indentation or line breaks, so the MAC covers exactly the
		// characters that are sent.
		com.thoughtworks.xstream.io.xml.CompactWriter writer = new com.thoughtworks.xstream.io.xml.CompactWriter(sw);
		xmlMarshaller.marshal(inData, writer);
		return sw.toString();
	}
	
	private void buildHeadXml(){
		head = createHead();
		
		head.setKeyIndex(createNonce());
		xmlMarshaller.processAnnotations(MessageHead.class);
		headXml = serialize(head);
		LOG.debug("headXmlString: {}", headXml);
	}

	private void buildBodyXml(){
		body = createBody();
		
		xmlMarshaller.processAnnotations(body.getClass());
		// Aliasing the body class to Body makes the output start with the exact open tag that
		// unwrapBody strips by length.
		xmlMarshaller.alias(ProtocolConstants.BODY_TAG, body.getClass());
		bodyXml = serialize(body);
		LOG.debug("bodyXmlString: {}", bodyXml);
	}

	private void buildMac() throws UnsupportedEncodingException{
		StringBuffer macData = new StringBuffer();
		macData.append(headXml).append(bodyXml);
		mac = computeMac(macData.toString());
		macData.setLength(0);
		mac = macData.append(MAC_OPEN_TAG).append(mac).append(MAC_CLOSE_TAG).toString();
	}

	private void encryptBody() throws Exception{
		// encrypted
		bodyXml = encrypt(unwrapBody(bodyXml));
		// Re-wrapping keeps the ciphertext inside a Body element, and the MAC is later computed
		// over this encrypted form.
		bodyXml = wrapBody(bodyXml);
	}
	
	/**
	 * 消息体body
	 */
	protected abstract BaseMessage createBody();
	
	@Deprecated
	@Override
	public <T> T sendVia(Transaction transaction, Response2<T> response) throws Throwable{
		return sender.send(transaction, response);
	}
	
	@Override
	public <T> T send(Response2<T> response) throws Throwable{
		return sender.send(this, response);
	}
	
    /**
     * 以0x80及0x00补齐为8字节的倍数后，用会话密钥加密其十六进制
     * @throws UnsupportedEncodingException 
     * @throws Exception 
     */
    protected String encrypt(String plainText) throws UnsupportedEncodingException, Exception{
    	byte[] plain = plainText.getBytes("UTF-8");
    	int blockLen = 8;
    	// The 0x80 marker is counted into the length. Example: 10 bytes give (10+1)%8=3, so 0x80
    	// plus 5 zero bytes reach 16; 7 bytes give 0 and end at 8 with 0x80 alone.
    	int modulus = (plain.length + 1)%blockLen;
    	plain = org.apache.commons.lang3.ArrayUtils.add(plain, PADDING_BYTE);
    	if(0 != modulus){
        	byte fillBytes[] = new byte[blockLen-modulus];
        	Arrays.fill(fillBytes, (byte)0x00);
        	plain = org.apache.commons.lang3.ArrayUtils.addAll(plain, fillBytes);
    	}
		// The padded bytes are hex-encoded first, and that hex string is what gets encrypted with
		// the session key.
		return CipherUtil.encrypt(getSessionKey(), HexUtil.bytesToHex(plain));
	}
	
	public void setTimeout(int ms){
		this.timeout = ms;
	}

	protected abstract MessageHead createHead();
	
	public void setRetryCount(int inCount){
		this.retryCount = inCount;
	}

	@Override
	public String buildXml() throws Exception{

		buildHeadXml();
		
		buildBodyXml();

		encryptBody();
		
		buildMac();
		
		StringBuffer buf = new StringBuffer();
		buf
		.append(REQUEST_START_TAG)
		.append(headXml)
		.append(bodyXml)
		.append(mac)
		.append(REQUEST_END_TAG);
		return buf.toString();
	}
	
	/**
	 * 随机选取密钥索引
	 */
	protected int createNonce(){
		// nextInt's upper bound is exclusive, so the index is 1 to 5, matching getKeyByIndex's
		// 1-based lookup into the five-entry key table.
		return RandomUtils.nextInt(1, 6);
	}
	
	/**
	 * 会话密码
	 */
	protected String getSessionKey(){
		return getKeyByIndex(head.getKeyIndex());
	}
	
	@Override
	public int getTimeout(){
		return timeout;
	}
	
	@Override
	public int getRetryCount(){
		return retryCount;
	}
	
}
