package com.ralnoro.util.transforms;

import com.ralnoro.RB;
import com.ralnoro.text.Message;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Transforms text to a Date read with a date format, by default the locale's medium date format.
 * Empty text gives null; values that are not text are returned as they are.
 */
public class StringToDateTransform implements TransformInterface {

    protected DateFormat dateFormatter;

    public StringToDateTransform(Locale locale) {
        dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, (locale == null) ? Locale.getDefault() : locale);
    }

    /**
     * Sets the format the text is read with.
     */
    public void setDateFormatter(SimpleDateFormat formatter) {
        dateFormatter = formatter;
    }

    public Object transform(Object value) {
        if (!(value instanceof String)) {
            return value;
        }
        String text = ((String) value).trim();
        if (text.length() == 0) {
            return null;
        }
        ParsePosition pos = new ParsePosition(0);
        Date date = dateFormatter.parse(text, pos);
        if (date == null || pos.getIndex() != text.length()) {
            throw new IllegalArgumentException(Message.format(RB.getStringResource("StringToDateTransform.notADate.ex.txt"), value));
        }
        return date;
    }
}
