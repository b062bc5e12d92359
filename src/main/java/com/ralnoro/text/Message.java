package com.ralnoro.text;

import java.text.MessageFormat;

/**
 * Message formatting.
 */
public class Message {

    /**
     * Formats the pattern with one argument, which replaces {0}.
     */
    public static String format(String pattern, Object arg) {
        return MessageFormat.format(pattern, new Object[] {arg});
    }
}
