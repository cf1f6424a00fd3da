/*
 * Completes pairing on a worker thread after a successful handshake. It sends either a safe pair
 * confirmation carrying the default session key (pair mode 2) or a plain accept confirmation. OTA
 * devices then end in OtaOkState; others fetch the device version, store it as the firmware
 * version and end in PairOkState. Missing replies lead to PairFailState, while a safe pair code
 * other than 0000 marks the pairing rejected and posts PairRejectedEvent without changing state.
 */
package com.s.app.ble.comm.state.impl;

import android.os.SystemClock;

import com.s.a.a.d.b.command.ConfirmAcceptReq;
import com.s.a.a.d.b.command.ConfirmResp;
import com.s.a.a.d.b.command.SafePairSuccCmd;
import com.s.a.a.d.b.command.SerialReq;
import com.s.a.a.d.b.command.SerialResp;
import com.s.a.a.d.b.command.VersionReq;
import com.s.a.a.d.b.command.VersionResp;
import com.s.a.a.d.b.cipher.SessionKeys;
import com.s.app.card.model.PairRejectedEvent;
import com.s.ble.comm.BleManager2;
import com.s.sdk.ble.comm.device.BleDevice;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public class PairState extends BaseState {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(PairState.class.getSimpleName());

    /**
     * Returns the device version, or an empty string when none was obtained. In protocol mode 2 it
     * makes up to two version requests with retries set to 0. After each failure it sends a serial
     * request with one retry to see whether the device still answers. If no version came back but
     * any serial request succeeded, it falls back to 1.57, and if every serial request also failed
     * it returns empty. Any other mode sends one version request without changing its retry
     * setting.
     */
    private String resolveDeviceVer(BleManager2 mgr2, BleDevice device) {

        String ver = "";
        switch ( device.getProtocolMode() ) {
            case 2:
                int snOk = 0;
                for ( int i2 = 0; i2 < 2; i2++ ) {
                    VersionReq versionCmd = new VersionReq();
                    versionCmd.setRetries(0);
                    VersionResp respVer = versionCmd.sendSync();
                    if (respVer != null) {
                        ver = respVer.getVersion();
                        return ver;
                    }

                    LOG.error("DeviceVer run fail!");

                    LOG.info("DeviceVer fail, run DeviceSerNumCmd for confirm!");
                    SerialReq subCmd = new SerialReq();
                    subCmd.setRetries(1);
                    SerialResp subRes = (SerialResp) subCmd.sendSync();
                    if (subRes == null) {
                        LOG.error("DeviceVer fail, run DeviceSerNumCmd still failed!");
                    } else {
                        snOk = 1;
                    }
                }

                // Example: the version fails twice and the serial succeeds once, so snOk is 1 and
                // the result is 1.57.
                if ( StringUtils.equals("", "")
                        && snOk != 0) {
                    ver = "1.57";
                    LOG.warn("DeviceVer is defalt:{}", "1.57");
                }
                break;
            default:
                VersionReq versionCmd = new VersionReq();
                VersionResp respVer = versionCmd.sendSync();
                if (respVer != null) {
                    ver = respVer.getVersion();
                }
                break;
        }
        return ver;
    }

    @Override
    public void handle(final BleManager2 mgr2, final BleDevice device) {

        // handle returns at once, and later state changes are made from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (device.getPairMode() == 2) {
                    // Pair mode 2 sends the default key from SessionKeys, not the session key held
                    // by BleManager2.
                    SafePairSuccCmd cmd = new SafePairSuccCmd(SessionKeys.getDefaultKey());
                    ConfirmResp res = cmd.sendSync();
                    if (res == null) {
                        LOG.error("PairFailState for pairSuccCmdSafe run error!");
                        mgr2.changeState(new PairFailState());
                        return;
                    }

                    // Stores the current elapsedRealtime in this state's timeout field once the
                    // confirm reply arrives, before its result is parsed.
                    setTimeout(SystemClock.elapsedRealtime());

                    if (cmd.getPairResult() == null) {
                        LOG.error("SafePairSuccRes parse error, data form dev exp!");
                        mgr2.changeState(new PairFailState());
                        return;
                    }

                    // Only code 0000 is accepted. Any other code, such as 0001, records the
                    // rejection and returns, leaving the manager in PairState.
                    if (!StringUtils.equals("0000", cmd.getPairResult().getCode())) {
                        device.setPairAccepted(false);
                        de.greenrobot.event.EventBus.getDefault().post(new PairRejectedEvent());
                        return;
                    }
                    device.setPairAccepted(true);
                } else {
                    // Other pair modes only need a non-null confirm reply; no result code is
                    // checked and the accepted flag is left as it was.
                    ConfirmAcceptReq cmd = new ConfirmAcceptReq();
                    ConfirmResp respPair = (ConfirmResp) cmd.sendSync();
                    if (respPair == null) {
                        LOG.error("PairFailState for paircmd run error!");
                        mgr2.changeState(new PairFailState());
                        return;
                    }
                }

                // OTA-mode devices finish here, without any version query.
                if (device.isOtaMode()) {
                    mgr2.changeState(new OtaOkState());
                    LOG.info("OtaOkState...");
                    return;
                }

                // get device version
                String ver = resolveDeviceVer(mgr2, device);

                // An empty version fails pairing unless the protocol mode is 7. Mode 7 takes the
                // default branch of resolveDeviceVer, and in that case an empty string is stored
                // as the firmware version.
                if (StringUtils.equals("", ver)
                        && 7 != device.getProtocolMode() ) {
                    LOG.error("PairFailState for deviceVerCmd run error!");
                    mgr2.changeState(new PairFailState());
                    return;
                }

                device.setFirmwareVersion(ver);
                mgr2.changeState(new PairOkState());
                LOG.info("PairOkState...");
            }
        }).start();
    }
}
