/*
 * Helpers for crash logging: hex encoding of bytes, timestamp formatting through one shared
 * SimpleDateFormat, and MD5 of bytes or of a string's UTF-8 form.
 */
package com.zallarix.crashsdk;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * Shared instance whose pattern is replaced on each getTime call; getTime is synchronized
     * because SimpleDateFormat is not thread-safe.
     */
    private static SimpleDateFormat _format = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);

    public static String byteArrToHexString(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder(bytes.length*2);
        int b;
        for (byte hashByte : bytes) {
            // Masking turns the signed byte into 0..255, and values below 0x10 get a leading zero,
            // e.g. 0x0A gives "0a". Each byte becomes exactly two lowercase hex digits.
            b = 0xff & hashByte;
            if (b<0x10) sb.append('0');
            sb.append(Integer.toHexString(b));
        }
        return sb.toString();
    }

    public synchronized static String getTime(long timestamp, String formart) {
        Date date  = new Date();
        date.setTime(timestamp);
        _format.applyPattern(formart);
        return _format.format(date);
    }

    public static byte[] md5(byte[] data) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(data);
        }
        catch(NoSuchAlgorithmException ex) {

        }
        return digest;
    }

    /**
     * Returns null if the digest can't be computed; otherwise the 16-byte MD5 becomes 32 hex
     * characters.
     */
    public static String md5(String str) {
        byte[] digest = null;
        try {
            digest = md5(str.getBytes("UTF-8"));
        }
        catch(UnsupportedEncodingException ex) {
        }
        if (digest == null) {
            return null;
        }
        return byteArrToHexString(digest);
    }

}
