package com.ralnoro.util.transforms;

import java.util.Locale;

/**
 * Transforms text to a Float read in the number format of a locale.
 */
public class StringToFloatTransform extends StringToNumberTransform {

    public StringToFloatTransform(Locale locale) {
        super(locale);
    }

    protected Number toNumber(Number n) {
        return Float.valueOf(n.floatValue());
    }
}
