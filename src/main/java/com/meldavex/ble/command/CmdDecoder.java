/*
 * Parses one received frame by building a fresh chain of response objects on every call and
 * handing the bytes to its head. Each node claims the frame when the first byte equals its
 * cmdType, and otherwise passes it on. So the first matching type in the chain wins. New instances
 * per call keep parsed fields from carrying over between frames.
 */
package com.meldavex.ble.command;

import com.s.a.a.d.b.command.ByteSettingResp;
import com.s.a.a.d.b.command.ChannelResp;
import com.s.a.a.d.b.command.ConfirmResp;
import com.s.a.a.d.b.command.DeviceNameResp;
import com.s.a.a.d.b.command.ErrorResp;
import com.s.a.a.d.b.command.HandshakeResp;
import com.s.a.a.d.b.command.RawResp;
import com.s.a.a.d.b.command.ResetResp;
import com.s.a.a.d.b.command.SerialResp;
import com.s.a.a.d.b.command.SetFlagResp;
import com.s.a.a.d.b.command.SetTimeResp;
import com.s.a.a.d.b.command.SleepDataResp;
import com.s.a.a.d.b.command.SmsRemindResp;
import com.s.a.a.d.b.command.SmsResp;
import com.s.a.a.d.b.command.SpeedResp;
import com.s.a.a.d.b.command.StateQueryResp;
import com.s.a.a.d.b.command.StatusResp;
import com.s.a.a.d.b.command.StepDataResp;
import com.s.a.a.d.b.command.SyncTimeResp;
import com.s.a.a.d.b.command.TextPushResp;
import com.s.a.a.d.b.command.VersionResp;
import com.s.a.a.d.b.b.command.ResponseParser;
import com.s.a.a.d.b.b.ota.OtaResponse;

public class CmdDecoder implements CmdParser {

    // 由该解析器将待接收的命令返回对象组成一个调用的链条
    @Override
    public CmdResponse parse(byte[] sr) {
        CmdResponse hsc = new HandshakeResp();
        CmdResponse snd = new SerialResp();

        CmdResponse cmd = new ConfirmResp();
        CmdResponse vsc = new VersionResp();
        CmdResponse slc = new SleepDataResp();
        CmdResponse stc = new StateQueryResp();
        CmdResponse sync = new SyncTimeResp();
        CmdResponse tpc = new TextPushResp();
        CmdResponse bsc = new ByteSettingResp();
        CmdResponse dnc = new DeviceNameResp();
        CmdResponse ssc = new StatusResp();
        CmdResponse stime = new SetTimeResp();
        CmdResponse sfc = new SetFlagResp();
        CmdResponse chc = new ChannelResp();
        CmdResponse resp = new ResponseParser();
        CmdResponse spc = new SpeedResp();
        CmdResponse smc = new SmsResp();
        CmdResponse rmc = new SmsRemindResp();
        CmdResponse rsc = new ResetResp();
        CmdResponse sdc = new StepDataResp();
        CmdResponse otc = new OtaResponse();
        CmdResponse rawc = new RawResp();
        CmdResponse errc = new ErrorResp();
        CmdResponse nullc = null;

        // The order of these links is the match order.
        hsc.setFallback(snd);

        snd.setFallback(cmd);
        cmd.setFallback(vsc);
        vsc.setFallback(slc);
        slc.setFallback(stc);
        stc.setFallback(sync);
        sync.setFallback(tpc);
        tpc.setFallback(bsc);

        bsc.setFallback(dnc);
        dnc.setFallback(ssc);
        ssc.setFallback(stime);
        stime.setFallback(sfc);
        sfc.setFallback(chc);

        chc.setFallback(resp);
        resp.setFallback(spc);
        spc.setFallback(smc);
        smc.setFallback(rmc);
        rmc.setFallback(rsc);
        rsc.setFallback(sdc);
        sdc.setFallback(otc);
        otc.setFallback(rawc);

        rawc.setFallback(errc);

        // A null fallback ends the chain: a frame no node claims is logged and yields null.
        errc.setFallback(nullc);

        // A wrong direction byte returns null from the first node without trying the rest.
        return hsc.parse(sr);
    }
}
