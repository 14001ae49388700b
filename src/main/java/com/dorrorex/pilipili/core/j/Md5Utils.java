/*
 * MD5 helpers that all return lowercase hex, 32 characters for a hash. The String and byte-array
 * versions hash in one step and return "" on any exception. The File and InputStream versions go
 * through digestBytes, digestStream and updateDigest, then toHexString and the HEX_LOWER table,
 * and they pass IOExceptions to the caller.
 */
package com.dorrorex.pilipili.core.j;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static final String ALGORITHM_MD5 = "MD5";
    private static final int BUFFER_SIZE = 1024;
    private static final char[] HEX_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static final char[] HEX_UPPER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String md5(String s) {
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash follows that encoding. A
            // null string throws NullPointerException, which is caught here, and "" is returned.
            md.update(s.getBytes());

            byte b[] = md.digest();

            int i;

            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Adding 256 turns negative bytes into 128..255, for example -1 into 255 ("ff").
                // Values below 16 get a leading "0", so 10 becomes "0a".
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            md5 = buf.toString();

        } catch (Exception ex) {
        }
        return md5;
    }

    public static String md5(byte[] data) {
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            md5 = buf.toString();
        } catch (Exception ignore) {
        }

        return md5;
    }


    /**
     * Writes the high nibble then the low nibble of each byte: 0xAB gives 'a','b' with HEX_LOWER.
     * Masking with 0xF0 before >>> 4 drops the sign-extended bits of negative bytes.
     */
    private static char[] encodeHex(byte[] data, char[] toDigits) {
        final int l = data.length;
        // l << 1 is two characters per byte, so a 16-byte MD5 digest gives 32 characters.
        final char[] out = new char[l << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
            out[j++] = toDigits[0x0F & data[i]];
        }
        return out;
    }

    private static char[] encodeHex(byte[] data, boolean toLowerCase) {
        return encodeHex(data, toLowerCase ? HEX_LOWER : HEX_UPPER);
    }

    private static char[] toLowerHex(byte[] data) {
        return encodeHex(data, true);
    }

    private static String toHexString(byte[] data) {
        return new String(toLowerHex(data));
    }

    /**
     * Feeds the stream to the digest in BUFFER_SIZE chunks until read returns -1. It does not
     * close the stream, and it returns the same digest object, now updated.
     */
    private static MessageDigest updateDigest(MessageDigest digest, InputStream data) throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        int n = 0;
        n = data.read(buffer, 0, BUFFER_SIZE);

        while (n > -1) {
            digest.update(buffer, 0, n);
            n = data.read(buffer, 0, BUFFER_SIZE);
        }
        return digest;
    }

    private static byte[] digestStream(MessageDigest digest, InputStream data) throws IOException {
        return updateDigest(digest, data).digest();
    }

    private static MessageDigest newMd5Digest() {
        return getDigest(ALGORITHM_MD5);
    }

    private static byte[] digestBytes(InputStream data) throws IOException {
        return digestStream(newMd5Digest(), data);
    }

    /**
     * Rethrows the checked NoSuchAlgorithmException as an unchecked IllegalArgumentException.
     */
    private static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }

    }

    /**
     * A null or missing file gives "". An existing file is opened here and closed even if hashing
     * throws.
     */
    public static String md5(File file) throws IOException {
        String md5Str = "";

        if (file != null && file.exists()) {
            InputStream in = new FileInputStream(file);
            try {
                md5Str = toHexString(digestBytes(in));
            } finally {
                in.close();
            }
        }

        return md5Str;
    }

    /**
     * Reads the stream to its end but does not close it; the caller does.
     */
    public static String md5(InputStream data) throws IOException {
        return toHexString(digestBytes(data));
    }
}
