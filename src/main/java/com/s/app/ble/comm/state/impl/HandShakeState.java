/*
 * Runs the device handshake on a new thread. It sends the handshake request, records the protocol
 * version and picks plain or keyed framing from it, and optionally requests fast speed. It then
 * reads and stores the serial number, queries the run mode on some versions, refreshes firmware
 * versions and moves to HandShakeOkState. A missing reply at the handshake, serial or mode-query
 * step, or a too-short serial, moves the manager to FailRetryState and ends the thread. The keyed
 * decoders are built from BleManager2's session key, which ConnectState checks before starting
 * transport.
 */
package com.s.app.ble.comm.state.impl;

import com.s.a.a.d.b.command.HandshakeReq;
import com.s.a.a.d.b.command.HandshakeResp;
import com.s.a.a.d.b.command.SerialReq;
import com.s.a.a.d.b.command.SerialResp;
import com.s.a.a.d.b.command.SpeedReq;
import com.s.a.a.d.b.b.ota.DeviceInfoQuery;
import com.s.a.a.d.b.b.ota.OtaCurrentDeviceInfoResponse;
import com.s.a.a.d.b.b.ota.OtaQueryCommand;
import com.s.a.a.d.b.b.ota.OtaResponse;
import com.s.a.a.d.b.cipher.AltFrameDecoder;
import com.s.a.a.d.b.cipher.FrameDecoder;
import com.s.a.a.d.b.cipher.KeyedAltDecoder;
import com.s.a.a.d.b.cipher.KeyedDecoder;
import com.s.a.util.AppContext;
import com.s.app.card.model.PayloadHolder;
import com.s.ble.comm.BleManager2;
import com.s.sdk.ble.comm.device.BleDevice;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public class HandShakeState extends BaseState {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(HandShakeState.class.getSimpleName());

    /**
     * Only acts for OTA-capable devices whose stored firmware version is non-blank and passes the
     * 1.72 check. It queries device info and, when both the reply and the parsed info exist,
     * replaces the firmware and Bluetooth firmware versions and posts a PayloadHolder with the
     * device. A null at either point returns quietly, so a failed query here does not fail the
     * handshake.
     */
    private void updateFirmwareVer(BleDevice device) {

        if ( device.getFeatures().isOtaSupported() && StringUtils.isNotBlank(device.getFirmwareVersion()) &&
                AppContext.isVersionAtLeast(device.getFirmwareVersion(), "1.72") ) {

            DeviceInfoQuery query = new DeviceInfoQuery();
            OtaResponse otaRes = query.sendSync();
            if ( otaRes == null ) {
                return;
            }

            DeviceInfoQuery.DeviceInfo info2 = query.getDeviceInfo();
            if ( info2 == null ) return;

            LOG.info("FirmVer:{}; BtFirmVer:{}", info2.getSecond(), info2.getThird());

            device.setFirmwareVersion(info2.getSecond());
            device.setBtFirmwareVersion(info2.getThird());

            de.greenrobot.event.EventBus.getDefault().post(new PayloadHolder(device));
        }
    }

    /**
     * Stores the serial and classifies it by its first two characters, then saves the device in
     * every case. A leading w or W is only logged, so W1... keeps renaming, while A1... or A3...
     * turns renaming off. The caller rejects serials under four characters, so charAt(1) stays in
     * range.
     */
    private void applySn(BleDevice device, String sn) {
        device.setSerialNumber(sn);
        if ( sn.charAt(0) == 'w' || sn.charAt(0) == 'W' ) {
            LOG.debug("old pattern device sn!");
        } else if ( sn.charAt(1) == '1' || sn.charAt(1) == '3' ) {
            LOG.info("jindian device not support rename!");
            device.setRenameSupported(false);
        }
        device.save();
    }


    /**
     * A version passing the 1.70 check selects protocol mode 2 and installs a keyed encryptor and
     * cipher built from the session key. A blank or older version selects mode 1 and sets both to
     * null.
     */
    private void applyHandshakeMode(BleManager2 mgr2, BleDevice device, String ver) {

        if (isVersion170(ver)) {
            device.setProtocolMode(2);
            mgr2.setEncryptor(new KeyedDecoder(BleManager2.getSessionKey()));
            mgr2.setCipher(new KeyedAltDecoder(BleManager2.getSessionKey()));
        } else {
            device.setProtocolMode(1);
            mgr2.setEncryptor((FrameDecoder) null);
            mgr2.setCipher( (AltFrameDecoder) null);
        }

    }

    /**
     * A blank version counts as below every threshold, so isVersionAtLeast is only reached with
     * non-blank input.
     */
    private boolean isVersion170(String ver) {
        return StringUtils.isNotBlank(ver) && AppContext.isVersionAtLeast(ver, "1.70");
    }

    /**
     * True only for a non-blank version that passes the 1.71 check and fails the 1.73 check.
     */
    private boolean isVersion171(String ver) {
        return StringUtils.isNotBlank(ver) && AppContext.isVersionAtLeast(ver, "1.71") && !AppContext.isVersionAtLeast(ver, "1.73");
    }

    @Override
    public void handle(final BleManager2 mgr2, final BleDevice device) {
        // handle returns at once, and every later state change is made from this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HandshakeReq cmd = new HandshakeReq();
                HandshakeResp res = cmd.sendSync();
                // A null reply fails before anything on the device has been changed.
                if (res == null) {
                    LOG.error("HandShakeFailState for get HandShakeCmd fail!");
                    mgr2.changeState(new FailRetryState());
                    return;
                }

                String ver = res.getProtocolVersion();
                device.setProtocolVersion(ver);

                // Mode and decoders are chosen right after the version is stored, before any later
                // command is sent.
                applyHandshakeMode(mgr2, device, ver);

                // Fast speed is requested in OTA mode or when ConnectState advanced the stage from
                // 1 to 2. The stage then becomes 3, which PairOkState uses to also post
                // CardStatus. The speed reply is not checked.
                if ( device.isOtaMode() || 2 == device.getConnectStage() ) {
                    SpeedReq speedReq = new SpeedReq(SpeedReq.SpeedMode.FAST_SPEED);
                    speedReq.sendSync();
                    device.setConnectStage(3);
                }

                SerialReq subCmd = new SerialReq();
                SerialResp subRes = subCmd.sendSync();
                if (subRes == null) {
                    LOG.error("HandShakeFailState for get SN fail!");
                    mgr2.changeState(new FailRetryState());
                    return;
                }

                String sn = subRes.getSerialNumber();
                // Serials under four characters are rejected before applySn, which reads the first
                // two characters.
                if (sn.length() < 4) {
                    LOG.error("SN too short!");
                    mgr2.changeState(new FailRetryState());
                    return;
                }

                applySn(device, sn);

                // The run-mode query is made only for devices supporting both mode query and OTA,
                // on a version that passes the 1.71 check but not the 1.73 one. Unlike the
                // firmware refresh, a missing reply here fails the handshake.
                if ( device.getFeatures().isModeQuerySupported() && device.getFeatures().isOtaSupported() && isVersion171(ver)) {

                    OtaQueryCommand qc = new OtaQueryCommand();
                    OtaCurrentDeviceInfoResponse otaRes = qc.sendSync();
                    if ( otaRes == null ) {
                        LOG.error("HandShakeFailState for OtaReqCmd fail!");
                        mgr2.changeState(new FailRetryState());
                        return;
                    }

                    // The value is trimmed before matching, and a value starting with neither BL
                    // nor AP leaves the run mode unchanged.
                    if (StringUtils.isNotBlank(otaRes.getCurrentDeviceInfo())) {
                        if ( StringUtils.startsWith(StringUtils.trim(otaRes.getCurrentDeviceInfo()), "BL")) {
                            LOG.warn("HandShake state is bl mode!");
                            device.setRunMode("BL");
                        } else if (StringUtils.startsWith(StringUtils.trim(otaRes.getCurrentDeviceInfo()), "AP")) {
                            LOG.info("HandShake state is AP mode!");
                            device.setRunMode("AP");
                        }
                    }

                }

                // Runs after the serial is saved, and decides whether to query from the firmware
                // version already stored on the device.
                updateFirmwareVer(device);


                LOG.info( "HandShakeOkState...");
                mgr2.changeState(new HandShakeOkState());

            }
        }).start();
    }
}
