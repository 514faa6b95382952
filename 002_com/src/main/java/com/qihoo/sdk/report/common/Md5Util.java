/*
 * Hashes the string's bytes, in the platform default charset, with MD5 and returns the digest as
 * lowercase hex: 32 characters for the 16-byte digest.
 */
package com.qihoo.sdk.report.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具
 */
public class Md5Util {

    /**
     * 得到字符串MD5值
     * @param content content
     * @return String
     */
    public static String md5(String content) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(content.getBytes());
            byte[] digest = md.digest();
            StringBuffer strBuf = new StringBuffer(64);
            for (int i = 0; i < digest.length; i++) {
                // Masking turns the signed byte into 0–255; values below 16 get a leading zero, so
                // 0x0A becomes "0a" rather than "a".
                int result = digest[i] & 0xFF;
                if (result < 16) {
                    strBuf.append("0");
                }
                strBuf.append(Integer.toHexString(result));
            }
            return strBuf.toString();
        } catch (NoSuchAlgorithmException ex1) {
            StatUtils.logDebug("MD5Utility", "getMD5 error");
            ex1.printStackTrace();
            return "";
        }
    }
}
