/*
 * Tests the table model that shows an entity's attribute descriptors as two columns, with labels
 * in column 0 and values in column 1. Each test builds an entity through the static helpers and
 * wraps it in the adapter. It then reads cells with getValueAt or writes them with setValueAt and
 * checks what the entity stores. Locale, editor mappings, the placeholder string and column names
 * are set on the adapter before the reads and writes that depend on them.
 */
package com.ralnoro.entities.edit.models;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralnoro.entities.AttributeDescriptor;
import com.ralnoro.entities.AttributeGroup;
import com.ralnoro.entities.AttributeType;
import com.ralnoro.entities.Entity;
import com.ralnoro.entities.edit.visuals.swing.ComboValueEditor;
import com.ralnoro.entities.edit.visuals.swing.MultiLineTextValueEditor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class EntityToTableModelAdapterTest {

    /**
     * Builds a descriptor whose type is named after the attribute plus "Type" and carries the
     * given java.sql.Types code, so a test chooses the value conversion through sqlType alone.
     */
    static AttributeDescriptor descriptor(String name, int sqlType) {
        AttributeDescriptor d = new AttributeDescriptor(name);
        d.setType(new AttributeType(name + "Type", sqlType));
        return d;
    }

    /**
     * Creates an entity keyed "k" and adds the descriptors to its root attribute group at index
     * -1, in argument order; the row orders asserted below follow that order.
     */
    static Entity entity(AttributeDescriptor... descriptors) {
        Entity e = new Entity();
        e.setEntityKey("k");
        for (AttributeDescriptor d : descriptors) {
            ((AttributeGroup) e.getAttributeGroup()).addAttributeDescriptor(d, -1);
        }
        return e;
    }

    /**
     * Calls getValueAt for every row below getRowCount, so the list has exactly one entry per row,
     * top to bottom.
     */
    static List<Object> column(EntityToTableModelAdapter m, int col) {
        List<Object> values = new ArrayList<>();
        for (int row = 0; row < m.getRowCount(); row++) {
            values.add(m.getValueAt(row, col));
        }
        return values;
    }

    @Test
    void showsVisibleAttributesWithLabelsAndWritesModifiableOnes() throws Exception {
        AttributeDescriptor name = descriptor("name", Types.VARCHAR);
        name.setLabel(Locale.GERMAN, "Nachname");
        name.setLabel(null, "Surname");
        AttributeDescriptor hidden = descriptor("hidden", Types.VARCHAR);
        hidden.setVisible(Boolean.FALSE);
        AttributeDescriptor expert = descriptor("expert", Types.VARCHAR);
        expert.setExpert(Boolean.TRUE);
        AttributeDescriptor fixed = descriptor("fixed", Types.VARCHAR);
        fixed.setModifiable(Boolean.FALSE);
        AttributeDescriptor unsetFixed = descriptor("unsetFixed", Types.VARCHAR);
        unsetFixed.setModifiable(Boolean.FALSE);
        Entity e = entity(name, hidden, descriptor("count", Types.INTEGER), expert, fixed, unsetFixed);
        e.setAttribute("name", "Ada");
        e.setAttribute("fixed", "f");

        EntityToTableModelAdapter m = new EntityToTableModelAdapter(e);
        m.setLocale(Locale.GERMAN);
        assertEquals(List.of("Nachname", "count", "fixed", "unsetFixed"), column(m, 0));
        m.setLocale(Locale.FRENCH);
        assertEquals("Surname", m.getValueAt(0, 0));
        assertEquals("Ada", m.getValueAt(0, 1));

        // Rows after filtering are 0 name, 1 count, 2 fixed and 3 unsetFixed. Writing "7" to count
        // stores Integer 7. The writes to the two unmodifiable rows change nothing: fixed keeps
        // "f" and unsetFixed stays absent.
        m.setValueAt("7", 1, 1);
        m.setValueAt("g", 2, 1);
        m.setValueAt("g", 3, 1);
        assertEquals(7, e.getAttribute("count"));
        assertEquals(7, m.getValueAt(1, 1));
        assertEquals("f", e.getAttribute("fixed"));
        assertFalse(e.containsAttributeNamed("unsetFixed"));
    }

    @Test
    void rowsTakeInSubgroupsButNotExpertSubgroups() {
        AttributeGroup sub = new AttributeGroup("sub");
        sub.addAttributeDescriptor(descriptor("inSub", Types.VARCHAR), -1);
        AttributeGroup expert = new AttributeGroup("expert");
        expert.setExpert(Boolean.TRUE);
        expert.addAttributeDescriptor(descriptor("inExpert", Types.VARCHAR), -1);
        Entity e = entity(descriptor("top", Types.VARCHAR));
        ((AttributeGroup) e.getAttributeGroup()).addAttributeGroup(sub);
        ((AttributeGroup) e.getAttributeGroup()).addAttributeGroup(expert);

        assertEquals(List.of("top", "inSub"), new EntityToTableModelAdapter(e).getAttributeNames());
    }

    @Test
    void valueColumnShowsDefaultsAndDatesAsText() throws Exception {
        AttributeDescriptor count = descriptor("count", Types.INTEGER);
        count.setDefault("5");
        Entity e = entity(count, descriptor("born", Types.DATE));
        e.setAttribute("born", "05Mar2024");

        assertEquals(List.of(5, "05Mar2024"), column(new EntityToTableModelAdapter(e), 1));
    }

    @Test
    void listEditorMapsLabelsToStringAndIntegerValues() throws Exception {
        AttributeDescriptor colour = descriptor("colour", Types.VARCHAR);
        colour.setConfigurationXML("<Configuration><Enumeration><Value name=\"r\"><Text>Red</Text></Value>"
            + "<Value name=\"g\"><Text>Green</Text></Value></Enumeration></Configuration>");
        AttributeDescriptor level = descriptor("level", Types.INTEGER);
        level.setConfigurationXML("<Configuration><Enumeration classType=\"java.lang.Integer\"><Value name=\"1\"><Text>One</Text>"
            + "</Value><Value name=\"2\"><Text>Two</Text></Value></Enumeration></Configuration>");
        Entity e = entity(colour, level);
        e.setAttribute("level", 1);
        EntityToTableModelAdapter m = new EntityToTableModelAdapter(e);
        ComboValueEditor colourEditor = new ComboValueEditor();
        colourEditor.setEditInfo(e, "colour");
        ComboValueEditor levelEditor = new ComboValueEditor();
        levelEditor.setEditInfo(e, "level");
        m.setEditorMappings(Map.of(colour, colourEditor, level, levelEditor));

        assertEquals("One", m.getValueAt(1, 1));
        m.setValueAt("Two", 1, 1);
        m.setValueAt("Green", 0, 1);
        assertEquals(Integer.valueOf(2), e.getAttribute("level"));
        assertEquals("g", e.getAttribute("colour"));
        assertEquals(List.of("Green", "Two"), column(m, 1));
    }

    @Test
    void stringArrayEditorJoinsAndSplitsLines() throws Exception {
        AttributeDescriptor tags = descriptor("tags", Types.ARRAY);
        Entity e = entity(tags);
        e.setAttribute("tags", new String[] {"a", "b"});
        EntityToTableModelAdapter m = new EntityToTableModelAdapter(e);
        m.setEditorMappings(Map.of(tags, new MultiLineTextValueEditor()));

        assertEquals("a, b", m.getValueAt(0, 1));
        m.setValueAt("x\n y \n  \n\n", 0, 1);
        assertArrayEquals(new String[] {"x", "y"}, (String[]) e.getAttribute("tags"));
    }

    @Test
    void placeholderLeavesAttributeUnsetAndEmptyTextClearsIt() throws Exception {
        Entity e = entity(descriptor("note", Types.VARCHAR), descriptor("name", Types.VARCHAR));
        e.setAttribute("name", "Ada");
        EntityToTableModelAdapter m = new EntityToTableModelAdapter(e);
        m.setNoDefaultValueSetString("(none)");

        m.setValueAt("(none)", 0, 1);
        m.setValueAt("", 1, 1);
        assertFalse(e.containsAttributeNamed("note"));
        assertFalse(e.containsAttributeNamed("name"));
    }

    @Test
    void columnNamesComeFromResourcesUntilSetAndTheTableFollows() {
        EntityToTableModelAdapter m = new EntityToTableModelAdapter(entity(descriptor("name", Types.VARCHAR)));
        JTable table = new JTable(m);
        assertEquals("Attribute", table.getColumnName(0));
        assertEquals("Value", table.getColumnName(1));

        m.setColumnName("Property", 0);
        assertEquals("Property", table.getColumnName(0));
        assertEquals("Property", table.getColumnModel().getColumn(0).getHeaderValue());
        assertEquals("Value", m.getColumnName(1));
    }

    @Test
    void refusedValueThrowsWithTheMessageAndLeavesTheEntityAlone() throws Exception {
        Entity e = entity(descriptor("count", Types.INTEGER), descriptor("unset", Types.INTEGER));
        e.setAttribute("count", 1);
        EntityToTableModelAdapter m = new EntityToTableModelAdapter(e);

        IllegalArgumentException ex = assertThrows(IllegalArgumentException.class, () -> m.setValueAt("abc", 0, 1));
        assertEquals("The value \"abc\" cannot be set for the attribute \"count\".", ex.getMessage());
        assertEquals(1, e.getAttribute("count"));
        assertThrows(IllegalArgumentException.class, () -> m.setValueAt("abc", 1, 1));
        assertFalse(e.containsAttributeNamed("unset"));
    }
}
