package com.ralnoro.entities.edit.visuals;

import com.ralnoro.entities.RemoteEntityInterface;

/**
 * An editor of the value of one attribute of an entity.
 */
public interface AttributeValueEditorInterface {

    /**
     * Tells the editor which attribute of which entity it edits.
     */
    void setEditInfo(RemoteEntityInterface entity, String attributeName);

    /**
     * @return the object that edits the value, for Swing a TableCellEditor
     */
    Object getEditGUI();

    /**
     * @return the object that shows the value, for Swing a TableCellRenderer
     */
    Object getRendererGUI();
}
