/*
 * Turns an entity's attribute group, typed attribute descriptors, defaults, current values,
 * locale-keyed texts, editors, customizers and supplemental properties into an XML DOM form, and
 * rebuilds an Entity from that form. Every writer goes through writeNodes. writeNodes sets the
 * version attribute last, because writing a descriptor can raise it, and can report the final
 * value through a versionContainer map. createEntityFromXML sends the older "entities" layout to
 * createOldEntityFromXML and anything else to readNodes; read handles the same Entity layout on
 * its own. Nulls and empty strings travel as marker strings, and TIME and TIMESTAMP values as
 * millisecond counts.
 */
package com.ralnoro.entities.persist;

import com.ralnoro.MissingValues;
import com.ralnoro.entities.AttributeDescriptor;
import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.entities.AttributeGroup;
import com.ralnoro.entities.AttributeGroupInterface;
import com.ralnoro.entities.AttributeSetException;
import com.ralnoro.entities.AttributeType;
import com.ralnoro.entities.AttributeTypeInterface;
import com.ralnoro.entities.AttributeTypeUtility;
import com.ralnoro.entities.Entity;
import com.ralnoro.entities.EntityInterface;
import com.ralnoro.util.Classes;
import com.ralnoro.util.Strings;
import com.ralnoro.util.transforms.MissingValuesToStringTransform;
import com.ralnoro.util.transforms.StringToMissingValuesTransform;

import java.io.StringReader;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All members are static. Each call builds its own DOM objects and uses the fields below only as
 * constants, so calls share no state through this class.
 */
public class EntityPersistenceUtility {
  /**
   * Prefix passed along with the message keys in the RB.getStringResource calls made by the
   * readers.
   */
  public static final String RB_KEY = "EntityPersistenceUtility.";
  /**
   * Characters that containsEntityRef looks for. Unlike xmlSpecial, this set also includes the
   * newline.
   */
  static final char[] ENTITYREF = {'&', '<', '>', '"', '\'', '\n'};
  /**
   * Marker written in place of a null default, a null current value or a null list item. The
   * readers map an exact match of this text back to null.
   */
  static final String NULL_STRING = "$$nullValue$$";
  /**
   * Marker for an empty locale-sensitive text. writeLocaleSensitiveElement and
   * createLocaleSensitiveProperties spell the same text as a literal, so changing it here alone
   * changes neither side.
   */
  static final String EMPTY_STRING = "$$emptyString$$";
  /**
   * Characters handed to Strings.replace. Each entry pairs with the replacement at the same
   * position in xmlReplacements, so both arrays must keep equal length and matching order.
   */
  private static char[] xmlSpecial = {'&', '"', '<', '>', '\''};
  /**
   * Replacements for xmlSpecial by position; for example '&' at index 0 pairs with "&amp;" at
   * index 0.
   */
  private static String[] xmlReplacements = {"&amp;", "&quot;", "&lt;", "&gt;", "&apos;"};
  /**
   * Element and attribute names shared by the writer and the readers. Renaming one makes existing
   * documents unreadable for that item.
   */
  public static final String ATTRIBUTE_DESCRIPTOR = "AttributeDescriptor";
  public static final String ATTRIBUTE_GROUP = "AttributeGroup";
  public static final String ENTITY = "Entity";
  public static final String EDITOR = "Editor";
  public static final String TYPE = "Type";
  public static final String CUSTOMIZER = "Customizer";
  public static final String DESCRIPTION = "description";
  public static final String LABEL = "label";
  public static final String SMALL_ICON_URL = "smallIconURL";
  public static final String LARGE_ICON_URL = "largeIconURL";
  public static final String CONFIGURATION_XML = "ConfigurationXML";
  public static final String SUPPLEMENTAL_PROPERTY = "SupplementalProperty";
  public static final String VALUE = "Value";
  public static final String UNDERSCORE = "_";
  /**
   * Attribute names used only inside this class. ENTITY_KEY names both the Entity element's key
   * attribute and the descriptor whose value supplies that key.
   */
  private static final String VISIBLE = "visible";
  private static final String MODIFIABLE = "modifiable";
  private static final String EXPERT = "expert";
  private static final String ENTITY_KEY = "entityKey";
  private static final String REQUIRED = "required";
  private static final String DEFAULT_VALUE_SET = "attributeHasDefaultValueSet";
  private static final String DEFAULT_VALUE = "defaultValue";
  private static final String CURRENT_VALUE = "currentValue";
  private static final String CONTEXT = "context";
  private static final String SQLTYPE = "sqlType";
  private static final String CLASSNAME = "className";
  private static final String CLASSTYPE = "classType";
  private static final String PROPERTY = "property";
  /**
   * Container elements for list-valued defaults and current values. Each child of a container
   * carries one list item in its value attribute.
   */
  private static final String DEFAULT_VALUES = "DefaultValues";
  private static final String CURRENT_VALUES = "CurrentValues";

  /**
   * Writes defaults only, with escaping on and no version reporting. The version attribute is then
   * "2.0" unless a TIME or TIMESTAMP descriptor raises it.
   */
  public static String writeXMLToString(EntityInterface ei) {
    return writeXMLToString(ei, false, true, null);
  }

  /**
   * Reports the final version under the key "version" in versionContainer. A non-null container
   * also makes the version start at PersistenceUtil.version_9_1 instead of "2.0".
   */
  public static String writeXMLToString(EntityInterface ei, Map versionContainer) {
    return writeXMLToString(ei, false, true, versionContainer);
  }

  /**
   * Adds current values when writeCurrentValues is true. Escaping stays on and no version is
   * reported.
   */
  public static String writeXMLToString(EntityInterface ei, boolean writeCurrentValues) {
    return writeXMLToString(ei, writeCurrentValues, true, null);
  }

  /**
   * Combines writing current values with version reporting through versionContainer.
   */
  public static String writeXMLToString(EntityInterface ei, boolean writeCurrentValues, Map versionContainer) {
    return writeXMLToString(ei, writeCurrentValues, true, versionContainer);
  }

  /**
   * Lets the caller choose the escape flag handed to writeDocument, still without version
   * reporting.
   */
  public static String writeXMLToString(EntityInterface ei, boolean writeCurrentValues, boolean escapeXMLPredefinedEntities) {
    return writeXMLToString(ei, writeCurrentValues, escapeXMLPredefinedEntities, null);
  }

  /**
   * Appends a new Entity element to node, fills it and returns it. Unlike writeXMLToString, the
   * version starts at PersistenceUtil.version_9_1_SP4 and escaping is off inside writeNodes.
   * Configuration XML is therefore handed to ConfigurationXMLPersistenceUtility.write with the
   * descriptor element instead of being written as escaped text.
   */
  public static Element write(EntityInterface ei, Node node, boolean writeCurrentValues, Map versionContainer) {
    // A null node is rejected before any DOM work is done.
    if (node == null) {
      throw new IllegalArgumentException(RB.getStringResource("nullNode.ex.txt"));
    }

    String version = PersistenceUtil.version_9_1_SP4;
    // node must belong to a document. DOM returns a null owner document for a Document node
    // itself, so the node passed here has to be an element or another node inside a document.
    Element entityElement = node.getOwnerDocument().createElement(ENTITY);
    node.appendChild(entityElement);
    writeNodes(ei, entityElement, writeCurrentValues, versionContainer, version, false);
    return entityElement;
  }

  /**
   * Builds a standalone document whose root is the Entity element, lets writeNodes fill it, and
   * renders the document into a string.
   */
  public static String writeXMLToString(EntityInterface ei, boolean writeCurrentValues, boolean escapeXMLPredefinedEntities, Map versionContainer) {
    String version;
    // Without a versionContainer the starting version is "2.0". With one it is
    // PersistenceUtil.version_9_1, which writeNodes may raise from the configuration XML versions
    // as well as from TIME and TIMESTAMP types.
    if (versionContainer == null) {
      version = "2.0";
    } else {
      version = PersistenceUtil.version_9_1;
    }

    DOMDoc domUtil = new DOMDoc();
    StringWriter sw = new StringWriter();
    domUtil.newDocument(false);
    Element rootElement = domUtil.createElement(ENTITY);
    domUtil.appendChild(rootElement);
    // writeNodes always gets true for escaping here, so it escapes names, scalar values and
    // configuration text, and writes configuration XML as a ConfigurationXML text element. The
    // caller's flag reaches only writeDocument below.
    writeNodes(ei, rootElement, writeCurrentValues, versionContainer, version, true);

    domUtil.writeDocument(sw, true, escapeXMLPredefinedEntities);
    return sw.toString();
  }

  /**
   * Writes one Value element named itemName, with a Text child for each entry of properties. The
   * casts require Locale keys and String values. createLocaleSensitiveProperties reads this shape
   * back.
   */
  protected static void writeLocaleSensitiveElement(DOMDoc dom, Element element, String itemName, Map properties, AttributeDescriptorInterface samd) {
    // A null or empty map writes nothing, not even the Value element.
    if (properties == null || properties.size() <= 0) {
      return;
    }

    Element node = null;
    Element valueNode = dom.createElement("Value");
    element.appendChild(valueNode);
    Attr attr = dom.createAttribute("name");
    valueNode.setAttributeNode(attr);
    attr.setValue(itemName);
    Set keys = properties.keySet();
    Iterator itr = keys.iterator();

    while (itr.hasNext()) {
      Locale locale = null;
      locale = (Locale) itr.next();
      String itemValue = (String) properties.get(locale);
      // An empty text is swapped for the empty-string marker. An empty text node does not survive
      // serializing and reparsing, and the reader skips Text elements that have no children, so
      // without the marker the entry would be lost.
      if (itemValue != null && itemValue.equals("")) {
        itemValue = "$$emptyString$$";
      }

      node = dom.createElement("Text");
      valueNode.appendChild(node);
      // A null key writes Text without xml:lang, which the reader takes as the null locale.
      if (locale != null) {
        attr = dom.createAttribute("xml:lang");
        node.setAttributeNode(attr);
        attr.setValue(locale.toString());
      }

      // A null value still gets a text node, created from null.
      if (itemValue == null) {
        node.appendChild(dom.createTextNode(itemValue));
      } else {
        // Non-null text is run through the xmlSpecial table before it becomes node text.
        node.appendChild(dom.createTextNode(Strings.replace(itemValue,
          xmlSpecial, xmlReplacements)));
      }
    }
  }

  /**
   * Returns null for a null or empty string. Otherwise it parses the text and builds a new Entity
   * from it.
   */
  public static EntityInterface createEntityFromXML(String xml) {
    if (xml == null || xml.length() == 0) {
      return null;
    }
    // An occurrence of "<entities" anywhere in the text, not only at the root, routes the whole
    // string to the older reader.
    if (xml.indexOf("<entities") > -1) {
      return createOldEntityFromXML(xml);
    }
    Element element = null;
    DOMDoc domUtil = new DOMDoc();
    // The parsed document element goes to readNodes, which returns an empty Entity unless the
    // element's tag is Entity.
    domUtil.loadDocument(new StringReader(xml), false);
    element = domUtil.getDocumentElement();
    return readNodes(element);

  }

  /**
   * Rebuilds an Entity from an Entity element in this order: key and version from the element's
   * attributes, group settings from each AttributeGroup element, then one AttributeDescriptor per
   * descriptor element with its flags, type, texts, defaults and current value. An unknown tag or
   * version returns the Entity as far as it has been filled.
   */
  public static EntityInterface readNodes(Element entityElement) {
    String version = null;

    Entity e = new Entity();
    AttributeGroup ag = (AttributeGroup) e.getAttributeGroup();
    AttributeDescriptor samd = null;
    NodeList nl = null;
    String name = null;
    // Any tag other than Entity leaves the new Entity empty and returns it unchanged.
    if (entityElement.getTagName().equals(ENTITY)) {
      NamedNodeMap nnm = entityElement.getAttributes();

      // Both entityKey and version are needed. entityKey is read unconditionally once the element
      // has any attribute, and the version test below calls equals on the value read here.
      if (nnm.getLength() > 0) {
        e.setEntityKey(nnm.getNamedItem(ENTITY_KEY).getNodeValue());
        Node verAttr = nnm.getNamedItem("version");
        if (verAttr != null) {
          version = verAttr.getNodeValue();
        }
      }

      // Accepted versions are "1.0", "2.0" and whatever PersistenceUtil.isValidVersionNumber
      // allows. For any other version, only the key has been set when the Entity is returned.
      if (!version.equals("1.0")
        && !version.equals("2.0")
        && !PersistenceUtil.isValidVersionNumber(version)) {
        return e;
      }
      // The Entity holds a single group, so each AttributeGroup element writes name, modifiable
      // and visible onto the same object, and the last element that has a value wins.
      nl = entityElement.getElementsByTagName(ATTRIBUTE_GROUP);
      int attributeGroupLength = nl.getLength();

      for (int elementNumber = 0; elementNumber < attributeGroupLength; elementNumber++) {
        Node el = nl.item(elementNumber);
        if (el.hasAttributes()) {
          nnm = el.getAttributes();
          Node attr = nnm.getNamedItem("name");
          if (attr != null && attr.getNodeValue() != null) {
            ag.setName(attr.getNodeValue());
          }

          attr = nnm.getNamedItem(MODIFIABLE);
          if (attr != null) {
            // new Boolean(String) gives true only for "true" in any letter case; any other text,
            // including "yes", gives false.
            ag.setModifiable(new Boolean(attr.getNodeValue()));
          }

          attr = nnm.getNamedItem(VISIBLE);
          if (attr != null) {
            ag.setVisible(new Boolean(attr.getNodeValue()));
          }
        }

        // Descriptor elements are collected at any depth under the Entity element rather than
        // under el, so every AttributeGroup pass adds all of them.
        NodeList adList = entityElement.getElementsByTagName(ATTRIBUTE_DESCRIPTOR);
        int adLength = adList.getLength();

        for (int descriptorNumber = 0; descriptorNumber < adLength;
             descriptorNumber++) {
          // Per-descriptor state. newValue and hasCurrentValue gather the current value,
          // defaultValue and hasDefaultValue gather the default, and adv and cv hold the list
          // forms. All of them are applied after every attribute and child has been read, by which
          // point the type is known.
          samd = new AttributeDescriptor();
          String newValue = null;
          boolean hasCurrentValue = false;
          String defaultValue = null;
          boolean hasDefaultValue = false;
          ArrayList adv = null;
          ArrayList cv = null;
          Node element = adList.item(descriptorNumber);
          nnm = element.getAttributes();
          int child = nnm.getLength();
          Node attr = null;

          // Attributes are visited in the order the NamedNodeMap gives. That order matters for
          // defaultValue below.
          for (int c = 0; c < child; c++) {
            attr = nnm.item(c);
            name = attr.getNodeName();
            if (name.equals("name")) {
              samd.setName(attr.getNodeValue());
            } else if (name.equals(DEFAULT_VALUE_SET)) {
              samd.setDefaultValueHasBeenSet((new Boolean(attr.
                getNodeValue())));
            } else if (name.equals(DEFAULT_VALUE)) {
              // A defaultValue attribute counts only if attributeHasDefaultValueSet="true" was
              // visited earlier in this same loop. Otherwise the text is dropped here.
              if (samd.isDefaultValueHasBeenSet()) {
                String defaultValueString = attr.getNodeValue();
                // The null marker sets a null default at once and sets hasDefaultValue, so the
                // final default step does not overwrite it. Any other text waits for type
                // conversion.
                if (defaultValueString.equals(NULL_STRING)) {
                  hasDefaultValue = true;
                  samd.setDefault(null);
                } else {
                  defaultValue = defaultValueString;
                }
              }
            } else if (name.equals(CURRENT_VALUE)) {
              // An attribute-form current value is held as text until the type is known. A later
              // CurrentValue child can replace it, and a CurrentValues list takes priority over
              // it.
              hasCurrentValue = true;
              newValue = attr.getNodeValue();
            } else if (name.equals(EXPERT)) {
              samd.setExpert(new Boolean(attr.getNodeValue()));
            } else if (name.equals(MODIFIABLE)) {
              samd.setModifiable(new Boolean(attr.getNodeValue()));
            } else if (name.equals(PROPERTY)) {
              samd.setProperty(new Boolean(attr.getNodeValue()));
            } else if (name.equals(REQUIRED)) {
              samd.setRequired(new Boolean(attr.getNodeValue()));
            } else if (name.equals(VISIBLE)) {
              samd.setVisible(new Boolean(attr.getNodeValue()));
            } else if (name.equals(LABEL)) {
              // Texts given as attributes are stored under the null locale.
              samd.setLabel(null, attr.getNodeValue());
            } else if (name.equals(DESCRIPTION)) {
              samd.setDescription(null, attr.getNodeValue());
            } else if (name.equals(SMALL_ICON_URL)) {
              samd.setSmallIconURL(null, attr.getNodeValue());
            } else if (name.equals(LARGE_ICON_URL)) {
              samd.setLargeIconURL(null, attr.getNodeValue());
            }
          }
          NodeList childNodes = element.getChildNodes();
          int childNodesLength = childNodes.getLength();

          // Children are handled in document order, so a Type child must come before DefaultValues
          // or CurrentValues for their items to be converted by type. writeNodes writes Type
          // before both of them.
          for (int i = 0; i < childNodesLength; i++) {
            Node node = childNodes.item(i);
            name = node.getNodeName();
            // Version 1.0 keeps each text as its own child element. The text is read through
            // getValueForLocaleSensitiveItem and stored under the null locale.
            if (version.equals("1.0")) {
              if (name.equals(LABEL)) {
                samd.setLabel(null,
                  getValueForLocaleSensitiveItem(node));
              } else if (name.equals(DESCRIPTION)) {
                samd.setDescription(null,
                  getValueForLocaleSensitiveItem(node));
              } else if (name.equals(SMALL_ICON_URL)) {
                samd.setSmallIconURL(null,
                  getValueForLocaleSensitiveItem(node));
              } else if (name.equals(LARGE_ICON_URL)) {
                samd.setLargeIconURL(null,
                  getValueForLocaleSensitiveItem(node));
              }
            } else if (version.equals("2.0")
              || PersistenceUtil.isValidVersionNumber(version)) {
              // Later versions group texts in Value elements named after the property, with one
              // Text child per locale.
              if (name.equals(VALUE)) {
                // get the name attribute and add to ad
                if (!node.hasAttributes()) {
                  // A Value child with no attributes at all aborts the whole read with
                  // IllegalStateException.
                  throw new IllegalStateException(RB.getStringResource(RB_KEY,
                    "missingNameAttr.ex.txt"));
                }
                nnm = node.getAttributes();
                attr = nnm.getNamedItem("name");
                // The name attribute must be present. Its value selects label, description or one
                // of the icon URLs in createLocaleSensitiveProperties.
                String attrName = attr.getNodeValue();
                createLocaleSensitiveProperties(node, attrName,
                  samd);

              }
            }
            // This chain is separate from the version branch above, so editors, types and values
            // are read for every accepted version.
            if (name.equals(EDITOR)) {
              if (node.hasAttributes()) {
                nnm = node.getAttributes();
                String key = null;
                attr = nnm.getNamedItem(CONTEXT);
                if (attr != null) {
                  key = attr.getNodeValue();
                }
                attr = nnm.getNamedItem(CLASSNAME);
                if (attr != null) {
                  // Without a context attribute the editor is stored under a null key. Without
                  // className, nothing is stored.
                  samd.setEditor(key, attr.getNodeValue());
                }
              }
            } else if (name.equals(CUSTOMIZER)) {
              if (node.hasAttributes()) {
                nnm = node.getAttributes();
                String key = null;
                attr = nnm.getNamedItem(CONTEXT);
                if (attr != null) {
                  key = attr.getNodeValue();
                }
                attr = nnm.getNamedItem(CLASSNAME);
                if (attr != null) {
                  samd.setCustomizer(key, attr.getNodeValue());
                }
              }
            } else if (name.equals(TYPE)) {
              // A type is set only when sqlType is present; the name attribute alone has no
              // effect.
              if (node.hasAttributes()) {
                nnm = node.getAttributes();
                AttributeTypeInterface at = null;
                String key = null;

                attr = nnm.getNamedItem("name");
                if (attr != null) {
                  key = attr.getNodeValue();
                }

                attr = nnm.getNamedItem(SQLTYPE);
                if (attr != null) {
                  // sqlType must be a decimal int. Any other text throws NumberFormatException,
                  // which leaves the read.
                  int value = (new Integer(attr.getNodeValue())).intValue();
                  at = new AttributeType(key, value);
                  samd.setType(at);
                }
              }
            } else if (name.equals(SUPPLEMENTAL_PROPERTY)) {
              // Rebuilds a supplemental property by loading the class named in classType and
              // calling its constructor that takes one String, with the stored text. This matches
              // writeNodes, which stores getClass().getName() and toString(). For example,
              // classType java.lang.Integer with text "42" gives new Integer("42").
              if (node.hasAttributes()) {
                nnm = node.getAttributes();
                String key = null;

                attr = nnm.getNamedItem("name");
                if (attr != null) {
                  key = attr.getNodeValue();
                }

                String classType = null;

                attr = nnm.getNamedItem(CLASSTYPE);
                if (attr != null) {
                  classType = attr.getNodeValue();
                }

                String supplementalPropertyValue = null;
                // The text is the first node inside the first child, which is the Value element. A
                // first child with no children yields "", and no children at all leaves null.
                if (node.hasChildNodes() == true) {
                  NodeList nodes = node.getChildNodes();
                  if (nodes.getLength() > 0) {
                    Node n = nodes.item(0);
                    if (n.hasChildNodes() == true) {
                      nodes = n.getChildNodes();
                      n = nodes.item(0);
                      supplementalPropertyValue = n.getNodeValue();
                    } else {
                      supplementalPropertyValue = "";
                    }
                  }
                }
                if (classType != null) {
                  Class[] ctorArgClasses = {String.class};
                  try {
                    // Any failure to load the class or construct the value is swallowed, so the
                    // property is left out and the read carries on.
                    samd.setSupplementalProperty(
                      key,
                      Classes.loadClass(classType,
                      null, null).getConstructor(ctorArgClasses)
                      .newInstance(supplementalPropertyValue));
                  } catch (Exception ee) {
                  }

                } else {
                  // Without classType, which is how the writer records a null value, the key is
                  // kept with a null value.
                  samd.setSupplementalProperty(key, null);
                }
              }
            } else if (name.equals(CURRENT_VALUE)) {
              // Reads the text nested two levels down and treats it like a currentValue attribute,
              // replacing any value seen earlier.
              if (node.hasChildNodes() == true) {
                NodeList nodes = node.getChildNodes();
                if (nodes.getLength() > 0) {
                  Node n = nodes.item(0);
                  if (n.hasChildNodes() == true) {
                    nodes = n.getChildNodes();
                    n = nodes.item(0);
                    hasCurrentValue = true;
                    newValue = n.getNodeValue();
                  }
                }
              }
            } else if (name.equals(DEFAULT_VALUE)) {
              // Reads the same two-level text as CurrentValue but sets only defaultValue. It does
              // not set hasDefaultValue, so the final step still converts the text by type.
              if (node.hasChildNodes() == true) {
                NodeList nodes = node.getChildNodes();
                if (nodes.getLength() > 0) {
                  Node n = nodes.item(0);
                  if (n.hasChildNodes() == true) {
                    nodes = n.getChildNodes();
                    n = nodes.item(0);
                    defaultValue = n.getNodeValue();
                  }
                }
              }
            } else if (name.equals(DEFAULT_VALUES)) {
              // List form of the default. Each item is converted on its own, using the type known
              // at this point.
              if (node.hasChildNodes()) {
                NodeList nodes = node.getChildNodes();
                int l = nodes.getLength();
                if (l > 0) {
                  // Setting hasDefaultValue here, and adv below, makes the list take priority in
                  // the final default step.
                  hasDefaultValue = true;
                  adv = new ArrayList();
                  AttributeTypeInterface type = samd.getType();
                  for (int k = 0; k < l; k++) {
                    Node valueNode = nodes.item(k);
                    // Children with a value attribute are the DefaultValue items. Whitespace text
                    // nodes between them have neither attributes nor children, so they are
                    // skipped.
                    if (valueNode.hasAttributes()) {
                      nnm = valueNode.getAttributes();
                      String defaultValueString = null;
                      Node defVal = nnm.getNamedItem("value");
                      if (defVal != null) {
                        defaultValueString = defVal.getNodeValue();
                        if (type != null) {
                          // the null marker takes none of the typed branches and is read as null below
                          int sqlType = defaultValueString.equals(NULL_STRING) ? Types.NULL : type.getSQLType();
                          if (sqlType == Types.FLOAT ||
                            sqlType == Types.DOUBLE) {
                            // a transformation from
                            // String to missing values
                            // is being performed
                            adv.add(StringToMissingValuesTransform.
                              defaultInstance.
                              transform(defaultValueString));
                          } else if (sqlType == Types.TIME) {
                            // TIME and TIMESTAMP items hold milliseconds as written by writeNodes;
                            // for example, "1000" becomes new Time(1000L).
                            long dateValue = (new Long(
                              defaultValueString)).
                              longValue();
                            adv.add(new Time(dateValue));
                          } else if (sqlType == Types.TIMESTAMP) {
                            long dateValue = (new Long(
                              defaultValueString)).
                              longValue();
                            adv.add(new Timestamp(dateValue));
                          } else if (defaultValueString.equals(
                            NULL_STRING)) {
                            adv.add(null);
                          } else {
                            adv.add(defaultValueString);
                          }
                        } else {
                          adv.add(defaultValueString);
                        }
                      }
                    } else if (valueNode.hasChildNodes()) {
                      // Items without attributes take the value of their first child node. Only
                      // FLOAT and DOUBLE types get converted in this branch.
                      String defaultValueString = valueNode.getChildNodes().
                        item(0).getNodeValue();
                      if (type != null) {
                        int sqlType = type.getSQLType();
                        if (sqlType == Types.FLOAT ||
                          sqlType == Types.DOUBLE) {
                          // a transformation from String to
                          // missing values is being performed
                          adv.add(StringToMissingValuesTransform.
                            defaultInstance.
                            transform(defaultValueString));
                        } else {
                          adv.add(defaultValueString);
                        }
                      } else {
                        adv.add(defaultValueString);
                      }
                    }
                  }
                }
              }
            } else if (name.equals(CURRENT_VALUES)) {
              // Follows the same item rules as DefaultValues, collecting into cv. cv later wins
              // over any single current value.
              if (node.hasChildNodes()) {
                NodeList nodes = node.getChildNodes();
                int l = nodes.getLength();
                if (l > 0) {
                  hasCurrentValue = true;
                  cv = new ArrayList();
                  AttributeTypeInterface type = samd.getType();
                  for (int k = 0; k < l; k++) {
                    Node valueNode = nodes.item(k);
                    if (valueNode.hasAttributes()) {
                      nnm = valueNode.getAttributes();
                      String currentValueString = null;
                      Node defVal = nnm.getNamedItem("value");
                      if (defVal != null) {
                        currentValueString = defVal.getNodeValue();
                        if (type != null) {
                          // the null marker takes none of the typed branches and is read as null below
                          int sqlType = currentValueString.equals(NULL_STRING) ? Types.NULL : type.getSQLType();
                          if (sqlType == Types.FLOAT ||
                            sqlType == Types.DOUBLE) {
                            // a transformation from String to
                            // missing values is being performed
                            cv.add(StringToMissingValuesTransform.
                              defaultInstance.
                              transform(currentValueString));
                          } else if (sqlType == Types.TIME) {
                            long dateValue = (new Long(
                              currentValueString)).
                              longValue();
                            cv.add(new Time(
                              dateValue));
                          } else if (sqlType == Types.TIMESTAMP) {
                            long dateValue = (new Long(
                              currentValueString)).
                              longValue();
                            cv.add(new Timestamp(dateValue));
                          } else if (currentValueString.equals(
                            NULL_STRING)) {
                            cv.add(null);
                          } else {
                            cv.add(currentValueString);
                          }
                        } else {
                          cv.add(currentValueString);
                        }
                      }
                    } else if (valueNode.hasChildNodes()) {
                      String currentValueString = valueNode.getChildNodes().item(0).
                        getNodeValue();
                      if (type != null) {
                        int sqlType = type.getSQLType();
                        if (sqlType == Types.FLOAT ||
                          sqlType == Types.DOUBLE) {
                          // a transformation from String to
                          // missing values is being performed
                          cv.add(StringToMissingValuesTransform.
                            defaultInstance.
                            transform(currentValueString));
                        } else {
                          cv.add(currentValueString);
                        }
                      } else {
                        cv.add(currentValueString);
                      }
                    }
                  }
                }
              }
            } else if (name.equals(CONFIGURATION_XML)) {
              // Stores the first child's value as the configuration XML. This is the text form
              // writeNodes uses when escaping is on.
              if (node.hasChildNodes() == true) {
                NodeList nodes = node.getChildNodes();
                if (nodes.getLength() > 0) {
                  Node n = nodes.item(0);
                  samd.setConfigurationXML(n.getNodeValue());
                }
              }
            } else // check to see if we are dealing with a
            // new format.
            if (name.equals("Configuration")) {
              // A Configuration element is parsed into a ParsedConfigurationXMLObject and written
              // back to a string before it is stored.
              ParsedConfigurationXMLObject pco = ConfigurationXMLPersistenceUtility.createParsedConfigurationXMLObjectFromNode((Element) node,
                null);
              samd.setConfigurationXML(ConfigurationXMLPersistenceUtility.writeConfigurationXML(pco));
            }
          }
          // Applied only when the descriptor says a default was set. A list wins, a null marker
          // keeps its null, and otherwise the collected text is converted by type.
          if (samd.isDefaultValueHasBeenSet()) {
            if (adv != null) {
              samd.setDefault(
                adv);
            } else if (!hasDefaultValue) { // the null marker has already set a null default
              AttributeTypeInterface type = samd.getType();
              if (type != null) {
                int sqlType = type.getSQLType();
                // FLOAT and DOUBLE text passes through StringToMissingValuesTransform, TIME and
                // TIMESTAMP text is parsed as milliseconds, and other types keep the string.
                // Without a type the string is kept as well.
                if (sqlType == Types.FLOAT || sqlType == Types.DOUBLE) {
                  // a transformation from
                  // String to missing values is
                  // being performed
                  samd.setDefault(
                    StringToMissingValuesTransform.defaultInstance
                    .transform(defaultValue));
                } else if (sqlType == Types.TIME) {
                  long dateValue = (new Long(
                    defaultValue)).longValue();
                  samd.setDefault(new Time(dateValue));
                } else if (sqlType == Types.TIMESTAMP) {
                  long dateValue = (new Long(
                    defaultValue)).longValue();
                  samd.setDefault(new Timestamp(dateValue));
                } else {
                  samd.setDefault(defaultValue);
                }
              } else {
                samd.setDefault(defaultValue);
              }
            }
          }

          ag.addAttributeDescriptor(samd, -1);
          // Current values are applied only when one was found, as an attribute, a CurrentValue
          // element or a CurrentValues list.
          if (hasCurrentValue) {
            try {
              // The null marker sets a null value without needing a type.
              if (newValue != null && newValue.equals(NULL_STRING)) {
                e.setAttribute(samd.getName(), null);
              } else {
                AttributeTypeInterface type = samd.getType();
                // Every other current value needs a type other than Types.NULL. The
                // IllegalArgumentException thrown here is not an AttributeSetException, so it
                // leaves readNodes instead of being ignored.
                if (type == null || type.getSQLType() == Types.NULL) {
                  throw new IllegalArgumentException(MessageFormat.format(
                    RB.getStringResource(RB_KEY, "nullAttributeType.ex.txt"),
                    new Object[]{newValue}));
                }
                int sqlType = type.getSQLType();
                // A CurrentValues list is stored whole, ahead of any single value.
                if (cv != null) {
                  e.setAttribute(samd.getName(), cv);
                } else if (sqlType == Types.FLOAT || sqlType == Types.DOUBLE) {
                  // a transformation from String to
                  // missing values is being performed
                  Object attributeValue = StringToMissingValuesTransform.
                    defaultInstance.transform(newValue);
                  // After the missing-value transform, the value is passed through
                  // AttributeTypeUtility.transformAttributeValue with the descriptor before it is
                  // set.
                  e.setAttribute(samd.getName(),
                    AttributeTypeUtility.transformAttributeValue(
                    attributeValue, samd));
                } else if (sqlType == Types.TIME) {
                  long dateValue = (new Long(newValue)).longValue();
                  e.setAttribute(samd.getName(), new Time(dateValue));
                } else if (sqlType == Types.TIMESTAMP) {
                  long dateValue = (new Long(newValue)).longValue();
                  e.setAttribute(samd.getName(), new Timestamp(dateValue));
                } else {
                  // Any other type keeps the text as the value.
                  e.setAttribute(samd.getName(), newValue);
                }
              }
            } catch (AttributeSetException ignore) {
            }
          }
        }

      }

    }

    // Returned after every descriptor has been handled. An AttributeSetException from setAttribute
    // drops only that one value.
    return e;
  }

  /**
   * Builds an Entity from the same Entity layout as readNodes, in the same steps. It differs in
   * two ways: it reads no ConfigurationXML child, only the Configuration element form, and it
   * checks the type of a current value in two separate tests.
   */
  public static EntityInterface read(Element entityElement) {
    String version = null;

    Entity e = new Entity();
    AttributeGroup ag = (AttributeGroup) e.getAttributeGroup();
    AttributeDescriptor samd = null;
    NodeList nl = null;
    String name = null;
    // Any tag other than Entity returns an empty Entity.
    if (entityElement.getTagName().equals(ENTITY)) {
      NamedNodeMap nnm = entityElement.getAttributes();

      if (nnm.getLength() > 0) {
        e.setEntityKey(nnm.getNamedItem(ENTITY_KEY).getNodeValue());
        Node verAttr = nnm.getNamedItem("version");
        if (verAttr != null) {
          version = verAttr.getNodeValue();
        }
      }

      // Accepts the same versions as readNodes. Any other version returns with only the key set.
      if (!version.equals("1.0")
        && !version.equals("2.0")
        && !PersistenceUtil.isValidVersionNumber(version)) {
        return e;
      }


      nl = entityElement.getElementsByTagName(ATTRIBUTE_GROUP);
      int attributeGroupLength = nl.getLength();

      for (int elementNumber = 0; elementNumber < attributeGroupLength; elementNumber++) {
        Node el = nl.item(elementNumber);
        if (el.hasAttributes()) {
          nnm = el.getAttributes();
          Node attr = nnm.getNamedItem("name");
          if (attr != null && attr.getNodeValue() != null) {
            ag.setName(attr.getNodeValue());
          }

          attr = nnm.getNamedItem(MODIFIABLE);
          if (attr != null) {
            ag.setModifiable(new Boolean(attr.getNodeValue()));
          }

          attr = nnm.getNamedItem(VISIBLE);
          if (attr != null) {
            ag.setVisible(new Boolean(attr.getNodeValue()));
          }

        }

        // As in readNodes, descriptors are gathered from the whole Entity subtree on each
        // AttributeGroup pass.
        NodeList adList = entityElement.getElementsByTagName(ATTRIBUTE_DESCRIPTOR);
        int adLength = adList.getLength();

        for (int descriptorNumber = 0; descriptorNumber < adLength;
             descriptorNumber++) {
          samd = new AttributeDescriptor();
          String newValue = null;
          boolean hasCurrentValue = false;
          String defaultValue = null;
          boolean hasDefaultValue = false;
          ArrayList adv = null;
          ArrayList cv = null;
          Node element = adList.item(descriptorNumber);
          nnm = element.getAttributes();
          int child = nnm.getLength();
          Node attr = null;

          // defaultValue is honoured only when attributeHasDefaultValueSet comes before it in this
          // map's order.
          for (int c = 0; c < child; c++) {
            attr = nnm.item(c);
            name = attr.getNodeName();
            if (name.equals("name")) {
              samd.setName(attr.getNodeValue());
            } else if (name.equals(DEFAULT_VALUE_SET)) {
              samd.setDefaultValueHasBeenSet((new Boolean(attr.
                getNodeValue())));
            } else if (name.equals(DEFAULT_VALUE)) {
              if (samd.isDefaultValueHasBeenSet()) {
                String defaultValueString = attr.getNodeValue();
                if (defaultValueString.equals(NULL_STRING)) {
                  hasDefaultValue = true;
                  samd.setDefault(null);
                } else {
                  defaultValue = defaultValueString;
                }
              }
            } else if (name.equals(CURRENT_VALUE)) {
              hasCurrentValue = true;
              newValue = attr.getNodeValue();
            } else if (name.equals(EXPERT)) {
              samd.setExpert(new Boolean(attr.getNodeValue()));
            } else if (name.equals(MODIFIABLE)) {
              samd.setModifiable(new Boolean(attr.getNodeValue()));
            } else if (name.equals(PROPERTY)) {
              samd.setProperty(new Boolean(attr.getNodeValue()));
            } else if (name.equals(REQUIRED)) {
              samd.setRequired(new Boolean(attr.getNodeValue()));
            } else if (name.equals(VISIBLE)) {
              samd.setVisible(new Boolean(attr.getNodeValue()));
            } else if (name.equals(LABEL)) {
              samd.setLabel(null, attr.getNodeValue());
            } else if (name.equals(DESCRIPTION)) {
              samd.setDescription(null, attr.getNodeValue());
            } else if (name.equals(SMALL_ICON_URL)) {
              samd.setSmallIconURL(null, attr.getNodeValue());
            } else if (name.equals(LARGE_ICON_URL)) {
              samd.setLargeIconURL(null, attr.getNodeValue());
            }
          }
          NodeList childNodes = element.getChildNodes();
          int childNodesLength = childNodes.getLength();

          // Here too, Type must come before DefaultValues and CurrentValues for their items to be
          // converted by type.
          for (int i = 0; i < childNodesLength; i++) {
            Node node = childNodes.item(i);
            name = node.getNodeName();
            if (version.equals("1.0")) {
              if (name.equals(LABEL)) {
                samd.setLabel(null,
                  getValueForLocaleSensitiveItem(node));
              } else if (name.equals(DESCRIPTION)) {
                samd.setDescription(null,
                  getValueForLocaleSensitiveItem(node));
              } else if (name.equals(SMALL_ICON_URL)) {
                samd.setSmallIconURL(null,
                  getValueForLocaleSensitiveItem(node));
              } else if (name.equals(LARGE_ICON_URL)) {
                samd.setLargeIconURL(null,
                  getValueForLocaleSensitiveItem(node));
              }
            } else if (version.equals("2.0")
              || PersistenceUtil.isValidVersionNumber(version)) {
              if (name.equals(VALUE)) {
                // get the name attribute and add to ad
                if (!node.hasAttributes()) {
                  throw new IllegalStateException(RB.getStringResource(RB_KEY,
                    "missingNameAttr.ex.txt"));
                }
                nnm = node.getAttributes();
                attr = nnm.getNamedItem("name");
                String attrName = attr.getNodeValue();
                createLocaleSensitiveProperties(node, attrName,
                  samd);
              }
            }
            if (name.equals(EDITOR)) {
              if (node.hasAttributes()) {
                nnm = node.getAttributes();
                String key = null;
                attr = nnm.getNamedItem(CONTEXT);
                if (attr != null) {
                  key = attr.getNodeValue();
                }
                attr = nnm.getNamedItem(CLASSNAME);
                if (attr != null) {
                  samd.setEditor(key, attr.getNodeValue());
                }
              }
            } else if (name.equals(CUSTOMIZER)) {
              if (node.hasAttributes()) {
                nnm = node.getAttributes();
                String key = null;
                attr = nnm.getNamedItem(CONTEXT);
                if (attr != null) {
                  key = attr.getNodeValue();
                }
                attr = nnm.getNamedItem(CLASSNAME);
                if (attr != null) {
                  samd.setCustomizer(key, attr.getNodeValue());
                }
              }
            } else if (name.equals(TYPE)) {
              if (node.hasAttributes()) {
                nnm = node.getAttributes();
                AttributeTypeInterface at = null;
                String key = null;

                attr = nnm.getNamedItem("name");
                if (attr != null) {
                  key = attr.getNodeValue();
                }

                attr = nnm.getNamedItem(SQLTYPE);
                if (attr != null) {
                  int value = (new Integer(attr.getNodeValue())).intValue();
                  at = new AttributeType(key, value);
                  samd.setType(at);
                }
              }
            } else if (name.equals(SUPPLEMENTAL_PROPERTY)) {
              if (node.hasAttributes()) {
                nnm = node.getAttributes();
                String key = null;

                attr = nnm.getNamedItem("name");
                if (attr != null) {
                  key = attr.getNodeValue();
                }

                String classType = null;

                attr = nnm.getNamedItem(CLASSTYPE);
                if (attr != null) {
                  classType = attr.getNodeValue();
                }

                String supplementalPropertyValue = null;
                if (node.hasChildNodes() == true) {
                  NodeList nodes = node.getChildNodes();
                  if (nodes.getLength() > 0) {
                    Node n = nodes.item(0);
                    if (n.hasChildNodes() == true) {
                      nodes = n.getChildNodes();
                      n = nodes.item(0);
                      supplementalPropertyValue = n.getNodeValue();
                    } else {
                      supplementalPropertyValue = "";
                    }
                  }
                }
                if (classType != null) {
                  Class[] ctorArgClasses = {String.class};
                  try {
                    samd.setSupplementalProperty(
                      key,
                      Classes.loadClass(classType,
                      null, null).getConstructor(ctorArgClasses).newInstance(
                      supplementalPropertyValue));
                  } catch (Exception ee) {
                  }

                } else {
                  samd.setSupplementalProperty(key, null);
                }
              }
            } else if (name.equals(CURRENT_VALUE)) {
              if (node.hasChildNodes() == true) {
                NodeList nodes = node.getChildNodes();
                if (nodes.getLength() > 0) {
                  Node n = nodes.item(0);
                  if (n.hasChildNodes() == true) {
                    nodes = n.getChildNodes();
                    n = nodes.item(0);
                    hasCurrentValue = true;
                    newValue = n.getNodeValue();
                  }
                }
              }
            } else if (name.equals(DEFAULT_VALUE)) {
              if (node.hasChildNodes() == true) {
                NodeList nodes = node.getChildNodes();
                if (nodes.getLength() > 0) {
                  Node n = nodes.item(0);
                  if (n.hasChildNodes() == true) {
                    nodes = n.getChildNodes();
                    n = nodes.item(0);
                    defaultValue = n.getNodeValue();
                  }
                }
              }
            } else if (name.equals(DEFAULT_VALUES)) {
              if (node.hasChildNodes()) {
                NodeList nodes = node.getChildNodes();
                int l = nodes.getLength();
                if (l > 0) {
                  hasDefaultValue = true;
                  adv = new ArrayList();
                  AttributeTypeInterface type = samd.getType();
                  for (int k = 0; k < l; k++) {
                    Node valueNode = nodes.item(k);
                    if (valueNode.hasAttributes()) {
                      nnm = valueNode.getAttributes();
                      String defaultValueString = null;
                      Node defVal = nnm.getNamedItem("value");
                      if (defVal != null) {
                        defaultValueString = defVal.getNodeValue();
                        if (type != null) {
                          // the null marker takes none of the typed branches and is read as null below
                          int sqlType = defaultValueString.equals(NULL_STRING) ? Types.NULL : type.getSQLType();
                          if (sqlType == Types.FLOAT ||
                            sqlType == Types.DOUBLE) {
                            // a transformation from
                            // String to missing values
                            // is being performed
                            adv.add(StringToMissingValuesTransform.
                              defaultInstance.
                              transform(defaultValueString));
                          } else if (sqlType == Types.TIME) {
                            long dateValue = (new Long(
                              defaultValueString)).
                              longValue();
                            adv.add(new Time(dateValue));
                          } else if (sqlType == Types.TIMESTAMP) {
                            long dateValue = (new Long(
                              defaultValueString)).
                              longValue();
                            adv.add(new Timestamp(dateValue));
                          } else if (defaultValueString.equals(
                            NULL_STRING)) {
                            adv.add(null);
                          } else {
                            adv.add(defaultValueString);
                          }
                        } else {
                          adv.add(defaultValueString);
                        }
                      }
                    } else if (valueNode.hasChildNodes()) {
                      String defaultValueString = valueNode.getChildNodes().
                        item(0).getNodeValue();
                      if (type != null) {
                        int sqlType = type.getSQLType();
                        if (sqlType == Types.FLOAT ||
                          sqlType == Types.DOUBLE) {
                          // a transformation from String to
                          // missing values is being performed
                          adv.add(StringToMissingValuesTransform.
                            defaultInstance.
                            transform(defaultValueString));
                        } else {
                          adv.add(defaultValueString);
                        }
                      } else {
                        adv.add(defaultValueString);
                      }
                    }
                  }
                }
              }
            } else if (name.equals(CURRENT_VALUES)) {
              if (node.hasChildNodes()) {
                NodeList nodes = node.getChildNodes();
                int l = nodes.getLength();
                if (l > 0) {
                  hasCurrentValue = true;
                  cv = new ArrayList();
                  AttributeTypeInterface type = samd.getType();
                  for (int k = 0; k < l; k++) {
                    Node valueNode = nodes.item(k);
                    if (valueNode.hasAttributes()) {
                      nnm = valueNode.getAttributes();
                      String currentValueString = null;
                      Node defVal = nnm.getNamedItem("value");
                      if (defVal != null) {
                        currentValueString = defVal.getNodeValue();
                        if (type != null) {
                          // the null marker takes none of the typed branches and is read as null below
                          int sqlType = currentValueString.equals(NULL_STRING) ? Types.NULL : type.getSQLType();
                          if (sqlType == Types.FLOAT ||
                            sqlType == Types.DOUBLE) {
                            // a transformation from String to
                            // missing values is being performed
                            cv.add(StringToMissingValuesTransform.
                              defaultInstance.
                              transform(currentValueString));
                          } else if (sqlType == Types.TIME) {
                            long dateValue = (new Long(
                              currentValueString)).
                              longValue();
                            cv.add(new Time(
                              dateValue));
                          } else if (sqlType == Types.TIMESTAMP) {
                            long dateValue = (new Long(
                              currentValueString)).
                              longValue();
                            cv.add(new Timestamp(dateValue));
                          } else if (currentValueString.equals(
                            NULL_STRING)) {
                            cv.add(null);
                          } else {
                            cv.add(currentValueString);
                          }
                        } else {
                          cv.add(currentValueString);
                        }
                      }
                    } else if (valueNode.hasChildNodes()) {
                      String currentValueString = valueNode.getChildNodes().item(0).
                        getNodeValue();
                      if (type != null) {
                        int sqlType = type.getSQLType();
                        if (sqlType == Types.FLOAT ||
                          sqlType == Types.DOUBLE) {
                          // a transformation from String to
                          // missing values is being performed
                          cv.add(StringToMissingValuesTransform.
                            defaultInstance.
                            transform(currentValueString));
                        } else {
                          cv.add(currentValueString);
                        }
                      } else {
                        cv.add(currentValueString);
                      }
                    }
                  }
                }
              }
            } else // check to see if we are dealing with a
            // new format.
            if (name.equals("Configuration")) {
              // Configuration elements are the only source of configuration XML in this reader. A
              // ConfigurationXML text child is passed over.
              ParsedConfigurationXMLObject pco = ConfigurationXMLPersistenceUtility.createParsedConfigurationXMLObjectFromNode((Element) node,
                null);
              samd.setConfigurationXML(ConfigurationXMLPersistenceUtility.writeConfigurationXML(pco));
            }
          }
          // Final default step, with the same precedence as readNodes: list first, then the null
          // marker, then the typed text.
          if (samd.isDefaultValueHasBeenSet()) {
            if (adv != null) {
              samd.setDefault(
                adv);
            } else if (!hasDefaultValue) { // the null marker has already set a null default
              AttributeTypeInterface type = samd.getType();
              if (type != null) {
                int sqlType = type.getSQLType();
                if (sqlType == Types.FLOAT || sqlType == Types.DOUBLE) {
                  // a transformation from
                  // String to missing values is
                  // being performed
                  samd.setDefault(
                    StringToMissingValuesTransform.defaultInstance
                    .transform(defaultValue));
                } else if (sqlType == Types.TIME) {
                  long dateValue = (new Long(
                    defaultValue)).longValue();
                  samd.setDefault(new Time(dateValue));
                } else if (sqlType == Types.TIMESTAMP) {
                  long dateValue = (new Long(
                    defaultValue)).longValue();
                  samd.setDefault(new Timestamp(dateValue));
                } else {
                  samd.setDefault(defaultValue);
                }
              } else {
                samd.setDefault(defaultValue);
              }
            }
          }

          ag.addAttributeDescriptor(samd, -1);
          if (hasCurrentValue) {
            try {
              if (newValue != null && newValue.equals(NULL_STRING)) {
                e.setAttribute(samd.getName(), null);
              } else {
                AttributeTypeInterface type = samd.getType();
                // A missing type and Types.NULL raise the same IllegalArgumentException, which is
                // not caught by the AttributeSetException handler.
                if (type == null) {
                  throw new IllegalArgumentException(MessageFormat.format(
                    RB.getStringResource(RB_KEY, "nullAttributeType.ex.txt"),
                    new Object[]{newValue}));
                }
                int sqlType = type.getSQLType();
                if (type.getSQLType() == Types.NULL) {
                  throw new IllegalArgumentException(MessageFormat.format(
                    RB.getStringResource(RB_KEY, "nullAttributeType.ex.txt"),
                    new Object[]{newValue}));
                }
                // A CurrentValues list is stored as it is, ahead of any single value.
                if (cv != null) {
                  e.setAttribute(samd.getName(), cv);
                } else if (sqlType == Types.FLOAT || sqlType == Types.DOUBLE) {
                  // a transformation from String to
                  // missing values is being performed
                  Object attributeValue = StringToMissingValuesTransform.
                    defaultInstance.transform(newValue);
                  e.setAttribute(samd.getName(),
                    AttributeTypeUtility.transformAttributeValue(
                    attributeValue, samd));
                } else if (sqlType == Types.TIME) {
                  long dateValue = (new Long(newValue)).longValue();
                  e.setAttribute(samd.getName(), new Time(dateValue));
                } else if (sqlType == Types.TIMESTAMP) {
                  long dateValue = (new Long(newValue)).longValue();
                  e.setAttribute(samd.getName(), new Timestamp(dateValue));
                } else {
                  e.setAttribute(samd.getName(), newValue);
                }
              }
            } catch (AttributeSetException ignore) {
            }
          }
        }

      }

    }

    // Returned after all descriptors; a failing setAttribute drops only that one value.
    return e;
  }

  /**
   * Returns the value of the first child's first child, or null when node has no children. The
   * version 1.0 label, description and icon elements are read through it.
   */
  protected static String getValueForLocaleSensitiveItem(Node node) {
    String value = null;
    NodeList valueList = node.getChildNodes();
    Node itemNode = null;
    if (valueList.getLength() > 0) {
      itemNode = valueList.item(0).getChildNodes().item(0);
      value = itemNode.getNodeValue();
    }

    return value;
  }

  /**
   * Reads the older layout rooted at an "entities" element, where each entityAttribute element
   * carries its settings as attributes. Any other root gives an Entity with no descriptors.
   */
  private static EntityInterface createOldEntityFromXML(String xml) {
    Element element = null;
    Entity e = new Entity();
    // Configuration XML written inline inside a configurationXML attribute is moved into CDATA by
    // _fixBadConfigXML before parsing.
    if (xml.indexOf("configurationXML=\"<?xml version=") > -1) {
      xml = _fixBadConfigXML(xml);

    }
    // If the rewrite leaves nothing, null is returned instead of an Entity.
    if (xml != null && xml.length() != 0) {
      DOMDoc domUtil = new DOMDoc();
      domUtil.loadDocument(new StringReader(xml), false);
      element = domUtil.getDocumentElement();

    } else {
      return null;
    }

    AttributeGroup ag = (AttributeGroup) e.getAttributeGroup();
    AttributeDescriptor samd = null;
    NamedNodeMap nnm = null;
    if (element.getTagName().equals("entities")) {
      // All descendant elements are walked in document order, so nesting depth does not matter.
      NodeList nl = element.getElementsByTagName("*");
      int l = nl.getLength();
      for (int i = 0; i < l; i++) {
        Node el = nl.item(i);
        String name = el.getNodeName();
        int type = el.getNodeType();
        if (name.equals("entity")) {
          nnm = el.getAttributes();
          if (nnm.getLength() > 0) {
            // The key is the entity element's first attribute in map order, whatever that
            // attribute is called.
            e.setEntityKey((nnm.item(0)).getNodeValue());
          }
        } else if (name.equals("entityAttribute") && el.hasAttributes()) {
          nnm = el.getAttributes();
          // Each entityAttribute element must have a name attribute.
          samd = new AttributeDescriptor(nnm.getNamedItem("name").
            getNodeValue());
          // A descriptor named entityKey only carries the entity's key in its entityKey attribute.
          // It is not added to the group.
          if (samd.getName().equals(
            "entityKey")) {
            e.setEntityKey(nnm.getNamedItem("entityKey").
              getNodeValue());
            continue;
          }

          if (el.hasChildNodes()) {
            NodeList childNodes = el.getChildNodes();
            int childNodesLength = childNodes.getLength();
            for (int i1 = 0; i1 < childNodesLength; i1++) {
              Node node = childNodes.item(i1);
              type = node.getNodeType();
              // CDATA children hold the configuration XML that _fixBadConfigXML moved there.
              if (type == Node.CDATA_SECTION_NODE) {
                samd.setConfigurationXML(node.getNodeValue());

              }
            }
          }
          // Attributes are read after the CDATA, so a configurationXML attribute on the same
          // element replaces the CDATA text.
          int l1 = nnm.getLength();
          for (int i1 = 0; i1 < l1; i1++) {
            Node attr = nnm.item(i1);
            String name_node = attr.getNodeName();
            if (name_node.equals("attributeHasDefaultValueSet")) {
              samd.setDefaultValueHasBeenSet(new Boolean(attr.
                getNodeValue()));
            } else if (name_node.equals("expert")) {
              samd.setExpert(new Boolean(attr.getNodeValue()));
            } else if (name_node.equals("modifiable")) {
              samd.setModifiable(new Boolean(attr.getNodeValue()));
            } else if (name_node.equals(
              "property")) {
              samd.setProperty(new Boolean(attr.getNodeValue()));
            } else if (name_node.equals(
              "required")) {
              samd.setRequired(new Boolean(attr.getNodeValue()));
            } else if (name_node.equals(
              "visible")) {
              samd.setVisible(new Boolean(attr.getNodeValue()));
            } else if (name_node.equals(
              "configurationXML")) {
              samd.setConfigurationXML(attr.getNodeValue());
            } else if (name_node.equals(
              "defaultValue")) {
              // As in the newer readers, defaultValue counts only after the set flag. Here the
              // value stays an untyped string.
              if (samd.isDefaultValueHasBeenSet()) {
                samd.setDefault(attr.getNodeValue());
              }
            } else if (name_node.equals("description")) {
              samd.setDescription(null, attr.getNodeValue());
            } else if (name_node.equals("editorJava")) {
              // The old editor attributes map to the contexts "Java" and "Servlet".
              samd.setEditor("Java", attr.getNodeValue());
            } else if (name_node.equals("editorServlet")) {
              samd.setEditor("Servlet", attr.getNodeValue());
            } else if (name_node.equals("label")) {
              samd.setLabel(null, attr.getNodeValue());
            } else if (name_node.equals("type")) {
              // The type starts as a String type and is then changed by AttributeType.setType with
              // the stored text.
              AttributeTypeInterface at = new AttributeType(
                "String", "java.lang.String");
              ((AttributeType) at).setType(attr.getNodeValue());
              samd.setType(at);
            }
          }
          ag.addAttributeDescriptor(samd, -1);
          // The descriptor's default is put straight into the entity's delegate map as its value,
          // rather than going through setAttribute.
          Object defaultValue = e.getAttributeDescriptor(samd.getName()).
            getDefault();
          e.getDelegate().put(samd.getName(),
            defaultValue);
          continue;
        }
      }

    }

    return e;
  }

  /**
   * Rewrites each configurationXML attribute that starts with an xml declaration and ends with
   * </Configuration> into a CDATA child of the same entityAttribute. After this, the parser no
   * longer meets raw markup inside an attribute value. Text around each match is copied unchanged.
   */
  private static String _fixBadConfigXML(String xml) {
    String fixed = "";
    String rest = xml;

    String piece = "";
    int i = 0;

    // Each pass copies the text before the next match into fixed and leaves rest starting at the
    // attribute name.
    while (-1 != (i = rest.indexOf("configurationXML=\"<?xml version="))) {
      piece = rest.substring(0, i);
      fixed = fixed + piece;
      rest = rest.substring(i);
      // The end marker is the closing Configuration tag followed directly by the attribute's
      // closing quote.
      int j = rest.indexOf("</Configuration>\"");
      if (j == -1) {
        // no marker indicating the end of the config section
        // save the rest of the string and exit
        break;
      }

      // wrap the configuration text in a CDATA block
      String cdata = "\n<![CDATA[" +
        rest.substring(18, j + 15 + 1) +
        "]]>\n";
      // The offsets follow from the literals. The 18 characters of configurationXML=" are skipped,
      // so the CDATA starts at the xml declaration. j + 16 ends just after the 16-character
      // </Configuration>. j + 17 also drops the closing quote, which removes the whole attribute
      // from the tag.
      rest = rest.substring(j + 15 + 2);

      // Finds out whether the element closes as an empty tag or with an end tag, whichever comes
      // first in rest.
      int k = rest.indexOf("/>");
      int l = rest.indexOf("</entityAttribute>");

      if (k == -1 && l == -1) {
        // keep string as is, and save it
        // and exit
        break;

      }

      // Example: once the attribute is cut out, rest reads label="x"/>. The tag is rebuilt as
      // <entityAttribute name="a"  label="x"> followed by the CDATA and </entityAttribute, and
      // rest keeps the > of the /> to close that end tag.
      if (k != -1 && (l == -1 || l > k)) {
        // found "/>" first
        piece = fixed + rest.substring(0, k);
        piece = piece + ">" + cdata + "</entityAttribute";
        rest = rest.substring(k + 1);
      } else {
        // found "</entityAttribute" first
        // CDATA block goes before end
        piece = fixed + rest.substring(0, l);
        // With an explicit end tag, the CDATA goes just before </entityAttribute>, after any
        // existing children.
        piece = piece + cdata;
        rest = rest.substring(l);
      }
      fixed = piece;
    }

    // Whatever follows the last match, or the unmatched remainder after a break, is appended
    // unchanged.
    if (rest.length() > 0) {
      piece = fixed + rest;
    }
    return piece;
  }

  /**
   * Returns true when str contains any ENTITYREF character, newline included. A null str throws
   * NullPointerException.
   */
  private static boolean containsEntityRef(String str) {
    for (int i = 0; i < ENTITYREF.length; i++) {
      if (str.indexOf(ENTITYREF[i]) != -1) {
        return true;
      }
    }
    return false;
  }

  /**
   * Fills the locale-keyed texts of samd from a Value element written by
   * writeLocaleSensitiveElement. Each Text child gives one locale and one text, and nodeName picks
   * label, description, smallIconURL or largeIconURL. Texts under any other name are read but
   * stored nowhere.
   */
  protected static void createLocaleSensitiveProperties(Node node, String nodeName, AttributeDescriptorInterface samd) {
    if (node.hasChildNodes()) {
      NodeList nl = node.getChildNodes();
      Node temp = null;
      String nodeValue = null;
      int tempLength = nl.getLength();
      for (int i = 0; i < tempLength; i++) {
        temp = nl.item(i);
        // Only Text children count; whitespace and other nodes are skipped.
        if (temp.getNodeName().equals("Text")) {
          Locale locale = null;
          if (temp.hasAttributes()) {
            NamedNodeMap nnm = temp.getAttributes();
            // Without xml:lang the locale stays null, which is how a null Locale key is written.
            Node attr = nnm.getNamedItem("xml:lang");
            if (attr != null) {
              String attrValue = attr.getNodeValue();
              if (attrValue == null) {
                throw new IllegalStateException(RB.getStringResource(RB_KEY,
                  "localeParsing.ex.txt"));
              }

              // The tag goes through PersistenceUtil.parseLocaleItem, not through the
              // parseLocaleItem of this class.
              locale = PersistenceUtil.parseLocaleItem(attrValue);
            }
          }
          // A Text element with no children sets nothing.
          if (temp.hasChildNodes()) {
            NodeList tl = temp.getChildNodes();
            Node tn = null;
            tn = tl.item(0);
            // The first child must be a leaf, such as a text node. Nested markup aborts the read
            // with IllegalStateException.
            if (tn.hasChildNodes()) {
              throw new IllegalStateException(RB.getStringResource(RB_KEY,
                "missingNameAttr.ex.txt"));
            }

            nodeValue = tn.getNodeValue();
            // The writer's empty-string marker is turned back into "".
            if (nodeValue.equals("$$emptyString$$")) {
              nodeValue = "";
            }
            if (nodeName.equals(LABEL)) {
              samd.setLabel(locale, nodeValue);
            } else if (nodeName.equals(DESCRIPTION)) {
              samd.setDescription(locale, nodeValue);
            } else if (nodeName.equals(SMALL_ICON_URL)) {
              samd.setSmallIconURL(locale,
                nodeValue);
            } else if (nodeName.equals(LARGE_ICON_URL)) {
              samd.setLargeIconURL(locale,
                nodeValue);
            }
          }
        }
      }
    }
  }

  /**
   * Fills e with version and entityKey attributes, one AttributeGroup element, and one
   * AttributeDescriptor element per descriptor other than entityKey, then returns e. version is
   * only the starting value. TIME or TIMESTAMP types can raise it to
   * PersistenceUtil.version_9_1_SP4, and configuration XML can raise it when versionContainer is
   * non-null. The final value goes into the attribute and into versionContainer.
   */
  protected static Element writeNodes(EntityInterface ei, Element e, boolean writeCurrentValues, Map versionContainer, String version, boolean escapeXMLPredefinedEntities) {
    Attr attr = null;
    Document factory = e.getOwnerDocument();

    // The version and entityKey attributes are attached now and filled later. version is filled
    // only after every descriptor has had a chance to raise it.
    Attr versionAttr = factory.createAttribute("version");
    e.setAttributeNode(versionAttr);

    Attr entityKeyAttr = factory.createAttribute(ENTITY_KEY);
    e.setAttributeNode(entityKeyAttr);
    try {
      String[] attributeDescriptorNames = ei.getAttributeGroup().
        getAttributeDescriptorNames(
          true);
      // The key is the current value of the descriptor named entityKey, cast to String. Without
      // such a descriptor the attribute keeps an empty value.
      for (int i = 0; i < attributeDescriptorNames.length; i++) {
        String name = attributeDescriptorNames[i];
        if (name.equals(ENTITY_KEY)) {
          entityKeyAttr.setValue((String) ei.getAttribute(
            name));
          break;
        }
      }

      AttributeDescriptorInterface samd = null;

      // All descriptors go into one AttributeGroup element, matching the single group returned by
      // ei.getAttributeGroup.
      Element ag = factory.createElement(ATTRIBUTE_GROUP);
      e.appendChild(ag);
      AttributeGroupInterface agi = ei.getAttributeGroup();
      String itemName = agi.getName();
      if (itemName != null) {
        attr = factory.createAttribute("name");
        ag.setAttributeNode(attr);
        if (escapeXMLPredefinedEntities) {
          attr.setValue(Strings.replace(itemName,
            xmlSpecial, xmlReplacements));
        } else {
          attr.setValue(itemName);
        }
      }
      // modifiable and visible are written only when PersistenceUtil reports that they differ from
      // their defaults. A reader leaves an absent flag at the value a new object starts with.
      if (!PersistenceUtil.isDefaultValueForAttributeGroupProperty(agi,
        "modifiable")) {
        attr = factory.createAttribute(MODIFIABLE);
        ag.setAttributeNode(attr);
        attr.setValue((new Boolean(agi.isModifiable())).toString());
      }
      if (!PersistenceUtil.isDefaultValueForAttributeGroupProperty(agi,
        "visible")) {
        attr = factory.createAttribute(VISIBLE);
        ag.setAttributeNode(attr);
        attr.setValue((new Boolean(agi.isVisible())).toString());
      }
      for (int i = 0; i < attributeDescriptorNames.length; i++) {
        String name = attributeDescriptorNames[i];
        if (name != null) {
          // entityKey has already been written as the Entity's attribute, so it gets no descriptor
          // element. A null name still gets an element, just without a name attribute.
          if (name.equals(ENTITY_KEY)) {
            continue;
          }
        }
        Element ad = factory.createElement(ATTRIBUTE_DESCRIPTOR);
        ag.appendChild(ad);
        if (name != null) {
          attr = factory.createAttribute("name");
          ad.setAttributeNode(attr);
          if (escapeXMLPredefinedEntities) {
            attr.setValue(Strings.replace(name, xmlSpecial,
              xmlReplacements));
          } else {
            attr.setValue(name);
          }
        }

        samd = agi.getAttributeDescriptor(name, true);
        // Each boolean flag follows the same rule: it is written only when it is not at its
        // default.
        if (!PersistenceUtil.isDefaultValueForAttributeDescriptorProperty(samd,
          EXPERT)) {
          attr = factory.createAttribute(EXPERT);
          ad.setAttributeNode(attr);
          attr.setValue( (new Boolean(samd.isExpert())).toString());
        }

        if (!PersistenceUtil.isDefaultValueForAttributeDescriptorProperty(samd,
          MODIFIABLE)) {
          attr = factory.createAttribute(MODIFIABLE);
          ad.setAttributeNode(attr);
          attr.setValue( (new Boolean(samd.isModifiable())).toString());
        }
        if (!PersistenceUtil.isDefaultValueForAttributeDescriptorProperty(samd,
          PROPERTY)) {
          attr = factory.createAttribute(PROPERTY);
          ad.setAttributeNode(attr);
          attr.setValue( (new Boolean(samd.isProperty())).toString());
        }
        if (!PersistenceUtil.isDefaultValueForAttributeDescriptorProperty(samd,
          REQUIRED)) {
          attr = factory.createAttribute(REQUIRED);
          ad.setAttributeNode(attr);
          attr.setValue( (new Boolean(samd.isRequired())).toString());
        }
        if (!PersistenceUtil.isDefaultValueForAttributeDescriptorProperty(samd,
          VISIBLE)) {
          attr = factory.createAttribute(VISIBLE);
          ad.setAttributeNode(attr);
          attr.setValue( (new Boolean(samd.isVisible())).toString());
        }
        if (!PersistenceUtil.isDefaultValueForAttributeDescriptorProperty(samd,
          "defaultValueHasBeenSet")) {
          attr = factory.createAttribute(DEFAULT_VALUE_SET);
          ad.setAttributeNode(attr);
          attr.setValue( (new Boolean(samd.isDefaultValueHasBeenSet())).
            toString());
        }

        // Type carries name and objectType only when they are not at their defaults, but sqlType
        // always, because the readers build a type only when sqlType is present.
        AttributeTypeInterface at = samd.getType();

        if (at != null) {
          Element typeElem = factory.createElement("Type");
          ad.appendChild(typeElem);
          if (!PersistenceUtil.isDefaultValueForAttributeTypeProperty(at,
            "name")) {
            attr = factory.createAttribute("name");
            itemName = at.getName();
            if (escapeXMLPredefinedEntities) {
              attr.setValue(Strings.replace(
                itemName, xmlSpecial,
                xmlReplacements));
            } else {
              attr.setValue(itemName);
            }
            typeElem.setAttributeNode(attr);
          }
          attr = factory.createAttribute("sqlType");
          attr.setValue((new Integer(at.getSQLType())).toString());
          typeElem.setAttributeNode(attr);
          if (!PersistenceUtil.isDefaultValueForAttributeTypeProperty(at,
            "objectType")) {
            itemName = at.getObjectType();
            attr = factory.createAttribute("objectType");
            attr.setValue(itemName);
            typeElem.setAttributeNode(attr);
          }
        }
        // Defaults are written only when the descriptor says a default was set, matching the
        // readers, which ignore defaults otherwise.
        if (samd.isDefaultValueHasBeenSet()) {
          Object defValue = samd.getDefault();
          // A null default becomes the null marker in the defaultValue attribute.
          if (defValue == null) {
            attr = factory.createAttribute(DEFAULT_VALUE);
            ad.setAttributeNode(attr);
            attr.setValue(NULL_STRING);
          } else if (defValue instanceof List) {
            int l = ( (List) defValue).size();
            // An empty list writes no DefaultValues element, so the reader sees the set flag with
            // no default text.
            if (l > 0) {
              Element defaultValuesElem = factory.
                createElement(DEFAULT_VALUES);
              ad.appendChild(defaultValuesElem);
              for (int j = 0; j < l; j++) {
                Element dvElem = factory.createElement(
                  "DefaultValue");
                defaultValuesElem.appendChild(dvElem);
                Object o = ( (List) defValue).get(j);
                attr = factory.createAttribute("value");
                String otherValue = null;

                // With no type, sqlType counts as Types.NULL, so the DATE, TIME and TIMESTAMP
                // branches cannot match.
                int sqlType = (at == null) ? Types.NULL : at.getSQLType();
                if (o == null) {
                  otherValue = NULL_STRING;
                } else if (o instanceof MissingValues) {
                  otherValue = (String) MissingValuesToStringTransform.
                    defaultInstance.transform(o);
                } else if (AttributeTypeUtility.isColorStringClass(at)) {
                  // transform color
                  otherValue = AttributeTypeUtility.
                    transformValueToSASFormat(o, at);
                } else if (at != null
                  && sqlType == Types.DATE) {
                  // transform date value to SAS date format
                  otherValue = AttributeTypeUtility.
                    transformValueToSASFormat(o, at);
                } else if (sqlType == Types.TIME
                  || sqlType == Types.TIMESTAMP) {
                  // TIME and TIMESTAMP items are written as milliseconds, so a Time of 1000 ms
                  // becomes "1000". Either type raises the version to
                  // PersistenceUtil.version_9_1_SP4.
                  Date dateValue = (Date) o;
                  otherValue = (new Long(dateValue.getTime())).toString();
                  version = PersistenceUtil.version_9_1_SP4;
                } else {
                  otherValue = o.toString();
                }
                dvElem.setAttributeNode(attr);
                // List items are always escaped, whatever escapeXMLPredefinedEntities says.
                attr.setValue(Strings.replace(otherValue,
                  xmlSpecial, xmlReplacements));
              }
            }
          } else {
            // Scalar defaults use the descriptor's string default for color and DATE types,
            // milliseconds for TIME and TIMESTAMP, and toString for anything else.
            String otherValue = null;

            int sqlType = (at == null) ? Types.NULL : at.getSQLType();
            if (defValue instanceof MissingValues) {
              otherValue = (String) MissingValuesToStringTransform.
                defaultInstance.transform(defValue);
            } else if (AttributeTypeUtility.isColorStringClass(at)) {
              otherValue = samd.getStringDefault();
            } else if (at != null
              && sqlType == Types.DATE) {
              otherValue = samd.getStringDefault();
            } else if (sqlType == Types.TIME
              || sqlType == Types.TIMESTAMP) {
              // A TIME or TIMESTAMP default must be a java.util.Date or a subclass of it, because
              // it is cast.
              Date dateValue = (Date) samd.getDefault();
              otherValue = (new Long(dateValue.getTime())).toString();
              version = PersistenceUtil.version_9_1_SP4;
            } else {
              otherValue = defValue.toString();
            }

            attr = factory.createAttribute(DEFAULT_VALUE);
            ad.setAttributeNode(attr);
            // Scalar text is escaped only when escapeXMLPredefinedEntities is set.
            if (escapeXMLPredefinedEntities) {
              attr.setValue(Strings.replace(otherValue,
                xmlSpecial, xmlReplacements));
            } else {
              attr.setValue(otherValue);
            }
          }
        }
        // Current values are written only when requested, and only for attributes the entity
        // actually holds.
        if (writeCurrentValues && ei.containsAttributeNamed(
          attributeDescriptorNames[i])) {
          Object attribute = ei.getAttribute(name);
          // A held null becomes the null marker in currentValue.
          if (attribute == null) {
            attr = factory.createAttribute(CURRENT_VALUE);
            ad.setAttributeNode(attr);
            attr.setValue(NULL_STRING);
          } else if (attribute instanceof List) {
            // An empty list writes no CurrentValues element, so the reader restores no current
            // value for it.
            int l = ( (List) attribute).size();
            if (l > 0) {
              Element currentValuesElem = factory.
                createElement(CURRENT_VALUES);
              ad.appendChild(currentValuesElem);
              for (int j = 0; j < l; j++) {
                Element dvElem = factory.createElement(
                  "CurrentValue");
                currentValuesElem.appendChild(dvElem);
                Object o = ( (List) attribute).get(j);
                attr = factory.createAttribute("value");
                String otherValue = null;

                int sqlType = (at == null) ? Types.NULL : at.getSQLType();
                if (o == null) {
                  otherValue = NULL_STRING;
                } else if (o instanceof MissingValues) {
                  otherValue = (String) MissingValuesToStringTransform.
                    defaultInstance.transform(o);
                } else if (AttributeTypeUtility.isColorStringClass(at)) {
                  // transform color
                  otherValue = AttributeTypeUtility.
                    transformValueToSASFormat(o, at);
                } else if (at != null
                  && sqlType == Types.DATE) {
                  // transform date value to SAS date format
                  otherValue = AttributeTypeUtility.
                    transformValueToSASFormat(o, at);
                } else if (sqlType == Types.TIME
                  || sqlType == Types.TIMESTAMP) {
                  Date dateValue = (Date) o;
                  otherValue = (new Long(dateValue.getTime())).toString();
                  version = PersistenceUtil.version_9_1_SP4;
                } else {
                  otherValue = o.toString();
                }
                dvElem.setAttributeNode(attr);
                attr.setValue(Strings.replace(otherValue,
                  xmlSpecial, xmlReplacements));
              }
            }
          } else {
            // A scalar current value follows the scalar default rules. Color and DATE values come
            // from getStringAttribute, which is passed the descriptor's string default.
            String otherValue = null;
            int sqlType = (at == null) ? Types.NULL : at.getSQLType();
            if (attribute instanceof MissingValues) {
              otherValue = (String) MissingValuesToStringTransform.
                defaultInstance.transform(attribute);
            } else if (AttributeTypeUtility.isColorStringClass(at)) {
              otherValue = ei.getStringAttribute(name,
                samd.getStringDefault());
            } else if (at != null
              && sqlType == Types.DATE) {
              otherValue = ei.getStringAttribute(name,
                samd.getStringDefault());
            } else if (sqlType == Types.TIME
              || sqlType == Types.TIMESTAMP) {
              Date dateValue = (Date) ei.getAttribute(name);
              otherValue = (new Long(dateValue.getTime())).toString();
              version = PersistenceUtil.version_9_1_SP4;
            } else {
              otherValue = attribute.toString();
            }

            attr = factory.createAttribute(CURRENT_VALUE);
            ad.setAttributeNode(attr);
            if (escapeXMLPredefinedEntities) {
              attr.setValue(Strings.replace(otherValue,
                xmlSpecial, xmlReplacements));
            } else {
              attr.setValue(otherValue);
            }
          }
        } else {
          // A TIME or TIMESTAMP type raises the version even when no value is written, so the
          // version depends on the types and not on which values were written.
          AttributeTypeInterface otherType = samd.getType();
          if (otherType != null) {
            int sqlType = otherType.getSQLType();
            if (sqlType == Types.TIME
              || sqlType == Types.TIMESTAMP) {
              version = PersistenceUtil.version_9_1_SP4;
            }
          }

        }
        // Locale-keyed texts are written through PersistenceUtil.writeLocaleSensitiveElement,
        // which also receives the escaping flag.
        PersistenceUtil.writeLocaleSensitiveElement(factory, ad, LABEL,
          samd.getLabels(),
          samd, escapeXMLPredefinedEntities);
        PersistenceUtil.writeLocaleSensitiveElement(factory, ad, DESCRIPTION,
          samd.getDescriptions(),
          samd, escapeXMLPredefinedEntities);
        PersistenceUtil.writeLocaleSensitiveElement(factory, ad, SMALL_ICON_URL,
          samd.getSmallIconURLs(),
          samd, escapeXMLPredefinedEntities);
        PersistenceUtil.writeLocaleSensitiveElement(factory, ad, LARGE_ICON_URL,
          samd.getLargeIconURLs(),
          samd, escapeXMLPredefinedEntities);

        // Configuration XML is parsed first. Any exception from parsing or writing it is
        // swallowed, and the descriptor is then written without it.
        String value = samd.getConfigurationXML();
        if (value != null) {
          try {
            ParsedConfigurationXMLObject pco = ConfigurationXMLPersistenceUtility.createParsedConfigurationXMLObject(value);
            // The configuration's own version feeds into version through
            // PersistenceUtil.getLatestVersionNumber only when a versionContainer is given and the
            // version is not already the latest.
            if (versionContainer != null
              && !version.equals(
                PersistenceUtil.getLatestVersionNumber())) {
              version = PersistenceUtil.getLatestVersionNumber(pco.
                getVersion(), version);
            }
            // With escaping on, the raw configuration text goes into a ConfigurationXML element,
            // which readNodes reads back. With escaping off,
            // ConfigurationXMLPersistenceUtility.write writes the parsed form into the descriptor
            // element.
            if (escapeXMLPredefinedEntities) {
              Element configurationXMLElem = factory.createElement(
                CONFIGURATION_XML);
              ad.appendChild(configurationXMLElem);
              configurationXMLElem.appendChild(factory.createTextNode(Strings.
                replace(
                  value, xmlSpecial, xmlReplacements)));
            } else {
              Element configurationElem = ad;
              ConfigurationXMLPersistenceUtility.write(pco, configurationElem);

            }
          } catch (Exception ex) {
          }
        }

        // Editors and customizers become one element per context key with a non-null class name.
        // The context is stored unescaped and the class name escaped.
        Map editors = samd.getAttributeEditors();
        if (editors != null) {
          Set keys = editors.keySet();
          Iterator itr = keys.iterator();
          String key = null;
          while (itr.hasNext()) {
            key = (String) itr.next();
            String editorClassName = (String)editors.get(key);
            if (editorClassName != null) {
              Element editor = factory.createElement(EDITOR);
              ad.appendChild(editor);
              attr = factory.createAttribute(CONTEXT);
              attr.setValue(key);
              editor.setAttributeNode(attr);
              attr = factory.createAttribute(CLASSNAME);
              attr.setValue(Strings.replace(editorClassName, xmlSpecial,
                xmlReplacements));
              editor.setAttributeNode(attr);
            }
          }
        }
        Map customizers = samd.getAttributeCustomizers();
        if (customizers != null) {
          Set keys = customizers.keySet();
          Iterator itr = keys.iterator();
          String key = null;
          while (itr.hasNext()) {
            key = (String) itr.next();
            String customizerClassName = (String)customizers.get(key);
            if (customizerClassName != null) {
              Element customizer = factory.createElement(CUSTOMIZER);
              ad.appendChild(customizer);
              attr = factory.createAttribute(CONTEXT);
              attr.setValue(key);
              customizer.setAttributeNode(attr);
              attr = factory.createAttribute(CLASSNAME);
              attr.setValue(Strings.replace(customizerClassName, xmlSpecial,
                xmlReplacements));
              customizer.setAttributeNode(attr);
            }
          }
        }
        // Each supplemental property gets a name, a classType when its value is non-null, and a
        // Value child holding the toString text. The reader rebuilds the value through that
        // class's constructor that takes one String.
        Map supplementalProperties = samd.getSupplementalProperties();
        if (supplementalProperties != null) {
          Set keys = supplementalProperties.keySet();
          Iterator itr = keys.iterator();
          String key = null;
          Object propertyValue = null;
          while (itr.hasNext()) {
            key = (String) itr.next();
            Element spElem = factory.createElement(
              SUPPLEMENTAL_PROPERTY);
            ad.appendChild(spElem);
            attr = factory.createAttribute("name");
            spElem.setAttributeNode(attr);
            String temp = Strings.replace(key, xmlSpecial,
              xmlReplacements);
            attr.setValue(temp);
            propertyValue = supplementalProperties.get(key);
            if (propertyValue != null) {
              attr = factory.createAttribute(CLASSTYPE);
              spElem.setAttributeNode(attr);
              attr.setValue(propertyValue.getClass().getName());
            }
            Element valueElement = factory.createElement(VALUE);
            spElem.appendChild(valueElement);
            if (propertyValue != null) {
              temp = propertyValue.toString();
              propertyValue = null;
              valueElement.appendChild(factory.createTextNode(Strings.
                replace(
                  temp, xmlSpecial, xmlReplacements)));
            } else {
              // A null property value gets a text node made from null and no classType. The reader
              // turns this back into a null value.
              valueElement.appendChild(factory.createTextNode(null));
            }
          }
        }

      }
      // The version is set only now, after every descriptor could have raised it.
      versionAttr.setValue(version);
      if (versionContainer != null) {
        versionContainer.put("version", version);
      }
      return e;
    } catch (RemoteException ex) {
      // A RemoteException from the entity or its group ends writing early. e is returned as built
      // so far, and neither the version attribute nor versionContainer is filled in.
      return e;
    } catch (Throwable oops) {
      // a partly written element would pass for the whole entity
      throw oops;
    }
  }

  /**
   * Parses a tag in Locale.toString form by counting tokens, with underscores kept as tokens: "en"
   * gives 1, "_US" gives 2, "en_US" gives 3, "en__POSIX" or "_US_WIN" gives 4, and "en_US_WIN"
   * gives 5. Any other count, an empty string included, returns null.
   */
  protected static Locale parseLocaleItem(String localeItem) {
    Locale locale = null;
    StringTokenizer st = new StringTokenizer(localeItem, UNDERSCORE, true);
    int ct = st.countTokens();

    // A single token is the language alone.
    if (ct == 1) {
      locale = new Locale( (st.nextToken()).trim());
    } else if (ct == 2) {
      String tempToken = null;
      for (int i = 0; i < ct; i++) {
        tempToken = (st.nextToken()).trim();
        if (!tempToken.equals(UNDERSCORE)) {
          locale = new Locale("", tempToken);
        }
      }
    } else if (ct == 3) {
      // Three tokens are language, underscore, country, read at positions 0 and 2.
      String language = null;
      String tempToken = null;
      for (int i = 0; i < ct; i++) {
        tempToken = (st.nextToken()).trim();
        if (i == 0) {
          language = tempToken;
        }
        if (i == 2) {
          locale = new Locale(language, tempToken);
        }
      }
    } else if (ct == 4) {
      // Four tokens: a leading underscore means country and variant, as in "_US_WIN". Otherwise
      // the tokens are language and variant with an empty country, as in "en__POSIX".
      String language = null;
      String tempToken = null;
      int langIndex = 0;
      for (int i = 0; i < ct; i++) {
        tempToken = (st.nextToken()).trim();
        if (i == 0) {
          if (tempToken.equals(UNDERSCORE)) {
            langIndex = 1;
          } else {
            langIndex = 0;
          }
        }
        if (i == langIndex) {
          language = tempToken;
        }
        if (i == 3) {
          if (langIndex == 0) {
            locale = new Locale(language, "", tempToken);
          } else {
            locale = new Locale("", language, tempToken);
          }
        }
      }
    } else if (ct == 5) {
      // Five tokens give language, country and variant at positions 0, 2 and 4.
      String language = null;
      String country = null;
      String tempToken = null;
      for (int i = 0; i < ct; i++) {
        tempToken = (st.nextToken()).trim();
        if (i == 0) {
          language = tempToken;
        }
        if (i == 2) {
          country = tempToken;
        }
        if (i == 4) {
          locale = new Locale(language, country, tempToken);
        }
      }
    }
    return locale;
  }

}
