package com.s.device.api;

import com.meldavex.ble.command.CmdResponse;
import com.s.a.a.d.b.command.SmsResp;
import com.s.app.card.model.CardHolder;

import org.b.c_2;

public class SmsRemindHandler {

	private static final c_2 logger = org.b.d.a(SmsRemindHandler.class.getSimpleName());
	private SmsRemindListener listener;

	public SmsRemindHandler() {
	}

	/**
	 * Only SmsResp events reach the listener; any other response is just logged. With no listener
	 * registered, the status is discarded.
	 */
	public void onEvent(CardHolder cardHolder) {
		CmdResponse response = cardHolder.getHandle();
		if (response instanceof SmsResp) {
			logger.b("onEventAsync SmsRemindCmdResp");
			SmsResp resp = (SmsResp) response;
			int status = resp.getResult();
			if (listener != null) {
				logger.c("SmsRemindCmdResp resp type:" + status);
				listener.onSmsRemind(status);
			}
		} else {
			logger.b("onEventAsync other");
		}
	}

	/**
	 * Package-private, so it is set only through DeviceApiImpl.registerSmsRemindListener. Passing
	 * null stops delivery.
	 */
	void setListener(SmsRemindListener listener) {
		this.listener = listener;
	}
}
