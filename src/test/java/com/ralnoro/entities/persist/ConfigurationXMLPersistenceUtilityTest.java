/*
 * Tests reading and writing attribute configuration XML. writeConfigurationXML turns a map or a
 * ParsedConfigurationXMLObject into text, and createParsedConfigurationXMLObject parses text back,
 * so most checks write, re-parse and compare. Cases cover enumerations with labels and class
 * types, localized labels, ranges, selection ranges, the older reader, refused input and
 * dynamic-value handlers. The parsed object also reports a format version that changes with the
 * features present. The last test checks EntityHelper's multi-value decisions made from a
 * descriptor's configuration.
 */
package com.ralnoro.entities.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.entities.AttributeDescriptor;
import com.ralnoro.entities.AttributeType;
import com.ralnoro.entities.edit.models.providers.DynamicValuesHandlerInterface;
import com.ralnoro.entities.edit.models.providers.DynamicValuesProviderInterface;
import com.ralnoro.entities.edit.models.providers.ProviderNotFoundProvider;

import java.sql.Time;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.w3c.dom.DocumentFragment;

class ConfigurationXMLPersistenceUtilityTest {

    /**
     * Parses XML text with no dynamic-value handlers.
     */
    static ParsedConfigurationXMLObject parse(String xml) {
        return ConfigurationXMLPersistenceUtility.createParsedConfigurationXMLObject(xml);
    }

    /**
     * The map has an "Enumeration" key holding either a value-to-label map or a plain list of
     * values; it is written out and parsed back.
     */
    static ParsedConfigurationXMLObject roundTrip(Map configMap) {
        return parse(ConfigurationXMLPersistenceUtility.writeConfigurationXML(configMap));
    }

    /**
     * Writes an already parsed object back to XML and parses that text again.
     */
    static ParsedConfigurationXMLObject roundTrip(ParsedConfigurationXMLObject config) {
        return parse(ConfigurationXMLPersistenceUtility.writeConfigurationXML(config));
    }

    @Test
    void enumerationsRoundTripWithLabelsAndClassTypes() {
        String special = "a & b < c > d \" e ' f";
        Map labels = new LinkedHashMap();
        labels.put(special, "label " + special);
        labels.put("plain", "Plain");
        ParsedConfigurationXMLObject parsed = roundTrip(Collections.singletonMap("Enumeration", labels));
        assertEquals(Arrays.asList(special, "plain"), parsed.getEnumerationValues());
        assertEquals(Arrays.asList("label " + special, "Plain"), parsed.getEnumerationTextLabels());
        assertEquals(PersistenceUtil.version_9_1, parsed.getVersion());

        assertEquals(Arrays.asList(1, 2), roundTrip(Collections.singletonMap("Enumeration", Arrays.asList(1, 2))).getEnumerationValues());
        assertEquals(Arrays.asList(1.5f), roundTrip(Collections.singletonMap("Enumeration", Arrays.asList(1.5f))).getEnumerationValues());
        parsed = roundTrip(Collections.singletonMap("Enumeration", Arrays.asList(new Time(1000), new Time(2000))));
        assertEquals(Arrays.asList(new Time(1000), new Time(2000)), parsed.getEnumerationValues());
        assertEquals(PersistenceUtil.version_9_1_SP4, parsed.getVersion());
    }

    @Test
    void localizedLabelsOfIntegerValuesAreWritten() {
        // Item one has a label for the null locale and a French one; item two has only French.
        // Lacking a default label, two's default label comes back as its value's text, "2", and
        // the French list has both labels.
        ParsedConfigurationXMLObject config = new ParsedConfigurationXMLObject();
        EnumerationItem one = new EnumerationItem();
        one.setValue(Integer.valueOf(1));
        one.setTextLabel(null, "one");
        one.setTextLabel(Locale.FRENCH, "un");
        EnumerationItem two = new EnumerationItem();
        two.setValue(Integer.valueOf(2));
        two.setTextLabel(Locale.FRENCH, "deux");
        config.setEnumerationData(Arrays.asList(one, two));

        ParsedConfigurationXMLObject parsed = roundTrip(config);

        assertTrue(parsed.hasLocalizedLabels());
        assertEquals(Arrays.asList("one", "2"), parsed.getEnumerationTextLabels());
        assertEquals(Arrays.asList("un", "deux"), parsed.getEnumerationTextLabels(Locale.FRENCH));
    }

    @Test
    void emptyTextLabelIsKept() {
        ParsedConfigurationXMLObject parsed = parse("<Configuration><Enumeration><Value name=\"a\"><Text/></Value></Enumeration></Configuration>");

        assertEquals(Arrays.asList(""), parsed.getEnumerationTextLabels());
        assertEquals(Arrays.asList(""), roundTrip(parsed).getEnumerationTextLabels());
    }

    @Test
    void rangesRoundTrip() {
        ParsedConfigurationXMLObject parsed = parse("<Configuration><IntegerRange min=\"1\" max=\"10\" increment=\"2\"/>"
            + "<NumericRange max=\"5.5\"/><StringLengthRange min=\"1\" max=\"20\"/></Configuration>");
        parsed = roundTrip(parsed);
        assertEquals(1, parsed.getIntegerRangeMinimum());
        assertEquals(10, parsed.getIntegerRangeMaximum());
        assertEquals(2, parsed.getIntegerRangeIncrement());
        assertFalse(parsed.isNumericRangeMinimumSet());
        assertEquals(5.5, parsed.getNumericRangeMaximum());
        assertFalse(parsed.isNumericRangeMaximumExclusive());
        assertEquals(Map.of("min", 1, "max", 20), parsed.getStringLengthRange());

        parsed = roundTrip(parse("<Configuration><NumericRange classType=\"java.lang.Float\" minExclusive=\"1\" max=\"2\"/></Configuration>"));
        assertTrue(parsed.isNumericRangeMinimumExclusive());
        assertFalse(parsed.isNumericRangeMaximumExclusive());
        assertEquals(2f, parsed.getNumericRangeMaximum());

        parsed = roundTrip(parse("<Configuration><NumericRange min=\"1\" maxExclusive=\"2\"/></Configuration>"));
        assertFalse(parsed.isNumericRangeMinimumExclusive());
        assertTrue(parsed.isNumericRangeMaximumExclusive());

        Map map = new HashMap(ConfigurationXMLPersistenceUtility.createConfigurationMap(parsed));
        assertEquals(Map.of("min", 1.0, "maxExclusive", 2.0), map.get("NumericRange"));
    }

    @Test
    void selectionRangeAndOthersAllowedRoundTrip() {
        ParsedConfigurationXMLObject parsed = roundTrip(parse("<Configuration><Enumeration isOthersAllowed=\"true\"><Value name=\"a\"/>"
            + "<Value name=\"b\"/><SelectionRange min=\"1\" max=\"3\"/></Enumeration></Configuration>"));

        assertTrue(parsed.isEnumerationOthersAllowed());
        assertEquals(Map.of("min", 1, "max", 3), parsed.getSelectionRange());
        assertEquals(PersistenceUtil.version_9_1_SP2, parsed.getVersion());

        parsed = roundTrip(parse("<Configuration><Enumeration><Value name=\"a\"/><SelectionRange max=\"1\"/></Enumeration></Configuration>"));
        assertFalse(parsed.isEnumerationOthersAllowedSet());
        assertEquals(PersistenceUtil.version_9_1, parsed.getVersion());
    }

    @Test
    void oldConfigurationXMLIsRead() {
        ParsedConfigurationXMLObject parsed = ConfigurationXMLPersistenceUtility.createOldParsedConfigurationXMLObject(
            "<Configuration><Enumeration><Value><![CDATA[x & y]]></Value><Value name=\"z\"/></Enumeration>"
                + "<IntegerRange min=\"1\"/><NumericRange max=\"2\"/></Configuration>");

        assertEquals(Arrays.asList("x & y", "z"), parsed.getEnumerationValues());
        assertEquals(1, parsed.getIntegerRangeMinimum());
        assertEquals(2.0, parsed.getNumericRangeMaximum());
        assertNull(ConfigurationXMLPersistenceUtility.createOldParsedConfigurationXMLObject(""));
    }

    @Test
    void emptyOrMalformedXMLIsRefused() {
        String empty = RB.getStringResource("emptyXML.ex.txt");
        String malformed = RB.getStringResource("malformedXML.ex.txt");
        assertEquals(empty, assertThrows(DOMDOCException.class, () -> parse("")).getMessage());
        assertEquals(empty, assertThrows(DOMDOCException.class, () -> parse(null)).getMessage());
        assertEquals(malformed, assertThrows(DOMDOCException.class, () -> parse("<Other/>")).getMessage());
        DOMDOCException ex = assertThrows(DOMDOCException.class, () -> parse("<Configuration>"));
        assertEquals(malformed, ex.getMessage());
        assertInstanceOf(DOMDOCException.class, ex.getCause());
    }

    @Test
    void dynamicValuesGoToTheRegisteredHandler() {
        String xml = "<Configuration><Enumeration><DynamicValues><Query table=\"t\"/></DynamicValues></Enumeration></Configuration>";
        DynamicValuesProviderInterface provider = () -> Arrays.asList("v");
        DocumentFragment[] handled = new DocumentFragment[1];
        DynamicValuesHandlerInterface handler = fragment -> {
            handled[0] = fragment;
            return provider;
        };

        ParsedConfigurationXMLObject parsed = ConfigurationXMLPersistenceUtility.createParsedConfigurationXMLObject(xml, Map.of("Query", handler));

        assertSame(provider, parsed.getDynamicValuesProvider());
        assertEquals("Query", parsed.getQueryType());
        assertEquals("t", ((org.w3c.dom.Element) handled[0].getFirstChild()).getAttribute("table"));
        assertInstanceOf(ProviderNotFoundProvider.class, parse(xml).getDynamicValuesProvider());
        assertInstanceOf(ProviderNotFoundProvider.class,
            ConfigurationXMLPersistenceUtility.createParsedConfigurationXMLObject(xml, Map.of("Other", handler)).getDynamicValuesProvider());
    }

    @Test
    void multiValueStructureFollowsSelectionRangeAndSupplementalProperty() {
        AttributeDescriptor d = new AttributeDescriptor("d");
        d.setType(new AttributeType("String", Types.VARCHAR));
        assertFalse(EntityHelper.isMultiValueStructured(d, null));

        d.setConfigurationXML("<Configuration><Enumeration><Value name=\"a\"/><SelectionRange max=\"1\"/></Enumeration></Configuration>");
        assertTrue(EntityHelper.isMultiValueStructured(d, null));
        assertFalse(EntityHelper.isMultipleValuesAllowed(d, null));
        d.setConfigurationXML("<Configuration><Enumeration><Value name=\"a\"/><SelectionRange max=\"3\"/></Enumeration></Configuration>");
        assertTrue(EntityHelper.isMultipleValuesAllowed(d, null));

        d.setConfigurationXML(null);
        d.setSupplementalProperty("multiValueStructured", Boolean.TRUE);
        assertTrue(EntityHelper.isMultiValueStructured(d, null));
        assertTrue(EntityHelper.isMultipleValuesAllowed(d, null));

        AttributeDescriptor b = new AttributeDescriptor("b");
        b.setType(new AttributeType("Boolean", Types.BOOLEAN));
        b.setSupplementalProperty("multiValueStructured", Boolean.TRUE);
        assertFalse(EntityHelper.isMultiValueStructured(b, null));
    }
}
