package com.ralnoro.entities;

/**
 * A named group of attribute descriptors that may hold subgroups. Wherever a method takes
 * includeSubgroups, true takes in the descriptors of all the subgroups, depth first.
 */
public interface AttributeGroupInterface {

    String getName();

    boolean isModifiable();

    boolean isVisible();

    boolean isExpert();

    /**
     * @return the subgroups of this group, in the order they were added
     */
    AttributeGroupInterface[] getAttributeGroups();

    /**
     * @return the descriptor of the named attribute, or null if there is none
     */
    AttributeDescriptorInterface getAttributeDescriptor(String name, boolean includeSubgroups);

    AttributeDescriptorInterface[] getAttributeDescriptors(boolean includeSubgroups);

    String[] getAttributeDescriptorNames(boolean includeSubgroups);

    /**
     * @return the number of descriptors
     */
    int count(boolean includeSubgroups);
}
