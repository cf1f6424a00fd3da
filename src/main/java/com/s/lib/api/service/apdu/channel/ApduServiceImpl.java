/*
 * Adapts the static ApduTransceiver calls to ApduService through a lazily created singleton. Every
 * method wraps the transceiver's result in a fresh response. That response's status starts at
 * STATUS_FAILED and becomes STATUS_OK only on a true result or a non-empty reply, so callers check
 * getStatus. Exceptions from the two send calls are logged at debug level and not rethrown. Only
 * sendApdus rejects its input, throwing IllegalArgumentException for null, empty or one-element
 * lists.
 */
package com.s.lib.api.service.apdu.channel;

import com.s.lib.api.service.apdu.model.ApduListResponse;
import com.s.lib.api.service.apdu.model.ApduResponse;
import com.s.lib.api.service.ble.MeldavexManagerImpl;
import com.meldavex.apdu.ApduTransceiver;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApduServiceImpl implements ApduService {

    /**
     * Log entries from this class appear under the MeldavexManagerImpl name.
     */
    private static final Logger LOG = LoggerFactory.getLogger(MeldavexManagerImpl.class.getSimpleName());


    /**
     * LOCK serialises only the first creation of instance.
     */
    private static final Object LOCK = new Object();
    private static ApduService instance;

    private ApduServiceImpl() {
    }

    /**
     * The outer check skips locking once an instance exists. The inner check stops two threads
     * that both saw null from each creating one.
     */
    public static ApduService getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ApduServiceImpl();
                    return instance;
                }
            }
        }
        return instance;
    }

    @Override
    public ApduListResponse sendApdu(String apdu) {
        // If the send throws, responses stays null, so the result keeps STATUS_FAILED and a null
        // list.
        String responses = null;
        try {
            responses = ApduTransceiver.sendApdu(apdu);
        } catch (Exception e) {
            LOG.debug("send apdu error:" + e);
        }
        ApduListResponse response = new ApduListResponse();
        // An empty reply counts as failure just like null. A non-empty reply becomes a one-element
        // list with STATUS_OK.
        if (responses != null && responses.length() != 0) {
            List<String> lists = new ArrayList<>();
            lists.add(responses);
            response.setStatus(ApduResponse.STATUS_OK);
            response.setResponseList(lists);
        }
        return response;
    }

    @Override
    public ApduListResponse sendApdus(List<String> apdus) {
        if (apdus == null || apdus.size() == 0) {
            String error = "no apdu to send";
            LOG.debug(error);
            throw new IllegalArgumentException(error);
        }
        List<String> responses = new ArrayList<>();
        // A single APDU must go through sendApdu; this batch path accepts only two or more.
        if (apdus.size() == 1) {
            String error = "just  single to send";
            LOG.debug(error);
            throw new IllegalArgumentException(error);
        } else {
            ApduListResponse response = new ApduListResponse();
            try {
                // If the call throws, responses keeps the empty list from above and the status
                // stays STATUS_FAILED. A null return from the transceiver ends the same way.
                responses = ApduTransceiver.sendApdus(apdus);
            } catch (Exception e) {
                LOG.debug("send apdus error:" + e);
            }
            if (responses != null && responses.size() != 0) {
                response.setStatus(ApduResponse.STATUS_OK);
                response.setResponseList(responses);
            }
            return response;
        }
    }

    @Override
    public ApduResponse openChannel() {
        // Unlike the send methods, this call is not wrapped, so an exception from the transceiver
        // reaches the caller.
        boolean result = ApduTransceiver.openChannel();
        LOG.debug("open apdu channel result:" + result);
        ApduResponse response = new ApduResponse();
        if (result) {
            response.setStatus(ApduResponse.STATUS_OK);
        }
        return response;
    }

    @Override
    public ApduResponse closeChannel() {
        ApduResponse response = new ApduResponse();
        boolean result = ApduTransceiver.closeChannel();
        LOG.debug("close apdu channel result:" + result);
        if (result) {
            response.setStatus(ApduResponse.STATUS_OK);
        }
        return response;
    }

    @Override
    public ApduResponse turnToFast() {
        // Maps to the transceiver's switchToFastMode. A false result leaves the response at
        // STATUS_FAILED.
        boolean result = ApduTransceiver.switchToFastMode();
        LOG.debug("apdu channel turnToFast result:" + result);
        ApduResponse response = new ApduResponse();
        if (result) {
            response.setStatus(ApduResponse.STATUS_OK);
        }
        return response;
    }

}
