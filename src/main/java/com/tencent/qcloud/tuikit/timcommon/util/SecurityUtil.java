/*
 * Hashes a string with MD5 and hex-encodes the digest.
 */
package com.tencent.qcloud.tuikit.timcommon.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtil {

    /** MD5 of the UTF-8 bytes of text, as 32 lowercase hex digits. */
    public static String encryptMD5(String text) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Java SE requires every platform to support MD5. The checked exception is rethrown
            // unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as ff.
            // Each byte always yields exactly two digits.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
