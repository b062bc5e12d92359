package com.ralnoro.util;

/**
 * String utilities.
 */
public class Strings {

    /**
     * Replaces each occurrence of chars[i] in the text by replacements[i].
     *
     * @return the new text, or null if text is null
     */
    public static String replace(String text, char[] chars, String[] replacements) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int j = 0;
            while (j < chars.length && chars[j] != c) {
                j++;
            }
            if (j < chars.length) {
                sb.append(replacements[j]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
