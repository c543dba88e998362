// Stand-in for Web NMS's Coding (not served by any registry): a reversible encoding of its own, not the
// platform's. Each UTF-8 byte is mixed with a key byte and the result written in Base64.
package com.adventnet.security.authorization;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Coding {

    private static final byte[] KEY = "WebNMS".getBytes(StandardCharsets.UTF_8);

    private static byte[] mix(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= KEY[i % KEY.length];
        }
        return bytes;
    }

    public static String convertToNewBase(String text) {
        return Base64.getEncoder().encodeToString(mix(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String convertFromBase(String text) {
        return new String(mix(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
