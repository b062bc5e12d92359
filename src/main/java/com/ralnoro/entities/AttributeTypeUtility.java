package com.ralnoro.entities;

import java.awt.Color;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Maps attribute types to Java classes and converts values to them.
 */
public class AttributeTypeUtility {

    /**
     * Name of the type whose values are colours.
     */
    public static final String COLOR = "Color";

    /**
     * @param sqlType one of the java.sql.Types values
     * @param objectType the name of the Java class of the values, or null to take the class that
     *        belongs to the SQL type
     * @return the Java class of the values; Object when the type is unknown
     */
    public static Class getJavaClassToConstruct(int sqlType, String objectType) {
        if (objectType != null) {
            try {
                return Class.forName(objectType);
            } catch (ClassNotFoundException e) {
                // fall back to the SQL type
            }
        }
        switch (sqlType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                return String.class;
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return Integer.class;
            case Types.BIGINT:
                return Long.class;
            case Types.DOUBLE:
                return Double.class;
            case Types.FLOAT:
            case Types.REAL:
                return Float.class;
            case Types.BOOLEAN:
            case Types.BIT:
                return Boolean.class;
            case Types.DATE:
                return Date.class;
            case Types.TIME:
                return Time.class;
            case Types.TIMESTAMP:
                return Timestamp.class;
            case Types.ARRAY:
                return String[].class;
            default:
                return Object.class;
        }
    }

    /**
     * @return true if the class of the SQL type is a String or a wrapper class built from its text
     */
    public static boolean wrapperTypeHasStringArgConstructor(int sqlType) {
        Class c = getJavaClassToConstruct(sqlType, null);
        return c == String.class || Number.class.isAssignableFrom(c) || c == Boolean.class;
    }

    /**
     * @return the SQL type for a type name such as "Integer" or "java.lang.Integer"; VARCHAR when
     *         the name is unknown
     */
    public static int getSQLTypeForName(String name) {
        if (name == null) {
            return Types.VARCHAR;
        }
        String shortName = name.substring(name.lastIndexOf('.') + 1);
        int[] types = {Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.FLOAT, Types.BOOLEAN, Types.DATE, Types.TIME,
            Types.TIMESTAMP};
        for (int i = 0; i < types.length; i++) {
            if (getJavaClassToConstruct(types[i], null).getName().endsWith("." + shortName)) {
                return types[i];
            }
        }
        return Types.VARCHAR;
    }

    /**
     * @return true if the values of the type are colours
     */
    public static boolean isColorStringClass(AttributeTypeInterface type) {
        return type != null && (COLOR.equals(type.getName()) || Color.class.getName().equals(type.getObjectType()));
    }

    /**
     * Converts the value to the Java class of the descriptor's type. Lists are converted item by
     * item, MissingValues are kept for numeric types, and dates are read from the ddMMMyyyy text
     * that transformValueToSASFormat writes.
     *
     * @return the converted value; the value itself when the descriptor has no type
     * @throws AttributeSetException if the value cannot be converted
     */
    public static Object transformAttributeValue(Object value, AttributeDescriptorInterface descriptor) throws AttributeSetException {
        AttributeTypeInterface type = descriptor.getType();
        if (value == null || type == null) {
            return value;
        }
        Class c = isColorStringClass(type) ? Color.class : getJavaClassToConstruct(type.getSQLType(), type.getObjectType());
        if (value instanceof List && !c.isArray()) {
            List list = (List) value;
            List converted = new ArrayList(list.size());
            for (int i = 0; i < list.size(); i++) {
                converted.add(convert(list.get(i), c, descriptor.getName()));
            }
            return converted;
        }
        return convert(value, c, descriptor.getName());
    }

    private static Object convert(Object value, Class c, String name) throws AttributeSetException {
        if (value == null || c.isInstance(value)) {
            return value;
        }
        if (value instanceof com.ralnoro.MissingValues && Number.class.isAssignableFrom(c)) {
            return value;
        }
        try {
            if (c == String.class) {
                return (value instanceof String[]) ? String.join("\n", (String[]) value) : value.toString();
            }
            if (c == String[].class && value instanceof List) {
                return ((List) value).toArray(new String[0]);
            }
            String text = value.toString().trim();
            if (c == Boolean.class) {
                if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
                    return Boolean.valueOf(text);
                }
            } else if (Number.class.isAssignableFrom(c)) {
                return c.getConstructor(new Class[] {String.class}).newInstance(new Object[] {text});
            } else if (c == Date.class) {
                ParsePosition pos = new ParsePosition(0);
                Date date = createDateFormat().parse(text, pos);
                if (date != null && pos.getIndex() == text.length()) {
                    return date;
                }
            } else if (c == Time.class) {
                return (value instanceof Date) ? new Time(((Date) value).getTime()) : Time.valueOf(text);
            } else if (c == Timestamp.class) {
                return (value instanceof Date) ? new Timestamp(((Date) value).getTime()) : Timestamp.valueOf(text);
            } else if (c == Color.class) {
                return Color.decode(text);
            }
        } catch (Exception e) {
            // refused below
        }
        throw new AttributeSetException(name, value);
    }

    /**
     * Writes dates as ddMMMyyyy text (US month names, GMT calendar) and colours as #RRGGBB;
     * other values give their text.
     *
     * @return the text, or null for a null value
     */
    public static String transformValueToSASFormat(Object value, AttributeTypeInterface type) {
        if (value == null) {
            return null;
        }
        if (value instanceof Color) {
            return "#" + Integer.toHexString(0x1000000 | (((Color) value).getRGB() & 0xFFFFFF)).substring(1).toUpperCase();
        }
        if (value instanceof Date && !(value instanceof Time) && !(value instanceof Timestamp)) {
            return createDateFormat().format((Date) value);
        }
        return value.toString();
    }

    private static SimpleDateFormat createDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("ddMMMyyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }
}
