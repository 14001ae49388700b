/*
 * Hashes data[offset, offset+count) with the caller's MessageDigest after resetting it. The result
 * is written as lowercase two-digit hex into the caller's StringBuilder, which is emptied first,
 * and the same text is returned. The caller supplies md and sb, so both can be reused across
 * calls.
 */
package com.dorrorex.pilipili.core.j;

import java.security.MessageDigest;

public class DigestHex {
    public static String digestToHex(byte[] data, int offset, int count, StringBuilder sb, MessageDigest md) throws Exception {
        md.reset();
        md.update(data, offset, count);

        byte[] bytes = md.digest();

        sb.setLength(0);

        for (byte b : bytes) {
            // Maps the signed byte to 0..255: -1 becomes 256-1 = 255, giving "ff", and 0 becomes
            // 256, which is reset to 0 and padded to "00".
            int value = b;
            if (value <= 0) {
                value += 256;
            }
            if (value == 256) {
                value = 0;
            }

            String hex = Integer.toHexString(value);

            if (hex.length() == 1) {
                sb.append("0");
            }

            sb.append(hex);
        }

        return sb.toString();
    }
}
