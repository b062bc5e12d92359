package com.ralnoro;

import java.io.Serializable;

/**
 * A missing numeric value. The plain missing value is written ".", the special missing values
 * ".A" to ".Z" and "._" tell apart why a value is missing.
 */
public final class MissingValues implements Serializable {

    /**
     * ' ' for the plain missing value, else 'A' to 'Z' or '_'.
     */
    protected char code;

    /**
     * Constructs the plain missing value.
     */
    public MissingValues() {
        this(' ');
    }

    /**
     * @param code 'A' to 'Z' or '_' for a special missing value, ' ' for the plain one
     */
    public MissingValues(char code) {
        if (code != ' ' && code != '_' && (code < 'A' || code > 'Z')) {
            throw new IllegalArgumentException(String.valueOf(code));
        }
        this.code = code;
    }

    public char getCode() {
        return code;
    }

    /**
     * @return the missing value the text stands for, or null if the text is not one
     */
    public static MissingValues valueOf(String text) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        if (text.equals(".")) {
            return new MissingValues();
        }
        if (text.length() == 2 && text.charAt(0) == '.') {
            char c = Character.toUpperCase(text.charAt(1));
            if (c == '_' || (c >= 'A' && c <= 'Z')) {
                return new MissingValues(c);
            }
        }
        return null;
    }

    public boolean equals(Object o) {
        return (o instanceof MissingValues) && ((MissingValues) o).code == code;
    }

    public int hashCode() {
        return code;
    }

    /**
     * @return "." for the plain missing value, else "." followed by the code
     */
    public String toString() {
        return (code == ' ') ? "." : "." + code;
    }
}
