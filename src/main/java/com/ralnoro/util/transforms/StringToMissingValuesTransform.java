package com.ralnoro.util.transforms;

import com.ralnoro.MissingValues;

/**
 * Transforms text back into a numeric value: the text of a MissingValues gives that MissingValues,
 * any other text gives a Double. Null gives null.
 */
public class StringToMissingValuesTransform implements TransformInterface {

    public static final StringToMissingValuesTransform defaultInstance = new StringToMissingValuesTransform();

    public Object transform(Object value) {
        if (value == null) {
            return null;
        }
        MissingValues missing = MissingValues.valueOf(value.toString());
        if (missing != null) {
            return missing;
        }
        try {
            return Double.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(StringToNumberTransform.notANumber(value));
        }
    }
}
