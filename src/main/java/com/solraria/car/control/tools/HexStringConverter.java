package com.solraria.car.control.tools;

/**
 * Converts between byte arrays and hexadecimal strings (two upper-case characters a byte, no
 * separator). Numbers are big-endian, like the rest of the SDK.
 */
public final class HexStringConverter {
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    private HexStringConverter() {
    }

    public static String byteArrayToHexString(byte[] bytes) {
        // A null array gives an empty string, not "null".
        if (bytes == null) {
            return "";
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops the sign bits that the shift brings in. 0xAB is the byte -85, -85 >>
            // 4 is -6, and masking gives 0x0A.
            chars[i * 2] = HEX_CHARS[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX_CHARS[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * @throws IllegalArgumentException when the string is not an even run of hexadecimal digits
     */
    public static byte[] hexStringToByteArray(String hex) {
        // A null string throws NullPointerException here. An empty string gives an empty array.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd length hex string: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex string: " + hex);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * @return the big-endian value of up to four bytes
     */
    public static int byteArrayToInt(byte[] bytes) {
        // With more than four bytes the first ones are shifted out and the last four remain.
        // {0x01, 0x02} gives 258, and an empty array gives 0.
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
