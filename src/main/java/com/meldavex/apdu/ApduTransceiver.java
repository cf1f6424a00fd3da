/*
 * Sends hex-encoded APDUs to the connected BLE device through channel requests and returns the
 * replies as hex strings. sendApdus is the core path. It packs several APDUs into one command
 * behind an FFFF prefix and enforces the 268-byte limit. For one device type, depending on a
 * firmware check, it splits the command in two. It then sends the command through sendCommand and
 * unpacks the reply with parseResponse. For a lone APDU, sendCommand strips an echoed INS byte and
 * answers 61xx/6Cxx status words with follow-up commands until a final reply arrives, while
 * openChannel and closeChannel record the channel state in ChannelStateHolder.
 */
package com.meldavex.apdu;

import com.sdk.core.connection.DeviceConnector;
import com.s.a.a.errors.BleException;
import com.s.ble.comm.BleManager2;
import com.s.sdk.ble.comm.device.BleDevice;
import com.s.a.a.d.b.command.ChannelReq;
import com.s.a.a.d.b.command.ChannelResp;
import com.s.a.util.AppContext;
import com.s.a.util.HexUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApduTransceiver {
	private static final Logger logger = LoggerFactory.getLogger(ApduTransceiver.class.getSimpleName());

    /**
     * Wrapping the one APDU in a list sends it down sendApdus' single-APDU path, with no FFFF
     * framing; the result is the first response, or null when parsing failed or produced no
     * entries.
     */
    public static String sendApdu(final String apdu) throws BleException {
    	
        final List<String> apdus = new ArrayList<>();
        apdus.add(apdu);
        
        final List<String> resps = ApduTransceiver.sendApdus(apdus);
        
        String result = null;
        if (resps != null && resps.size() > 0) {
            result = resps.get(0);
        }
        return result;
    }

    /**
     * For a single APDU the raw hex is the only entry. For a batch, the reply is read as repeated
     * records: a 4-hex-digit byte length, then that many bytes. Example: "000290000003AA9000"
     * yields "9000" (length 2) and then "AA9000" (length 3), stopping at index 18. An empty batch
     * reply gives an empty list; a truncated record throws, which sendApdus catches.
     */
    private static List<String> parseResponse(final String response, final boolean isMultiApdusSent) {

    	List<String> apduResps = new ArrayList<>();
    	if (!isMultiApdusSent) {
    		apduResps.add(response);
        } else {
    		final int respLen = response.length();
    		int i = 0;
    		while (i < respLen) {
    			// 2bytes length
    			int apduLen = Integer.parseInt(response.substring(i, i + AAPDU_LEN_OFFSET), 16);
    			apduResps.add(response.substring(i + AAPDU_LEN_OFFSET, i + AAPDU_LEN_OFFSET + apduLen
    					* 2));
    			i += (AAPDU_LEN_OFFSET + apduLen * 2);
    		}
      }

      return apduResps;
    }

    /**
     * Hex characters in each record's length prefix, i.e. two bytes; sendApdus writes the same
     * width with "%4s".
     */
    private static final int AAPDU_LEN_OFFSET = 4;
    /**
     * Stored as the channel address in ChannelStateHolder when openChannel succeeds.
     */
    private static final String TRAFFIC_CHANNEL = "meldavex_traffic";

    /**
     * send multi apdu
     *
     * @throws BleException
     */
    public static List<String> sendApdus(final List<String> apdus) throws BleException {

        String apdu = "";
        boolean isMultiApdusSent = false;
        // A null or empty list leaves apdu empty, which the length check below rejects with a
        // BleException.
        if (apdus == null || apdus.size() <= 0) {
            isMultiApdusSent = false;
        } else if (apdus.size() == 1) {
            apdu = apdus.get(0);
            isMultiApdusSent = false;
        } else {

            isMultiApdusSent = true;
            // Batch framing is FFFF, then for each APDU a 4-hex-digit byte count followed by its
            // hex. Two 5-byte APDUs "00A4040000" and "80CA9F7F00" become
            // "FFFF000500A4040000000580CA9F7F00", 32 hex characters.
            apdu = "FFFF";
            for (String sgl_apdu : apdus) {
                // "%4s" pads the hex byte count with leading spaces, which replace turns into
                // zeros: 5 bytes -> "   5" -> "0005".
                final String tmpLen = String.format("%4s",
                        Integer.toHexString(sgl_apdu.length() / 2)).replace(" ", "0");
                apdu += tmpLen + sgl_apdu;
            }
        }

        // 536 hex characters is 268 bytes; the limit counts the framing too, so a batch carries
        // less APDU data than a single command.
        if (apdu.length() > 536) {
            final String msg = "apdu lengh over 268";
            logger.info(msg);
            throw new BleException(msg);
        } else if (apdu.length() == 0) {
            final String msg = "apdu lengh error";
            logger.info(msg);
            throw new BleException("apdu lengh is 0");
        }

        String response = "";
        // split apdu or not
        final List<byte[]> cmds = splitCommand(apdu);

        if (cmds.size() == 1) {
            logger.info("totla apdu to send");
            response = HexUtil.bytesToHex(sendCommand(cmds.get(0), isMultiApdusSent, null));
        } else {
            logger.info("split apdu to send");
            // The first part is sent alone, and its sequence number is put on the second part so
            // both carry the same id.
            final Map<String, Object> idData = sendFirstPart(cmds.get(0));

            // If the first part got no response, response stays empty: a single APDU then yields a
            // list holding one empty string, a batch an empty list.
            if ((Boolean) idData.get("sendResult")) {
                final byte idCmd = (Byte) idData.get("id");
                response = HexUtil.bytesToHex(sendCommand(cmds.get(1), isMultiApdusSent,
                        new byte[] {
                            idCmd
                        }));
            }
        }
        List<String> apduResps = null;
        // Parsing failures such as a malformed length field are logged, and the method then
        // returns null instead of throwing.
        try {
            apduResps = parseResponse(response, isMultiApdusSent);
        } catch (final Exception ex) {
            logger.error("parser apdu resp exception!!", ex);
        }

        return apduResps;
    }

    /**
     * Returns "sendResult" (true when any response arrived) and "id" (the request's sequence
     * number); sendApdus reads both back by these keys and casts them to Boolean and Byte.
     */
    private static Map<String, Object> sendFirstPart(final byte[] cmd) {

        final ChannelReq req = new ChannelReq(ChannelReq.ChannelOp.SEND_APDU, cmd, false);
        final ChannelResp progressResp = req.sendSync();

        final Map<String, Object> idData = new HashMap<>();

        idData.put("sendResult", (progressResp != null));
        idData.put("id", req.getSeq());

        return idData;
    }

    /**
     * query ble sppedMode ,if not fastmode, need turn to fast mode
     */
    public static boolean switchToFastMode() {

        logger.info("query ble speed mode ");
        boolean result = false;

        try {
        	final DeviceConnector device =  DeviceConnector.getInstance();
        	final BleDevice bledevice = device.getDevice();
        	if (bledevice != null) {
	        	boolean need = true;
	        	// old W1 firmware needs no switch to fast mode
	        	if(bledevice.getType() == 2){
	    			need = !(AppContext.matchesVersion("1.67", bledevice.getFirmwareVersion()));
	        	}
	        	
	        	if(need){
		            // Connect stage 3 counts as already fast; otherwise enableFastMode disconnects
		            // and reconnects, and its result is returned.
		            if (bledevice.getConnectStage() == 3) {
		                result = true;
		            } else {
		                logger.info("query ble speed mode result not fast model,need turn to fast ");
		                result = device.enableFastMode();
		            }
	        	}else{
	        		logger.info("old ver w1, no need turn to fast!");
	        		result = true;
	        	}
        	}
        } catch (final Exception e) {
            logger.error("turn to fast ble model error!", e);
        }
        return result;
    }

    /**
     * True when SW1, the second-to-last payload byte, is 0x61 (response bytes still available) or
     * 0x6C (wrong expected length, per ISO 7816-4); the payload needs at least two bytes.
     */
    private static boolean needsFollowUp(final ChannelResp channelResp){      
        boolean needsFollowUp = true;
        final byte[] payload = channelResp.getPayload();
        final byte sw1 = payload[payload.length - 2];
        if (0x61 == sw1) {
        	logger.info("apdu resp with 61xx");
        } else if (0x6c == sw1) {
        	logger.info("apdu resp with 6cxx");
        } else {
            needsFollowUp = false;
        }
        
        return needsFollowUp;

    }

    /**
     * For 61xx it builds GET RESPONSE 00 C0 00 00 with Le = SW2: SW 6110 gives 00C0000010, and SW2
     * 05 is zero-padded to 00C0000005. For 6Cxx it resends the original command with its last
     * byte, the Le, replaced by SW2. Other status words, or any exception, give null.
     */
    private static byte[] buildFollowUp(final ChannelReq originalReq,
            final ChannelResp channelResp){
        byte[] followUp = null;
        try {
            final byte[] payload = channelResp.getPayload();
            final byte sw1 = payload[payload.length - 2];
            final byte sw2 = payload[payload.length - 1];

            // gen 61xx apdu
            if (0x61 == sw1) {
            	logger.info("gen 61xx apdu");
                String lengthHex = Integer.toHexString((sw2 & 0xFF));
                lengthHex = lengthHex.length() < 2 ? ("0" + lengthHex) : lengthHex;
                final String apduHex = "00C00000" + lengthHex;
                followUp = HexUtil.hexToBytes(apduHex);
            } else if (0x6c == sw1) {// gen 6cxx apdu
            	logger.info("gen 6cxx apdu");
                followUp = originalReq.getPayload();
                followUp[followUp.length - 1] = sw2;
            } else {
            	logger.info("resp not 61xx nor  6cxx ,error,return null");
            	followUp = null;
            }       
        } catch (final Exception e) {
            logger.error("gen 61xx、6cxx", e);
            followUp = null;
        }
        
        return followUp;
    }

    /**
     * send apdu cmd data return resp
     */
    private static byte[] sendCommand(final byte[] cmd, final boolean hasMoreCmds, final byte[] id) {
        ChannelReq req = new ChannelReq(ChannelReq.ChannelOp.SEND_APDU, cmd, false);

        // A given id sets the sequence number, tying this request to an earlier first part.
        if (id != null) {
            req.setSeq(id[0]);
        }

        ChannelResp resp = req.sendSync();

        // A null response or an empty payload ends the exchange with null.
        if (resp == null) {
             logger.info("apdu resp is null!!");
            return null;
        } else {

            final byte[] respPayload = resp.getPayload();
            if (respPayload == null || respPayload.length == 0) {// error
            	logger.info("apdu resp is null!!");
                return null;
            }
        }

        boolean loop;
        // Each pass inspects the latest response, and a follow-up replaces both req and resp
        // before the loop repeats. A chain such as 6110 -> GET RESPONSE -> 9000 therefore ends
        // with the final reply's payload. A null follow-up response returns null at the top of the
        // next pass.
        do {
            loop = false;

            if (resp == null) {
                logger.info("apdu resp is null!!");
                return null;
            }

            // Batch responses are returned untouched; only a lone APDU gets INS and status-word
            // handling.
            if (!hasMoreCmds) {// single apdu
                 logger.info("single  apdu resp ,check is INS");

                // When the response's first byte equals the request's INS byte, that byte is
                // stripped before the status word is read.
                if (isInsResponse(req, resp)) {
                     logger.info("is INS,deal INS");
                    resp.setPayload(extractPayload(resp));

                    if (needsFollowUp(resp)) {
                         logger.info("apdu resp with 61xx or 6cxx,deal 61xx or 6cxx");
                        final byte[] followUp = buildFollowUp(req, resp);
                         logger.info("resend apdu:" + HexUtil.bytesToHex(followUp));
                        req = new ChannelReq(ChannelReq.ChannelOp.SEND_APDU, followUp, false);
                        resp = req.sendSync();
                        loop = true;
                    }else{
                    	// ok
                    	logger.info("apdu resp without 61xx or 6cxx,return resp");
                    }
                } else {

                    if (needsFollowUp(resp)) {
                         logger.info("apdu resp with 61xx or 6cxx,deal 61xx or 6cxx");
                        final byte[] followUp = buildFollowUp(req, resp);
                         logger.info("resend apdu:" + HexUtil.bytesToHex(followUp));
                        req = new ChannelReq(ChannelReq.ChannelOp.SEND_APDU, followUp, false);
                        resp = req.sendSync();
                        loop = true;
                    } else {
                        // return resp
                        logger.info("single  apdu resp ,not  INS、61xx、6cxx,return apdu resp!!");
                    }
                }
            } else {// hasMoreCmds
                 logger.info("multi  apdu resp ,not check INS、61xx、6cxx,return apdu resp!!");
            }
        } while (loop);

        return resp.getPayload();
    }

    /**
     * W1 devices below version 1.68 get commands over 8 bytes split in two
     * (first 5 bytes, then the rest); everything else is sent whole.
     */
    private static List<byte[]> splitCommand(final String cmd){
        List<byte[]> apduSplits = new ArrayList<>();
        final BleDevice device = BleManager2.getDevice();
        // cmd is hex, so 16 characters are 8 bytes and the 10-character cut is 5 bytes: a 13-byte
        // command splits into 5 and 8 bytes. BleManager2.getDevice() must return a device here.
        if (2 == device.getType()
                &&  AppContext.matchesVersion("1.68", device.getFirmwareVersion()) && cmd.length() > 16) {
        	logger.info("device type=W1,device version<1.68,apdu length>8;  apdu need split!!");
            final String cmd1 = cmd.substring(0, 10);
            final String cmd2 = cmd.substring(10, cmd.length());
            final byte[] first = HexUtil.hexToBytes(cmd1);
            final byte[] second = HexUtil.hexToBytes(cmd2);
            apduSplits.add(first);
            apduSplits.add(second);
        } else {
        	logger.info("apdu not need split!!");
            apduSplits.add(HexUtil.hexToBytes(cmd));
        }
        return apduSplits;
    }

    /**
     * open apdu channel
     */
    public static boolean openChannel() {
        logger.info("open apdu channel");
        final ChannelReq request = new ChannelReq(ChannelReq.ChannelOp.OPEN_CHANNEL, null, false);
        final ChannelResp channelResp = request.sendSync();
        boolean openSuccess = false;

        if (channelResp == null) {
           logger.info("open apdu channel fail");
        } else {
            // Success requires the payload, as hex, to equal ChannelResp.CHANNEL_TOKEN ignoring
            // case; only then is the state recorded as open under TRAFFIC_CHANNEL.
            if (ChannelResp.CHANNEL_TOKEN.equalsIgnoreCase(HexUtil.bytesToHex(channelResp
                    .getPayload()))) {
                openSuccess = true;
                // 服务端开启通道成功报文
                ChannelStateHolder.open(TRAFFIC_CHANNEL);
                logger.info("open apdu channel  success!");
            } else {
                openSuccess = false;
                logger.info("open apdu channel fail");
            }
        }

        return openSuccess;
    }

    /**
     * Compares the request's second byte (INS in an APDU header) with the response's first byte;
     * the request needs at least two bytes and the response at least one.
     */
    private static boolean isInsResponse(final ChannelReq req, final ChannelResp resp) {
        return req.getPayload()[1] == resp.getPayload()[0];
    }

    /**
     * Drops the first byte by cutting two hex characters and decoding the rest.
     */
    private static byte[] extractPayload(final ChannelResp resp) {
        final String hex = HexUtil.bytesToHex(resp.getPayload());
        return HexUtil.hexToBytes(hex.substring(2, hex.length()));
    }

    /**
     * close apdu channel
     */
    public static boolean closeChannel() {
        logger.info("close apdu channel");

        final ChannelReq request = new ChannelReq(ChannelReq.ChannelOp.CLOSE_CHANNEL, null, false);
        final ChannelResp channelResp = request.sendSync();
        boolean closeSuccess = false;

        // Any non-null response counts as closed; unlike openChannel, the payload is not checked.
        if (channelResp != null) {
            closeSuccess = true;
            // 服务端关闭通道成功Resp
            ChannelStateHolder.close();
            logger.info("close apdu channel  success!");
        } else {
            closeSuccess = false;
            logger.info("close apdu channel fail");
        }

        return closeSuccess;
    }
}
