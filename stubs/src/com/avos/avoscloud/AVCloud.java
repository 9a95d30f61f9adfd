/*
 * Stand-in for com.avos.avoscloud.AVCloud (LeanCloud cloud functions). In-process, callFunction
 * answers the app's two signing functions: it computes an HMAC-SHA1 signature over the app id,
 * the self id, the peers (and for the group function the conversation and action), a timestamp
 * and a nonce derived from the parameters, keyed with the app key that AVOSCloud.initialize
 * recorded. Other function names are unknown (code 141), as on the service.
 */
package com.avos.avoscloud;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AVCloud {

    public static Object callFunction(String name, Map<String, Object> params) throws AVException {
        if (AVOSCloud.applicationId == null) {
            throw new AVException(1, "AVOSCloud.initialize has not been called");
        }
        String selfId = String.valueOf(params.get("self_id"));
        String peers;
        if ("dorrevex_office_express_o2oSign".equals(name)) {
            peers = joinSorted(toStrings(params.get("watch_ids")));
        } else if ("dorrevex_office_express_groupSign".equals(name)) {
            peers = params.get("group_id") + "/" + joinSorted(toStrings(params.get("group_peer_ids")))
                    + "/" + params.get("action");
        } else {
            throw new AVException(141, "Cloud function not found: " + name);
        }
        long timestamp = System.currentTimeMillis() / 1000;
        String nonce = hex(digest("SHA-1", selfId + peers + timestamp)).substring(0, 16);
        Map<String, Object> result = new HashMap<>();
        result.put("signature", sign(selfId, peers, timestamp, nonce));
        result.put("timestamp", timestamp);
        result.put("nonce", nonce);
        return result;
    }

    static String sign(String selfId, String peers, long timestamp, String nonce) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(String.valueOf(AVOSCloud.clientKey).getBytes(Charset.forName("UTF-8")), "HmacSHA1"));
            String message = AVOSCloud.applicationId + ":" + selfId + ":" + peers + ":" + timestamp + ":" + nonce;
            return hex(mac.doFinal(message.getBytes(Charset.forName("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String joinSorted(List<String> ids) {
        List<String> sorted = ids == null ? new ArrayList<String>() : new ArrayList<>(ids);
        Collections.sort(sorted);
        StringBuilder joined = new StringBuilder();
        for (String id : sorted) {
            joined.append(joined.length() == 0 ? "" : ",").append(id);
        }
        return joined.toString();
    }

    @SuppressWarnings("unchecked")
    private static List<String> toStrings(Object value) {
        return value instanceof List ? (List<String>) value : null;
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(Charset.forName("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
