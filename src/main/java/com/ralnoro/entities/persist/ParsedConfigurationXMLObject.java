package com.ralnoro.entities.persist;

import com.ralnoro.entities.edit.models.providers.DynamicValuesProviderInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stores data parsed from a Configuration.xml file.  Most of the
 * data is kept in a Map keyed by the name of the parsed element.
 *
 */
public class ParsedConfigurationXMLObject {

	/**
	 * Maps element names ("Enumeration", "EnumerationOptions", "SelectionRange", "IntegerRange",
	 * "NumericRange", "StringLengthRange") to parsed data. Each getter casts to the type its
	 * setter stores, so any other type put under one of these keys fails with a ClassCastException
	 * on read.
	 */
	protected Map mappings = new HashMap();
	
	protected DynamicValuesProviderInterface dvpi;
	protected String queryType;
	// Falls back to PersistenceUtil.version_9_1 when not set
	private String version;
	
	/**
	 * Get a list of the enumeration values that are to be found on a Property.
	 *
	 * @return List of enumeration values, or null if no enumeration is set
	 */
	public List getEnumerationValues() {
		// Builds a new list in item order. An enumeration set to an empty list gives an empty
		// list, not null, so callers can tell "none" from "empty".
		if ( mappings.containsKey("Enumeration") ) {
			List valueList = new ArrayList();
			List enumerationData = (List) mappings.get("Enumeration");
			int n = enumerationData.size();
			for ( int i = 0; i < n; i++ ) {
				// Every entry must be an EnumerationItem, which setEnumerationData guarantees by
				// wrapping plain values.
				valueList.add(((EnumerationItem) enumerationData.get(i)).getValue());
			}
			return valueList;
		} else {
			return null;
		}
	}
	
	/**
     * Check to see if this object has enumeration items.
     *
     * @return boolean Returns true or false according to whether the
     * object has enumeration items or not, respectively
     */
	public boolean hasEnumeration() {
		// True even for an empty enumeration, because only the presence of the key matters.
		return (getEnumerationItems() != null);
	}

	/**
	 * Get all the enumeration items on a Property.
	 *
	 * @return List of enumeration items, or null if no enumeration is set.
	 */
	public List getEnumerationItems() {
		if ( mappings.containsKey("Enumeration") ) {
			// Returns the stored list itself, so changes made by the caller alter this object's
			// enumeration.
			return (List) mappings.get("Enumeration");
		} else {
			return null;
		}
	}

	/**
	 * Get a list of enumeration labels in the default locale to be found
	 * on a Property.  For any enumeration data elements without localized
	 * labels, the actual enumeration value is returned.
	 *
	 * @return List of enumeration labels in the default locale.
	 */
	public List getEnumerationTextLabels() {
		return getEnumerationTextLabels((Locale) null);
	}
	
	/**
	 * Get a list of enumeration labels in the provided locale to be found
	 * on a Property.  For any enumeration data elements without localized
	 * labels this includes in the list any actual enumeration value
	 * in place of the missing localized labels.
	 *
	 * @param locale A java.util.Locale
	 * @return List of enumeration labels in the provided locale.
	 */
	public List getEnumerationTextLabels(Locale locale) {
		if ( mappings.containsKey("Enumeration") ) {
			List labelList = new ArrayList();
			List enumerationData = (List) mappings.get("Enumeration");
			int n = enumerationData.size();
			String textLabel = null;
			EnumerationItem eitem = null;
			for ( int i = 0; i < n; i++ ) {
				eitem = (EnumerationItem) enumerationData.get(i);
				textLabel = eitem.getTextLabel(locale);
				// Falling back to the value keeps this list the same length and order as
				// getEnumerationValues, which hasUniqueTextLabels relies on to pair entries by
				// index.
				if ( textLabel != null ) {
					labelList.add(textLabel);
				} else {
					labelList.add(eitem.getValue());
				}
			}
			return labelList;
		} else {
			return null;
		}
	}
	
	/**
	 * Gets enumeration data for an attribute in the form of a map of
	 * enumeration values to their corresponding labels in the requested
	 * locale.
	 *
	 * Returns null if no enumeration is set.
	 *
	 * @param locale The java.util.Locale for the text labels.
	 * @return A map of enumeration value and their localized labels.
	 */
	public Map getEnumerationValuesLabelsMap(Locale locale) {		
		if ( mappings.containsKey("Enumeration") ) {
		        // LinkedHashMap keeps enumeration order. Duplicate values collapse into one entry
		        // holding the last item's label, and labels may be null here because there is no
		        // fallback to the value.
		        Map returnMap = new LinkedHashMap();
			List enumerationData = (List) mappings.get("Enumeration");
			int n = enumerationData.size();
			EnumerationItem eitem = null;
			for ( int i = 0; i < n; i++ ) {
				eitem = (EnumerationItem) enumerationData.get(i);
				returnMap.put(eitem.getValue(),eitem.getTextLabel(locale));
			}
			return returnMap;
		} else {
			return null;			
		}
	}

	/**
	 * Tests to see if the parsed Configuration XML document has
	 * any localized labels for this Property.
	 *
	 * @return true or false
	 */
	public boolean hasLocalizedLabels() {
		List enumerationData = getEnumerationItems();
		if ( enumerationData != null ) {
			int n = enumerationData.size();
			for ( int i = 0; i < n; i++ ) {
				List locales = ((EnumerationItem) enumerationData.get(i)).getLocales();
				int nLocales = locales.size();
				// Two or more locale entries count as localized without being inspected. A single
				// entry counts only if it is a non-null Locale, so an item with only the
				// unlocalized label does not.
				if ( nLocales > 1 ) {
					return true;
				} else if ( nLocales == 1 ) {
					Locale locale = (Locale) locales.get(0);
					if ( locale != null ) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Test to see if any enumeration values have text labels
	 * in the provided locale that differ from the values.
	 *
	 * @param locale A java.util.Locale
	 * @return true or false
	 */
	public boolean hasUniqueTextLabels(Locale locale) {
		if ( mappings.containsKey("Enumeration") ) {
		
			List values = getEnumerationValues();
			List labels = getEnumerationTextLabels(locale);
			
			if ( values == null || labels == null ) {
				return false;
			}
				
			// Short-circuits when every label fell back to its value: values [1, 2] with no labels
			// give labels [1, 2].
			if (labels.equals(values)) {
				return false;
			}
				
			if (values.size() > 0) {
				for (int i = 0, n = values.size(); i < n; i++ ) {
					Object val = values.get(i);
					Object label = labels.get(i);
					// Null entries are skipped rather than counted as a difference.
					if (val == null || label == null) {
						continue;
					}
					// Compares by toString, so a value Integer 3 with the label "3" counts as the
					// same.
					if (!val.toString().equals(label.toString())) {
						return true;
					}
				}
			}				
		} 
		return false;
	}
	
	/**
	 * Sets the enumeration data.  The List passed in may be a
	 * List<EnumerationItem> or a List<Object> containing only the
	 * enumeration values, without any localized labels; plain values
	 * are wrapped in EnumerationItems.
	 *
	 * @param enumerationData List of EnumerationItems or Objects.
	 */
	public void setEnumerationData( List enumerationData ) {
		
		// A null list throws NullPointerException. Any previous enumeration is replaced outright,
		// never merged.
		int n = enumerationData.size();
		List enumerationItems = new ArrayList( n );
		Object obj = null;
		EnumerationItem eitem = null;
		for ( int i = 0; i < n; i++ ) {
			obj = enumerationData.get(i);
			// EnumerationItems are stored as given and stay shared with the caller. Any other
			// object, including null, is wrapped as a value-only item.
			if ( obj instanceof EnumerationItem ) {
				enumerationItems.add(obj);
			} else {
				eitem = new EnumerationItem();
				eitem.setValue(obj);
				enumerationItems.add(eitem);
			}
		}
		
		mappings.put( "Enumeration", enumerationItems );
	}
	
	/**
	 * Sets up the possible options for user selection of enumerated values to assign
	 * to an attribute.
	 * 
	 * @param options The enumeration options.
	 */
	public void setEnumerationOptions( Map options ) {
		// Stores the caller's map itself; later changes to it show through here.
		mappings.put( "EnumerationOptions", options );
	}
	
	/**
	 * Determines if the "isOthersAllowed" enumeration option has been set.
	 * 
	 * @return boolean
	 */
	public boolean isEnumerationOthersAllowedSet() {
		if ( mappings.containsKey("EnumerationOptions") ) {
			
			Map enumerationOptions = (Map) mappings.get("EnumerationOptions");
		
			// Only the presence of the key is checked, not its value.
			if ( enumerationOptions.containsKey("isOthersAllowed") ) {
				return true;
			} else {
				return false;
			}
	
		} else {
			return false;
		}
	}
	
	/**
	 * Determines if the Others option is allowed for this Property.  Throws an
	 * <code>IllegalArgumentException</code> if the option has not been set.
	 * 
	 * @return boolean.
	 */
	public boolean isEnumerationOthersAllowed() {
		if ( mappings.containsKey("EnumerationOptions") ) {
		
			Map enumerationOptions = (Map) mappings.get("EnumerationOptions");
	
			if ( enumerationOptions.containsKey("isOthersAllowed") ) {
				// The option value must be a Boolean. A missing option and a missing options map
				// both throw IllegalArgumentException, so check isEnumerationOthersAllowedSet
				// first.
				return ((Boolean) enumerationOptions.get("isOthersAllowed")).booleanValue();			
			} else {
				throw new IllegalArgumentException();
			}
			
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Get the start and end values for a selection range
	 * defined for an attribute in Configuration.xml.
	 * 
	 * @return Map of key-value pairings (e.g., "min", "-3.0") 
	 */
	public Map getSelectionRange() {
		if ( mappings.containsKey("SelectionRange") ) {
			// Returns the stored map itself, or null when no SelectionRange was parsed.
			return (Map) mappings.get("SelectionRange");
		} else {
			return null;
		}
	}
	
	/**
	 * Sets the selection range of an attribute.
	 *
	 * @param selectionRange The range for the selection.
	 */
	public void setSelectionRange( Map selectionRange ) {
		mappings.put( "SelectionRange", selectionRange );
	}

	/**
	 * Get the "min", "max" and "increment" attributes of the IntegerRange XML element
	 * if one was found in the attribute's Configuration.xml entry.  This method can
	 * be used primarily for determining if one exists.
	 * 
	 * @return Map of key-value pairings (e.g., "min", 3)
	 */
	public Map getIntegerRange() {
		if ( mappings.containsKey("IntegerRange") ) {
			// Returns the stored map itself. A null result is the way to tell that no IntegerRange
			// exists.
			return (Map) mappings.get("IntegerRange");
		} else {
			return null;
		}
	}
	
	/**
	 * Sets the integer range of an attribute.
	 *
	 * @param integerRange The range for the integer numerics.
	 */
	public void setIntegerRange( Map integerRange ) {
		mappings.put( "IntegerRange", integerRange );
	}

	/**
	 * Test if a minimum value for integer numbers has been set for 
	 * this attribute.
	 * 
	 * @return boolean Returns true or false according to whether a minimum is set
	 */
	public boolean isIntegerRangeMinimumSet() {
		return isIntegerRangeValueSet("min");
	}
	
	/**
	 * Test if a maximum value for integer numbers has been set for
	 * this attribute.
	 * 
	 * @return boolean Returns true or false according to whether a maximum is set
	 */
	public boolean isIntegerRangeMaximumSet() {
		return isIntegerRangeValueSet("max");
	}
	
	/**
	 * Test if an increment value from one integer number to the next has been set for
	 * this attribute.
	 * 
	 * @return boolean Returns true or false according to whether an increment is set
	 */
	public boolean isIntegerRangeIncrementSet() {
		return isIntegerRangeValueSet("increment" );
	}
	
	/**
	 * Tests to see if various range values have been set for an attribute
	 * parsed from Configuration.xml that supports the key-based storage system.
	 * @param key The key string.
	 * @return boolean Returns true or false according to whether the range
	 * value was present in the parsed ConfigurationXMLObject
	 */
	protected boolean isIntegerRangeValueSet( String key ) {
		// The key is validated before the map lookup, so an invalid key throws even when no
		// IntegerRange exists.
		if ( !ConfigurationXMLPersistenceUtility.isValidKeyWord(key) ) {
			throw new IllegalArgumentException();
		}
		
		if ( mappings.containsKey("IntegerRange") ) {
			Map intRange = (Map) mappings.get("IntegerRange");
			if ( intRange.containsKey(key) ) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}
	
	/**
	 * Get the minimum value for integer numbers that has been set for this attribute.
	 * This method returns a value of Integer.MIN_VALUE if no minimum has been set
	 * in the Configuration.xml.
	 * 
	 * @return int The minimum value that can legally be
	 * assigned to the attribute
	 */
	public int getIntegerRangeMinimum() {
		return getIntegerRangeValues("min");
	}
	
	/**
	 * Get the maximum value for integer numbers that has been set for this attribute.
	 * This method returns a value of Integer.MAX_VALUE if no maximum has been set
	 * in the Configuration.xml.
	 * 
	 * @return int The maximum legal value for this attribute
	 */
	public int getIntegerRangeMaximum() {
		return getIntegerRangeValues("max");
	}
	
	/**
	 * Gets various range values from the IntegerRange Map
	 * @param key The key String to use in getting the range value.
	 * @return int The range value
	 */
	protected int getIntegerRangeValues( String key ) {
		// Unlike the "Set" checks, this throws when no IntegerRange was parsed. Callers must test
		// getIntegerRange first.
		if ( !mappings.containsKey("IntegerRange") ) {			
			throw new IllegalArgumentException();
		} else if ( !ConfigurationXMLPersistenceUtility.isValidKeyWord(key) ) {
			throw new IllegalArgumentException();
		} else {
			Map intRange = (Map) mappings.get("IntegerRange");
			if ( intRange.containsKey(key) ) {
				// Stored range values must be Integers.
				return ((Integer) intRange.get(key)).intValue();
			} else if ( key.equals("max") ) {
				return Integer.MAX_VALUE;
			} else if ( key.equals("increment") ) {
				return 0;
			} else {
				return Integer.MIN_VALUE;
			}
		} 
	}
	
	/**
	 * Get the increment value that has been set in Configuration.xml for the attribute.
	 * This method will return 0 if no increment is set.
	 * 
	 * @return int The increment value for the numeric selection
	 */
	public int getIntegerRangeIncrement() {
		return getIntegerRangeValues("increment");
	}

	/**
	 * Get the "min", "max" and "increment" attributes of the NumericRange XML element
	 * if one was found in the attribute's Configuration.xml entry.  This method can
	 * be used primarily for determining if one exists.
	 * 
	 * @return A Map of key-value pairings (e.g., "min", 3) or NULL
	 * depending on whether a NumericRange Element was found.
	 */
	public Map getNumericRange() {
		if ( mappings.containsKey("NumericRange") ) {
			return (Map) mappings.get("NumericRange");
		} else {
			return null;
		}
	}
	
	/**
	 * Sets the numeric range of an attribute.
	 *
	 * @param numericRange The range for the selection.
	 */
	public void setNumericRange( Map numericRange ) {
		mappings.put( "NumericRange", numericRange );
	}

	/**
	 * Test if a minimum value (inclusive or exclusive) for numeric floats has been
	 * set for this attribute.
	 * 
	 * @return boolean Returns true or false according to whether a minimum is set
	 */
	public boolean isNumericRangeMinimumSet() {
		return isNumericRangeValueSet("min");
	}
	
	/**	
	 * Test if a maximum value (inclusive or exclusive) for numeric floats has been
	 * set for this attribute.
	 * 
	 * @return boolean Returns true or false according to whether a maximum is set
	 */
	public boolean isNumericRangeMaximumSet() {
		return isNumericRangeValueSet("max");
	}
	
	/**
	 * Test if an increment value for numeric floats has been set for this attribute.
	 * 
	 * @return boolean Returns true or false according to whether an increment is set
	 */	
	public boolean isNumericRangeIncrementSet() {
		return isNumericRangeValueSet("increment");
	}

	/**
	 * Tests to see if various range values have been set for an attribute
	 * parsed from Configuration.xml that supports the key-based storage system.
	 * @param key The key String
	 * @return boolean Returns true or false according to whether the
	 * value for the key was found in the parsed ConfigurationXMLObject
	 */
	protected boolean isNumericRangeValueSet( String key ) {
		if ( !ConfigurationXMLPersistenceUtility.isValidKeyWord(key) ) {
			throw new IllegalArgumentException();
		}
		
		if ( mappings.containsKey("NumericRange") ) {
			Map numericRange = (Map) mappings.get("NumericRange");
			// The minimum counts as set when either the inclusive "min" or "minExclusive" key is
			// present; the maximum is handled the same way below.
			if ( key.equals("min") ) {
				if ( !numericRange.containsKey("min") && 
				     !numericRange.containsKey("minExclusive") ) {
					return false;
				} else {
					return true;
				}
			} else if ( key.equals("max") ) {
				if ( !numericRange.containsKey("max") && 
				     !numericRange.containsKey("maxExclusive") ) {
					return false;
				} else {
					return true;
				}
			} else if ( key.equals("increment") ) {
				if ( numericRange.containsKey("increment") ) {
					return true;
				} else {
					return false;
				}
			} else {
				// Any other key that passes isValidKeyWord reports false instead of throwing.
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Get the minimum value (inclusive or exclusive) for numeric floats that has
	 * been set for this attribute.  Returns null if no minimum has been set.
	 * 
	 * @return Number The minimum value that can legally be
	 * assigned to the attribute
	 */
	public Number getNumericRangeMinimum() {
		return getNumericRangeValues("min");
	}
	
	/**
	 * Get the maximum value (inclusive or exclusive) for numeric floats that has
	 * been set for this attribute.  Returns null if no maximum has been set.
	 * 
	 * @return Number The maximum value that can legally be
	 * assigned to the attribute
	 */
	public Number getNumericRangeMaximum() {
		return getNumericRangeValues("max");
	}
	
	/**
	 * Get any increment value for numeric floats that has been set for this attribute in
	 * Configuration.xml.
	 * 
	 * @return Number The increment for numeric floats, or null if none is set.
	 */
	public Number getNumericRangeIncrement() {
		return getNumericRangeValues("increment");
	}
	
	/**
	 * Gets any of the min, max increment values that have been set in Configuration.xml 
	 * for the current attribute's numeric floats.
	 * @param key The key String used to get the range value.
	 * @return Number The value of the minimum, maximum or increment decimal
	 * for numeric float selection range.  
	 */
	protected Number getNumericRangeValues( String key ) {
		// Throws when no NumericRange was parsed, unlike isNumericRangeValueSet, which returns
		// false.
		if ( !mappings.containsKey("NumericRange") ) {
			throw new IllegalArgumentException();
		} else if ( !ConfigurationXMLPersistenceUtility.isValidKeyWord(key) ) {
			throw new IllegalArgumentException();
		} else {
			Map numRange = (Map) mappings.get("NumericRange");
			if ( key.equals("min") ) {
				if ( !numRange.containsKey("min") && !numRange.containsKey("minExclusive") ) {
					return null;
				} else if ( numRange.containsKey("min") ) {
					return (Number) numRange.get("min");
				} else {
					return (Number) numRange.get("minExclusive");
				}
			} else if ( key.equals("max") ) {
				if ( !numRange.containsKey("max") && !numRange.containsKey("maxExclusive") ) {
					return null;
				} else if ( numRange.containsKey("max") ) {
					return (Number) numRange.get("max");
				} else {
					return (Number) numRange.get("maxExclusive");
				}
			} else if ( key.equals("increment") ) {
				if ( numRange.containsKey("increment") ) {
					return (Number) numRange.get("increment");
				} else {
					return null;
				}
			} else {
				// Unrecognised but valid keys give null rather than throwing.
				return null;
			}
		}
	}

	/**
	 * Determines whether the minimum value for this numeric attribute
	 * is inclusive or exclusive.  If the minimum is not set on this
	 * attribute then an <code>IllegalArgumentException</code> is thrown.
	 * @return boolean
	 */
	public boolean isNumericRangeMinimumExclusive() {
		// The set check runs first, so a NumericRange map is present before
		// isNumericRangeValueExclusive reads it.
		if ( isNumericRangeValueSet("min") ) {
			return isNumericRangeValueExclusive("min");	
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Determines whether the maximum value for this numeric atribute is
	 * inclusive or exclusive.  If the maximum is not set on this attribute
	 * then an <code>IllegalArgumentException</code> is thrown.
	 * @return boolean
	 */
	public boolean isNumericRangeMaximumExclusive() {
		if ( isNumericRangeValueSet("max") ) {
			return isNumericRangeValueExclusive("max");
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Determines whether the minimum or maximum value for this numeric attribute
	 * is inclusive or exclusive.  
	 * @param key This key String can be either "min" or "max".
	 * @return boolean
	 */
	protected boolean isNumericRangeValueExclusive( String key ) {
		if ( !ConfigurationXMLPersistenceUtility.isValidKeyWord(key) ) {
			throw new IllegalArgumentException();
		} else {
			// There is no presence check here. A NumericRange must already be stored, or numRange
			// is null.
			Map numRange = (Map) mappings.get("NumericRange");
			if ( key.equals("min") ) {
				if ( numRange.containsKey("minExclusive") ) {
					return true;
				} else {
					return false;
				}
			} else {
				if ( numRange.containsKey("maxExclusive") ) {
					return true;
				} else {
					return false;
				}
			}
		} 
	}	

	/**
	 * Get the StringLengthRange values stored in a String-keyed Map.
	 * 
	 * @return Map key-type or min/max value.
	 */
	public Map getStringLengthRange() {
		if ( mappings.containsKey("StringLengthRange") ) {
			return (Map) mappings.get("StringLengthRange");
		} else {
			return null;
		}
	}
	
	/**
	 * Sets the string length range of an attribute.
	 *
	 * @param stringRange The range for the string length.
	 */
	public void setStringLengthRange( Map stringRange ) {
		mappings.put( "StringLengthRange", stringRange );
	}
	
	/**
	 * Set a values provider instance
	 * @param dvpi The dynamic values provider
	 */
	public void setDynamicValuesProvider( DynamicValuesProviderInterface dvpi ) {
		this.dvpi = dvpi;
	}
	
	/**
	 * Get the values provider for a DynamicValues query type
	 * @return DynamicValuesProviderInterface This may be null if no
	 * provider was set for this attribute.
	 */
	public DynamicValuesProviderInterface getDynamicValuesProvider() {
		return dvpi;
	}
	
	/**
	 * Set the query type for this Property.
	 * @param type The query type.
	 */
	public void setQueryType( String type ) {
		queryType = type;
	}
	
	/**
	 * Get the query type if one is defined for this instance.
	 * @return String
	 */
	public String getQueryType() {
		return queryType;
	}
	
	/**
	 * Sets the Configuration.xml version number.  An unknown version
	 * falls back to PersistenceUtil.version_9_1.
	 * @param version The version number String
	 */
	public void setVersion( String version ) {
		// isValidVersionNumber dereferences its argument, so a null version throws
		// NullPointerException instead of falling back.
		if ( PersistenceUtil.isValidVersionNumber(version) ) {
			this.version = version;
		} else {
			this.version = PersistenceUtil.version_9_1;
		}
	}
	
	/**
	 * Never returns null: an unset version reports PersistenceUtil.version_9_1.
	 */
	public String getVersion() {
		if ( version != null ) {
			return version;
		} else {
			return PersistenceUtil.version_9_1;
		}
		
	}
	
}
