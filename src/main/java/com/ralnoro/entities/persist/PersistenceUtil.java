package com.ralnoro.entities.persist;

import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.entities.AttributeGroupInterface;
import com.ralnoro.entities.AttributeTypeInterface;
import com.ralnoro.util.Strings;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class contains utility methods used by the different
 * persistence mechanisms.
 * 
 *
 */
public class PersistenceUtil {

	public static final String RB_KEY = "PersistenceUtil.";
	/**
	 * Marker written in place of an empty text value. It contains none of the xmlSpecial
	 * characters, so escaping leaves it unchanged.
	 */
	public static final String EMPTY_STRING = "$$emptyString$$";
	public static final String EMPTY_STRING_VALUE = "";

	/**
	 * Parallel to xmlReplacements: the character at index i is replaced by the string at index i,
	 * so both arrays must keep the same length and order.
	 */
	public static char xmlSpecial[] = {
    	'&',   '"',    '<',  '>',   '\'',   
    };
    
    public static String xmlReplacements[] = {
    	"&amp;", "&quot;", "&lt;", "&gt;", "&apos;"
    };
    
    public static final String VALUE = "Value";
    public static final String VALUE_LC = "value";
    public static final String UNDERSCORE = "_";
    public static final String TEXT = "Text";
    public static final String XML_LANG = "xml:lang";
    public static final String NAME = "name";
	
    public static final String VERSION = "version";
    /**
     * These strings are compared with equals in isValidVersionNumber and intVersion.
     */
    public static String version_9_1 = "9.1.2";
    public static String version_9_1_SP2 = "9.1.3.2";
    public static String version_9_1_SP4 = "9.1.3.4";
    
    /**
     * Root element of the Configuration.xml document
     */
    public static final String CONFIGURATION = "Configuration";	
   
	/**
	 * Write locale-sensitive elements
	 * 
	 * @param doc The document to create nodes with
	 * @param parent The element the new Value element is appended to
	 * @param name The value of the "name" attribute
	 * @param valueMap Map of Locale to String values
	 * @param attrDesc The attribute descriptor
	 */
	public static void writeLocaleSensitiveElement( DOMDoc doc, Element parent, String name, Map valueMap, AttributeDescriptorInterface attrDesc ) {
		writeLocaleSensitiveElement(doc, parent, name, valueMap, attrDesc, Boolean.TRUE.booleanValue());
	}	
	
	/**
	 * Write locale-sensitive elements.  Nothing is written if the value map
	 * is null or empty.
	 * 
	 * @param doc The document to create nodes with
	 * @param parent The element the new Value element is appended to
	 * @param name The value of the "name" attribute
	 * @param valueMap Map of Locale to String values
	 * @param attrDesc The attribute descriptor
	 * @param disallowNull Currently not used
	 */	
	public static void writeLocaleSensitiveElement( Document doc, Element parent, String name, Map valueMap, AttributeDescriptorInterface attrDesc,
	                                                boolean disallowNull ) {

		// A null or empty map writes nothing at all, not even the Value element.
		if ( valueMap == null || valueMap.size() <= 0 ) return;

		Element valueNode = doc.createElement(VALUE);
		parent.appendChild(valueNode);

		Attr nameAttr = doc.createAttribute(NAME);
		valueNode.setAttributeNode(nameAttr);

		nameAttr.setValue(name);

		// Writes one Text child per map entry, in the map's iteration order.
		Set keys = valueMap.keySet();
		Iterator iter = keys.iterator();
		Locale locale = null;
		String str = null;
		Element textNode = null;
		Attr localeAttr = null;
		while (iter.hasNext()) {
			locale = (Locale) iter.next();
			str = (String) valueMap.get(locale);
			// An empty string is swapped for the EMPTY_STRING marker before escaping.
			if ( str != null && str.equals(EMPTY_STRING_VALUE) ) {
				str = EMPTY_STRING;
			}

			textNode = doc.createElement(TEXT);
			valueNode.appendChild(textNode);

			// A null locale key produces a Text element with no xml:lang attribute.
			if (locale != null) {
				localeAttr = doc.createAttribute(XML_LANG);
				textNode.setAttributeNode(localeAttr);
				localeAttr.setValue(locale.toString());				
			}

			if ( str == null ) {
				// May be no value specified for a localized string at the 
				// Configuration.xml level
				textNode.appendChild(doc.createTextNode(str));
			} else {
				textNode.appendChild(doc.createTextNode(replaceStringsWithSpecialChars(str)));
			}

		}
	}
	
	/**
	 * Replaces characters that are not valid in an XML text stream and returns
	 * the String with escaped characters included.
	 * 
	 * @param message The text to escape
	 * @return The escaped text, or null if message is null
	 */
	public static String replaceStringsWithSpecialChars(String message) {
		if ( message == null ) return null;
		
		return Strings.replace(message, xmlSpecial, xmlReplacements);
	}
	
	/**
	 * Checks whether a version string is one of the known Configuration.xml
	 * versions.
	 * @param version A version string from Configuration.xml
	 * @return true or false according to whether the version is known.
	 */
	public static boolean isValidVersionNumber( String version ) {
	    // A null version throws NullPointerException. Only the three listed strings are accepted.
	    if ( version.equals(version_9_1) || version.equals(version_9_1_SP2) 
	         || version.equals(version_9_1_SP4) ) {
	        return true;
	    } else {
	        return false;
	    }
	}
	
	/**
	 * Get the latest known version number.
	 * @return The latest version number String
	 */
	public static String getLatestVersionNumber() {
	    return version_9_1_SP4;
	}
	
	/**
	 * Gets the later of two version numbers.  If both are equally recent,
	 * the second is returned.
	 * @param v1 First version number
	 * @param v2 Second version number
	 * @return the string of the larger version number
	 */
	public static String getLatestVersionNumber( String v1, String v2 ) {
		return intVersion(v1) > intVersion(v2) ? v1 : v2;
	}
	
	/**
	 * Convert a version string into a comparable number; unknown versions
	 * rank the same as version_9_1.
	 * @param v The version string
	 * @return The rank of the version
	 */
	private static int intVersion( String v ) {
	    // Ranks are version_9_1 0, SP2 2, SP4 4, and anything else 0.
	    int n = 0;
	    
	    if ( v.equals(version_9_1) ) {
	        // lowest rank
	    } else if ( v.equals(version_9_1_SP2) ) {
	        n += 2;
	    } else if ( v.equals(version_9_1_SP4)) {
	        n += 4;
	    }
	    return n;
	}

	/**
	 * Parses a locale String into an instance of <code>java.util.Locale</code>.
	 * @param key A String representation of a java.util.Locale
	 * @return The java.util.Locale object with Language/Variant/Country parsed from the string.
	 */
	protected static Locale parseLocaleItem( String key ) {
        
	    // The underscores are returned as tokens, so the token count tells which
	    // parts are present
	    Locale locale = null;
	    // With returnDelims true, each underscore is its own token. Empty parts yield no token:
	    // "en_US" gives en, _, US (3 tokens) and "en__var" gives en, _, _, var (4 tokens).
	    StringTokenizer st = new StringTokenizer(key,UNDERSCORE,true);
	    
	    // Token counts outside 1 to 5, including an empty key, leave locale null.
	    int nTokens = st.countTokens();
	    String tmpStr = null;
	    String language = null;
	    String country = null;	
	    if ( nTokens == 1 ) {
	    	// "Language"
	    	tmpStr = st.nextToken().trim();
	    	language = tmpStr;
	    	locale = new Locale(language);
	    } else if ( nTokens == 2 ) {
	    	// "_Country"
	    	for ( int i = 0; i < nTokens; i++ ) {
	    		tmpStr = st.nextToken().trim();
	    		// With two tokens, whichever token is not "_" becomes the country, as in "_US".
	    		if ( !tmpStr.equals(UNDERSCORE) ) {
	    			country = tmpStr;
	    			locale = new Locale("",country);
	    		}
	    	}
	    } else if ( nTokens == 3 ) {
	    	// "Language_Country"
	    	for ( int i = 0; i < nTokens; i++ ) {
	    		tmpStr = st.nextToken().trim();
	    		if ( i == 0 ) {
	    			language = tmpStr;
	    		}
	    		
	    		// Token 1 is the underscore, so tokens 0 and 2 are language and country.
	    		if ( i == 2 ) {
	    			country = tmpStr;
	    			locale = new Locale(language,country);
	    		}
	    	}
	    } else if ( nTokens == 4 ) {
	    	// "Language__Variant" or "_Country_Variant"
	    	String firstPart = null;
	    	int idxAdjust = 0;
	    	for ( int i = 0; i < nTokens; i++ ) {
	    		tmpStr = st.nextToken().trim();
	    		if ( i == 0 ) {
	    			// A leading "_" means there is no language
	    			if ( tmpStr.equals(UNDERSCORE) ) {
	    				idxAdjust = 1;
	    			} else {
	    				idxAdjust = 0;
	    			}
	    		} 
	    		
	    		// "en__var" (idxAdjust 0) puts the language at token 0. "_US_var" (idxAdjust 1)
	    		// puts the country at token 1. Token 3 is the variant in both cases.
	    		if ( i == idxAdjust ) {
	    			// firstPart = Language without adjust or Country with adjust
	    			firstPart = tmpStr;
	    		} 
	    		
	    		if ( i == 3 ) {
	    			if ( idxAdjust == 0 ) {
	    				locale = new Locale(firstPart,"",tmpStr);
	    			} else {
	    				locale = new Locale("",firstPart,tmpStr);
	    			}
	    		}
	    	}
	    } else if ( nTokens == 5 ) {
	    	// "Language_Country_Variant"
	    	String firstPart = null;
	    	String secondPart = null;
	    	for ( int i = 0; i < nTokens; i++ ) {
	    		tmpStr = st.nextToken().trim();
	    		if ( i == 0 ) {
	    			firstPart = tmpStr;
	    		} 
	    		
	    		if ( i == 2 ) {
	    			secondPart = tmpStr;
	    		}
	    		
	    		// Tokens 0, 2 and 4 are language, country and variant; tokens 1 and 3 are
	    		// underscores.
	    		if ( i == 4 ) {
	    			locale = new Locale(firstPart,secondPart,tmpStr);

	    		}
	    	}	    	
	    }	    
	    return locale;
	}	

	/**
	 * Determines if a value matches the default value for the "visible" or "modifiable" properties
	 * of an AttributeGroupInterface.
	 * 
	 * @param attrGroup The attribute group
	 * @param propName The name of the property to check
	 * @return true if the property has its default value
	 */
	public static boolean isDefaultValueForAttributeGroupProperty( AttributeGroupInterface attrGroup, String propName ) {
		// For groups, false is the default for both "modifiable" and "visible", so true reports a
		// non-default value. Unknown names report false.
		if ( propName.equals("modifiable") ) {
			if ( attrGroup.isModifiable() ) {
				return false;
			} else {
				return true;
			}
		} else if ( propName.equals("visible") ) {
			if ( attrGroup.isVisible() ) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
		
	}
	
	/**
	 * Determines if a value matches the default value set for an AttributeType instance.
	 * 
	 * @param attrType The AttributeTypeInterface
	 * @param propName The name of the property to check
	 * @return true if the property has its default value
	 */
	public static boolean isDefaultValueForAttributeTypeProperty( AttributeTypeInterface attrType, String propName ) {
		// A null name or objectType is the default. Any other property name reports false.
		if ( propName.equals("name") ) {
			if ( attrType.getName() == null ) {
				return true;
			} else {
				return false;
			}
		} else if ( propName.equals("objectType") ) {
			if ( attrType.getObjectType() == null ) {
				return true;
			} else {
				return false;
			}
		}
		return false;		
	}
	
	/**
	 * "expert", "required", "property" and "defaultValueHasBeenSet" default to false, while
	 * "modifiable" and "visible" default to true. Unknown names report false.
	 */
	public static boolean isDefaultValueForAttributeDescriptorProperty( AttributeDescriptorInterface attrDesc, String propName ) {
		if ( propName.equals("expert")) {
			if ( attrDesc.isExpert() ) {
				return false;
			} else {
				return true;
			}
		} else if ( propName.equals("required") ) {
			if ( attrDesc.isRequired() ) {
				return false;
			} else {
				return true;
			}
		} else if ( propName.equals("property") ) {
			if ( attrDesc.isProperty() ) {
				return false;
			} else {
				return true;
			}
		} else if ( propName.equals("defaultValueHasBeenSet") ) {
			if ( attrDesc.isDefaultValueHasBeenSet() ) {
				return false;
			} else {
				return true;
			}
		} else if ( propName.equals("modifiable") ) {
			if ( attrDesc.isModifiable() ) {
				return true;
			} else {
				return false;
			}
		} else if ( propName.equals("visible") ) {
			if ( attrDesc.isVisible() ) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
}
