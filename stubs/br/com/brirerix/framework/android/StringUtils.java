/* Stand-in for the maker's library br.com.brirerix.framework.android: string helpers. */
package br.com.brirerix.framework.android;

public class StringUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Lowercase hex, two digits per byte.
     */
    public static String bytesToHex(byte[] bytes) {
        final char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
