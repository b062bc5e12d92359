package com.ralnoro.entities.persist;

import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.entities.EntityUtil;

import java.util.Map;

/**
 * Helper checks for multi-value structured attribute descriptors.
 */
public class EntityHelper
{
	public static final String RB_KEY = "EntityHelper.";

	/**
	 * Whether the attribute is multi-value structured. This does not check the attribute delegate AT ALL. Always supply the parsed
	 * object if at all possible, to avoid the re-parse.
	 */
	public static boolean isMultiValueStructured(
			AttributeDescriptorInterface adi,
			ParsedConfigurationXMLObject parsedObject )
	{
		// Boolean SQL types are rejected before any property or configuration is consulted.
		if ( adi.getType()
				.getSQLType() == java.sql.Types.BOOLEAN )
		{
			// these are never multi-value structured.
			return false;
		}
		else
		{
			// A Boolean "multiValueStructured" supplemental property overrides the configuration
			// XML.
			if ( EntityUtil
					.attributeDescriptorHasSupplementalProperty(
							adi,
							"multiValueStructured" )
					&& adi
							.getSupplementalProperty( "multiValueStructured" ) instanceof Boolean )
			{
				return ( (Boolean )adi
						.getSupplementalProperty( "multiValueStructured" ) )
						.booleanValue();
			}
			try
			{
				String configurationXML = adi.getConfigurationXML();
				// Parses only when the caller did not pass a parsed object. No configuration XML
				// means not structured.
				if ( parsedObject == null )
				{
					if ( configurationXML == null )
					{
						return false;
					}
					parsedObject = ConfigurationXMLPersistenceUtility.createParsedConfigurationXMLObject( configurationXML );
				}
				// Structured exactly when the configuration defines a selection range.
				if ( parsedObject.getSelectionRange() == null )
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			catch ( Exception ex )
			{
				// Any parse or lookup failure counts as not structured.
				return false; // just a precaution.
			}
		}
	}

	/**
	 * Whether multiple values are allowed for the attribute.
	 */
	public static boolean isMultipleValuesAllowed(
			AttributeDescriptorInterface adi,
			ParsedConfigurationXMLObject parsedObject )
	{
		if ( EntityHelper.isMultiValueStructured(
				adi,
				parsedObject ) == false )
		{
			return false;
		}
		if ( parsedObject == null )
		{
			// Reached only when the supplemental property marked the attribute structured, so no
			// configuration means no limit.
			if ( adi.getConfigurationXML() == null )
			{
				return true;
			}
			try
			{
				parsedObject = ConfigurationXMLPersistenceUtility.createParsedConfigurationXMLObject( adi
						.getConfigurationXML() );
			}
			catch ( DOMDOCException ex )
			{
				return false; // invalid configuration means no 'multiple'.
			}
		}
		Map selectionRange = parsedObject.getSelectionRange();
		Map baseMap = adi.getSupplementalProperties();
		if ( baseMap != null
				&& baseMap.containsKey( "multiValueStructured" )
				&& selectionRange == null )
		{
			// The multiValueStructured key is set without a selectionRange, which leaves no limit.
			return true; // the multiValueStructured key is set without a selectionRange.
		}
		else if ( selectionRange.containsKey( "max" ) )
		{
			Integer max = (Integer )selectionRange.get( "max" );
			return max == null || max.intValue() > 1;
		}
		else
		{
			return true;
		}
	}
}
