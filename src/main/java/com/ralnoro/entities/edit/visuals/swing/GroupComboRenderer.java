package com.ralnoro.entities.edit.visuals.swing;

import com.ralnoro.entities.AttributeGroupInterface;
import com.ralnoro.text.Message;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * A ListCellRenderer subclass used to render attribute group name in the group
 * ComboBox with proper localization and attribute grouping, if applicable
 */
class GroupComboRenderer extends DefaultListCellRenderer {

    /**
     * Every combo item is assumed to be an AttributeGroupInterface. setModel adds only those.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // An empty combo, or one with nothing selected, is painted with an empty label.
        if (value == null) {
            return c;
        }
        String name = ((AttributeGroupInterface) value).getName();

        // An unnamed group is labelled with a resource message holding its hash code, so several
        // unnamed groups can still be told apart.
        if (name == null) {
            name = Message.format(RB.getStringResource("unidentifiedGroup.pd.txt"), new Integer(((AttributeGroupInterface) value)
                    .hashCode()));
        }

        ((JLabel) c).setText(name);
        return c;
    }
}
