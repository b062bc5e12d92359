/*
 * Keeps an ordered list of attribute descriptors plus an ordered list of subgroups, forming a
 * tree. Lookups with includeSubgroups flatten the tree depth first: the group's own descriptors
 * come first, then each subgroup's full flattened list in the order the subgroups were added.
 * Every lookup rebuilds that flattened array, so name searches and counts cost a full walk of the
 * tree.
 */
package com.ralnoro.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named group of attribute descriptors that may hold subgroups.
 */
public class AttributeGroup implements AttributeGroupInterface, Serializable {

    protected String name;
    /**
     * Unlike a descriptor's flags, all three group flags start false, and their setters unbox a
     * Boolean that must not be null.
     */
    protected boolean modifiable;
    protected boolean visible;
    protected boolean expert;
    protected List descriptors = new ArrayList();
    /**
     * Subgroups are walked recursively, so a group must never be reachable from its own subgroups
     * or the walk never ends.
     */
    protected List subgroups = new ArrayList();

    public AttributeGroup() {
    }

    public AttributeGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isModifiable() {
        return modifiable;
    }

    public void setModifiable(Boolean b) {
        modifiable = b.booleanValue();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(Boolean b) {
        visible = b.booleanValue();
    }

    public boolean isExpert() {
        return expert;
    }

    public void setExpert(Boolean b) {
        expert = b.booleanValue();
    }

    public AttributeGroupInterface[] getAttributeGroups() {
        // Returns a new array, so changing it does not change the group.
        return (AttributeGroupInterface[]) subgroups.toArray(new AttributeGroupInterface[subgroups.size()]);
    }

    /**
     * Adds a subgroup at the end.
     */
    public void addAttributeGroup(AttributeGroupInterface group) {
        subgroups.add(group);
    }

    /**
     * Adds the descriptor at the index, or at the end when the index is -1.
     */
    public void addAttributeDescriptor(AttributeDescriptorInterface descriptor, int index) {
        // Any index outside 0 to size is treated as append. With two descriptors, index 5 appends
        // as third, while index 1 inserts before the current second.
        if (index < 0 || index > descriptors.size()) {
            descriptors.add(descriptor);
        } else {
            descriptors.add(index, descriptor);
        }
    }

    public AttributeDescriptorInterface getAttributeDescriptor(String name, boolean includeSubgroups) {
        AttributeDescriptorInterface[] all = getAttributeDescriptors(includeSubgroups);
        for (int i = 0; i < all.length; i++) {
            // A linear scan where the first match wins, so with duplicate names the group's own
            // descriptor shadows one in a subgroup. Each descriptor must have a non-null name
            // here.
            if (all[i].getName().equals(name)) {
                return all[i];
            }
        }
        return null;
    }

    public AttributeDescriptorInterface[] getAttributeDescriptors(boolean includeSubgroups) {
        // Copying the list first keeps the flattening from adding subgroup descriptors to this
        // group's own list.
        List all = new ArrayList(descriptors);
        if (includeSubgroups) {
            for (int i = 0; i < subgroups.size(); i++) {
                AttributeDescriptorInterface[] sub = ((AttributeGroupInterface) subgroups.get(i)).getAttributeDescriptors(true);
                for (int j = 0; j < sub.length; j++) {
                    all.add(sub[j]);
                }
            }
        }
        return (AttributeDescriptorInterface[]) all.toArray(new AttributeDescriptorInterface[all.size()]);
    }

    public String[] getAttributeDescriptorNames(boolean includeSubgroups) {
        AttributeDescriptorInterface[] all = getAttributeDescriptors(includeSubgroups);
        String[] names = new String[all.length];
        for (int i = 0; i < all.length; i++) {
            names[i] = all[i].getName();
        }
        return names;
    }

    public int count(boolean includeSubgroups) {
        // Counts by building the full flattened array, so with includeSubgroups it includes every
        // nested descriptor.
        return getAttributeDescriptors(includeSubgroups).length;
    }
}
