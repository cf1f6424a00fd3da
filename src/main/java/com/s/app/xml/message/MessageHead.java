/*
 * XStream mapping for the Head element shared by requests and responses. Most fields start with
 * defaults that are serialized as they stand unless a subclass's createHead changes them, and
 * keyIndex is set by AbstractRequest before encryption. resultCode, resultDesc and appOs have no
 * setters, so outside their defaults they are filled only by unmarshalling a response.
 */
package com.s.app.xml.message;

import com.thoughtworks.xstream.annotations.XStreamOmitField;

/**
 * 报文头
 */
@com.thoughtworks.xstream.annotations.XStreamAlias(value = ProtocolConstants.HEAD_TAG)
public class MessageHead {
	
	public MessageHead(){
	}
	
	/**
	 * Same value as ProtocolConstants.RESULT_CODE_0000; the annotation keeps it out of the XML
	 * regardless.
	 */
	@XStreamOmitField
	public static final String SUCCESS_CODE = "0000";

	@com.thoughtworks.xstream.annotations.XStreamAlias(value = ProtocolConstants.VERSION_TAG)
	private String version = "1.0";

	@com.thoughtworks.xstream.annotations.XStreamAlias(value = ProtocolConstants.ENCRYPT_TYPE_TAG)
	private String encryptType = "02";

	@com.thoughtworks.xstream.annotations.XStreamAlias(value = ProtocolConstants.INDUSTRY_TAG)
	private String industry = "00";

	@com.thoughtworks.xstream.annotations.XStreamAlias(value = ProtocolConstants.DEVICE_TYPE_TAG)
	private String deviceType = "0201";

	@com.thoughtworks.xstream.annotations.XStreamAlias(value = ProtocolConstants.APP_TYPE_TAG)
	private String appType = "0001";

	/**
	 * Starts null, and XStream omits null fields, so CmdType appears only once a subclass sets it.
	 */
	@com.thoughtworks.xstream.annotations.XStreamAlias(value = ProtocolConstants.CMD_TYPE_TAG)
	private String cmdType;
	
	/**
	 * These element names are literals, not ProtocolConstants tags, and are filled only when a
	 * response head is unmarshalled.
	 */
	@com.thoughtworks.xstream.annotations.XStreamAlias(value = "ResultCode")
	private String resultCode;
	
	@com.thoughtworks.xstream.annotations.XStreamAlias(value = "ResultDesc")
	private String resultDesc;
	
	/**
	 * Empty-string defaults, unlike null, still produce elements in serialized output.
	 */
	@com.thoughtworks.xstream.annotations.XStreamAlias(value = ProtocolConstants.PUBLIC_KEY_CERT_TAG)
	private String publicKeyCertificate = "";

	@com.thoughtworks.xstream.annotations.XStreamAlias(value = ProtocolConstants.CARD_LOGIC_ID_TAG)
	private String cardLogicId = "";

	@com.thoughtworks.xstream.annotations.XStreamAlias(value = ProtocolConstants.DEVICE_ID_TAG)
	private String deviceId = "";

	/**
	 * -1 marks an unset index; AbstractRequest replaces it with 1 to 5 before encryption, and a
	 * response's value picks its decryption key.
	 */
	@com.thoughtworks.xstream.annotations.XStreamAlias(value = ProtocolConstants.KEY_INDEX_TAG)
	private int keyIndex = -1;

	/**
	 * No setter exists, so requests send this default.
	 */
	@com.thoughtworks.xstream.annotations.XStreamAlias(value = ProtocolConstants.APP_OS_TAG)
	private String appOs = "00";
	
	public String getVersion(){
		return version;
	}
	
	/**
	 * Must run before any key lookup, because getKeyByIndex rejects the -1 default.
	 */
	public void setKeyIndex(int inKeyIndex){
		keyIndex = inKeyIndex;
	}

	public void setVersion(String version){
		this.version = version;
	}

	public String getEncryptType(){
		return encryptType;
	}

	public void setEncryptType(String encryptType){
		this.encryptType = encryptType;
	}

	/**
	 * Returned unchecked; callers pass it to getKeyByIndex, which accepts only 1 to 5.
	 */
	public int getKeyIndex(){
		return keyIndex;
	}

	public void setIndustry(String industry){
		this.industry = industry;
	}

	public String getIndustry(){
		return industry;
	}

	public void setDeviceType(String deviceType){
		this.deviceType = deviceType;
	}

	public String getDeviceType(){
		return deviceType;
	}

	public void setAppType(String appType){
		this.appType = appType;
	}

	public String getAppType(){
		return appType;
	}

	public void setCmdType(String cmdType){
		this.cmdType = cmdType;
	}

	public String getCmdType(){
		return cmdType;
	}

	public void setPublicKeyCertificate(String keyCert){
		this.publicKeyCertificate = keyCert;
	}

	public String getPublicKeyCertificate(){
		return publicKeyCertificate;
	}

	public void setCardLogicId(String cardLogicId){
		this.cardLogicId = cardLogicId;
	}

	public String getCardLogicId(){
		return cardLogicId;
	}

	public void setDeviceId(String deviceId){
		this.deviceId = deviceId;
	}

	public String getDeviceId(){
		return deviceId;
	}

	public String getAppOs() {
		return appOs;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

}
