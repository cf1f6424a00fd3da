/*
 * Shared string constants for the XML protocol: element names used by MessageHead, AppDataEnvelope
 * and MessageBase for both XStream mapping and hand-built tags, plus code, flag, state and result
 * values. Interface fields are implicitly public, static and final, so the explicit static final
 * adds nothing.
 */
package com.s.app.xml.message;

public interface ProtocolConstants {
	
	/**
	 * Several groups repeat the same values, such as CODE_0001 and RESULT_CODE_0001, so a string
	 * comparison cannot tell which group a value came from.
	 */
	static final String CODE_0203 = "0203";
	static final String CODE_0204 = "0204";
	static final String CODE_0001 = "0001";
	static final String CODE_0002 = "0002";
	static final String CODE_0003 = "0003";
	static final String CODE_0004 = "0004";
	static final String CODE_0005 = "0005";
	static final String CODE_0006 = "0006"; 
	static final String CODE_0007 = "0007";
	static final String CODE_0008 = "0008";
	static final String CODE_0009 = "0009";
	static final String CODE_000A = "000A";
	static final String CODE_000B = "000B";
	static final String CODE_000C = "000C";
	static final String CODE_000D = "000D";
	
	static final String FLAG_00 = "00";
	static final String FLAG_01 = "01";
	
	/**
	 * RESULT_CODE_0000 holds the same value as MessageHead.SUCCESS_CODE.
	 */
	static final String RESULT_CODE_0000 = "0000";
	static final String RESULT_CODE_0001 = "0001";
	static final String RESULT_CODE_0002 = "0002";
	static final String RESULT_CODE_0003 = "0003";
	static final String RESULT_CODE_0006 = "0006";
	static final String RESULT_CODE_0007 = "0007";
	static final String RESULT_CODE_0008 = "0008";
	static final String RESULT_CODE_0009 = "0009";
	
	static final String CODE_0010 = "0010";
	/**
	 * AbstractRequest.buildXml starts directly with the AppData tag and does not prepend this
	 * declaration.
	 */
	static final String XML_DECLARATION = "<?xml version='1.0' encoding='utf-8'?>";
	static final String CODE_0011 = "0011";
	static final String CODE_0012 = "0012";
	static final String CODE_0014 = "0014";
	static final String CODE_0018 = "0018";
	static final String CODE_0022 = "0022";
	static final String CODE_0023 = "0023";
	static final String CODE_0019 = "0019";
	static final String CODE_0021 = "0021";
	static final String CODE_0024 = "0024";
	static final String CODE_0025 = "0025";
	static final String CODE_0026 = "0026";
	static final String CODE_0027 = "0027";
	static final String CODE_0028 = "0028";
	static final String CODE_0029 = "0029";
	static final String CODE_0030 = "0030";
	static final String CODE_0031 = "0031";
	static final String CODE_0032 = "0032";
	static final String CODE_0036 = "0036";
	static final String STATE_00 = "00";
	static final String STATE_01 = "01";
	/**
	 * Numeric values are held as strings, matching the string-typed XML fields.
	 */
	static final String NUMBER_ZERO = "0";
	static final String NUMBER_ONE = "1";
	static final String NUMBER_TWO = "2";
	static final String EMPTY_STRING = "";

	/**
	 * Changing any tag value changes the wire format on both sides: AbstractResponse locates the
	 * digested span by the Head and Body tags, and the request side unwraps Body by tag length.
	 */
	static final String APP_DATA_TAG = "AppData";
	static final String HEAD_TAG = "Head";
	static final String VERSION_TAG = "Version";
	static final String ENCRYPT_TYPE_TAG = "EncryptType";
	static final String INDUSTRY_TAG = "Industry";
	static final String DEVICE_TYPE_TAG = "DeviceType";
	static final String APP_TYPE_TAG = "AppType";
	static final String CMD_TYPE_TAG = "CmdType";
	static final String PUBLIC_KEY_CERT_TAG = "PublicKeyCertificate";
	static final String CARD_LOGIC_ID_TAG = "CardLogicId";
	static final String DEVICE_ID_TAG = "DeviceId";
	static final String KEY_INDEX_TAG = "KeyIndex";
	static final String APP_OS_TAG = "AppOs";
	static final String BODY_TAG = "Body";
	static final String MAC_TAG = "Mac";
	static final String SIGN_00 = "00";
	static final String SIGN_01 = "01";
	static final String SIGN_02 = "02";
	static final String SIGN_03 = "03";
	static final String SIGN_04 = "04";

	static final String MODE_00 = "00";
	static final String MODE_01 = "01";
	/**
	 * DEVICE_TYPE_0201 matches MessageHead's default deviceType.
	 */
	static final String DEVICE_TYPE_0201 = "0201";
	static final String DEVICE_TYPE_0202 = "0202";
	
}
