package com.zalmerix.ecc.util;

/**
 * Conversions of octet strings.
 */
public final class Conversion {

    private Conversion() {
    }

    /**
     * Octet string to hex, with a space after every group of bytes.
     */
    public static String OS2Hex(byte[] data, int group) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0 && i % group == 0)
                sb.append(' ');
            sb.append(Character.forDigit((data[i] >> 4) & 0xf, 16)).append(Character.forDigit(data[i] & 0xf, 16));
        }
        return sb.toString();
    }
}
