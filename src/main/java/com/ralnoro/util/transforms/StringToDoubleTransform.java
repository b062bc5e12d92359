package com.ralnoro.util.transforms;

import java.util.Locale;

/**
 * Transforms text to a Double read in the number format of a locale.
 */
public class StringToDoubleTransform extends StringToNumberTransform {

    public StringToDoubleTransform(Locale locale) {
        super(locale);
    }

    protected Number toNumber(Number n) {
        return Double.valueOf(n.doubleValue());
    }
}
