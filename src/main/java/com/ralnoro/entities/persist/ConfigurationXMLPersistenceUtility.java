package com.ralnoro.entities.persist;

import com.ralnoro.entities.edit.models.providers.DynamicValuesHandlerInterface;
import com.ralnoro.entities.edit.models.providers.ProviderNotFoundProvider;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * The ConfigurationXMLPersistenceUtility class contains the logic needed to obtain
 * configuration XML data in the object and in the raw XML text form.
 *
 * <p> This class will handle the writing out of the Enumeration elements and
 * subsequent Value and Text tags. This class will also output the Max and Min
 * Integer and Double Ranges. The general element names for these ranges are
 * "IntegerRange", "NumericRange" and "StringLengthRange".
 *
 * <p> This class will also read the old configuration XML.
 * In order to read in the old XML, the bare-bones required elements have to be
 * present i.e. Enumeration and its required children, IntegerRange and
 * NumericRange and their required attributes.
 *
 */
public class ConfigurationXMLPersistenceUtility {

	/**
	 * Version computed by the most recent write. It is static, so every write resets it before
	 * use.
	 */
	static String versionNumber;
    /**
     * Options shared by all calls. setEnumerationOptions fills it, and the writers read
     * isOthersAllowed and SelectionRange from it.
     */
    static HashMap enumerationOptions = new HashMap();

  	// This characters require special handling: XML entities
  	private static char[] xmlSpecial = {'&','\"','\u003C','\u003E','\'',};
  	/**
  	 * xmlReplacements[i] is the entity for xmlSpecial[i], so the two arrays must stay in the same
  	 * order.
  	 */
  	private static String[] xmlReplacements = {"&amp;" ,"&quot;" ,"&lt;","&gt;", "&apos;"};

  /**
   * Key that refers to enumerated values.
   */
  public final static String ENUMERATION="Enumeration";

  public final static String ENUMERATION_OPTIONS="EnumerationOptions";
  public final static String ENUMERATION_MINIMUM_SELECTIONS="EnumerationMinimumSelections";
  public final static String ENUMERATION_MAXIMUM_SELECTIONS="EnumerationMaximumSelections";
  /**
   * Used both as the attribute name on Enumeration and as the key in the options map.
   */
  public final static String ENUMERATION_OTHERS_ALLOWED="isOthersAllowed";
  /**
   * Used both as the element name under Enumeration and as the key in the options map.
   */
  public final static String SELECTION_RANGE="SelectionRange";
  /**
   * Specify minimum and maximum allowable integers and the increment between
   * them.
   * <p>
   * increment, max, and min are int.
   */
  public final static String INTEGER_RANGE="IntegerRange";

  /**
   * Specify minimum and maximum allowable floating point numbers.
   * <p>
   * minimum, minExclusive, maximum and maxExclusive are all Numbers.
   */
  public final static String NUMERIC_RANGE="NumericRange";

  public final static String CLASS_TYPE="classType"; // attribute that holds the class name of the values

  /**
   * These five names are the only keys isValidKeyWord accepts, and they are written out as
   * attribute names as they stand.
   */
  public final static String RANGE_INCREMENT="increment";
  public final static String MINIMUM="min";
  public final static String MINIMUM_EXCLUSIVE="minExclusive";
  public final static String MAXIMUM="max";
  public final static String MAXIMUM_EXCLUSIVE="maxExclusive";
  public final static String STRING_LENGTH_RANGE="StringLengthRange";


	/**
	 * Required root element. The readers reject or skip documents with any other root.
	 */
	private final static String CONFIGURATION="Configuration"; // XML top node
	private final static String VALUE="Value";
	private final static String TEXT="Text";

  public final static String DYNAMIC_VALUES="DynamicValues";

  
  	/**
	 * Writes the configuration elements and attributes
	 * out to raw XML. The configMap is keyed on the names of the elements
	 * that should be written out - the value of each of the keys in the
	 * configMap holds the data for the element to which it
	 * is associated.
	 *
	 * <p> Below is a sample usage of this method:
	 * <code>
	 * String xml = writeConfigurationXML(configMap);
	 * </code>
	 *
	 * @param configMap The map that contains the elements that need to be
	 *   included in the configuration XML.
	 * @return a String representation of the raw XML
	 * @see writeEnumerationElement
	 * @see writeNumericRangeElement
	 * @see writeIntegerRangeElement
	 *
	 */
	public static String writeConfigurationXML(Map configMap)
	{
		DOMDoc configDomdoc = null;
		String str = null;
		// versionNumber is static and still holds the result of the previous write, so each write
		// starts again from the 9.1 baseline.
		versionNumber = PersistenceUtil.version_9_1;
		configDomdoc = new DOMDoc();
		configDomdoc.newDocument(false);

		Element root = configDomdoc.createElement(CONFIGURATION);
		configDomdoc.appendChild(root);
           
        // add version XML attribute
        Attr documentAttr = configDomdoc.createAttribute("version");
        // The attribute is created empty here and given its value only after the loop, because
        // writing an enumeration can raise versionNumber.
        root.setAttributeNode(documentAttr);

        String attrValue = null;

		String label = null;
		Element child = null;
        Iterator it = configMap.keySet().iterator();
		while (it.hasNext())
		{
			label = (String)it.next();
			child = configDomdoc.createElement(label);
			root.appendChild(child);

			if(label.equals(ENUMERATION))
			{
				Object enumeration = configMap.get(label);
				// The isOthersAllowed attribute comes from the static enumerationOptions, not from
				// configMap, so a caller of this overload must call setEnumerationOptions before
				// writing.
				if( (enumerationOptions.size() > 0) && enumerationOptions.containsKey(ENUMERATION_OTHERS_ALLOWED) )
				{
          			// add isOthersAllowed XML attribute
          			Boolean attrValues = ((Boolean) enumerationOptions.get(ENUMERATION_OTHERS_ALLOWED));
          			Attr option = configDomdoc.createAttribute(ENUMERATION_OTHERS_ALLOWED);
					child.setAttributeNode(option);
					attrValue = attrValues.toString();
					option.setValue(attrValue);
				}
				// The stored value's type picks the format. A List holds plain values, and a Map
				// maps each value to its label or to its per-locale labels. A Node holds
				// DynamicValues content.
				if (enumeration instanceof List)
				{
					writeEnumerationElement(configDomdoc,child,(List)configMap.get(label));
				}
				else if (enumeration instanceof Map)
				{
					writeEnumerationElement(configDomdoc,child,(Map)configMap.get(label));
				}
				else if(enumeration instanceof Node)
                {
                    writeDynamicValuesElement(configDomdoc,child,(Node)configMap.get(label));
                    // Dynamic values move the version to version_9_1_SP2 unless it already equals
                    // the latest version.
                    if( !versionNumber.equals(PersistenceUtil.getLatestVersionNumber()) )
              			versionNumber = PersistenceUtil.version_9_1_SP2;
                }

                     // write out the selection range held in enumerationOptions
                if( (enumerationOptions.size() > 0) && enumerationOptions.containsKey(SELECTION_RANGE) )
                {
                    // Once the latest version is reached, the selection range no longer changes
                    // it.
                    if( !versionNumber.equals(PersistenceUtil.getLatestVersionNumber()) )
                        versionNumber = determineVersionNumberFromSelectionRangeSetting();
                    writeSelectionRangeElement(configDomdoc,child);
                }
                // Because the argument is this same static map, clear() empties it before putAll
                // copies from it, so this leaves enumerationOptions empty. A later write sees no
                // isOthersAllowed or SelectionRange unless options are set again.
                setEnumerationOptions(enumerationOptions);
      		} // end if enumeration
			else if (label.equals(INTEGER_RANGE))
			{
				// Only the Map form of the range is accepted. Its values must be Integers with
				// valid range keys.
				writeIntegerRangeElement(configDomdoc,child,(Map)configMap.get(label));
			}
			else if (label.equals(NUMERIC_RANGE))
			{
				writeNumericRangeElement(configDomdoc,child,(Map)configMap.get(label));
			}
			else if (label.equals(STRING_LENGTH_RANGE))
			{
				// StringLengthRange is written with the integer writer, so its min and max must be
				// Integers.
				writeIntegerRangeElement(configDomdoc, child, (Map)configMap.get(label));
			}
		} // end while (there are more item to write out)
		
		// set the proper version attribute value as it applies here
		documentAttr.setValue(versionNumber);

		StringWriter sw = new StringWriter();
  		configDomdoc.writeDocument(sw, true);
        str = sw.toString();
        return str;
		
	} // end public writeConfigurationXML(Map configMap)

	/**
	 * Writes the configuration elements and attributes of the supplied
	 * configuration object as a Configuration element appended to parentNode.
	 *
	 * <p> Below is a sample usage of this method:
	 * <code>
	 * write(configObj,node);
	 * </code>
	 *
	 * @param config The configuration object that contains the elements that need to be
	 *   included in the configuration XML.
	 * @param parentNode This is the DOM node to which to append the configuration.
	 * @see writeEnumerationElement
	 * @see writeNumericRangeElement
	 * @see writeIntegerRangeElement
	 *
	 */
	public static void write(ParsedConfigurationXMLObject config, Node parentNode)
	{
		// first create a map from the ParsedConfigXMLObject
		Map configMap = createConfigurationMap(config);

		// createConfigurationMap above also loads the static enumerationOptions that the loop
		// reads, so it must run first. versionNumber is reset because it is static.
		versionNumber = PersistenceUtil.version_9_1; // base-line version attribute value
		
		// parentNode must lie inside a Document and must not be the Document itself, because
		// getOwnerDocument() returns null for a Document node.
		Document doc = parentNode.getOwnerDocument();
		Element root = doc.createElement(CONFIGURATION);
		parentNode.appendChild(root);
		
        // add version XML attribute
        Attr documentAttr = doc.createAttribute("version");
        root.setAttributeNode(documentAttr);
		        
		String label = null;
		Element child = null;
        Iterator it = configMap.keySet().iterator();
		while (it.hasNext())
		{
			label = (String)it.next();
			child = doc.createElement(label);
			root.appendChild(child);

			if(label.equals(ENUMERATION))
			{
				String attrValue = null;
				Object enumeration = configMap.get(label);
				if( (enumerationOptions.size() > 0) && enumerationOptions.containsKey(ENUMERATION_OTHERS_ALLOWED) )
				{
          			// add isOthersAllowed XML attribute
          			Boolean attrValues = ((Boolean) enumerationOptions.get(ENUMERATION_OTHERS_ALLOWED));
          			Attr option = doc.createAttribute(ENUMERATION_OTHERS_ALLOWED);
					child.setAttributeNode(option);
					attrValue = attrValues.toString();
					option.setValue(attrValue);
				}
				if (enumeration instanceof List)
				{
					// Passing false writes values and labels unescaped, as for business rule XML.
					// The String path passes true.
					writeEnumerationElement(doc,child,(List)configMap.get(label), false);
				}
				else if (enumeration instanceof Map)
				{
					writeEnumerationElement(doc,child,(Map)configMap.get(label), false);
				}
				else if(enumeration instanceof Node)
                {
                    writeDynamicValuesElement(doc,child,(Node)configMap.get(label));
        			versionNumber = PersistenceUtil.getLatestVersionNumber(versionNumber, PersistenceUtil.version_9_1_SP2);
                }

                     // write out the selection range held in enumerationOptions
                if( (enumerationOptions.size() > 0) && enumerationOptions.containsKey(SELECTION_RANGE) )
                {
                    if( !versionNumber.equals(PersistenceUtil.getLatestVersionNumber()) )
                        versionNumber = determineVersionNumberFromSelectionRangeSetting();
                    writeSelectionRangeElement(doc,child);
                }
                // As in writeConfigurationXML(Map), this passes the static map to itself, so
                // enumerationOptions ends up empty after every enumeration is written.
                setEnumerationOptions(enumerationOptions);
      		} // end if enumeration
			else if (label.equals(INTEGER_RANGE))
			{
				writeIntegerRangeElement(doc,child,(Map)configMap.get(label));
			}
			else if (label.equals(NUMERIC_RANGE))
			{
				writeNumericRangeElement(doc,child,(Map)configMap.get(label));
			}
			else if (label.equals(STRING_LENGTH_RANGE))
			{
				writeIntegerRangeElement(doc, child, (Map)configMap.get(label));
			}
		} // end while (there are more item to write out)
		
		// set the proper version attribute value as it applies here
		documentAttr.setValue(versionNumber);
		
	} // end public void write(ParsedConfigurationXMLObject config, Node parentNode)

	/**
	 * This method will take the configuration elements and output them as XML.
	 * <p>
	 * Below is an example of the XML produced by this method:
	 * <br><pre><font size="2" face="Arial, Helvetica">
	 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
	 * &lt;Configuration&gt;
	 *    &lt;Enumeration&gt;
	 *       &lt;Value name="option1"&gt;
	 *           &lt;Text&gt;Option 1&lt;/Text&gt;
	 *       &lt;/Value&gt;
	 *       &lt;Value name="option2"&gt;
	 *           &lt;Text&gt;Option 2&lt;/Text&gt;
	 *       &lt;/Value&gt;
	 *    &lt;/Enumeration&gt;
	 * &lt;/Configuration&gt;
	 * </font></pre>
	 *
	 * <p>
	 * <i>This is a public method.</i>
	 *
	 * @param configObj a ParsedConfigurationXMLObject object that contains the configuration data.
	 * @return a String representation of the configuration data as generated by the
	 *		DOMDOC class
	 *
	 */
	public static String writeConfigurationXML(ParsedConfigurationXMLObject configObj)
	{
		String str = null;
		HashMap configMap = new HashMap();
		if (configObj.hasEnumeration())
		{
			if (configObj.hasLocalizedLabels())
			{
				Map localizedLabelsMap = new HashMap();
				List enumList = configObj.getEnumerationItems();
				EnumerationItem item = null;
				int len = enumList.size();
				for (int i=0;i<len; i++)
				{
					item = (EnumerationItem)enumList.get(i);
					localizedLabelsMap.put(item.getValue(),item.getTextLabels());
				}
				configMap.put(ENUMERATION,localizedLabelsMap);
			}
			else if (configObj.hasUniqueTextLabels(null))
			{
				configMap.put(ENUMERATION, configObj.getEnumerationValuesLabelsMap(null));
			}
			else
			{
				configMap.put(ENUMERATION, configObj.getEnumerationValues());
			}
			// This local map shadows the static field of the same name. Its contents reach the
			// writer only through setEnumerationOptions below.
			Map enumerationOptions = null; 
			if(configObj.isEnumerationOthersAllowedSet()) // add ENUMERATION_OTHERS_ALLOWED attribute
            {
            	boolean others = configObj.isEnumerationOthersAllowed();
            	enumerationOptions = new HashMap();
            	enumerationOptions.put(ENUMERATION_OTHERS_ALLOWED, new Boolean(others));
            }

            Map selectionRangeOptions = configObj.getSelectionRange(); // add SELECTION_RANGE options
            if( selectionRangeOptions != null )
            {
				if( enumerationOptions==null )
				{
					enumerationOptions = new HashMap();
				}
				enumerationOptions.put(SELECTION_RANGE,selectionRangeOptions);
            }

            // Now set the enumeration options - if there are any
			if(enumerationOptions != null)
			{
				// With no options the static map is not touched here, so it keeps whatever the
				// previous call left in it.
				setEnumerationOptions(enumerationOptions);
			}
		}
		Map stringLengthRange = configObj.getStringLengthRange();
		if (stringLengthRange != null)
		{
			HashMap map = new HashMap();
			if (stringLengthRange.containsKey(MINIMUM))
			{
				map.put(MINIMUM,stringLengthRange.get(MINIMUM));
			}
			if (stringLengthRange.containsKey(MAXIMUM))
			{
				map.put(MAXIMUM,stringLengthRange.get(MAXIMUM));
			}
			if (configMap == null)
			{
				configMap = new HashMap();
			}
			configMap.put(STRING_LENGTH_RANGE,map);
		}
		if (configObj.getIntegerRange() != null)
		{
			HashMap map = new HashMap();
			if (configObj.isIntegerRangeMinimumSet())
			{
				map.put(MINIMUM,new Integer(configObj.getIntegerRangeMinimum()));
			}
			if (configObj.isIntegerRangeMaximumSet())
			{
				map.put(MAXIMUM,new Integer(configObj.getIntegerRangeMaximum()));
			}
			if (configObj.isIntegerRangeIncrementSet())
			{
				map.put(RANGE_INCREMENT,new Integer(configObj.getIntegerRangeIncrement()));
			}
			if (configMap == null)
			{
				configMap = new HashMap();
			}
			configMap.put(INTEGER_RANGE,map);
		}
		if (configObj.getNumericRange() != null)
		{
			HashMap map = new HashMap();
			Number min = null;
			Number max = null;
			
			if (configObj.isNumericRangeMinimumSet())
			{

				min = configObj.getNumericRangeMinimum();
				// Only Float and Double are handled. Any other Number, an Integer say, fails the
				// Double cast with ClassCastException.
				if (configObj.isNumericRangeMinimumExclusive())
				{
					if( min instanceof java.lang.Float )
					{
						map.put(MINIMUM_EXCLUSIVE,(Float)min);
					}
					else
					{
						map.put(MINIMUM_EXCLUSIVE,(Double)min);
					}
				}
				else
				{
					if( min instanceof java.lang.Float )
					{
						map.put(MINIMUM,(Float)min);
					}
					else
					{
						map.put(MINIMUM,(Double)min);
					}
				}
			}
			if (configObj.isNumericRangeMaximumSet())
			{
				max	= configObj.getNumericRangeMaximum();
				if (configObj.isNumericRangeMaximumExclusive())
				{
					if( max instanceof java.lang.Float )
					{
						map.put(MAXIMUM_EXCLUSIVE,(Float)max);
					}
					else
					{
						map.put(MAXIMUM_EXCLUSIVE,(Double)max);
					}
				}
				else
				{
					if( max instanceof java.lang.Float )
					{
						map.put(MAXIMUM,(Float)max);
					}
					else
					{
						map.put(MAXIMUM,(Double)max);
					}
				}
			}
			
			if (configObj.isNumericRangeIncrementSet())
			{
				Number incr = configObj.getNumericRangeIncrement();
				if( incr instanceof java.lang.Float )
				{
					map.put(RANGE_INCREMENT,(Float)incr);
				}
				else
				{
					map.put(RANGE_INCREMENT,(Double)incr);
				}
			}

			if (configMap == null)
			{
				configMap = new HashMap();
			}
			configMap.put(NUMERIC_RANGE,map);
		}
				
		// The Map overload reads the static enumerationOptions set above, so these two steps must
		// stay in this order.
		str = writeConfigurationXML(configMap);

		return str;
			
	} // end public String writeConfigurationXML(ParsedConfigurationXMLObject config)

	/**
	 * Writes out enumeration values to the supplied Element. The enumItems
	 * argument is key'd on the value of each enumItem and the value of
	 * each enumItems entry is the text label (or the Map of locale specific
	 * text labels) for that item.
	 *
	 * @param configDomdoc The DOMDOC Object that knows how to store the
	 *   enumerated items.
	 * @param root The XML DOM node that represents where the enum items stay in
	 * 	 the configuration XML.
	 * @param enumItems Map with keys that represent the items in the
	 *  enumerated values. Each of the Values in this Map represents
	 *  the text label(s) for the enumerated value.
	 */
 	protected static void writeEnumerationElement(DOMDoc configDomdoc,Element root, Map enumItems)
	{
		writeEnumerationElement(configDomdoc,root,enumItems,true);
	}
	
	/**
	 * Writes out enumeration values of type String, Integer, Float, Time or
	 * Timestamp in the List argument.
	 *
	 * @param configDomdoc The DOMDOC Object that knows how to store the
	 *   enumerated items.
	 * @param root The XML DOM node that represents where the enum items stay in
	 * 	 the configuration XML.
	 * @param enumItems The List of enumerated values.
	 */
 	protected static void writeEnumerationElement(DOMDoc configDomdoc,Element root, List enumItems)
	{
		writeEnumerationElement(configDomdoc,root,enumItems,true);
	}

	/**
	 * Writes out enumeration values to the supplied Element. The enumItems
	 * argument is key'd on the value of each enumItem and the value of
	 * each enumItems entry is the text label (or the Map of locale specific
	 * text labels) for that item.
	 *
	 * @param doc The document that is having the enumeration elements appended
	 *   to it.
	 * @param parentNode The node to which the elements in enumItems should
	 * 	 be appended to.
	 * @param enumItems Map with keys that represent the items in the
	 *  enumerated values. Each of the Values in this Map represents
	 *  the text label(s) for the enumerated value.
	 * @param addingToConfiguration flag as to whether the enumeration items are
	 *  being adding to the configuration XML - i.e. true by default or if these
	 *  enumeration elements are being written as part of the business rule XML,
	 *  then false.
	 */
 	protected static void writeEnumerationElement(Document doc,Element parentNode, Map enumItems, boolean addingToConfiguration)
	{
		String itemText = null;
		Element child = null;
		Object localeMap = null;
		Iterator it = enumItems.keySet().iterator();
		Date date;
		boolean timeObject = false;
		boolean classTypeSet = false; //classType attribute

		 while( it.hasNext() )
		 {
			itemText = null;
			Object keyObj = it.next();
			if (keyObj != null)
			{
				itemText = keyObj.toString();
			}
			localeMap = enumItems.get(keyObj);
			if( localeMap instanceof Map )
			{
	               PersistenceUtil.writeLocaleSensitiveElement(doc,parentNode,itemText,(Map)localeMap, null, true);
	     	}
	    	else // the enumeration Value is a String, Integer or Float
	    	{	    		
	               // set Value(name=...) attribute
	               child = doc.createElement(VALUE);
	               parentNode.appendChild(child);
	               Attr nameAttr = doc.createAttribute("name");
	               child.setAttributeNode(nameAttr);

	               if ((keyObj instanceof Time) || (keyObj instanceof Timestamp)) {
	            	   date = (Date) keyObj; // this is either a Timestamp or Time object
	            	   // Times are stored as milliseconds from getTime() and createClassType
	            	   // rebuilds them from that number. For example, a Time of 1000 ms is written
	            	   // as name="1000".
	            	   nameAttr.setValue(new Long(date.getTime()).toString());
	            	   timeObject = true;
	               } 
	               else if (keyObj instanceof String) 
	               {
	            	   if( addingToConfiguration ) // only need to escape special chars for the configuration XML
	            		   nameAttr.setValue(PersistenceUtil.replaceStringsWithSpecialChars(itemText));
	            	   else
	            		   nameAttr.setValue(itemText);
	               }
	               else
	               {
	            	   nameAttr.setValue(itemText);
	               }
	               
		           // classType goes on the parent element, once, taken from the first Time or
		           // Timestamp key. The reader converts every Value of that Enumeration with this
		           // one class, so time keys must all share one type.
		           if( timeObject && !classTypeSet )
		           {
						Attr classTypeAttr = doc.createAttribute(CLASS_TYPE);
						parentNode.setAttributeNode(classTypeAttr);
						String classType = keyObj.getClass().getName();
						classTypeAttr.setValue(classType);
			           classTypeSet = true;
		           }

		       // add Text element
               Element textElement = doc.createElement(TEXT);
               child.appendChild(textElement);
               Text text = null;
               // Labels that are not Maps are cast to String, so any other label type throws
               // ClassCastException.
               String str = (String) enumItems.get(keyObj);
               if( addingToConfiguration ) // only need to escape special chars for the configuration XML
            	   text = doc.createTextNode(PersistenceUtil.replaceStringsWithSpecialChars(str));
               else
            	   text = doc.createTextNode(str);
               textElement.appendChild(text);
	    	}
		 }
	}// end protected void writeEnumerationElement(Document doc,Element parentNode, Map enumItems, boolean addingToConfiguration)

 	/**
 	 * This method writes out the selection range held in the enumeration
 	 * options to the SelectionRange element.
 	 *
 	 * @param configDomdoc This is the DOMDOC Object that this information will be 
 	 *  written to.
 	 * @param n This is the parent node to which the SelectionRange will be 
 	 * 	appended to.
 	 *
 	 */
  	protected static void writeSelectionRangeElement(DOMDoc configDomdoc,Element n)
  	{
  		Element child = null;

        child = configDomdoc.createElement(SELECTION_RANGE);
        n.appendChild(child);

		Map rangeMap = null;

		// The SelectionRange element is appended before this check, so without a range in the
		// options it is written with no attributes.
		if( enumerationOptions.containsKey(SELECTION_RANGE) )
		{
			rangeMap = (Map) enumerationOptions.get(SELECTION_RANGE);
			// Selection range values go through the integer writer, so they must be Integers under
			// valid range keys.
			writeIntegerRangeElement(configDomdoc,child,rangeMap);
		}
        
  	} // end protected void writeSelectionRangeElement(DOMDOC configDomdoc,Element n)

 	/**
 	 * This method writes out the selection range held in the enumeration
 	 * options to the SelectionRange element.
 	 *
 	 * @param doc This is the Document that this information will be 
 	 *  written to.
 	 * @param n This is the parent node to which the SelectionRange will be 
 	 * 	appended to.
 	 *
 	 */
  	protected static void writeSelectionRangeElement(Document doc,Element n)
  	{
  		Element child = null;

        child = doc.createElement(SELECTION_RANGE);
        n.appendChild(child);

		Map rangeMap = null;

		if( enumerationOptions.containsKey(SELECTION_RANGE) )
		{
			rangeMap = (Map) enumerationOptions.get(SELECTION_RANGE);
			writeIntegerRangeElement(doc,child,rangeMap);
		}
        
  	} // end protected void writeSelectionRangeElement(Document doc,Element n)

    /**
     *  Looks at the selection range that was/was not set and returns the
     *  version number that applies to it.
     */
  	 private static String determineVersionNumberFromSelectionRangeSetting()
  	 {
  	 	// When no selection range is set, versionNumber is returned unchanged.
  	 	if( enumerationOptions.containsKey(SELECTION_RANGE) )
  	 	{
  	 		Integer maximum = null;

  	 		Map rangeMap = (Map) enumerationOptions.get(SELECTION_RANGE);
  	 		// A null or empty range map still counts as a selection range setting and is combined
  	 		// with version_9_1_SP2.
  	 		if( (rangeMap == null) || (rangeMap.size()==0) )
  	 		{
  	 			versionNumber = PersistenceUtil.getLatestVersionNumber(versionNumber, PersistenceUtil.version_9_1_SP2);
  	 		}
			else
			{
		  	 	if( rangeMap.containsKey(MAXIMUM) )
				{
					maximum = (Integer) rangeMap.get(MAXIMUM);
					// The cast requires an Integer maximum. A null maximum or one above 1 moves
					// the version, and a maximum of 0 or 1 leaves it as is.
					if( ((maximum == null) || (maximum.intValue() > 1))
							&& !versionNumber.equals(PersistenceUtil.getLatestVersionNumber()) )
	  	 				versionNumber = PersistenceUtil.getLatestVersionNumber(versionNumber, PersistenceUtil.version_9_1_SP2);
				}
				else if( !versionNumber.equals(PersistenceUtil.getLatestVersionNumber()) )
				{
					// A range with no max key, only min or increment, sets version_9_1_SP2
					// directly.
					versionNumber = PersistenceUtil.version_9_1_SP2;
				}
			}
  	 	}
  	 	return versionNumber;
  	 }

 	/**
 	 * Writes out enumeration values of type String, Integer, Float, Time or
 	 * Timestamp in the List argument as Value elements. For non-String values
 	 * the classType attribute of root is set to the class name of the value.
 	 *
 	 * @param doc This is the Document that this information will be 
 	 *  written to.
 	 * @param root This is the parent node to which the Value elements
 	 * will be appended to.
 	 * @param enumItems The List of enumerated values.
 	 * @param addingToConfiguration flag as to whether special characters
 	 *  should be escaped for the configuration XML.
 	 *
 	 */
 	protected static void writeEnumerationElement(Document doc,Element root, List enumItems, boolean addingToConfiguration)
	{
		int len = enumItems.size();
		Element child = null;;
		for(int i=0;i<len;i++)
		{
	       // set Value element
           child = doc.createElement(VALUE);
           root.appendChild(child);
           Attr nameAttr = doc.createAttribute("name");
           child.setAttributeNode(nameAttr);

	       Object enumValue = enumItems.get(i);
           if (enumValue == null)
           {
        	   nameAttr.setValue(null);
           }
		   else if( enumValue instanceof String )
           {
        	   String enumStr = (String) enumValue; 
        	   if( addingToConfiguration )  // only need to escape special chars for the configuration XML
        		   nameAttr.setValue(PersistenceUtil.replaceStringsWithSpecialChars(enumStr));
        	   else
        		   nameAttr.setValue(enumStr);
           }
           else
           {
        	   // classTypeSet is local to this pass, so classType is written again for every
        	   // Integer, Float or time value. The class of the last such value is the one kept,
        	   // and the reader applies it to every Value in the list.
        	   boolean classTypeSet=false;
        	   // Values of any other type, such as Double or Long, get a name attribute with no
        	   // value and add no classType.
        	   boolean numericTypeSet = false;
        	   if( enumValue instanceof Integer )
        	   {
        		   numericTypeSet = true;
        		   Integer integerObj = (Integer) enumValue;
        		   nameAttr.setValue(integerObj.toString());
        	   }
        	   else if( enumValue instanceof Float )
        	   {
        		   numericTypeSet = true;
        		   Float floatObj = (Float) enumValue;
				   nameAttr.setValue(floatObj.toString());
        	   }
        	   else if( (enumValue instanceof Time) || (enumValue instanceof Timestamp) )
        	   {
        		   numericTypeSet = true;
        		   Date date = (Date) enumValue; // this is either a Timestamp or Time object
        		   nameAttr.setValue(new Long(date.getTime()).toString());
        		   // A Time or Timestamp value sets the version to version_9_1_SP4 outright,
        		   // replacing whatever version was reached before it.
        		   versionNumber = PersistenceUtil.version_9_1_SP4;
        	   }

		   
        	   if( numericTypeSet && !classTypeSet )
        	   {
        		   Class valueClass = enumValue.getClass();
        		   Attr classTypeAttr = doc.createAttribute(CLASS_TYPE);
        		   root.setAttributeNode(classTypeAttr);
        		   String theName = valueClass.getName();
        		   classTypeAttr.setValue(theName);
        		   classTypeSet=true;
        	   }
           }

		} // end for-loop
	
	}// end protected void writeEnumerationElement(Document doc,Element root, List enumItems, boolean addingToConfiguration)

 	/**
 	 * This method imports the first child of the dynamic values node and
 	 * appends it to the supplied node.
 	 *
 	 * @param configDomdoc The DOMDOC Object that knows how to store the
 	 *   enumerated items.
 	 * @param n The XML DOM node that represents where the <DynamicValues> nodes stays in
 	 *   the configuration XML.
 	 * @param dynamicValuesNode  The XML representation of the <DynamicValues> node.
 	 */
 	protected static void writeDynamicValuesElement(DOMDoc configDomdoc,Element n, Node dynamicValuesNode)
 	{
          // importNode makes a deep copy owned by this document, since appending a node from
          // another document directly fails with WRONG_DOCUMENT_ERR. Only the first child is
          // copied; the wrapper node itself is not written.
          n.appendChild(configDomdoc.importNode(dynamicValuesNode.getFirstChild(), true));
 	}

 	/**
 	 * This method imports the first child of the dynamic values node and
 	 * appends it to the supplied node.
 	 *
 	 * @param doc The Document that knows how to store the
 	 *   enumerated items.
 	 * @param n The XML DOM node that represents where the <DynamicValues> nodes stays in
 	 *   the configuration XML.
 	 * @param dynamicValuesNode  The XML representation of the <DynamicValues> node.
 	 */
 	protected static void writeDynamicValuesElement(Document doc,Element n, Node dynamicValuesNode)
 	{
          // Deep copy of the first child only, adopted into doc before it is appended.
          n.appendChild(doc.importNode(dynamicValuesNode.getFirstChild(), true));
 	}

 	protected static void writeIntegerRangeElement(DOMDoc configDomdoc,Element root, Map map)
 	{
 		// The cast requires the DOMDoc to be a DOM Document. The same holds wherever a DOMDoc is
 		// passed to the Document overloads of writeEnumerationElement.
 		writeIntegerRangeElement((Document) configDomdoc,root,map);
 	}
 	
 	/**
 	 * This method writes out the entries of the range map as Integer attributes
 	 * of the supplied element. The generated XML looks like such:
 	 * <br><pre><font size="2" face="Arial, Helvetica">
 	 *  &lt;Configuration&gt;
 	 *      &lt;IntegerRange min="2" max="5"  increment="1"/&gt;
 	 *  &lt;/Configuration&gt;
 	 * </font></pre>
     *
 	 * @param doc This is the Document that this information will be written to.
 	 * @param root This is the element to which the attributes will be added.
 	 * @param map The range Map, keyed by range keyword with Integer values.
 	 * @throws IllegalArgumentException if a key is not a valid range keyword
 	 */
 	protected static void writeIntegerRangeElement(Document doc,Element root, Map map)
 	{
		 Integer tempInt = null;
	     Iterator it = map.keySet().iterator();

		 while( it.hasNext() )
		 {
			 Object keyObj = it.next();

			 String keyword = (String) keyObj;
			 // Keys must be increment, min, minExclusive, max or maxExclusive. Any other key,
			 // classType included, throws an IllegalArgumentException with no message.
			 if( !isValidKeyWord(keyword) )
			 {
				 throw new IllegalArgumentException();
			 }
			 // Values must be Integers. Any other type throws ClassCastException, and a null value
			 // throws NullPointerException on toString().
			 tempInt = (Integer) map.get(keyObj);
			 Attr option = doc.createAttribute(keyword);
			 root.setAttributeNode(option);
			 option.setValue(tempInt.toString());
		 }
	
 	} // end writeIntegerRangeElement(Document,Element, Map)


	/**
	 * Accepts exactly the five range attribute names. A null keyword throws NullPointerException.
	 */
	protected static boolean isValidKeyWord(String keyword)
	{
		if( keyword.equals(RANGE_INCREMENT) )
		{
			return true;
		}
		if( keyword.equals(MINIMUM) )
		{
			return true;
		}
		if( keyword.equals(MINIMUM_EXCLUSIVE) )
		{
			return true;
		}
		if( keyword.equals(MAXIMUM) )
		{
			return true;
		}
		if( keyword.equals(MAXIMUM_EXCLUSIVE) )
		{
			return true;
		}
		return false;
	}

 	protected static void writeNumericRangeElement(DOMDoc configDomdoc,Element root, Map map)
 	{
		 Number tempInt = null;
		 Class valueClass = null;
		 boolean classTypeSet = false;

		 Iterator it = map.keySet().iterator();

		 while( it.hasNext() )
		 {
			 Object keyObj = it.next();
	
			 String keyword = (String) keyObj;
			 if( !isValidKeyWord(keyword) )
			 {
				throw new IllegalArgumentException();
			 }

 			 // classType is taken from the first value the map's iterator yields, and HashMap
 			 // order is not defined. The reader parses every attribute with this one class, so all
 			 // values in the map must be of the same Number type.
 			 if( !classTypeSet ) // don't bother to set more than once
 			 {			 	
				valueClass = map.get(keyObj).getClass();
				Attr classTypeAttr = configDomdoc.createAttribute(CLASS_TYPE);
				root.setAttributeNode(classTypeAttr);
				String theName = valueClass.getName();
				classTypeAttr.setValue(theName);
				classTypeSet=true;
			 }

	         

			 tempInt = (Number) map.get(keyObj);
			 Attr option = configDomdoc.createAttribute(keyword);
			 root.setAttributeNode(option);
 			option.setValue(tempInt.toString());

		 }
	
 	} // end writeNumericRangeElement(DOMDoc,Element root, Map map)

 	/**
 	 * This method writes out the entries of the range map as Number attributes
 	 * of the supplied element, together with a classType attribute holding
 	 * the class name of the first value. The generated XML looks like such:
 	 * <br><pre><font size="2" face="Arial, Helvetica">
 	 *  &lt;Configuration&gt;
 	 *      &lt;NumericRange classType="java.lang.Double" min="2.0" max="5.0"  increment="1.0"/&gt;
 	 *  &lt;/Configuration&gt;
 	 * </font></pre>
     *
 	 * @param doc This is the Document that this information will be 
 	 *  written to.
 	 * @param root This is the element to which the attributes will be added.
 	 * @param map The range Map, keyed by range keyword with Number values.
 	 * @throws IllegalArgumentException if a key is not a valid range keyword
 	 */
 	protected static void writeNumericRangeElement(Document doc,Element root, Map map)
 	{
		 Number tempInt = null;
		 Class valueClass = null;
		 boolean classTypeSet = false;

		 Iterator it = map.keySet().iterator();

		 while( it.hasNext() )
		 {
			 Object keyObj = it.next();
	
			 String keyword = (String) keyObj;
			 if( !isValidKeyWord(keyword) )
			 {
				throw new IllegalArgumentException();
			 }

 			 // As in the DOMDoc overload, the class of whichever value comes first is applied to
 			 // all range attributes when read back.
 			 if( !classTypeSet ) // don't bother to set more than once
 			 {			 	
				valueClass = map.get(keyObj).getClass();
				Attr classTypeAttr = doc.createAttribute(CLASS_TYPE);
				root.setAttributeNode(classTypeAttr);
				String theName = valueClass.getName();
				classTypeAttr.setValue(theName);
				classTypeSet=true;
			 }

	         

			 tempInt = (Number) map.get(keyObj);
			 Attr option = doc.createAttribute(keyword);
			 root.setAttributeNode(option);
 			option.setValue(tempInt.toString());

		 }
	
 	} // end writeNumericRangeElement(Document doc,Element root, Map map)

	/**
	 * This method will create the correct ParsedConfigurationXMLObject. If the
	 * xmlString argument is null, empty or not well-formed XML an exception
	 * will be thrown.
	 *
	 * @param xmlString the String to run through the parser
	 * @return the ParsedConfigurationXMLObject created from the XML
	 */
	public static ParsedConfigurationXMLObject createParsedConfigurationXMLObject(String xmlString)
	{
		return createParsedConfigurationXMLObject(xmlString,null);
	}
	
	/**
	 * This method will create the correct ParsedConfigurationXMLObject. If the
	 * xmlString argument is null, empty or not well-formed XML an exception
	 * will be thrown. If the handlers argument does not have a handler for one
	 * of the Dynamic Value tags that get discovered when parsing, a
	 * ProviderNotFoundProvider is set as the dynamic values provider.
	 *
	 * @param xmlString the String to run through the parser
	 * @param handlers a Map that contains Dynamic Value handlers that will
	 *  process the Dynamic Value information obtained from the DOM. The Map's
	 *  keys are the handler names and the values the handlers.
	 * @return the ParsedConfigurationXMLObject created from the XML
	 */
	public static ParsedConfigurationXMLObject createParsedConfigurationXMLObject(String xmlString, Map handlers)
	{
		ParsedConfigurationXMLObject configObj = null;
				
		try
		{
			// A null string is reported as a DOMDOCException, like empty XML, rather than as a
			// NullPointerException.
			if( xmlString == null  )
			{
				// if this is empty it is treated as if an exception has been thrown
				throw new DOMDOCException(RB.getStringResource("emptyXML.ex.txt"));
			}

			byte[] bytes = xmlString.getBytes("UTF-8");
			// The empty string encodes to zero bytes and is rejected here.
			if( (bytes == null) || (bytes.length == 0)  )
			{
				// if this is empty it is treated as if an exception has been thrown
				throw new DOMDOCException(RB.getStringResource("emptyXML.ex.txt"));
			}
		
			DOMDoc configXML = new DOMDoc();

			try
			{
				// Any parse failure is rethrown as DOMDOCException with the original as its cause,
				// so callers see one exception type.
				configXML.loadDocument(new ByteArrayInputStream(bytes), false);
			}
			catch(Exception e)
			{
				DOMDOCException ex = new DOMDOCException(e.getMessage());
				ex.initCause(e);
				throw ex;
			}

			// Now, the Configuration XML resides in the DOM. So let's walk the DOM
			Element root = configXML.getDocumentElement();
			
			// Only a Configuration root is accepted. Any other root throws with the malformed-XML
			// message.
			if( root.getTagName().equals(CONFIGURATION) )
			{
				configObj = createParsedConfigurationXMLObjectFromNode(root, handlers);
			}
			else // the root element is not a Configuration element
			{
				throw new DOMDOCException(RB.getStringResource("malformedXML.ex.txt"));	
			}

		} catch (UnsupportedEncodingException u)
		{
			// Java always provides UTF-8, yet the checked exception is still wrapped in the same
			// DOMDOCException type.
			DOMDOCException ex = new DOMDOCException(u.getMessage());
			ex.initCause(u);
			throw ex;
		}
		return  configObj;
	}

	/**
	 * This method creates a Map of the elements and attributes contained in the
	 * ParsedConfigurationXMLObject. The Map is key'd by String
	 * values: Enumeration, IntegerRange, NumericRange and StringLengthRange. The
	 * values for these keys hold the corresponding information.
	 *
	 * <p> This Map can then be used to recreate the XML by a call to
	 *   writeConfigurationXML(Map)
	 *
	 * @param configObj A ParsedConfigurationXMLObject instance that 
	 *   represents XML
	 * @return configMap A Map whose keys represent the XML 
	 *   elements/attributes
	 * @see writeConfigurationXML
	 *
	 */
	public static Map createConfigurationMap(ParsedConfigurationXMLObject configObj)
	{
		HashMap configMap = new HashMap();
		if (configObj.hasEnumeration())
		{
			if (configObj.hasLocalizedLabels())
			{
				Map localizedLabelsMap = new HashMap();
				List enumList = configObj.getEnumerationItems();
				EnumerationItem item = null;
				int len = enumList.size();
				for (int i=0;i<len; i++)
				{
					item = (EnumerationItem)enumList.get(i);
					localizedLabelsMap.put(item.getValue(),item.getTextLabels());
				}
				configMap.put(ENUMERATION,localizedLabelsMap);
			}
			else if (configObj.hasUniqueTextLabels(null))
			{
				configMap.put(ENUMERATION, configObj.getEnumerationValuesLabelsMap(null));
			}
			else
			{
				configMap.put(ENUMERATION, configObj.getEnumerationValues());
			}
			HashMap enumerationOptions = null; 
			if(configObj.isEnumerationOthersAllowedSet()) // add ENUMERATION_OTHERS_ALLOWED attribute
            {
            	boolean others = configObj.isEnumerationOthersAllowed();
            	enumerationOptions = new HashMap();
            	enumerationOptions.put(ENUMERATION_OTHERS_ALLOWED, new Boolean(others));
            }

            Map selectionRangeOptions = configObj.getSelectionRange(); // add SELECTION_RANGE options
            if( selectionRangeOptions != null )
            {
				if( enumerationOptions==null )
				{
					enumerationOptions = new HashMap();
				}
				enumerationOptions.put(SELECTION_RANGE,selectionRangeOptions);
            }

            // Now set the enumeration options - if there are any
			if(enumerationOptions != null)
			{
				// This replaces the static options that write and writeConfigurationXML(Map) read
				// afterwards.
				setEnumerationOptions(enumerationOptions);
			}
		}
		Map stringLengthRange = configObj.getStringLengthRange();
		if (stringLengthRange != null)
		{
			HashMap map = new HashMap();
			if (stringLengthRange.containsKey(MINIMUM))
			{
				map.put(MINIMUM,stringLengthRange.get(MINIMUM));
			}
			if (stringLengthRange.containsKey(MAXIMUM))
			{
				map.put(MAXIMUM,stringLengthRange.get(MAXIMUM));
			}
			configMap.put(STRING_LENGTH_RANGE,map);
		}
		if (configObj.getIntegerRange() != null)
		{
			HashMap map = new HashMap();
			if (configObj.isIntegerRangeMinimumSet())
			{
				map.put(MINIMUM,new Integer(configObj.getIntegerRangeMinimum()));
			}
			if (configObj.isIntegerRangeMaximumSet())
			{
				map.put(MAXIMUM,new Integer(configObj.getIntegerRangeMaximum()));
			}
			if (configObj.isIntegerRangeIncrementSet())
			{
				map.put(RANGE_INCREMENT,new Integer(configObj.getIntegerRangeIncrement()));
			}
			configMap.put(INTEGER_RANGE,map);
		}
		if (configObj.getNumericRange() != null)
		{
			HashMap map = new HashMap();
			Number min = null;
			Number max = null;
			
			if (configObj.isNumericRangeMinimumSet())
			{

				min = configObj.getNumericRangeMinimum();
				// Only Float and Double are handled. Any other Number fails the Double cast with
				// ClassCastException.
				if (configObj.isNumericRangeMinimumExclusive())
				{
					if( min instanceof java.lang.Float )
					{
						map.put(MINIMUM_EXCLUSIVE,(Float)min);
					}
					else
					{
						map.put(MINIMUM_EXCLUSIVE,(Double)min);
					}
				}
				else
				{
					if( min instanceof java.lang.Float )
					{
						map.put(MINIMUM,(Float)min);
					}
					else
					{
						map.put(MINIMUM,(Double)min);
					}
				}
			}
			if (configObj.isNumericRangeMaximumSet())
			{
				max	= configObj.getNumericRangeMaximum();
				if (configObj.isNumericRangeMaximumExclusive())
				{
					if( max instanceof java.lang.Float )
					{
						map.put(MAXIMUM_EXCLUSIVE,(Float)max);
					}
					else
					{
						map.put(MAXIMUM_EXCLUSIVE,(Double)max);
					}
				}
				else
				{
					if( max instanceof java.lang.Float )
					{
						map.put(MAXIMUM,(Float)max);
					}
					else
					{
						map.put(MAXIMUM,(Double)max);
					}
				}
			}
			
			if (configObj.isNumericRangeIncrementSet())
			{
				Number incr = configObj.getNumericRangeIncrement();
				if( incr instanceof java.lang.Float )
				{
					map.put(RANGE_INCREMENT,(Float)incr);
				}
				else
				{
					map.put(RANGE_INCREMENT,(Double)incr);
				}
			}

			
			configMap.put(NUMERIC_RANGE,map);
		}
		
		return configMap;
	}

 	/**
     * This method creates an object of type Double, Float, Integer, Time or
     * Timestamp based on the classType String passed in. Unknown class types
     * give a Double.
     *
     * @param results The string holding the value to be converted
     * @param classType The String holding classType value
     * @return An Object of one of the supported classTypes
     */
 	public static Object createClassType(String results, String classType)
 	{
 		// classType must not be null. Unknown class names fall through to Double, and text that
 		// does not parse throws NumberFormatException. For example, ("1000", "java.sql.Time")
 		// gives a Time 1000 ms after the epoch, and ("2.5", "x") gives the Double 2.5.
 		if( classType.equals("java.lang.Double") )
 		{
			return new Double(results);
 		}
 		if( classType.equals("java.lang.Float") )
 		{
			return new Float(results);
 		}		
 		else if( classType.equals("java.lang.Integer") )
 		{
			return new Integer(results);
 		}
		else if (classType.equals("java.sql.Time")) {
			return new Time(new Long(results).longValue());
		}
		else if (classType.equals("java.sql.Timestamp")) {
			return new Timestamp(new Long(results).longValue());
		}
        return new Double(results);
 	} // end public static Object createClassType(String results,String classType)
    
    /**
     *  Sets the enumeration options.
     *
     *  @param options the Map of enumeration options
     */
	public static void setEnumerationOptions(Map options)
	{
		// Passing the static map itself empties it, because clear() runs before putAll. A null
		// argument just clears.
		enumerationOptions.clear();
		if( options != null )
			enumerationOptions.putAll(options);

	} // end public static void setEnumerationOptions(Map options)
		    
    /**
	 * This method handles the old configuration XML. Returns the
	 * ParsedConfigurationXMLObject read from it.
	 *
	 * @param xmlString The String to run through the parser
	 * @return ParsedConfigurationXMLObject, or null for empty XML
	 */
  	public static ParsedConfigurationXMLObject createOldParsedConfigurationXMLObject(String xmlString)
    {
		// A document whose root is not Configuration still returns this empty object. Only empty
		// input returns null.
		ParsedConfigurationXMLObject configParser = new ParsedConfigurationXMLObject();

   		try
		{
			// A null string throws NullPointerException here.
			byte[] bytes = xmlString.getBytes("UTF-8");
			if( (bytes == null) || (bytes.length == 0)  )
			{
				return null; // if this is empty it is treated as if no xml was
			}                // retrieved

			DOMDoc configXML = new DOMDoc();

			configXML.loadDocument(new ByteArrayInputStream(bytes), false);

			// Now, the Configuration XML resides in the DOM. So let's walk the DOM
		    Element root = configXML.getDocumentElement();

			if( root.getTagName().equals(CONFIGURATION) )
			{
				Node node = null;
	            // "*" matches every descendant element in document order, so a matching name is
	            // processed at any depth, not only as a direct child.
	            NodeList nl = root.getElementsByTagName("*");
				String nName = null;
				int len = nl.getLength();
				for(int i=0; i<len; i++)
				{
					node = nl.item(i);
					nName = node.getNodeName();
					if( nName.equals(ENUMERATION) )
					{
		  				ArrayList items = new ArrayList();
						NodeList nList = node.getChildNodes();

						int nlen = nList.getLength();
						for(int j=0;j<nlen; j++)
						{
							node = nList.item(j);
							if( node.getNodeName().equals(VALUE) )
							{
								// A Value with attributes must have name; otherwise getNamedItem
								// returns null and getNodeValue throws NullPointerException.
								if( node.hasAttributes() )
								{
				  					// the value of the Value element is in the attribute name=
			 			 			String attrName = node.getAttributes().getNamedItem("name").getNodeValue();
			 			 			items.add(attrName);
								}
								else if( node.hasChildNodes() ) // assume text node with CDATA in it
								{
									// Only a first child that is a CDATA section is read. Text or
									// whitespace before the CDATA drops the value.
									Node textNode = node.getChildNodes().item(0);
									String text = null;
			  						if( textNode.getNodeType() == Node.CDATA_SECTION_NODE )
			  						{
										text = textNode.getNodeValue();				  							
				  						items.add(text);
			  						}
								}
							}
						}
						// Old XML yields plain String values only, with no labels.
						configParser.setEnumerationData(items);
		
					}
					else if( nName.equals(INTEGER_RANGE) ) 
					{
						HashMap map = new HashMap();

						NamedNodeMap nm = node.getAttributes();
						Node attribute = null;
		
						for(int j=0, len2 = nm.getLength(); j<len2; j++)
						{
							attribute = nm.item(j);
							// Every attribute must parse as an int, or NumberFormatException is
							// thrown.
							map.put(attribute.getNodeName(),new Integer(attribute.getNodeValue()));
						}
						if( map.size() > 0 )
						{
							configParser.setIntegerRange(map);
						}
					}
					else if( nName.equals(NUMERIC_RANGE) ) 
					{
						HashMap map = new HashMap();

						NamedNodeMap nm = node.getAttributes();
						Node attribute = null;
		
						for(int j=0, len2 = nm.getLength(); j<len2; j++)
						{
							attribute = nm.item(j);
							// Every attribute is read as a Double, whatever its text looks like.
							// Text that does not parse throws NumberFormatException.
							map.put(attribute.getNodeName(),new Double(attribute.getNodeValue()));
						}
						if( map.size() > 0 )
						{
							configParser.setNumericRange(map);
						}
					}
				}
			}

        }catch (UnsupportedEncodingException u)
		{
			// UTF-8 is always supported
		}
		return configParser;
	}
	
    /**
	 * This method is called by createParsedConfigurationXMLObject. It
	 * creates a configuration XML object from the supplied Configuration
	 * element.
	 *
	 * @param configNode The Configuration element to parse
	 * @param handlers The Map of Dynamic Value handlers, keyed by handler name
	 * @return ParsedConfigurationXMLObject 
	 */
  	public static ParsedConfigurationXMLObject createParsedConfigurationXMLObjectFromNode(Element configNode, Map handlers)
    {
    	   // Generate the ownerDocument and use it to create new nodes 
    	   // for this tree
           Document doc = configNode.getOwnerDocument();

		ParsedConfigurationXMLObject configParser = new ParsedConfigurationXMLObject();

			// A missing version attribute is read as version 9.1, the same baseline the writers
			// start from.
			Node tempNode = configNode.getAttributes().getNamedItem("version");
			if( tempNode != null )
			{
				configParser.setVersion(tempNode.getNodeValue());
			}
			else{ // no version attribute
				configParser.setVersion(PersistenceUtil.version_9_1);
			}
			          
			Node node = null;
            // Every descendant element is visited in document order, so a matching name is handled
            // at any depth. Value, Text and SelectionRange elements fall through here and are read
            // by the Enumeration branch.
            NodeList nl = configNode.getElementsByTagName("*");
			String nName = null;
			int len = nl.getLength();
			HashMap enumerationOthers = null;

			for(int i=0; i<len; i++)
			{
				node = nl.item(i);
				nName = node.getNodeName();
				if( nName.equals(ENUMERATION) )
				{
	  				ArrayList items = new ArrayList();
					NodeList nList = node.getChildNodes();
						EnumerationItem enumItem = null;
						String classTypeStr = null;
	
					if( node.hasAttributes() )
					{
						NamedNodeMap attList = node.getAttributes();
						Node attribute = null;
		
						for(int j=0, len2 = attList.getLength(); j<len2; j++)
						{
							attribute = attList.item(j);
							if( attribute.getNodeName().equals(ENUMERATION_OTHERS_ALLOWED) )
							{
								// new Boolean(String) is true only for "true" in any letter case.
								// Any other text, "yes" included, gives false.
								Boolean othersAllowed = new Boolean(attribute.getNodeValue());
								// Only the first Enumeration's isOthersAllowed is kept. Later ones
								// find enumerationOthers already set.
								if( enumerationOthers == null )
								{
									enumerationOthers = new HashMap();
									enumerationOthers.put(ENUMERATION_OTHERS_ALLOWED,othersAllowed);
									configParser.setEnumerationOptions(enumerationOthers);
								}
							}else if( attribute.getNodeName().equals(CLASS_TYPE) )
							{
								classTypeStr = attribute.getNodeValue();
					        }
						} // end for-loop
						// removed after the loop so the attribute list is not changed while iterating
						if( classTypeStr != null )
						{
							// This removes classType from the caller's DOM element, so parsing
							// changes the node passed in.
							attList.removeNamedItem(CLASS_TYPE);
						}
					}	
					
					int nlen = nList.getLength();
					for(int j=0;j<nlen; j++)
					{
						enumItem = new EnumerationItem();
						node = nList.item(j);

						if( node.getNodeName().equals(VALUE) )
						{
							Object obj = null;
							if( node.hasAttributes() )
							{
			  					// the value of the Value element is in the attribute name=
		 			 			String attrName = node.getAttributes().getNamedItem("name").getNodeValue();
		 			 			// Without classType every value stays a String. With it, every
		 			 			// name is converted by createClassType.
		 			 			if( classTypeStr == null ){ // no classtype specified - treat as String
									enumItem.setValue(attrName);
								} else
								{
									obj = createClassType(attrName, classTypeStr);
									enumItem.setValue(obj);
								}
							}else{ // assume String value
								// A Value without attributes takes the node value of its first
								// child as its value.
								NodeList tempList = node.getChildNodes();
								if(tempList.getLength()>0){
									enumItem.setValue(tempList.item(0).getNodeValue());
								}
							}	
							Node child = null;
							if( node.hasChildNodes() )
							{
								Node gchild = null;
								Locale locale = null;
			  					// traverse this node looking for the Text node
								NodeList gList = node.getChildNodes();
										
								int nnlen = gList.getLength();
								for(int k=0, max=nnlen; k<max; k++)
								{
									child = gList.item(k);
									if( child.getNodeName().equals(TEXT) )
									{
										// get the locale key (if present); get the text from the inner text node
				  							locale = null;
												// xml:lang is matched by the full attribute name,
												// prefix included.
												gchild = child.getAttributes().getNamedItem("xml:lang");
												if( gchild != null ) // then there is a language supplied
												{
														String language = gchild.getNodeValue();
														if( language == null )
														{
								 	         				throw (new IllegalStateException(RB.getStringResource(
																	"EntityPersistenceUtility.localeParsing.ex.txt")));
														}
														else
														{
									         				locale = PersistenceUtil.parseLocaleItem(language);
														}
											
									         	}
									         // get the inner Text
				  								if( child.hasChildNodes() )
				  								{
				  									Node textChild = null;
				  									NodeList textList = child.getChildNodes();
				  									int nLen3 = textList.getLength();
				  									for(int q=0;q<nLen3; q++)
				  									{
				  										textChild = textList.item(q);
				  										// Each child node's value is passed to setTextLabel
				  										// with the same locale, one after another.
				  										enumItem.setTextLabel(locale,textChild.getNodeValue());
													}
				  								}
				  								else{ // empty Text element
				  									// An empty Text element sets an empty label with no
				  									// locale.
				  									enumItem.setTextLabel("");
				  								}
										}
									}
								}
							items.add(enumItem);
					 	} // end if( node.getNodeName().equals(VALUE) )
						else if( node.getNodeName().equals(DYNAMIC_VALUES) )
						{
		                       NodeList tempList = node.getChildNodes();
		                    int lenth = tempList.getLength();
		                       String valueName = null;
		                    for(int k=0;k<lenth; k++)
		                    {
		                        // Children are handled in turn, so a later child replaces the
		                        // provider set by an earlier one. Text and whitespace children are
		                        // looked up by their node name as well.
		                        node = tempList.item(k); // node should now point to the right node
		                        valueName = node.getNodeName();
		
		                            // have to look up the handler and if there, populate that
		                        if( (handlers == null) || (handlers.size()==0) ){
		                            // With no handlers, every child gets a
		                            // ProviderNotFoundProvider.
		                            configParser.setDynamicValuesProvider( new ProviderNotFoundProvider() );
		                        } else
		                        {
		                            if( handlers.containsKey(valueName) ) // get the correct handler from the Map
		                            {
		                                Object obj = handlers.get(valueName);
		                                // A handler that is not a DynamicValuesHandlerInterface is
		                                // skipped and leaves the provider as it was.
		                                if( obj instanceof DynamicValuesHandlerInterface )
		                                {
		                                    // The handler gets a deep clone inside a fragment, so
		                                    // the parsed tree is not handed to it.
		                                    DocumentFragment fragment = doc.createDocumentFragment();
		                                    fragment.appendChild(node.cloneNode(true));
		                                    configParser.setDynamicValuesProvider(((DynamicValuesHandlerInterface) obj).handleDynamicValues(fragment));
		                                    configParser.setQueryType(valueName);
		                                }
		                            } else{
												configParser.setDynamicValuesProvider( new ProviderNotFoundProvider() );
		                            }
		                        }
		                    } // end for (k=0;k<max;k++) traverse through DynamicValue children
						} // end else if DYNAMIC_VALUES
					    else if( node.getNodeName().equals(SELECTION_RANGE) ) // set the enumeration selectionRange options 
						{
							HashMap map = new HashMap();

							NamedNodeMap nm = node.getAttributes();
							Node attribute = null;
		
							for(int j2=0, len2 = nm.getLength(); j2<len2; j2++)
							{
								attribute = nm.item(j2);
								// SelectionRange attributes must all parse as ints.
								map.put(attribute.getNodeName(),new Integer(attribute.getNodeValue()));
							}
							configParser.setSelectionRange(map);

						}
					} // end for-loop iterating over node's children
					// Items are set even when the list is empty, as for an Enumeration that holds
					// only DynamicValues or a SelectionRange.
					configParser.setEnumerationData(items);
	
				} // end  if( nName.equals(ENUMERATION) )
				else if( nName.equals(INTEGER_RANGE) ) 
				{
					HashMap map = new HashMap();

					NamedNodeMap nm = node.getAttributes();
					Node attribute = null;
		
					for(int j=0, len2 = nm.getLength(); j<len2; j++)
					{
						attribute = nm.item(j);
						map.put(attribute.getNodeName(),new Integer(attribute.getNodeValue()));
					}
					if( map.size() > 0 )
					{
						configParser.setIntegerRange(map);
					}
				}
				else if( nName.equals(NUMERIC_RANGE) ) 
				{
					Object obj = null;
					HashMap map = new HashMap();
			   		String valClass = null;

					NamedNodeMap nm = node.getAttributes();
					Node attribute = null;

					// get the classType out from the list of NamedNodeMap's
	             	Node classTypeNode = nm.getNamedItem(CLASS_TYPE); 
                	if( classTypeNode != null)
                	{
                		valClass = classTypeNode.getNodeValue();
                		nm.removeNamedItem(CLASS_TYPE);
                	}else{
                		valClass = "java.lang.Double";
                	}
        
					for(int j=0, len2 = nm.getLength(); j<len2; j++)
					{
						attribute = nm.item(j);
						obj = createClassType(attribute.getNodeValue(),valClass);
						// The cast requires createClassType to return a Number. A classType of
						// java.sql.Time gives a Time, which throws ClassCastException here.
						map.put(attribute.getNodeName(),(Number) obj);
					}
					// A range element without attributes leaves the numeric range unset.
					if( map.size() > 0 )
					{
						configParser.setNumericRange(map);
					}
				}
				else if( nName.equals(STRING_LENGTH_RANGE) ) 
				{
					HashMap map = new HashMap();

					NamedNodeMap nm = node.getAttributes();
					Node attribute = null;
		
					for(int j=0, len2 = nm.getLength(); j<len2; j++)
					{
						attribute = nm.item(j);
						// StringLengthRange attributes must all parse as ints.
						map.put(attribute.getNodeName(),new Integer(attribute.getNodeValue()));
					}

					if( map.size() > 0 )
					{
						configParser.setStringLengthRange(map);
					}
				}

			}

		return configParser;
	}
} // public class ConfigurationXMLPersistenceUtility
