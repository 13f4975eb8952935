/*
 * getSelling walks the string, keeps ASCII as it is and sends every other char to spell, which
 * encodes it in GB2312 and finds the last CODES entry not above its two-byte code.
 */
package com.obritor.support.widget;

import java.nio.charset.Charset;

/**
 * Spells Chinese text by the initial of each character's pinyin. The GB2312 level-1 characters are
 * ordered by pinyin, so the first code of each initial is enough to find it. Other characters are
 * kept as they are.
 */
public class CharacterParser {

    private static final int[] CODES = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA,
            0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    /**
     * Holds one letter for every CODES entry except the last, which only bounds the table.
     */
    private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
    private static final Charset GB2312 = Charset.forName("GB2312");
    private static CharacterParser instance;

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        if (chs == null) {
            return "";
        }
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            sb.append(c < 0x80 ? c : spell(c));
        }
        return sb.toString();
    }

    private char spell(char c) {
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        if (bytes.length == 2) {
            // Masking with 0xff drops sign extension, so byte -80 gives 0xB0 before the shift.
            int code = (bytes[0] & 0xff) << 8 | (bytes[1] & 0xff);
            // Scanning from the top returns the greatest start not above code; codes below the
            // first entry, or at or past the last, never match and fall through.
            for (int i = LETTERS.length() - 1; i >= 0; i--) {
                if (code >= CODES[i] && code < CODES[CODES.length - 1]) {
                    return LETTERS.charAt(i);
                }
            }
        }
        return c;
    }
}
