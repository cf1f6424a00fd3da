/*
 * Shared helpers for requests and responses: literal open and close tags built from the protocol
 * tag names, Body wrapping and unwrapping, 1-based lookup into a five-entry key table, and the hex
 * digest used as the Mac.
 */
package com.s.app.xml.message;

import java.io.UnsupportedEncodingException;

import com.s.app.device.digest.DigestUtil;
import com.s.a.util.HexUtil;

class MessageBase{

	protected static final String HEAD_OPEN_TAG = "<" + ProtocolConstants.HEAD_TAG + ">";
	protected static final String HEAD_CLOSE_TAG = "</" + ProtocolConstants.HEAD_TAG + ">";
	protected static final String BODY_OPEN_TAG = "<" + ProtocolConstants.BODY_TAG + ">";
	protected static final String BODY_CLOSE_TAG = "</" + ProtocolConstants.BODY_TAG + ">";
	protected static final String MAC_OPEN_TAG = "<" + ProtocolConstants.MAC_TAG + ">";
	protected static final String MAC_CLOSE_TAG = "</" + ProtocolConstants.MAC_TAG + ">";
	

    /**
     * 秘钥表
     */
	private static final String[] KEY_TABLE = new String[] { "KEY_PLACEHOLDER_1", "KEY_PLACEHOLDER_2",
			"KEY_PLACEHOLDER_3", "KEY_PLACEHOLDER_4", "KEY_PLACEHOLDER_5" };

	/**
	 * Example: "<Body>x</Body>" yields "x"; using lastIndexOf keeps any inner Body close tag in
	 * the result.
	 */
	protected String unwrapBody(String wrapped) {
		return wrapped.substring(BODY_OPEN_TAG.length(),
				wrapped.lastIndexOf(BODY_CLOSE_TAG));
	}
	
	protected String wrapBody(String body){
		StringBuffer sbf = new StringBuffer();
		return sbf.append(BODY_OPEN_TAG).append(body).append(BODY_CLOSE_TAG).toString();
	}
	/**
	 * Index 1 to 5 maps to entries 0 to 4; anything else, including a head's unset -1, throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected String getKeyByIndex(int index) {
		return KEY_TABLE[index-1];
	}

	protected String computeMac(String plainText) throws UnsupportedEncodingException {
		return HexUtil.bytesToHex(
				DigestUtil.digest(plainText
						.getBytes("UTF-8")));
	}

}
