package com.ralnoro.util.transforms;

import com.ralnoro.RB;
import com.ralnoro.text.Message;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Transforms text to a Date read on the GMT calendar with a date format, by default the locale's
 * medium date format, so a typed day is stored as that day.
 * Empty text gives null; values that are not text are returned as they are.
 */
public class StringToDateTransform implements TransformInterface {

    protected DateFormat dateFormatter;

    public StringToDateTransform(Locale locale) {
        dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, (locale == null) ? Locale.getDefault() : locale);
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Sets the format the text is read with; its time zone is set to GMT.
     */
    public void setDateFormatter(SimpleDateFormat formatter) {
        dateFormatter = formatter;
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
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
