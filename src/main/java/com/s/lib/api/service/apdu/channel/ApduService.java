/*
 * Defines the APDU channel operations: open, close, switch to fast mode, and send one or several
 * APDU strings. Each returns a response carrying a status.
 */
package com.s.lib.api.service.apdu.channel;

import com.s.lib.api.service.apdu.model.ApduListResponse;
import com.s.lib.api.service.apdu.model.ApduResponse;

import java.util.List;

public interface ApduService {

	ApduResponse openChannel();

	ApduResponse closeChannel();

	ApduResponse turnToFast();

	ApduListResponse sendApdus(List<String> apdus);
	
	
	ApduListResponse sendApdu(String apdus);

}
