package com.welvavex.mobile.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class URLEncoder {

    /**
     * Appends the hex representation of an ascii character to the StringBuffer
     * 
     * @param value
     *            Value of the ascii character.
     * @param buff
     *            String buffer to append the result to.
     */
    private static void appendHex(int value, StringBuffer buff) {
        buff.append('%');
        // Pads to two digits in lower-case hex: 10 gives "%0a".
        if (value < 16) {
            buff.append('0');
        }
        buff.append(Integer.toHexString(value));
    }

    /**
     * Decodes the given <code>String</code> value. '+' becomes a space and
     * runs of %xy escapes are turned back into characters using the platform
     * default encoding; the encoding name is only checked, not used.
     * 
     * @param value
     *            The character string.
     * @param enc
     *            The name of a character encoding.
     * @return The decoded <code>String</code> object
     * @throws NullPointerException
     *             if char encoding is null
     */
    public static String decode(String value, String enc)
            throws UnsupportedEncodingException {
        if (enc == null) {
            throw new NullPointerException();
        }
        if (enc.length() == 0) {
            throw new UnsupportedEncodingException();
        }
        StringBuffer result = new StringBuffer(value.length());
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        for (int i = 0; i < value.length();) {
            char c = value.charAt(i);
            if (c == '+') {
                result.append(' ');
            } else if (c == '%') {
                // decode byte array
                buffer.reset();
                while (true) {
                    // An escape needs two characters after '%'; a trailing "%" or "%4" throws
                    // IllegalArgumentException.
                    if ((i + 2) < value.length()) {
                        int high = Character.digit(value.charAt(++i), 16);
                        int low = Character.digit(value.charAt(++i), 16);
                        if ((high == -1) || (low == -1)) {
                            throw new IllegalArgumentException();
                        }
                        // Adjacent escapes are gathered into one byte buffer, so multi-byte
                        // sequences decode together.
                        buffer.write((byte) ((high << 4) + low));
                        if (((i + 1) >= value.length())
                                || (value.charAt(i + 1) != '%')) {
                            // toString() decodes the bytes with the platform default charset.
                            result.append(buffer.toString());
                            break;
                        } else {
                            i++;
                        }
                    } else {
                        throw new IllegalArgumentException();
                    }
                }
            } else {
                result.append(c);
            }
            i++;
        }
        return result.toString();
    }

    /**
     * Converts the specified string into a format fit for use in a URL using
     * the default UTF-8 encoding.
     * 
     * @param value
     *            The <code>String</code> object to be converted.
     * @return The encoded string.
     * @see #encode(String,String)
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        // A null value gives "" here; the two-argument form passes null straight on to writeUTF.
        return encode(value, "UTF-8");
    }

    /**
     * Converts the specified string into a format fit for use in a URL. The
     * string is always encoded as (modified) UTF-8; the encoding name is not
     * used.
     * <p>
     * 
     * The following rules are applied to the conversion:
     * <ul>
     * <li>The characters <code>[a..z]</code>, <code>[A..Z]</code>,
     * <code>[0..9]</code>, and <code>'.'</code>, <code>'-'</code>,
     * <code>'*'</code>, <code>'_'</code> remain the same.
     * <li>The space character <code>' '</code> is converted into a plus sign
     * <code>'+'</code>.
     * <li>All other characters are converted into 3-character strings
     * <code>"%xy"</code>, where xy is the two-digit hexadecimal representation
     * of each byte of the encoded character.
     * </ul>
     * 
     * @param value
     *            The <code>String</code> object to be converted.
     * @param enc
     *            The name of a character encoding.
     * @return The encoded string.
     */

    public static String encode(String value, String enc) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream ostr = new DataOutputStream(bytes);
        StringBuffer result = new StringBuffer();
        String s = null;
        try {
            // writeUTF writes modified UTF-8 after a two-byte length. More than 65535 encoded
            // bytes throws UTFDataFormatException, an IOException, so null is returned.
            ostr.writeUTF(value);
        } catch (IOException e) {
            return s;
        }
        ByteArrayInputStream istr = new ByteArrayInputStream(bytes
                .toByteArray());

        // Skip the two-byte length prefix written by writeUTF
        istr.read(); // top0
        istr.read(); // top1
        int k = istr.read();
        while (k >= 0) {
            if (((k >= 'a') && (k <= 'z')) || ((k >= 'A') && (k <= 'Z'))
                    || ((k >= '0') && (k <= '9')) || (k == '.') || (k == '-')
                    || (k == '*') || (k == '_')) {
                result.append((char) k);
            } else if (k == ' ') {
                result.append('+');
            } else {
                // Branches on the lead byte: below 0x80 is one byte, 0xC0 to 0xDF two, 0xE0 to
                // 0xEF three. Modified UTF-8 never writes a lead byte of 0xF0 or more; a character
                // outside the BMP comes as two surrogate chars of three bytes each. For example,
                // 'é' is C3 A9 and gives "%c3%a9", and U+0000 gives "%c0%80".
                if (k < 0x80) {
                    appendHex(k, result);
                } else if (k < 0xE0) {
                    appendHex(k, result);
                    k = istr.read();
                    appendHex(k, result);
                } else if (k < 0xF0) {
                    appendHex(k, result);
                    k = istr.read();
                    appendHex(k, result);
                    k = istr.read();
                    appendHex(k, result);
                }
            }
            k = istr.read();
        }

        s = result.toString();

        return s;
    }
}
