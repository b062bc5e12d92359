/*
 * Edits a text value in a scrolling text area, for table cells and tree nodes. Each editor call is
 * passed to a delegate that reads and writes the JTextArea inside the scroll pane, while the stop
 * and cancel events come from AbstractCellEditor. Through getEditGUI the instance acts as its own
 * table cell editor, and by default editing starts on a double click.
 */
package com.ralnoro.entities.edit.visuals.swing;

import com.ralnoro.entities.RemoteEntityInterface;
import com.ralnoro.entities.edit.visuals.AttributeValueEditorInterface;
import com.ralnoro.entities.edit.visuals.StringArrayValueEditorInterface;
import com.ralnoro.swing.visuals.tableview.DefaultTableCellRenderer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeCellEditor;

/**
 * A AbstractCellEditor subclass used to maintain a AttributeValueEditorInterface instance for multi-line text attributes in
 * an entity table visual.
 */
public class MultiLineTextValueEditor extends AbstractCellEditor implements AttributeValueEditorInterface, StringArrayValueEditorInterface, TableCellEditor, TreeCellEditor {

    protected JComponent m_cmpEditor;
    protected cEditorDelegate m_delegate;
    /**
     * Mouse clicks needed before editing starts; with 2, a single click (count 1) is refused and a
     * double click is accepted.
     */
    protected int m_nClicksToStart = 2;
    protected RemoteEntityInterface entity;
    protected String attributeName;

    /**
     * Constructs a MultiLineTextValueEditor.
     */
    public MultiLineTextValueEditor() {
        // Three rows by eight columns sets the text area's preferred size before the table sizes
        // the editor.
        this(new JScrollPane(new JTextArea(3, 8)));
    }

    /**
     * Constructs a MultiLineTextValueEditor.
     *
     * @param scrollPane The JScrollPane
     */
    public MultiLineTextValueEditor(JScrollPane scrollPane) {
        m_cmpEditor = scrollPane;
        m_nClicksToStart = 2;
        // The delegate takes the scroll pane's viewport view as its JTextArea, so a pane whose
        // view is any other component fails here with a ClassCastException.
        m_delegate = new cTextAreaDelegate(scrollPane);
    }

    /**
     * Gets the underlying JComponent.
     *
     * @return The underlying JComponent.
     */
    public JComponent getComponent() {
        return m_cmpEditor;
    }

    /**
     * Sets the number of mouse click events needed to trigger the editor.
     *
     * @param nClicks The number of mouse click events
     */
    public void setClicksToStart(int nClicks) {
        m_nClicksToStart = nClicks;
    }

    /**
     * Gets the number of click events needed to trigger the editor.
     *
     * @return the value specified by <code>m_nClicksToStart</code>.
     */
    public int getClickCountToStart() {
        return m_nClicksToStart;
    }

    public void setCellEditorValue(Object value) {
        m_delegate.setValue(value);
    }

    public Object getCellEditorValue() {
        // Returns the area's current text as a String, which is "" after a null value was set.
        return m_delegate.getValue();
    }

    public boolean isCellEditable(EventObject e) {
        return m_delegate.isCellEditable(e);
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        return m_delegate.shouldSelectCell(anEvent);
    }

    public boolean stopCellEditing() {
        // Always accepted: the text is not checked before editingStopped goes to listeners.
        return m_delegate.stopCellEditing();
    }

    public void cancelCellEditing() {
        m_delegate.cancelCellEditing();
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
        // The node is loaded as the tree's text for it, so the editor holds a String and not the
        // node object.
        String stringValue = tree.convertValueToText(value, isSelected, expanded, leaf, row, false);
        m_delegate.layout(tree, row);
        m_delegate.setValue(stringValue);

        return m_cmpEditor;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // layout does nothing in either delegate, so only the value is loaded into the text area.
        m_delegate.layout(table, row, column);
        m_delegate.setValue(value);

        return m_cmpEditor;
    }

    /**
     * Implements <code>AttributeValueEditorInterface</code>.
     */
    public void setEditInfo(RemoteEntityInterface entity, String attributeName) {
        // Only stores the target attribute; unlike StringValueEditor, no validator is looked up
        // here.
        this.entity = entity;
        this.attributeName = attributeName;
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
        // A new renderer on each call, of the type EntityPropertySheet casts it to.
        return new DefaultTableCellRenderer();
    }

    /**
     * Base delegate that keeps the value in a field; cTextAreaDelegate replaces value access with
     * the text area and repeats the same click and stop rules.
     */
    protected class cEditorDelegate implements ActionListener, ItemListener {

        protected Object m_value;

        public Object getValue() {
            return m_value;
        }

        public void setValue(Object value) {
            m_value = value;
        }

        public boolean isCellEditable(EventObject anEvent) {
            if (anEvent instanceof MouseEvent) {
                // For example, a click count of 1 against the default of 2 returns false, while
                // key presses and other events start editing at once.
                return ((MouseEvent) anEvent).getClickCount() >= m_nClicksToStart;
            }

            return true;
        }

        public boolean shouldSelectCell(EventObject anEvent) {
            return true;
        }

        public boolean startCellEditing(EventObject anEvent) {
            return true;
        }

        public boolean stopCellEditing() {
            fireEditingStopped();

            return true;
        }

        public void cancelCellEditing() {
            fireEditingCanceled();
        }

        public void actionPerformed(ActionEvent e) {
            // Goes through the outer editor so this stop ends in the same fireEditingStopped call
            // as a stop started by the table.
            MultiLineTextValueEditor.this.stopCellEditing();
        }

        public void itemStateChanged(ItemEvent e) {
            MultiLineTextValueEditor.this.stopCellEditing();
        }

        public void layout(JTree tree, int row) {
        }

        public void layout(JTable table, int row, int column) {
        }
    }

    protected class cTextAreaDelegate extends cEditorDelegate {

        JTextArea m_txtEditor;

        cTextAreaDelegate(JScrollPane scrollPane) {
            m_txtEditor = (JTextArea) scrollPane.getViewport().getView();
        }

        public void setValue(Object value) {
            // null shows as an empty area, so a later getValue returns "" rather than null.
            m_txtEditor.setText((value != null) ? value.toString() : "");
        }

        public Object getValue() {
            return m_txtEditor.getText();
        }

        public boolean isCellEditable(EventObject anEvent) {
            if (anEvent instanceof MouseEvent) {
                return ((MouseEvent) anEvent).getClickCount() >= m_nClicksToStart;
            }

            return true;
        }

        public boolean shouldSelectCell(EventObject anEvent) {
            return true;
        }

        public boolean startCellEditing(EventObject anEvent) {
            return true;
        }

        public boolean stopCellEditing() {
            fireEditingStopped();

            return true;
        }

        public void cancelCellEditing() {
            fireEditingCanceled();
        }
    }
}
