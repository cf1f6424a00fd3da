// Stand-in for the band vendor's XML device server (not the real service): reads the SDK's <AppData> requests
// (head, 3DES body under the key the head's KeyIndex names, SHA-1 MAC), keeps device bindings and uploaded device
// info in memory and answers in the same envelope. Command 9906 is the SDK's licence (authorisation) check: this
// stand-in always refuses it. The body keys are the code's placeholders; the real keys are not in the code.
package server;

import com.s.a.util.HexUtil;
import com.s.app.device.digest.DigestUtil;
import com.s.app.xml.util.CipherUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeldavexDeviceServer implements HttpHandler {

    /** The code's placeholder body keys (MessageBase.KEY_TABLE). */
    private static final String[] KEYS = {"KEY_PLACEHOLDER_1", "KEY_PLACEHOLDER_2", "KEY_PLACEHOLDER_3",
            "KEY_PLACEHOLDER_4", "KEY_PLACEHOLDER_5"};

    /** device id (SN) -> fields of its binding (Mobile, Channel, DeviceType, DeviceDetailInfo, uploads). */
    private static final Map<String, Map<String, String>> DEVICES = new ConcurrentHashMap<>();

    public static Map<String, String> device(String sn) {
        return DEVICES.get(sn);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String xml = read(exchange.getRequestBody());
        String head = between(xml, "<Head>", "</Head>");
        String bodyHex = between(xml, "<Body>", "</Body>");
        String mac = between(xml, "<Mac>", "</Mac>");
        if (head == null || bodyHex == null || mac == null) {
            StandInServer.send(exchange, 400, "text/plain", "not an AppData request");
            return;
        }
        int keyIndex = Integer.parseInt(field(head, "KeyIndex"));
        String signed = xml.substring(xml.indexOf("<Head>"), xml.indexOf("</Body>") + "</Body>".length());
        String code;
        String desc;
        if (!mac.equalsIgnoreCase(macOf(signed))) {
            code = "0009";
            desc = "MAC error";
        } else {
            String body = decrypt(KEYS[keyIndex - 1], bodyHex);
            String[] result = run(field(head, "CmdType"), field(head, "DeviceId"), field(head, "DeviceType"), body);
            code = result[0];
            desc = result[1];
        }
        String respHead = "<Head>" + head.replaceAll("<ResultCode>.*?</ResultCode>|<ResultDesc>.*?</ResultDesc>", "")
                + "<ResultCode>" + code + "</ResultCode><ResultDesc>" + desc + "</ResultDesc></Head>";
        String respBody = "<Body>" + encrypt(KEYS[keyIndex - 1], "<Result>" + code + "</Result>") + "</Body>";
        StandInServer.send(exchange, 200, "text/xml", "<AppData type=\"Response\">" + respHead + respBody
                + "<Mac>" + macOf(respHead + respBody) + "</Mac></AppData>");
    }

    private String[] run(String cmd, String sn, String deviceType, String body) {
        String mobile = field(body, "Mobile");
        Map<String, String> bound = sn == null ? null : DEVICES.get(sn);
        switch (cmd) {
            case "9906":
                return new String[] {"1001", "SDK authorisation refused"};
            case "9901":
                if (bound != null && !bound.get("Mobile").equals(mobile)) {
                    return new String[] {"0002", "device bound to another user"};
                }
                Map<String, String> d = new ConcurrentHashMap<>();
                d.put("Mobile", mobile);
                d.put("Channel", nz(field(body, "Channel")));
                d.put("DeviceType", nz(deviceType));
                d.put("DeviceDetailInfo", nz(field(body, "DeviceDetailInfo")));
                DEVICES.put(sn, d);
                return new String[] {"0000", "bound"};
            case "9902":
            case "9904":
            case "9905":
                if (bound == null || !bound.get("Mobile").equals(mobile)) {
                    return new String[] {"0003", "device not bound to this user"};
                }
                if ("9902".equals(cmd)) {
                    DEVICES.remove(sn);
                } else if ("9905".equals(cmd)) {
                    bound.put("FirmWareVersion", nz(field(body, "FirmWareVersion")));
                    bound.put("CosVersion", nz(field(body, "CosVersion")));
                    bound.put("CityCode", nz(field(body, "CityCode")));
                }
                return new String[] {"0000", "ok"};
            default:
                return new String[] {"0004", "unknown command " + cmd};
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String macOf(String text) {
        return HexUtil.bytesToHex(DigestUtil.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String decrypt(String key, String hex) {
        try {
            String plain = CipherUtil.decrypt(key, hex);
            int pad = plain.lastIndexOf("80");
            return new String(HexUtil.hexToBytes(pad < 0 ? plain : plain.substring(0, pad)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static String encrypt(String key, String text) {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        byte[] padded = new byte[(plain.length / 8 + 1) * 8];
        System.arraycopy(plain, 0, padded, 0, plain.length);
        padded[plain.length] = (byte) 0x80;
        try {
            return CipherUtil.encrypt(key, HexUtil.bytesToHex(padded));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String field(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static String between(String s, String open, String close) {
        int a = s.indexOf(open);
        int b = s.lastIndexOf(close);
        return a < 0 || b < a ? null : s.substring(a + open.length(), b);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
