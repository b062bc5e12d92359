package com.ralnoro.entities;

import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * Utilities for entities and their descriptors.
 */
public class EntityUtil {

    /**
     * @return true if the descriptor has a supplemental property of that name, even a null one
     */
    public static boolean attributeDescriptorHasSupplementalProperty(AttributeDescriptorInterface descriptor, String name) {
        Map properties = descriptor.getSupplementalProperties();
        return properties != null && properties.containsKey(name);
    }

    /**
     * Builds the tree of a group and its subgroups. Each node is a DefaultMutableTreeNode whose
     * user object is the group.
     *
     * @param group the root group
     * @param showExpert false leaves out expert subgroups and all below them
     */
    public static TreeModel getAttributeGroupsTreeModel(AttributeGroupInterface group, boolean showExpert) {
        return new DefaultTreeModel(createGroupNode(group, showExpert));
    }

    private static DefaultMutableTreeNode createGroupNode(AttributeGroupInterface group, boolean showExpert) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(group);
        AttributeGroupInterface[] subgroups = group.getAttributeGroups();
        for (int i = 0; i < subgroups.length; i++) {
            if (showExpert || !subgroups[i].isExpert()) {
                node.add(createGroupNode(subgroups[i], showExpert));
            }
        }
        return node;
    }
}
