package com.vellanor.ble.client.message;

/**
 * Builds and parses the meter's frames (see ProtocolMessage).
 */
public class MessageCodec {

	/**
	 * Parses a frame; the length field bounds the body (bytes past it are padding). Null, short or
	 * foreign input gives a message with command id 0 and no body.
	 */
	public static ProtocolMessage decode(byte[] data) {
		if (data == null || data.length < ProtocolMessage.HEADER_LENGTH || (data[0] & 0xff) != 0xFE) {
			return new ProtocolMessage(0, 0, null);
		}
		int len = ((data[2] & 0xff) << 8) | (data[3] & 0xff);
		int end = Math.min(Math.max(len, ProtocolMessage.HEADER_LENGTH), data.length);
		byte[] body = new byte[end - ProtocolMessage.HEADER_LENGTH];
		System.arraycopy(data, ProtocolMessage.HEADER_LENGTH, body, 0, body.length);
		int cmdId = ((data[4] & 0xff) << 8) | (data[5] & 0xff);
		int seq = ((data[6] & 0xff) << 8) | (data[7] & 0xff);
		return new ProtocolMessage(cmdId, seq, body);
	}

	public static ProtocolMessage encode(int cmdId, byte[] body) {
		return new ProtocolMessage(cmdId, 0, body);
	}
}
