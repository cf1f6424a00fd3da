/*
 * Builds the request signatures as lowercase MD5 hex. Form posts keep their parameters in the
 * order they were inserted. JSON posts sort their keys and leave sign_tag out. Both strings end
 * with the key taken from AppConfig and go through the shared md5 helper.
 */
package cn.garrotro.sunjk;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.garrotro.sunjk.support.AppConfig;

/**
 * 接口签名：sign_tag = MD5(k1=v1&k2=v2&...&timestamp_tag=t&key=APP_SECRET)，小写十六进制.
 */
public class Md5Signer {

    /** Form posts: the parameters in the order they are sent, then the timestamp sent as timestamp_tag. */
    public String signParams(LinkedHashMap<String, String> params, String timestamp) {
        // The order comes from the LinkedHashMap. For {a=1, b=2} with timestamp 100, the signed
        // text is "a=1&b=2&timestamp_tag=100&key=" followed by the secret.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        sb.append("timestamp_tag=").append(timestamp);
        return md5(sb.append("&key=").append(AppConfig.APP_SECRET).toString());
    }

    /** JSON posts: every field but sign_tag (timestamp_tag included), keys in sorted order. */
    public String signJson(JSONObject json) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            // sign_tag is excluded, so a body that already holds its signature still hashes the
            // same way.
            if (!"sign_tag".equals(key)) {
                keys.add(key);
            }
        }
        // Keys sort by String.compareTo, so uppercase keys come before lowercase ones.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // opt returns the value as stored. A nested object or array is appended as its JSON
            // text, and JSONObject.NULL appears as "null". {"b":2,"a":"x"} gives "a=x&b=2&key="
            // followed by the secret.
            sb.append(key).append('=').append(json.opt(key)).append('&');
        }
        return md5(sb.append("key=").append(AppConfig.APP_SECRET).toString());
    }

    /**
     * Hashes the UTF-8 bytes and gives 32 hex characters.
     */
    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The & 0xff stops negative bytes from sign-extending, and %02x pads values, so
                // 0x0a becomes "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
