/*
 * Edits a single-line string value in a JTextField, giving itself as the table cell editor and a
 * new DefaultTableCellRenderer for display. setEditInfo binds the editor to one attribute of an
 * entity and installs that attribute's first Java validator.
 */
package com.ralnoro.entities.edit.visuals.swing;

import com.ralnoro.entities.RemoteEntityInterface;
import com.ralnoro.entities.edit.visuals.AttributeValueEditorInterface;
import com.ralnoro.swing.visuals.tableview.DefaultTableCellEditor;
import com.ralnoro.swing.visuals.tableview.DefaultTableCellRenderer;
import com.ralnoro.util.validators.ValidationInterface;

import java.rmi.RemoteException;
import java.util.List;

import javax.swing.JTextField;

/**
 * A DefaultTableCellEditor subclass used to maintain a AttributeValueEditorInterface instance for String attributes in an
 * entity table visual.
 */
public class StringValueEditor extends DefaultTableCellEditor implements AttributeValueEditorInterface {

    protected RemoteEntityInterface entity;
    protected String attributeName;

    /**
     * Constructs a StringValueEditor.
     */
    public StringValueEditor() {
        super(new JTextField());
    }

    /**
     * Implements <code>AttributeValueEditorInterface</code>.
     */
    public void setEditInfo(RemoteEntityInterface entity, String attributeName) {
        this.entity = entity;
        this.attributeName = attributeName;

        // A RemoteException during the lookup is swallowed, so the editor keeps whatever validator
        // it had, if any.
        try {
            List descriptors = entity.getAttributeGroup().getAttributeDescriptor(attributeName, true)
                .getValidators("Java");

            // Only the first validator in the list is used; a null or empty list leaves the
            // validator unchanged.
            if ((descriptors != null) && (descriptors.size() > 0)) {
                super.setValidator((ValidationInterface) descriptors.get(0));
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * Implements <code>AttributeValueEditorInterface</code>.
     */
    public Object getEditGUI() {
        return this;
    }

    /**
     * Implements <code>AttributeValueEditorInterface</code>.
     */
    public Object getRendererGUI() {
        // A new renderer on each call, never shared between cells.
        return new DefaultTableCellRenderer();
    }
}
