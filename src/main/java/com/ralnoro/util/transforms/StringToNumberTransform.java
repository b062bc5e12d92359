package com.ralnoro.util.transforms;

import com.ralnoro.MissingValues;
import com.ralnoro.RB;
import com.ralnoro.text.Message;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Transforms text to a number read in the number format of a locale. Empty text gives null, and
 * the text of a MissingValues gives that MissingValues. Values that are not text are returned as
 * they are.
 */
public abstract class StringToNumberTransform implements TransformInterface {

    protected Locale locale;

    protected StringToNumberTransform(Locale locale) {
        this.locale = (locale == null) ? Locale.getDefault() : locale;
    }

    public Object transform(Object value) {
        if (!(value instanceof String)) {
            return value;
        }
        String text = ((String) value).trim();
        if (text.length() == 0) {
            return null;
        }
        MissingValues missing = MissingValues.valueOf(text);
        if (missing != null) {
            return missing;
        }
        ParsePosition pos = new ParsePosition(0);
        Number n = NumberFormat.getInstance(locale).parse(text, pos);
        if (n == null || pos.getIndex() != text.length()) {
            throw new IllegalArgumentException(notANumber(value));
        }
        return toNumber(n);
    }

    /**
     * @return the number as an instance of the class this transform gives
     */
    protected abstract Number toNumber(Number n);

    static String notANumber(Object value) {
        return Message.format(RB.getStringResource("StringToNumberTransform.notANumber.ex.txt"), value);
    }
}
