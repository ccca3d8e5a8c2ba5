/*
 * Holds a single static helper that turns text into an MD5 hex string.
 */
package com.jaltano.wallpaper.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Cryptography {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters, as MyCommon.getSign sends it. Each byte
     * is padded to two digits, so 0x0a becomes "0a". On failure it returns "".
     */
    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null text throws inside the try and ends in the "" result.
            byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF turns the signed byte into 0..255: byte -1 becomes 255 and so
                // "ff", where toHexString(-1) alone would give "ffffffff".
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("Cryptography md5, " + e.getMessage());
        }
        return "";
    }
}
