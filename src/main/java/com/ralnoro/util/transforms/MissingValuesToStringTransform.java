package com.ralnoro.util.transforms;

/**
 * Transforms a MissingValues to its text, such as "." or ".A". Other values give their text too.
 */
public class MissingValuesToStringTransform extends ObjectToStringTransform {

    public static final MissingValuesToStringTransform defaultInstance = new MissingValuesToStringTransform();
}
