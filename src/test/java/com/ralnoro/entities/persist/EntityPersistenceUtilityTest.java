/*
 * Tests that an Entity survives a trip through EntityPersistenceUtility, both as XML text and as a
 * DOM element, and that older flat entities documents and the EntityFactory string path are read
 * back. richEntity builds one entity covering labels, icons, editors, supplemental properties,
 * defaults and awkward current values. assertSameEntity then compares a read-back entity with it,
 * descriptor by descriptor. DOMDocLoader lets a test inspect the written document itself.
 */
package com.ralnoro.entities.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.MissingValues;
import com.ralnoro.entities.AttributeDescriptor;
import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.entities.AttributeGroup;
import com.ralnoro.entities.AttributeGroupInterface;
import com.ralnoro.entities.AttributeType;
import com.ralnoro.entities.Entity;
import com.ralnoro.entities.EntityInterface;

import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * Holds the shared fixtures and the comparison helper used by every round-trip test. Tests build
 * their own entities, so no state is shared between tests.
 */
class EntityPersistenceUtilityTest {

    /**
     * Holds all five XML-special characters, so a round trip only matches if the writer escapes
     * them and the reader restores them.
     */
    static final String SPECIAL = "a & b < c > d \" e ' f";
    /**
     * The configuration document escapes an ampersand in both a value name and its text. The tests
     * compare it as a whole string and also parse it, so escaping must neither be lost nor
     * doubled.
     */
    static final String CONFIG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Configuration version=\"9.1.2\"><Enumeration>"
        + "<Value name=\"x&amp;y\"><Text>X &amp; Y</Text></Value><Value name=\"z\"><Text>Z</Text></Value></Enumeration></Configuration>";

    /**
     * Gives the descriptor a type name and SQL type, then adds it to the group with -1 as the
     * position argument. It returns the descriptor so callers can chain more setters.
     */
    static AttributeDescriptor descriptor(AttributeGroup group, String name, String typeName, int sqlType) {
        AttributeDescriptor d = new AttributeDescriptor(name);
        d.setType(new AttributeType(typeName, sqlType));
        group.addAttributeDescriptor(d, -1);
        return d;
    }

    /**
     * An entity with every kind of descriptor content and value the XML holds.
     */
    static Entity richEntity(String text) throws Exception {
        Entity e = new Entity();
        e.setEntityKey("key " + text);
        AttributeGroup group = (AttributeGroup) e.getAttributeGroup();
        group.setName("group " + text);
        group.setModifiable(Boolean.TRUE);
        group.setVisible(Boolean.TRUE);

        AttributeDescriptor name = descriptor(group, "name", "String", Types.VARCHAR);
        name.setLabel(null, "label " + text);
        name.setLabel(Locale.FRENCH, "étiquette " + text);
        // An empty label for a second French locale checks that an empty string is stored and read
        // back distinctly from a missing label.
        name.setLabel(Locale.CANADA_FRENCH, "");
        name.setDescription(Locale.US, "description " + text);
        name.setSmallIconURL(null, "small.png");
        name.setLargeIconURL(null, "large.png");
        name.setExpert(Boolean.TRUE);
        name.setRequired(Boolean.TRUE);
        name.setProperty(Boolean.TRUE);
        name.setDefault("default " + text);
        name.setConfigurationXML(CONFIG);
        name.setEditor("Java", "com.example.Editor");
        name.setCustomizer("Java", "com.example.Customizer");
        // Supplemental values of three Java types (Boolean, String, Integer) are used. The map
        // comparison then fails if the reader turns, say, Integer 3 into the string "3".
        name.setSupplementalProperty("multiValueStructured", Boolean.TRUE);
        name.setSupplementalProperty("note", "note " + text);
        name.setSupplementalProperty("max", Integer.valueOf(3));
        e.setAttribute("name", "value " + text);

        AttributeDescriptor count = descriptor(group, "count", "Integer", Types.INTEGER);
        count.setModifiable(Boolean.FALSE);
        count.setVisible(Boolean.FALSE);
        count.setDefault(Integer.valueOf(5));
        e.setAttribute("count", Integer.valueOf(42));

        AttributeDescriptor ratio = descriptor(group, "ratio", "Double", Types.DOUBLE);
        ratio.setDefault(Double.valueOf(2.5));
        // A MissingValues object, not a Double, is the current value here, so the writer must
        // handle it for a Double-typed descriptor.
        e.setAttribute("ratio", new MissingValues('A'));

        descriptor(group, "list", "String", Types.VARCHAR);
        // A list value checks that multi-valued attributes keep their element order and contents.
        e.setAttribute("list", new ArrayList(Arrays.asList("one " + text, "two")));
        descriptor(group, "born", "Date", Types.DATE);
        e.setAttribute("born", new Date(1709596800000L));
        descriptor(group, "when", "Timestamp", Types.TIMESTAMP);
        e.setAttribute("when", new Timestamp(1000));
        // No value is set, so the read-back entity must also report the attribute as absent.
        descriptor(group, "unset", "String", Types.VARCHAR);
        // The default is explicitly set to null, which makes the default-has-been-set flag differ
        // from the never-defaulted "unset" descriptor.
        descriptor(group, "at", "Time", Types.TIME).setDefault(null);
        // The same list, with a null element, serves as both default and value. The null must
        // survive in each.
        ArrayList times = new ArrayList(Arrays.asList(new Time(1000), null));
        descriptor(group, "times", "Time", Types.TIME).setDefault(times);
        e.setAttribute("times", times);
        return e;
    }

    /**
     * Only the group flags are checked against true, so this helper fits entities built like
     * richEntity. Each assertion passes the attribute name as its message so a failure names the
     * descriptor.
     */
    static void assertSameEntity(Entity expected, EntityInterface read) throws Exception {
        assertEquals(expected.getAttribute("entityKey"), read.getAttribute("entityKey"));
        AttributeGroupInterface g = read.getAttributeGroup();
        assertEquals(expected.getAttributeGroup().getName(), g.getName());
        assertTrue(g.isModifiable());
        assertTrue(g.isVisible());
        // Comparing the name arrays as lists also checks that descriptor order is preserved.
        assertEquals(Arrays.asList(expected.listAttributeNames()), Arrays.asList(read.listAttributeNames()));
        for (String attr : expected.listAttributeNames()) {
            AttributeDescriptorInterface want = expected.getAttributeDescriptor(attr);
            AttributeDescriptorInterface got = g.getAttributeDescriptor(attr, true);
            assertEquals(want.getType().getName(), got.getType().getName(), attr);
            assertEquals(want.getType().getSQLType(), got.getType().getSQLType(), attr);
            assertEquals(want.isExpert(), got.isExpert(), attr);
            assertEquals(want.isModifiable(), got.isModifiable(), attr);
            assertEquals(want.isProperty(), got.isProperty(), attr);
            assertEquals(want.isRequired(), got.isRequired(), attr);
            assertEquals(want.isVisible(), got.isVisible(), attr);
            assertEquals(want.isDefaultValueHasBeenSet(), got.isDefaultValueHasBeenSet(), attr);
            assertEquals(want.getDefault(), got.getDefault(), attr);
            assertEquals(want.getLabels(), got.getLabels(), attr);
            assertEquals(want.getDescriptions(), got.getDescriptions(), attr);
            assertEquals(want.getSmallIconURLs(), got.getSmallIconURLs(), attr);
            assertEquals(want.getLargeIconURLs(), got.getLargeIconURLs(), attr);
            assertEquals(want.getAttributeEditors(), got.getAttributeEditors(), attr);
            assertEquals(want.getAttributeCustomizers(), got.getAttributeCustomizers(), attr);
            assertEquals(want.getSupplementalProperties(), got.getSupplementalProperties(), attr);
            // Presence is checked apart from the value, since an absent attribute and one holding
            // null could both compare equal through getAttribute.
            assertEquals(expected.containsAttributeNamed(attr), read.containsAttributeNamed(attr), attr);
            assertEquals(expected.getAttribute(attr), read.getAttribute(attr), attr);
        }
    }

    @Test
    void entityRoundTripsThroughXMLText() throws Exception {
        Entity entity = richEntity(SPECIAL);

        // The true flag is the writer option under which current values come back here. Compare
        // the one-argument call in the test below, where they do not.
        String xml = EntityPersistenceUtility.writeXMLToString(entity, true);
        EntityInterface read = EntityPersistenceUtility.createEntityFromXML(xml);

        assertSameEntity(entity, read);
        assertEquals(CONFIG, read.getAttributeGroup().getAttributeDescriptor("name", true).getConfigurationXML());
        // The written root carries its own version string, distinct from the one inside CONFIG,
        // which is itself checked to be unchanged.
        assertEquals("9.1.3.4", ((Element) new DOMDocLoader(xml).root).getAttribute("version"));

        entity.setEntityKey("key"); // the writer escapes values, labels and configuration XML, not the key
        // This repeats the round trip through the three-argument writer overload, passing false as
        // the last argument.
        read = EntityPersistenceUtility.createEntityFromXML(EntityPersistenceUtility.writeXMLToString(entity, true, false));
        assertSameEntity(entity, read);
        assertEquals(CONFIG, read.getAttributeGroup().getAttributeDescriptor("name", true).getConfigurationXML());
    }

    @Test
    void entityRoundTripsThroughADOMNode() throws Exception {
        Entity entity = richEntity("plain");
        // A fresh document with an "Entities" root gives write a parent to append to. write
        // returns the element it created, and read takes that element.
        DOMDoc doc = new DOMDoc();
        doc.newDocument(false);
        Element root = doc.createElement("Entities");
        doc.appendChild(root);

        Element written = EntityPersistenceUtility.write(entity, root, true, null);
        EntityInterface read = EntityPersistenceUtility.read(written);

        assertSameEntity(entity, read);
        ParsedConfigurationXMLObject config = ConfigurationXMLPersistenceUtility.createParsedConfigurationXMLObject(
            read.getAttributeGroup().getAttributeDescriptor("name", true).getConfigurationXML());
        // Parsing the read-back configuration yields the unescaped ampersand, showing that exactly
        // one level of escaping was applied and undone.
        assertEquals(Arrays.asList("x&y", "z"), config.getEnumerationValues());
        assertEquals(Arrays.asList("X & Y", "Z"), config.getEnumerationTextLabels());
        // A null parent element is rejected with IllegalArgumentException instead of producing a
        // detached element.
        assertThrows(IllegalArgumentException.class, () -> EntityPersistenceUtility.write(entity, null, true, null));
    }

    @Test
    void entityWithoutCurrentValuesKeepsItsDescriptorsOnly() throws Exception {
        // The one-argument writer keeps descriptors and defaults but, per these assertions, no
        // current values.
        EntityInterface read = EntityPersistenceUtility.createEntityFromXML(EntityPersistenceUtility.writeXMLToString(richEntity("x")));

        assertFalse(read.containsAttributeNamed("name"));
        assertEquals("default x", read.getAttributeGroup().getAttributeDescriptor("name", true).getDefault());
        // Empty input yields null instead of an exception.
        assertNull(EntityPersistenceUtility.createEntityFromXML(""));

        Entity untyped = new Entity();
        AttributeGroup group = (AttributeGroup) untyped.getAttributeGroup();
        // This descriptor gets no type, to check that typeless descriptors are written and that a
        // typed one added after them still keeps its SQL type.
        AttributeDescriptor plain = new AttributeDescriptor("plain");
        plain.setDefault("d");
        group.addAttributeDescriptor(plain, -1);
        descriptor(group, "after", "String", Types.VARCHAR);
        read = EntityPersistenceUtility.createEntityFromXML(EntityPersistenceUtility.writeXMLToString(untyped));
        assertEquals("d", read.getAttributeGroup().getAttributeDescriptor("plain", true).getDefault());
        assertEquals(Types.VARCHAR, read.getAttributeGroup().getAttributeDescriptor("after", true).getType().getSQLType());

        descriptor(group, "at", "Time", Types.TIME).setDefault("noon"); // no Time, so it can't be written
        assertThrows(ClassCastException.class, () -> EntityPersistenceUtility.writeXMLToString(untyped));
    }

    /**
     * The flat layout puts the entity key on an entity element and each descriptor's settings as
     * attributes of entityAttribute elements.
     */
    static final String LEGACY_ATTRIBUTES = "<entity entityKey=\"legacy\"/>"
        + "<entityAttribute name=\"entityKey\" entityKey=\"legacy\"/>"
        + "<entityAttribute name=\"title\" type=\"String\" label=\"Title\" description=\"The title\" modifiable=\"false\""
        + " attributeHasDefaultValueSet=\"true\" defaultValue=\"Untitled\" editorJava=\"com.example.Editor\"/>";

    @Test
    void legacyEntitiesDocumentsAreRead() throws Exception {
        String config = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Configuration><Enumeration><Value name=\"a\"/>"
            + "<Value name=\"b\"/></Enumeration></Configuration>";
        String xml = "<entities>" + LEGACY_ATTRIBUTES + "<entityAttribute name=\"size\" type=\"Integer\" configurationXML=\"" + config
            + "\" visible=\"false\"/></entities>";

        EntityInterface e = EntityPersistenceUtility.createEntityFromXML(xml);

        assertEquals("legacy", e.getAttribute("entityKey"));
        AttributeGroupInterface g = e.getAttributeGroup();
        AttributeDescriptorInterface title = g.getAttributeDescriptor("title", true);
        assertEquals("Title", title.getLabel(null));
        assertEquals("The title", title.getDescriptions().get(null));
        assertFalse(title.isModifiable());
        assertEquals("com.example.Editor", title.getEditor("Java"));
        // The legacy default is also exposed as the attribute's current value after reading.
        assertEquals("Untitled", e.getAttribute("title"));
        AttributeDescriptorInterface size = g.getAttributeDescriptor("size", true);
        assertEquals(Types.INTEGER, size.getType().getSQLType());
        assertFalse(size.isVisible());
        assertEquals(config, size.getConfigurationXML());
        assertEquals(Arrays.asList("a", "b"),
            ConfigurationXMLPersistenceUtility.createParsedConfigurationXMLObject(size.getConfigurationXML()).getEnumerationValues());

        // EntityFactory reads the same flat layout and likewise returns null for an empty string.
        EntityInterface factoryEntity = new EntityFactory().createEntityFromXMLString("<entities>" + LEGACY_ATTRIBUTES + "</entities>");
        assertEquals("legacy", factoryEntity.getAttribute("entityKey"));
        assertEquals("Untitled", factoryEntity.getAttribute("title"));
        assertEquals("The title", factoryEntity.getAttributeGroup().getAttributeDescriptor("title", true).getDescriptions().get(null));
        assertNull(new EntityFactory().createEntityFromXMLString(""));
    }

    /**
     * Loads XML through DOMDoc to look at the written document.
     */
    static class DOMDocLoader {
        final Element root;

        /**
         * Parses the text into a new DOMDoc, passing false as loadDocument's second argument, and
         * keeps only the document element.
         */
        DOMDocLoader(String xml) {
            DOMDoc doc = new DOMDoc();
            doc.loadDocument(new java.io.StringReader(xml), false);
            root = doc.getDocumentElement();
        }
    }
}
