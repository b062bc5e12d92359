/*
 * Unit tests that build entities from attribute descriptors and check how values are set,
 * converted, defaulted, refused, grouped and written to XML. The helpers descriptor and entity
 * build each fixture: every descriptor is appended to the entity's attribute group before any
 * value is set. Each test then reads values back and compares them with exact expected values,
 * messages or name orders.
 */
package com.ralnoro.entities;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.entities.persist.AggregateEntityPersistenceUtility;

import java.awt.Color;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

class EntityTest {

    /**
     * Builds a descriptor whose type pairs a type name with a java.sql.Types code; the tests use
     * this type to convert values.
     */
    static AttributeDescriptor descriptor(String name, String typeName, int sqlType) {
        AttributeDescriptor d = new AttributeDescriptor(name);
        d.setType(new AttributeType(typeName, sqlType));
        return d;
    }

    /**
     * The cast assumes the entity's group is an AttributeGroup; index -1 appends, so descriptors
     * keep the order they are passed in, and the name-order assertions depend on it.
     */
    static Entity entity(String key, AttributeDescriptor... descriptors) {
        Entity e = new Entity();
        e.setEntityKey(key);
        for (AttributeDescriptor d : descriptors) {
            ((AttributeGroup) e.getAttributeGroup()).addAttributeDescriptor(d, -1);
        }
        return e;
    }

    @Test
    void setsGetsConvertsDefaultsAndClearsValues() throws Exception {
        AttributeDescriptor count = descriptor("count", "Integer", Types.INTEGER);
        count.setDefault("7");
        Entity e = entity("k", descriptor("name", "String", Types.VARCHAR), count, descriptor("ratio", "Double", Types.DOUBLE),
            descriptor("born", "Date", Types.DATE), descriptor("tags", "StringArray", Types.ARRAY));

        // The default was given as the text "7" but is expected back as an Integer, so defaults
        // are converted with the descriptor's type.
        assertEquals(Integer.valueOf(7), count.getDefault());
        assertFalse(e.containsAttributeNamed("count"));
        // The attribute has no value yet, so the two-argument getAttribute is expected to return
        // the supplied default.
        assertEquals(Integer.valueOf(7), e.getAttribute("count", count.getDefault()));

        e.setAttribute("name", "Ada");
        e.setAttribute("count", "42");
        e.setAttribute("ratio", "3.5");
        e.setAttribute("born", "05Mar2024");
        e.setAttribute("tags", new String[] {"a", "b"});
        assertEquals("Ada", e.getAttribute("name"));
        assertEquals(Integer.valueOf(42), e.getAttribute("count"));
        assertEquals(Double.valueOf(3.5), e.getAttribute("ratio"));
        // The parsed date is compared by its exact millisecond value, so any change to the date
        // format or time zone used for reading breaks this check.
        assertEquals(new Date(1709596800000L), e.getAttribute("born"));
        // Reading the date back as text is expected to give the same form that was typed.
        assertEquals("05Mar2024", e.getStringAttribute("born", null));
        assertArrayEquals(new String[] {"a", "b"}, (String[]) e.getAttribute("tags"));

        e.clearAttribute("name");
        assertFalse(e.containsAttributeNamed("name"));
        assertEquals("none", e.getStringAttribute("name", "none"));
        assertEquals("k", e.getAttribute("entityKey"));
        // The list is expected to hold entityKey first and then every described attribute in
        // order, including name after it was cleared, so names come from the descriptors rather
        // than from the stored values.
        assertEquals(Arrays.asList("entityKey", "name", "count", "ratio", "born", "tags"), Arrays.asList(e.listAttributeNames()));
    }

    @Test
    void refusesValuesItCannotConvertAndAttributesItDoesNotDescribe() throws Exception {
        Entity e = entity("k", descriptor("count", "Integer", Types.INTEGER), descriptor("on", "Boolean", Types.BOOLEAN),
            descriptor("born", "Date", Types.DATE));
        e.setAttribute("count", "1");

        AttributeSetException ex = assertThrows(AttributeSetException.class, () -> e.setAttribute("count", "abc"));
        // The exact English message is checked, so this assertion depends on the default locale's
        // resource text.
        assertEquals("The value \"abc\" cannot be set for the attribute \"count\".", ex.getLocalizedMessage());
        // After a refused value, the earlier value 1 is expected to remain.
        assertEquals(Integer.valueOf(1), e.getAttribute("count"));
        assertThrows(AttributeSetException.class, () -> e.setAttribute("on", "yes"));
        // "05Mar2024" is accepted above but this ISO form is refused, so only the configured date
        // form is read.
        assertThrows(AttributeSetException.class, () -> e.setAttribute("born", "2024-03-05"));
        // Setting an attribute with no descriptor is also refused, and the exception names the
        // attribute.
        ex = assertThrows(AttributeSetException.class, () -> e.setAttribute("unknown", "x"));
        assertEquals("unknown", ex.getAttributeName());
    }

    @Test
    void convertsListsMissingValuesAndColours() throws Exception {
        Entity e = entity("k", descriptor("counts", "Integer", Types.INTEGER), descriptor("ratio", "Double", Types.DOUBLE),
            descriptor("colour", AttributeTypeUtility.COLOR, Types.VARCHAR), descriptor("text", "String", Types.VARCHAR));

        e.setAttribute("counts", new ArrayList(Arrays.asList("1", "2")));
        e.setAttribute("ratio", new com.ralnoro.MissingValues('A'));
        e.setAttribute("colour", "#FF8000");
        e.setAttribute("text", new String[] {"line 1", "line 2"});
        // Each string in the list is expected to be converted on its own, giving a list of
        // Integers.
        assertEquals(Arrays.asList(1, 2), e.getAttribute("counts"));
        // A MissingValues is kept as it is for a Double attribute and shows as ".A".
        assertEquals(".A", e.getAttribute("ratio").toString());
        assertEquals(new Color(255, 128, 0), e.getAttribute("colour"));
        assertEquals("#FF8000", e.getStringAttribute("colour", null));
        // A string array set on a String attribute is expected to be joined with newlines.
        assertEquals("line 1\nline 2", e.getAttribute("text"));
    }

    @Test
    void groupsWithSubgroupsAndExpertAttributes() {
        AttributeGroup root = new AttributeGroup("root");
        AttributeGroup general = new AttributeGroup("general");
        AttributeGroup expert = new AttributeGroup("expert");
        AttributeGroup deep = new AttributeGroup("deep");
        expert.setExpert(Boolean.TRUE);
        root.addAttributeGroup(general);
        root.addAttributeGroup(expert);
        general.addAttributeGroup(deep);
        root.addAttributeDescriptor(new AttributeDescriptor("a"), -1);
        general.addAttributeDescriptor(new AttributeDescriptor("b"), -1);
        deep.addAttributeDescriptor(new AttributeDescriptor("c"), -1);
        expert.addAttributeDescriptor(new AttributeDescriptor("d"), -1);
        // Index 0 inserts "first" ahead of "a", which the name orders below rely on.
        root.addAttributeDescriptor(new AttributeDescriptor("first"), 0);

        // Without subgroups only root's own "first" and "a" count (2); with them, b, c from deep
        // and d from the expert group make 5.
        assertEquals(2, root.count(false));
        assertEquals(5, root.count(true));
        assertEquals(Arrays.asList("first", "a", "b", "c", "d"), Arrays.asList(root.getAttributeDescriptorNames(true)));
        assertEquals(Arrays.asList("first", "a"), Arrays.asList(root.getAttributeDescriptorNames(false)));
        assertEquals("c", root.getAttributeDescriptor("c", true).getName());
        // c lies in deep, a subgroup, so it is not found when subgroups are excluded.
        assertNull(root.getAttributeDescriptor("c", false));

        assertEquals(Arrays.asList(root, general, deep), groups(EntityUtil.getAttributeGroupsTreeModel(root, false).getRoot()));
        // With expert groups included, expert follows general and deep in preorder because it was
        // added to root after general.
        assertEquals(Arrays.asList(root, general, deep, expert), groups(EntityUtil.getAttributeGroupsTreeModel(root, true).getRoot()));
    }

    /**
     * Collects the user objects of the tree in preorder, so a group's subgroups appear right after
     * it.
     */
    private static List groups(Object root) {
        List list = new ArrayList();
        for (Enumeration en = ((DefaultMutableTreeNode) root).preorderEnumeration(); en.hasMoreElements();) {
            list.add(((DefaultMutableTreeNode) en.nextElement()).getUserObject());
        }
        return list;
    }

    @Test
    void aggregateEntityRoundTripsThroughXML() throws Exception {
        Entity customer = entity("cust", descriptor("name", "String", Types.VARCHAR));
        Entity order = entity("ord", descriptor("total", "Double", Types.DOUBLE), descriptor("name", "String", Types.VARCHAR));
        AggregateEntity aggregate = new AggregateEntity();
        // The aggregate and entity names contain characters that XML must escape, so the round
        // trip checks their escaping.
        aggregate.setName("Customer & \"Order\"");
        aggregate.addEntity(customer, "<customer>");
        aggregate.addEntity(order, "order's");
        aggregate.addToKeyList("name", new EntityAttr("cust", "name"), -1);
        aggregate.addToKeyList("name", new EntityAttr("ord", "name"), -1);
        aggregate.addToKeyList("total", new EntityAttr("ord", "total"), -1);

        String xml = AggregateEntityPersistenceUtility.writeXMLToString(aggregate);
        AggregateEntity read = AggregateEntityPersistenceUtility.createEntityFromXML(xml);

        assertEquals("Customer & \"Order\"", read.getName());
        assertEquals(aggregate.getEntityKeys(), read.getEntityKeys());
        List names = read.getKeyList("name");
        assertEquals(2, names.size());
        assertEquals("cust", ((EntityAttr) names.get(0)).getEntityKey());
        assertEquals("<customer>", ((EntityAttr) names.get(0)).getEntityName());
        assertEquals("ord", ((EntityAttr) names.get(1)).getEntityKey());
        assertEquals("name", ((EntityAttr) names.get(1)).getAttrName());
        EntityAttr total = (EntityAttr) read.getKeyList("total").get(0);
        assertEquals("total", total.getAttrName());
        assertEquals("order's", total.getEntityName());
        assertTrue(Arrays.asList(read.getEntityInterface().listAttributeNames()).containsAll(Arrays.asList("name", "total")));

        // The entities are added again under the same names before writing, and the second XML
        // text is expected to match the first exactly.
        read.addEntity(customer, "<customer>");
        read.addEntity(order, "order's");
        assertEquals(xml, AggregateEntityPersistenceUtility.writeXMLToString(read));
    }
}
