/*
 * Tests the Swing property sheet through its table. setModel hands an entity to the sheet, and the
 * sheet's TableView supplies each row's value-column editor, chosen from the descriptor's editor
 * name, its configuration XML or its type. The edit helper starts an edit, types into the editor's
 * JTextField and stops it, so conversion, validation and error reporting run the path a user's
 * edit takes. Other tests cover the group combo, editor-key lookup in EntityEditors and the
 * sheet's bean metadata.
 */
package com.ralnoro.entities.edit.visuals.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.beans.ExtendedBeanInfo;
import com.ralnoro.entities.AttributeDescriptor;
import com.ralnoro.entities.AttributeGroup;
import com.ralnoro.entities.AttributeType;
import com.ralnoro.entities.Entity;
import com.ralnoro.entities.edit.visuals.EntityEditors;
import com.ralnoro.swing.visuals.tableview.DefaultTableCellEditor;
import com.ralnoro.swing.visuals.tableview.TableView;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class EntityPropertySheetTest {

    /**
     * Builds a descriptor whose type is named after the attribute plus "Type" and carries the
     * given java.sql.Types code.
     */
    static AttributeDescriptor descriptor(String name, int sqlType) {
        AttributeDescriptor d = new AttributeDescriptor(name);
        d.setType(new AttributeType(name + "Type", sqlType));
        return d;
    }

    /**
     * Adds each descriptor at index -1 in argument order; used both for an entity's root group and
     * for subgroups.
     */
    static void add(AttributeGroup group, AttributeDescriptor... descriptors) {
        for (AttributeDescriptor d : descriptors) {
            group.addAttributeDescriptor(d, -1);
        }
    }

    static Entity entity(AttributeDescriptor... descriptors) {
        Entity e = new Entity();
        e.setEntityKey("k");
        add((AttributeGroup) e.getAttributeGroup(), descriptors);
        return e;
    }

    /**
     * Asserts the edit on column 1 of the row began, which requires the editor component to be a
     * JTextField. It then replaces the text and returns stopCellEditing's result: true when the
     * value was accepted and the editor closed, false when it was refused and the editor stays
     * open.
     */
    static boolean edit(JTable table, int row, String text) {
        assertTrue(table.editCellAt(row, 1));
        ((JTextField) table.getEditorComponent()).setText(text);
        return table.getCellEditor().stopCellEditing();
    }

    /**
     * Copies the combo's items in index order so they can be compared as a list.
     */
    static List<Object> items(JComboBox combo) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            items.add(combo.getItemAt(i));
        }
        return items;
    }

    @Test
    void givesEachAttributeItsEditor() throws Exception {
        AttributeDescriptor fixed = descriptor("fixed", Types.VARCHAR);
        fixed.setModifiable(Boolean.FALSE);
        AttributeDescriptor colour = descriptor("colour", Types.VARCHAR);
        colour.setConfigurationXML("<Configuration><Enumeration><Value name=\"r\"><Text>Red</Text></Value>"
            + "<Value name=\"g\"><Text>Green</Text></Value></Enumeration></Configuration>");
        AttributeDescriptor notes = descriptor("notes", Types.ARRAY);
        notes.setEditor("Java", "com.ralnoro.entities.edit.visuals.swing.MultiLineTextValueEditor");
        AttributeDescriptor tags = descriptor("tags", Types.ARRAY);
        tags.setEditor("Java", "StringArrayEditor");
        AttributeDescriptor size = descriptor("size", Types.VARCHAR);
        size.setEditor("Java", "ComboEditor");
        size.setDefault("M");
        Entity e = entity(descriptor("name", Types.VARCHAR), fixed, colour, notes, tags, size);
        e.setAttribute("fixed", "f");
        EntityPropertySheet sheet = new EntityPropertySheet();
        sheet.setModel(e);
        TableView table = sheet.getTableView();

        assertInstanceOf(StringValueEditor.class, table.getCellEditor(0, 1));
        assertInstanceOf(StringValueEditor.class, table.getCellEditor(1, 1));
        assertTrue(edit(table, 1, "changed"));
        assertEquals("f", e.getAttribute("fixed"));
        ComboValueEditor combo = assertInstanceOf(ComboValueEditor.class, table.getCellEditor(2, 1));
        assertEquals(List.of("Red", "Green"), items((JComboBox) combo.getComponent()));
        assertInstanceOf(MultiLineTextValueEditor.class, table.getCellEditor(3, 1));
        assertInstanceOf(MultiLineTextValueEditor.class, table.getCellEditor(4, 1));

        assertTrue(table.editCellAt(5, 1)); // a combo editor without configuration XML
        ((JComboBox) table.getEditorComponent()).setSelectedItem("M");
        // Selecting "M" stores it with no stopCellEditing call, so the combo writes the value on
        // selection.
        assertEquals("M", e.getAttribute("size"));

        // Selecting the multi-line row makes it taller than a plain row. Calling setModel again
        // with the same entity and selecting the row again must give the same height and the same
        // number of selection listeners, so repeated setModel calls add neither listeners nor
        // extra height.
        table.setRowSelectionInterval(3, 3);
        int tall = table.getRowHeight(3);
        assertTrue(tall > table.getRowHeight(0));
        int listeners = ((DefaultListSelectionModel) table.getSelectionModel()).getListSelectionListeners().length;
        sheet.setModel(e);
        table.setRowSelectionInterval(3, 3);
        table.setRowSelectionInterval(0, 0);
        table.setRowSelectionInterval(3, 3);
        assertEquals(tall, table.getRowHeight(3));
        assertEquals(listeners, ((DefaultListSelectionModel) table.getSelectionModel()).getListSelectionListeners().length);
    }

    @Test
    void notSetEntryOfAnEnumerationLeavesTheAttributeUnset() throws Exception {
        AttributeDescriptor colour = descriptor("colour", Types.VARCHAR);
        colour.setConfigurationXML("<Configuration><Enumeration><Value name=\"r\"><Text>Red</Text></Value></Enumeration></Configuration>");
        Entity e = entity(colour);
        e.setAttribute("colour", null);
        EntityPropertySheet sheet = new EntityPropertySheet();
        sheet.setModel(e);
        JTable table = sheet.getTableView();

        assertTrue(table.editCellAt(0, 1));
        JComboBox combo = (JComboBox) table.getEditorComponent();
        assertEquals(List.of("(not set)", "Red"), items(combo));
        combo.setSelectedItem("(not set)");
        assertFalse(table.isEditing());
        assertEquals(null, e.getAttribute("colour"));
    }

    @Test
    void unknownEditorNameFallsBackToTheDefaultEditor() {
        AttributeDescriptor odd = descriptor("odd", Types.VARCHAR);
        odd.setEditor("Java", "NoSuchEditor");
        EntityPropertySheet sheet = new EntityPropertySheet();
        sheet.setModel(entity(odd));

        assertInstanceOf(StringValueEditor.class, sheet.getTableView().getCellEditor(0, 1));
    }

    @Test
    void tableEditsConvertValuesAndRefusedOnesStayOpenWithTheMessage() throws Exception {
        AttributeDescriptor code = descriptor("code", Types.VARCHAR);
        code.addValidator("Java", value -> value.toString().length() > 3 ? "At most 3 characters." : null);
        Entity e = entity(descriptor("ratio", Types.DOUBLE), descriptor("count", Types.INTEGER), code, descriptor("born", Types.DATE));
        e.setAttribute("count", 1);
        EntityPropertySheet sheet = new EntityPropertySheet();
        sheet.setModel(e);
        TableView table = sheet.getTableView();
        List<String> messages = new ArrayList<>();
        // Error handlers are attached to the first three rows only, so messages collects refusals
        // from ratio, count and code.
        for (int row = 0; row < 3; row++) {
            ((DefaultTableCellEditor) table.getCellEditor(row, 1)).setGenericErrorHandler(messages::add);
        }

        // The comma is read as a grouping separator, so "1,234.5" stores Double 1234.5.
        assertTrue(edit(table, 0, "1,234.5"));
        assertEquals(Double.valueOf(1234.5), e.getAttribute("ratio"));

        // The refused conversion returns false and leaves the editor open. The message reaches the
        // handler, and count keeps 1.
        assertFalse(edit(table, 1, "abc"));
        assertTrue(table.isEditing());
        assertEquals(List.of("The value \"abc\" cannot be set for the attribute \"count\"."), messages);
        assertEquals(1, e.getAttribute("count"));

        // Cancelling closes the still-open count editor before code is edited. "toolong" is
        // refused with the validator's text, which becomes the second collected message. Typing
        // "ok" into the same open editor then succeeds.
        table.getCellEditor().cancelCellEditing();
        assertFalse(edit(table, 2, "toolong"));
        ((JTextField) table.getEditorComponent()).setText("ok");
        assertTrue(table.getCellEditor().stopCellEditing());
        assertEquals("At most 3 characters.", messages.get(1));
        assertEquals("ok", e.getAttribute("code"));

        // The default zone is changed only around setModel and the edit, and restored in finally
        // so later code sees the machine's zone again. The two-digit year in "07Apr25" is stored
        // and shown as "07Apr2025".
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            sheet.setModel(e); // the editors are made in the machine's time zone
            assertTrue(edit(table, 3, "07Apr25"));
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals("07Apr2025", e.getStringAttribute("born", null));
        assertEquals("07Apr2025", table.getValueAt(3, 1));
    }

    @Test
    void groupComboListsGroupsWithAttributesAndShowsTheChosenOne() {
        AttributeGroup size = new AttributeGroup("size");
        AttributeGroup empty = new AttributeGroup("empty");
        Entity e = entity(descriptor("name", Types.VARCHAR));
        AttributeGroup root = (AttributeGroup) e.getAttributeGroup();
        root.addAttributeGroup(size);
        root.addAttributeGroup(empty);
        add(size, descriptor("width", Types.INTEGER), descriptor("height", Types.INTEGER));
        EntityPropertySheet sheet = new EntityPropertySheet(true);
        sheet.setModel(e);
        JComboBox combo = null;
        // Keeps the last JComboBox among the sheet's direct children; if there were none, combo
        // would stay null and items would throw.
        for (Component c : sheet.getComponents()) {
            if (c instanceof JComboBox) {
                combo = (JComboBox) c;
            }
        }

        assertEquals(List.of(root, size), items(combo));
        assertEquals(1, sheet.getTableView().getModel().getRowCount());
        combo.setSelectedItem(size);
        JTable table = sheet.getTableView();
        assertEquals(2, table.getModel().getRowCount());
        assertEquals(List.of("width", "height"), List.of(table.getValueAt(0, 0), table.getValueAt(1, 0)));

        // A new model replaces the combo's items with just the new entity's root group. Painting
        // afterwards with nothing selected must finish without throwing.
        Entity other = entity(descriptor("other", Types.VARCHAR));
        sheet.setModel(other);
        assertEquals(List.of(other.getAttributeGroup()), items(combo));
        combo.setSelectedItem(null);
        combo.setSize(100, 20);
        combo.paint(new BufferedImage(100, 20, BufferedImage.TYPE_INT_RGB).getGraphics()); // nothing selected
    }

    @Test
    void editorKeysResolveThroughTheConfig() {
        assertEquals("com.ralnoro.entities.edit.visuals.swing.ComboValueEditor", EntityEditors.getEditorClassName("ComboEditor", "Java"));
        IllegalArgumentException ex = assertThrows(IllegalArgumentException.class, () -> EntityEditors.getEditorClassName("Nope", "Java"));
        assertEquals("No editor is configured for the key \"Nope.Java\".", ex.getMessage());
    }

    @Test
    void beanInfoDescribesDefaultWidthAndHeight() {
        ExtendedBeanInfo info = EntityPropertySheet.getExtendedBeanInfo();

        assertEquals(2, info.propertyMetadata.length);
        assertEquals(List.of("Name", "defaultWidth"), List.of(info.propertyMetadata[0][0]));
        assertEquals(List.of("Description", "The default width, in pixels, of the visual interface."), List.of(info.propertyMetadata[0][2]));
        assertEquals(List.of("Name", "defaultHeight"), List.of(info.propertyMetadata[1][0]));
        assertEquals(List.of("Description", "The default height, in pixels, of the visual interface."), List.of(info.propertyMetadata[1][2]));
    }
}
