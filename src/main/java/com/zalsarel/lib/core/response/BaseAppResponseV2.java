package com.zalsarel.lib.core.response;

/**
 * App-to-scale reply frame: command id (2 bytes), body length (1 byte), body. The scale's frame layout
 * beyond this is not known from the code.
 */
public abstract class BaseAppResponseV2 {

	private byte[] frame;

	protected void initializeAuthResponse() {
		byte[] cmd = getResponseCommandId();
		byte[] body = getRealDataBody();
		frame = new byte[cmd.length + 1 + body.length];
		System.arraycopy(cmd, 0, frame, 0, cmd.length);
		frame[cmd.length] = (byte) body.length;
		System.arraycopy(body, 0, frame, cmd.length + 1, body.length);
	}

	public byte[] getResponseBytes() {
		return frame;
	}

	public abstract byte[] getRealDataBody();

	public abstract byte[] getResponseCommandId();
}
