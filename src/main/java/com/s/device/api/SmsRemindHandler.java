/*
 * Receives CardHolder events from EventBus and takes out the command response. When that response
 * is an SmsResp, its result code is forwarded to the registered SmsRemindListener. Other
 * responses, and SMS replies that arrive with no listener set, are only logged. DeviceApiImpl owns
 * the single instance and sets the listener through the package-private setter.
 */
package com.s.device.api;

import com.meldavex.ble.command.CmdResponse;
import com.s.a.a.d.b.command.SmsResp;
import com.s.app.card.model.CardHolder;

import org.slf4j.Logger;

public class SmsRemindHandler {

	private static final Logger logger = org.slf4j.LoggerFactory.getLogger(SmsRemindHandler.class.getSimpleName());
	private SmsRemindListener listener;

	public SmsRemindHandler() {
	}

	public void onEvent(CardHolder cardHolder) {
		CmdResponse response = cardHolder.getHandle();
		if (response instanceof SmsResp) {
			logger.debug("onEventAsync SmsRemindCmdResp");
			SmsResp resp = (SmsResp) response;
			int status = resp.getResult();
			if (listener != null) {
				logger.info("SmsRemindCmdResp resp type:" + status);
				listener.onSmsRemind(status);
			}
		} else {
			logger.debug("onEventAsync other");
		}
	}

	void setListener(SmsRemindListener listener) {
		this.listener = listener;
	}
}
