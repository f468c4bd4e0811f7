package com.welvavex.mobile.util;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.font.CustomFont;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class TextUtil {
    private static final String ELLIPSIS = "\u2026";

    /**
     * The comparison is strict, so a string exactly as wide as width does not count as fitting.
     */
    public static boolean doesStringFitWithinWidth(String string, int width, CustomFont font){
        return font.stringWidth(string) < width;
    }
    
    /**
     * Single-digit values get one leading zero: 7 gives "07", and 42 stays "42".
     */
    public static String fmt02d(int value) {
        StringBuffer sb = new StringBuffer();
        if (value < 10) {
            sb.append("0");
        }
        sb.append(value);
        return sb.toString();
    }

    public static String formatNumber(long value) {
        return Long.toString(value);
    }

    public static final String DEFAULT_STRING_ENCODING = "UTF-8";

    /**
     * Returns a string having a supplied encoding format on the base of a
     * supplied string.
     * 
     * @param string
     *            String whose encoding format should be changed.
     * @param encode
     *            Encoding format in which st should be translated e.g. "UTF-8",
     *            "BIG5" etc.
     * @return String with a supplied format if format is supported; null if the
     *         supplied encoding format is not supported, the supplied string
     *         length is 0, or the supplied string is null.
     */
    public static String getEncodedString(String string, String encode) {
        // Stays null for null or empty input or encoding, and when the encoding is not supported.
        String s = null;
        // Check for zero length and NPEs.
        if ((string != null) && (string.length() != 0) && (encode != null)
                && (encode.length() != 0)) {
            try {
                // new String without a charset decodes with the platform default, so the text
                // comes back unchanged only when that default matches encode.
                s = new String(string.getBytes(encode));
            } catch (Exception ex) {
                Debug.debugWrite("TU::GES ex: " + ex);
            }
        }
        return s;
    }

    public static int getIpAddressFromString(String ipString) {
        int addressValue = 0;
        int octet = 0;
        String ip = ipString;
        for (int i = 0; i < 3; i++) {
            int periodPosition = ip.indexOf('.');
            if (periodPosition == -1) {
                throw new IllegalArgumentException("IP address format wrong");
            }
            octet = Integer.parseInt(ip.substring(0, periodPosition));
            if ((octet < 0) || (octet > 255)) {
                throw new IllegalArgumentException("IP address format wrong");
            }
            // Octet i is shifted to bits (3 - i) * 8, that is 24, then 16, then 8.
            addressValue += octet << ((3 - i) * 8);
            ip = ip.substring(periodPosition + 1);
        }
        octet = Integer.parseInt(ip);
        if ((octet < 0) || (octet > 255)) {
            throw new IllegalArgumentException("IP address format wrong");
        }
        addressValue += octet;
        return addressValue;
    }

    /**
     * Return a list of lines for a give string that will fit within the given
     * width using the given text font.
     * 
     * @param string
     *            String to break up into lines.
     * @param font
     *            Font to use when determining line breaks.
     * @param firstWidth
     *            Width of the first line.
     * @param width
     *            Width of all of the following lines.
     * @return Vector of lines. Will be size 1 if the given string fits on one
     *         line.
     */
    public static Vector getLines(String string, CustomFont font,
            int firstWidth, int width) {
        int spaceWidth = font.stringWidth(" ");
        // Used to determine the size of how many characters will always fit in
        // the given width
        int patternWidth = font.stringWidth("W");
        Vector lines = new Vector();
        int maxWidth = 0;
        if (string != null) {
            String line = null;
            String lastLine = "";
            int index = 0;
            int lineWidth = 0;
            int print_width = 0;
            // Consecutive newlines give empty paragraphs, which have no words and add no line, so
            // blank lines are dropped. Runs of spaces give empty words, and each one still costs a
            // space width.
            Vector paragraphs = split(string, "\n");
            int numOfParagraphs = paragraphs.size();
            for (int i = 0; i < numOfParagraphs; i++) {
                Vector words = split((String) paragraphs.elementAt(i), " ");
                int numOfWords = words.size();
                if (numOfWords > 0) {
                    boolean isFirstWord = true;
                    line = "";
                    lineWidth = 0;
                    index = 0;
                    while (index < numOfWords) {
                        // firstWidth applies until the first line has been emitted; every later
                        // line uses width.
                        if (lines.size() == 0) {
                            maxWidth = firstWidth;
                        } else {
                            maxWidth = width;
                        }
                        string = (String) words.elementAt(index);
                        int stringWidth = font.stringWidth(string);
                        if ((isFirstWord == true) && (stringWidth <= maxWidth)) {
                            line = string;
                            lineWidth = stringWidth;
                            isFirstWord = false;
                        } else if ((isFirstWord == false)
                                && (lineWidth + spaceWidth + stringWidth <= maxWidth)) {
                            line += " " + string;
                            lineWidth += spaceWidth + stringWidth;
                        } else {
                            // The first word of a paragraph has no pending line to flush.
                            if (isFirstWord == false) {
                                lines.addElement(line);
                            } else {
                                isFirstWord = false;
                            }

                            // The chunk step starts at maxWidth / (2 * width of "W"). With
                            // maxWidth 100 and a 10-pixel "W", that is 5 characters, which fit
                            // with room to spare.
                            if (stringWidth >= maxWidth) {
                                /*
                                 * If string is too long for the given width
                                 * then split it up into smaller chunks.
                                 */
                                // The minimum number of characters that are
                                // always able to fit
                                int minCharacters = maxWidth
                                        / (patternWidth * 2);
                                int lineLength = minCharacters;
                                line = string.substring(0, minCharacters);
                                lineWidth = font.stringWidth(line);
                                // Grows the chunk by the step while the candidate stays narrower
                                // than maxWidth. A step that overshoots or runs past the word's
                                // end halves the step. When the step is 1 and still cannot
                                // advance, the search ends.
                                while ((lineWidth < (maxWidth - 1))
                                        && (lineLength < string.length())) {
                                    // Verify that we have enough characters in
                                    // our
                                    // string to create |lineLength| charaters
                                    // big line
                                    if ((lineLength + minCharacters) < string
                                            .length()) {
                                        String candidate = string.substring(0,
                                                lineLength + minCharacters);
                                        print_width = font.stringWidth(candidate);
                                        // If the string is too big then go down
                                        // minCharacters and retry.
                                        if (print_width < maxWidth) {
                                            lineLength += minCharacters;
                                            line = candidate;
                                            lineWidth = print_width;
                                        } else {
                                            if (minCharacters > 1) {
                                                minCharacters = minCharacters / 2;
                                            } else {
                                                break;
                                            }
                                        }
                                        // If we've reached the end of the
                                        // string halve the step size to get
                                        // the new lineLength
                                    } else {
                                        if (minCharacters > 1) {
                                            minCharacters = minCharacters / 2;
                                        } else {
                                            break;
                                        }
                                    }
                                }
                                // The rest of the word is wrapped as the next word
                                words.insertElementAt(string.substring(
                                        lineLength, string.length()), index + 1);
                            } else {
                                line = string;
                                lineWidth = stringWidth;
                            }
                        }
                        index++;
                    }
                    // Only the paragraph's final line gets '\r' turned into a space; that is where
                    // the '\r' of a "\r\n" ending lands.
                    lastLine = line.replace('\r', ' ');
                    lines.addElement(lastLine);
                }
            }
        }

        return lines;
    }

    /**
     * Gets string that will fit within the designated width
     * 
     * @param string
     *            String to shorten if it exceeds the width supplied
     * @param width
     *            Width of string to check
     * @return Trunkated string that will fit within the give width. If not
     *         width will append ellipsis if possible.
     * 
     */
    public static String getStringThatFits(String string, CustomFont font,
            int width) {
        String result = string;
        int ellipsisWidth = font.stringWidth(ELLIPSIS);
        // When even the ellipsis is wider than width, the string is truncated without it.
        if (width < ellipsisWidth) {
            ellipsisWidth = 0;
        }
        if (font.stringWidth(string) > width) {
            // Surrounding whitespace is dropped only when the string is too wide.
            result = string.trim();
        }
        boolean needEllipsis = false;
        if (font.stringWidth(result) > width) {
            needEllipsis = true;
            while (font.stringWidth(result) + ellipsisWidth > width) {
                try {
                    // Trimming can empty the string. substring(0, -1) then throws, which ends the
                    // loop with an empty result.
                    result = result.substring(0, (result.length() - 1)).trim();
                } catch (IndexOutOfBoundsException e) {
                    break;
                }
            }
        }
        if (needEllipsis && ellipsisWidth > 0) {
            result += ELLIPSIS;
        }
        return result;
    }

    /**
     * An empty vector gives "", and a single item comes back without any delimiter.
     */
    public static String join(Vector items, String delimiter) {
        String sumString = "";
        if (items.size() == 0) {
            return sumString;
        }
        StringBuffer s = new StringBuffer((String) items.elementAt(0));
        for (int i = 1; i < items.size(); i++) {
            s.append(delimiter).append((String) items.elementAt(i));
        }
        sumString = s.toString();
        return sumString;
    }

    /**
     * Joins the items with the connector, using the last connector before the
     * final item.
     * 
     * @param list
     * @param connector
     * @param lastConnector
     * @return
     */
    public static String join(Vector list, String connector,
            String lastConnector) {
        // ["a", "b", "c"] with ", " and " and " gives "a, b and c"; one item gives "a".
        String text = "";
        if (list.size() == 0) {
            return text;
        }
        StringBuffer s = new StringBuffer((String) list.elementAt(0));
        for (int i = 1; i < list.size() - 1; i++) {
            s.append(connector).append((String) list.elementAt(i));
        }
        if (list.size() >= 2) {
            s.append(lastConnector).append(
                    (String) list.elementAt(list.size() - 1));
        }
        text = s.toString();
        return text;
    }

    /**
     * Never truncates: a string already at or past targetLength comes back unchanged.
     */
    public static String leftPad(String string, char padChar, int targetLength) {
        String paddedString = string;
        while (paddedString.length() < targetLength) {
            paddedString = padChar + paddedString;
        }
        return paddedString;
    }

    /**
     * Reads a UTF-8 encoded file
     * 
     * @param llFilename
     *            File name to read
     * @return UTF-8 encoded string
     */
    public static String readUnicodeFile(String llFilename) {
        return readUnicodeFile(llFilename, "UTF-8");
    }

    /**
     * Reads a file in the given encoding
     * 
     * @param llFilename
     *            File name to read
     * @param encoding
     *            Encoding format.
     * @return String encoded with the given encoding
     */
    public static String readUnicodeFile(String llFilename, String encoding) {
        StringBuffer buffer = new StringBuffer();

        InputStreamReader reader = null;
        try {
            InputStream stream = Application.getPlatformProvider().getResource(
                    llFilename);

            // A missing resource takes the catch path and leaves the buffer empty.
            if (stream == null) {
                throw new Exception("File Does Not Exist");
            }
            reader = new InputStreamReader(stream, encoding);

            int currentCharacter;
            // Read all bytes(characters) we the InputStream is open.
            while ((currentCharacter = reader.read()) > -1) {
                // Add characters onto our buffer.
                buffer.append((char) currentCharacter);
            }

        } catch (Throwable ex) {
            // A read error keeps the characters read so far.
            Debug.debugWrite("TU::RUF ex: " + ex + " Filename: " + llFilename
                    + " Encoding: " + encoding);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // fail gracefully at this point.
                }
            }
        }
        // An empty or missing file gives null, because getEncodedString returns null for an empty
        // string.
        return getEncodedString(buffer.toString(), encoding);
    }

    /**
     * Replace instances of a target with another target.
     * 
     * @param strSource
     *            The string to search through.
     * @param strFrom
     *            The pattern to search for.
     * @param strTo
     *            Replace the strFrom pattern with this.
     * @return A string with replacements made (if any).
     */
    public static String replace(String strSource, String strFrom, String strTo) {
        // Local Variable
        String strDest = "";

        // Cut the line by strFrom
        Vector vTemp = split(strSource, strFrom);

        for (int nIdx = 0; nIdx < vTemp.size(); nIdx++) {
            strDest += vTemp.elementAt(nIdx);
            if (nIdx < vTemp.size() - 1) {
                strDest += strTo;
            }
        }

        return strDest;
    }

    public static Vector split(String source, String strDelimiter) {
        return split(source, strDelimiter, null);
    }

    /**
     * Split a string with the delimiter
     * 
     * @param s
     *            The string to split
     * @param delimiter
     *            The delimiter in a string to split by
     * @param encode
     *            The encoding to use. null will just copy the string into the
     *            Vector without encoding.
     * @return A String Vector
     */
    public static Vector split(String s, String delimiter, String encode) {
        Vector vector = new Vector();
        String tempString;
        int tempStart = 0;
        // Adjacent delimiters give empty elements. A trailing delimiter adds no final empty
        // element, and an empty source gives an empty vector.
        int tempEnd = s.indexOf(delimiter);
        while (tempEnd > -1) {
            tempString = getEncodedString(s.substring(tempStart, tempEnd),
                    encode);
            // This is null when encode is null, the piece is empty, or the encoding is
            // unsupported; the raw piece is kept instead.
            if (tempString != null) {
                vector.addElement(tempString);
            } else {
                vector.addElement(s.substring(tempStart, tempEnd));
            }
            tempStart = tempEnd + delimiter.length();
            tempEnd = s.indexOf(delimiter, tempStart);
        }
        if (tempStart < s.length()) {
            tempString = getEncodedString(s.substring(tempStart, s.length()),
                    encode);
            if (tempString != null) {
                vector.addElement(tempString);
            } else {
                vector.addElement(s.substring(tempStart, s.length()));
            }

        }
        return vector;
    }

    /**
     * This method takes a string and converts it into a two dimensional array
     * of strings, one row per line: result[i][0] holds the text before the
     * delimiter and result[i][1] the text after it.
     * 
     * @param s
     *            String to split
     * @param delimiter
     *            The delimiter that separates each value
     * @param encoding
     *            The type of encoding the string is in.
     * @return A two dimensional array of the inputed delimited string
     */
    public static String[][] splitString(String s, char delimiter,
            String encoding) {
        if ((s == null) || (s.length() == 0)) {
            return (String[][]) null;
        }
        int maxset = s.length();

        // Grows by one row per line terminator, by copying into an array one row longer.
        String[][] result = new String[1][2];
        int index = 0;
        int startIndex = 0;
        for (int i = 0; i < maxset; i++) {
            try {
                // A second delimiter on the same line overwrites the key with the text since the
                // previous delimiter.
                if (s.charAt(i) == delimiter) {
                    String temp = null;
                    if (encoding != null && encoding.length() > 0) {
                        // getBytes uses the platform default charset before the bytes are decoded
                        // with encoding. Only this path trims.
                        temp = new String(s.substring(startIndex, i).getBytes(),
                                encoding).trim();
                    } else {
                        temp = s.substring(startIndex, i);
                    }
                    result[index][0] = temp;
                } else if (s.charAt(i) == '\n' || s.charAt(i) == '\r'
                        || i == (maxset - 1)) {
                    String temp = null;
                    try {
                        if (encoding != null && encoding.length() > 0) {
                            temp = new String(s.substring(startIndex, i + 1)
                                    .getBytes(), encoding).trim();
                        } else {
                            temp = s.substring(startIndex, i + 1);
                        }
                        result[index][1] = temp;
                    } catch (Throwable e) {
                        Debug.debugWrite("TU::SS ex2: " + e);
                    }
                    index++;
                    if (i == (maxset - 1)) {
                        // Get out of method we're complete
                        return result;
                    }
                    // Set up the next record
                    String[][] newResult = new String[result.length + 1][2];
                    for (int k = 0; k < result.length; k++) {
                        newResult[k][0] = result[k][0];
                        newResult[k][1] = result[k][1];
                    }
                    result = newResult;
                } else {
                    // continue skips the startIndex update, so the next slice starts just after
                    // the last delimiter or terminator.
                    continue;
                }
            } catch (Throwable e) {
                Debug.debugWrite("TU::SS ex1: " + e);
            }
            // Also reached after a logged exception, so a failed row does not stop later rows.
            startIndex = i + 1;
        }
        // Reached when the text ends in the delimiter; that row's value stays null.
        return result;
    }

    /**
     * Split the specified string with a delimiter
     * 
     * @param s
     *            string to test
     * @param delimiter
     *            the delimiter to check for
     * @param utf8
     *            true if utf8 encoding, false for no conversion
     * @return res[i][0] is the item before the delimiter, res[i][1] is
     *         the item after the delimiter.
     */
    public static String[][] splitString(String s, char delimiter, boolean utf8) {
        if (utf8) {
            return splitString(s, delimiter, DEFAULT_STRING_ENCODING);
        } else {
            return splitString(s, delimiter, null);
        }
    }

    /**
     * Truncates the end of the string so it will fit within the width passed
     * into this method.
     * 
     * @param string
     *            Text to truncate if needed.
     * @param width
     *            Width that the string NEEDS to fit in.
     * @param font
     *            Font used to draw the string.
     * @return String that will fit within the width passed into this method.
     */
    public static String truncateString(String string, int width,
            CustomFont font) {
        String ret = string;
        boolean didModify = false;

        if (font.stringWidth(string) > width) {
            while (font.stringWidth(string + ELLIPSIS) > width) {
                didModify = true;
                string = string.substring(0, (string.length() - 1));
            }
        }

        if (didModify) {
            ret = string + ELLIPSIS;
        } else {
            ret += ELLIPSIS;
        }

        return ret;
    }

    /**
     * Decodes %xx escapes; assumes only valid hex values are passed in, like
     * the uri
     * 
     * @param range
     * @return
     * 
     */
    public static String urlDecode(String range) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0, len = range.length(); i < len; i++) {
            if (range.charAt(i) == '%') {
                // An escape needs two characters after '%'. A short or non-hex escape drops the
                // '%' and copies what follows as plain text. Each escape becomes one char, so
                // "%C3%A9" gives two chars, not one decoded character. '+' is left as it is.
                if (range.length() >= i + 3) {
                    try {
                        int char1 = Integer.parseInt(range.substring(i + 1,
                                i + 3), 16);
                        i += 2;
                        sb.append((char) char1);
                    } catch (NumberFormatException e) {
                    }
                }
            } else {
                sb.append(range.charAt(i));
            }
        }

        return sb.toString();
    }

    /**
     * Write safely to the graphics to prevent the text from being drawn outside
     * the graphics boundary.
     * 
     * @param g
     *            The graphic to write to.
     * @param x
     *            X coordinate to start writing at.
     * @param y
     *            Y coordinate to start writing at.
     * @param width
     *            The width of what you need to write in. Determines how to
     *            wrap.
     * @param height
     *            The maximum vertical space you can write in. In order to not
     *            break boundaries of another element (ex comboBox). -1 for no
     *            max.
     * @param font
     *            The font to write with.
     * @param text
     *            The text to write.
     * @return The total height of the lines laid out within the maximum height.
     */
    public static int writeTextSafely(GraphicsWrapper g, int x, int y,
            int width, int height, CustomFont font, String text) {

        int totalHeight = 0;
        int clipY = 0;
        int clipHeight = 0;
        int lineHeight = font.getHeight();
        boolean clip = false;

        if (g != null) {
            clipY = g.getClipY();
            clipHeight = g.getClipHeight();
        }
        Vector tempVector = getLines(text, font, width, width);
        int numOfLines = tempVector.size();

        // Write the Message
        for (int i = 0; i < numOfLines; i++) {
            // A height of 0 or less means no vertical limit.
            if (height > 0 && (totalHeight + lineHeight) > height) {
                break;
            }
            clip = false;
            if (g != null) {
                // Only lines that overlap the clip rectangle are drawn, but every line counts
                // toward the returned height. With a null g nothing is drawn, and the call only
                // measures.
                if ((y + totalHeight + lineHeight) > clipY
                        && (y + totalHeight) < (clipY + clipHeight)) {
                    clip = true;
                }

                if (clip == true) {
                    // 20 = TOP | LEFT anchor
                    font.drawString(g, (String) tempVector.elementAt(i), x, y
                            + totalHeight, 20);
                }
            }
            totalHeight += lineHeight;
        }
        return totalHeight;
    }
}
