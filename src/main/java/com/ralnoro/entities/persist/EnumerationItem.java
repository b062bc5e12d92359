/*
 * Holds one enumeration value and a lazily created map of text labels keyed by Locale, where the
 * null key holds a label for any locale. A lookup tries the exact locale first, then the null-key
 * label, then the value's string form from ObjectToStringTransform.
 */
package com.ralnoro.entities.persist;

import com.ralnoro.util.transforms.ObjectToStringTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * One item within an enumeration: a value with optional text labels per locale.
 */
public class EnumerationItem
{
	private Object value;
	private Map labelMappings;

	public Object getValue()
	{
		return this.value;
	}

	public void setValue( Object value )
	{
		this.value = value;
	}

	/**
	 * This is just a passover for getTextLabel(null).
	 * 
	 * @return String the label for this item.
	 */
	public String getTextLabel()
	{
		return getTextLabel( null );
	}

	public void setTextLabel( String label )
	{
		setTextLabel( null, label );
	}

	public String getTextLabel( Locale locale )
	{
		if ( labelMappings != null )
		{
			// Keys must match exactly, so a label stored for en is not used for en_US, which falls
			// back to the null-key label.
			if ( labelMappings.containsKey( locale ) )
			{
				return (String )labelMappings.get( locale );
			}
			else if ( labelMappings.containsKey( null ) )
			{
				return (String )labelMappings.get( null );
			}
			else
			{
				return (String )ObjectToStringTransform.defaultInstance
						.transform( getValue() );
			}
		}
		else
		{
			return (String )ObjectToStringTransform.defaultInstance
					.transform( getValue() );
		}
	}

	public void setTextLabel( Locale locale, String label )
	{
		// The map is created on the first label set.
		getTextLabels().put( locale, label );
	}

	/**
	 * Returns the live map, so changes made by callers alter this item's labels.
	 */
	public Map getTextLabels()
	{
		if ( labelMappings == null )
		{
			labelMappings = new HashMap();
		}
		return labelMappings;
	}

	public List getLocales()
	{
		// Returns a new list, which is empty when no label map exists.
		ArrayList list = new ArrayList();
		if ( labelMappings != null )
		{
			Set keys = labelMappings.keySet();
			for ( Iterator i = keys.iterator(); i.hasNext(); )
			{
				list.add( i.next() );
			}
		}
		return list;
	}
}
