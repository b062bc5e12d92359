package com.ralnoro.entities.persist;

import com.ralnoro.entities.AggregateEntity;
import com.ralnoro.entities.AttributeDescriptor;
import com.ralnoro.entities.AttributeGroup;
import com.ralnoro.entities.Entity;
import com.ralnoro.entities.EntityInterface;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A factory class that can create blank entities that implement EntityInterface, as well as
 * creating entities from persisted XML strings.
 */
public class EntityFactory
{
	/**
	 * Create a new, blank Entity.
	 * @return EntityInterface the new Entity.
	 */
	public EntityInterface createEntity()
	{
		return new Entity();
	}

	/**
	 * Create a new, blank AggregateEntity.
	 * @return AggregateEntity the new AggregateEntity.
	 */
	public AggregateEntity createAggregateEntity()
	{
		return new AggregateEntity();
	}

	/**
	 * Creates an Entity from persisted XML in a String.
	 * @param xmlDotString used to create the new entity.
	 * @return EntityInterface the new Entity, or null if the String is empty.
	 */
	public EntityInterface createEntityFromXMLString( String xmlDotString )
	{
		Entity entity = new Entity();
		byte[] value = null;
		try
		{
			value = xmlDotString.getBytes( "UTF-8" );
		}
		catch ( UnsupportedEncodingException e )
		{
			// This means you can't map to these bytes anyway.
		}

		// If UTF-8 is reported as unsupported, value stays null and a blank entity is returned.
		if ( value != null && value.length == 0 )
		{
			return null;
		}

		if ( value != null )
		{
			// Initialize the document
			DOMDoc domDoc = new DOMDoc();
			domDoc.loadDocument( new ByteArrayInputStream( value ), false );

			// Start reading the document.
			org.w3c.dom.Element docEl = domDoc.getDocumentElement();
			AttributeGroup group = (AttributeGroup )entity
					.getAttributeGroup();
			AttributeDescriptor descriptor = null;
			String attrName = null;

			// Any other root element yields a blank entity.
			if ( docEl.getTagName().equals( "entities" ) )
			{
				NodeList nl = docEl.getElementsByTagName( "*" );
				Node n = null;
				org.w3c.dom.NamedNodeMap nnm = null;
				int length = nl.getLength();
				for ( int i = 0; i < length; i++ )
				{
					n = nl.item( i );
					attrName = n.getNodeName();
					if ( attrName.equals( "entity" ) )
					{
						nnm = n.getAttributes();
						// The key is whichever attribute the map returns first.
						if ( nnm.getLength() > 0 )
						{
							entity.setEntityKey( nnm.item( 0 )
									.getNodeValue() );
						}
					}
					else if ( attrName.equals( "entityAttribute" )
							&& n.hasAttributes() == true )
					{
						nnm = n.getAttributes();
						String name = nnm.getNamedItem( "name" )
								.getNodeValue();
						// avoid the key, as it is handled differently.
						if ( !name.equals( "entityKey" ) )
						{
							descriptor = new AttributeDescriptor( name );
							int attrCount = nnm.getLength();
							for ( int j = 0; j < attrCount; j++ )
							{
								// n is reused for attribute nodes here. The outer loop reloads it
								// from nl on each pass.
								n = nnm.item( j );
								attrName = n.getNodeName();
								if ( attrName
										.equals( "attributeHasDefaultValueSet" ) )
								{
									// new Boolean(String) is true only for "true" in any letter
									// case; anything else, including null, is false.
									descriptor
											.setDefaultValueHasBeenSet( new Boolean(
													n.getNodeValue() ) );
								}
								else if ( attrName.equals( "expert" ) )
								{
									descriptor.setExpert( new Boolean(
											n.getNodeValue() ) );
								}
								else if ( attrName.equals( "modifiable" ) )
								{
									descriptor.setModifiable( new Boolean(
											n.getNodeValue() ) );
								}
								else if ( attrName.equals( "property" ) )
								{
									descriptor.setProperty( new Boolean(
											n.getNodeValue() ) );
								}
								else if ( attrName.equals( "required" ) )
								{
									descriptor.setRequired( new Boolean(
											n.getNodeValue() ) );
								}
								else if ( attrName.equals( "visible" ) )
								{
									descriptor.setVisible( new Boolean(
											n.getNodeValue() ) );
								}
								else if ( attrName.equals( "configurationXML" ) )
								{
									descriptor
											.setConfigurationXML( n
													.getNodeValue() );
								}
								else if ( attrName.equals( "defaultValue" ) )
								{
									// A default is kept only if "attributeHasDefaultValueSet" was
									// already applied earlier in this same loop.
									if ( descriptor
											.isDefaultValueHasBeenSet() == true )
									{
										descriptor
												.setDefault( n.getNodeValue() );
									}
								}
								else if ( attrName.equals( "description" ) )
								{
									descriptor
											.setDescription( null, n
													.getNodeValue() );
								}
							}
							// Add the descriptor to the group.
							group.addAttributeDescriptor( descriptor, -1 );

							// Initialize each value with its default.
							Object nullObject = entity
									.getAttributeDescriptor( name )
									.getDefault();
							HashMap map = (HashMap )entity.getDelegate(); // map must be of type HashMap.
							// Each attribute's stored value starts as its descriptor default.
							map.put( name, nullObject );
						}
						else
						{
							// This is the entity key
							nnm = n.getAttributes();
							entity.setEntityKey( nnm.getNamedItem( "entityKey" )
									.getNodeValue() );
						}
					}
				}
			}
		}

		return entity;
	}
}
