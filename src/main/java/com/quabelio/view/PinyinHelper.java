/*
 * toPinyin decomposes text to NFD and strips combining marks, maps each character through initial,
 * then adds the "#" prefix when needed. initial leaves ASCII alone and encodes any other character
 * as GB2312. It then looks the two-byte code up by range in STARTS, where entry i begins the range
 * for letter i of INITIALS. getInstance lazily creates one shared object; no state is kept between
 * calls.
 */
package com.quabelio.view;

import java.io.UnsupportedEncodingException;
import java.text.Normalizer;

/**
 * Spells a name in Latin letters for its index letter. A Chinese character of the GB2312 first
 * level (ordered by reading) becomes the first letter of its pinyin; Latin letters lose their
 * accents; other characters stay. A result that does not start with a Latin letter gets "#" in
 * front, so such names share the "#" index, which sorts last.
 */
public class PinyinHelper {

    /**
     * GB2312 code of the first character read with each initial in INITIALS; the last entry ends
     * the first level.
     */
    private static final int[] STARTS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
            0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    /**
     * There are 23 letters and 24 starts, so range i runs from STARTS[i] up to, but not including,
     * STARTS[i + 1]. The loop never reads past the table.
     */
    private static final String INITIALS = "abcdefghjklmnopqrstwxyz";

    private static PinyinHelper instance;

    public PinyinHelper() {
    }

    public static PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    public String toPinyin(String text) {
        // Example: "Émile" decomposes É into E plus a combining accent, the accent is removed, and
        // the result is "Emile".
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{Mn}", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            sb.append(initial(plain.charAt(i)));
        }
        // An empty text gives "#". "3 lamps" gives "#3 lamps". "Emile" stays as it is.
        if (sb.length() == 0 || !isLatin(sb.charAt(0))) {
            sb.insert(0, '#');
        }
        return sb.toString();
    }

    private static boolean isLatin(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private static char initial(char c) {
        // Every ASCII character, including digits and punctuation, is returned unchanged.
        if (c < 0x80) {
            return c;
        }
        byte[] bytes;
        try {
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return c;
        }
        // A character GB2312 cannot encode comes back as a one-byte replacement, so it is kept
        // unchanged.
        if (bytes.length != 2) {
            return c;
        }
        // The & 0xFF masks undo Java's signed bytes before the high byte is shifted left by 8.
        int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        for (int i = 0; i < INITIALS.length(); i++) {
            // Example: a code at or above STARTS[1] and below STARTS[2] returns
            // INITIALS.charAt(1), which is 'b'.
            if (code >= STARTS[i] && code < STARTS[i + 1]) {
                return INITIALS.charAt(i);
            }
        }
        // Codes below the first start, or at or above the last entry, match no range and are kept.
        return c;
    }
}
