package com.ralnoro.beans;

import java.beans.SimpleBeanInfo;

/**
 * Bean info that also carries metadata about the bean's properties.
 */
public class ExtendedBeanInfo extends SimpleBeanInfo {

    /**
     * One entry per property; each entry is a list of {name, value} pairs such as
     * {"Name", "defaultWidth"}, {"Default value", "300"} and {"Description", "..."}.
     */
    public String[][][] propertyMetadata;
}
