/*
 * Converts an AggregateEntity to and from an XML string. writeXMLToString builds a DOM tree with
 * an aggregateEntity root holding the name. Under it sit a referenceEntities list of bound
 * entities, each with its entityKey and binding name, and an exposedAttributes group that lists
 * each exposed attribute with its attributeMap children. createEntityFromXML reads the same
 * element names back in document order to rebuild the entity. The reader links each attributeMap
 * to the most recent exposedAttribute before it, so the writer's nesting is what lets a round trip
 * work.
 */
package com.ralnoro.entities.persist;

import com.ralnoro.entities.AggregateEntity;
import com.ralnoro.entities.EntityAttr;
import com.ralnoro.entities.EntityInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AggregateEntityPersistenceUtility
{
	public static String writeXMLToString( AggregateEntity entity )
	{
		String value = null;
		DOMDoc domDoc = new DOMDoc();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		domDoc.newDocument( false );

		try
		{
			org.w3c.dom.Element root = domDoc.createElement( "aggregateEntity" );
			org.w3c.dom.Attr rootAttr = domDoc.createAttribute( "name" );
			rootAttr.setValue( entity.getName() );
			root.setAttributeNode( rootAttr );
			domDoc.appendChild( root );

			// Now, add all of the bound entities.
			org.w3c.dom.Element refs = domDoc.createElement( "referenceEntities" );
			root.appendChild( refs );
			// The map is keyed by the bound entity, and null keys are skipped.
			Map refMap = entity.getEntities();
			Iterator itr = refMap.keySet().iterator();
			while ( itr.hasNext() )
			{
				EntityInterface ref = (EntityInterface )itr.next();
				if ( ref != null )
				{
					org.w3c.dom.Element element = domDoc.createElement( "referenceEntity" );
					// If the reference lists no attribute named entityKey, the loop never sets a
					// value, but the attribute is still attached to the element.
					org.w3c.dom.Attr attr = domDoc.createAttribute( "entityKey" );
					String[] attrNames = ref.listAttributeNames();
					for ( int i = 0; i < attrNames.length; i++ )
					{
						String attrib = attrNames[ i ];
						if ( attrib.equals( "entityKey" ) )
						{
							attr.setValue( (String )ref.getAttribute( attrib ) );
							break;
						}
					}
					element.setAttributeNode( attr );
					org.w3c.dom.Attr att = domDoc.createAttribute( "name" );
					att.setValue( (String )refMap.get( ref ) ); // The value in this map is the entity binding name.
					element.setAttributeNode( att );
					refs.appendChild( element );
				}
			}

			org.w3c.dom.Element exposedAttrs = domDoc.createElement( "exposedAttributes" );
			root.appendChild( exposedAttrs );
			org.w3c.dom.Element attrGroup = domDoc.createElement( "attributeGroup" );
			org.w3c.dom.Attr gName = domDoc.createAttribute( "name" );
			// Only one attribute group is written, and its name comes from a resource string; the
			// reader ignores attributeGroup elements.
			gName
					.setValue( RB.getStringResource( "groupNameNotYetImplemented.txt" ) );
			attrGroup.setAttributeNode( gName );
			exposedAttrs.appendChild( attrGroup );

			String[] exposedAttrNames = entity.getEntityInterface()
					.listAttributeNames();
			ArrayList keys = null;
			for ( int i = 0; i < exposedAttrNames.length; i++ )
			{
				// The EntityAttr entries are written in list order because the reader re-adds them
				// in the order it reads them.
				keys = entity.getKeyList( exposedAttrNames[ i ] );
				org.w3c.dom.Element element = domDoc.createElement( "exposedAttribute" );
				org.w3c.dom.Attr att = domDoc.createAttribute( "name" );
				att.setValue( exposedAttrNames[ i ] );
				element.setAttributeNode( att );
				attrGroup.appendChild( element );

				Iterator eaEnum = keys.iterator();
				while ( eaEnum.hasNext() )
				{
					EntityAttr attr = (EntityAttr )eaEnum.next();
					if ( attr != null )
					{
						EntityInterface mappedEntity = attr.getEntity();
						String attrName = attr.getAttrName();
						org.w3c.dom.Element mappedAttr = domDoc
								.createElement( "attributeMap" );
						org.w3c.dom.Attr attrAttr = domDoc.createAttribute( "attributeName" );
						attrAttr.setValue( attrName );
						mappedAttr.setAttributeNode( attrAttr );

						org.w3c.dom.Attr entityKeyAttr = domDoc.createAttribute( "entityKey" );
						// An EntityAttr with no entity gets no attributeMap element, so it is
						// dropped from the output.
						if ( mappedEntity != null )
						{
							String[] attrNames = mappedEntity
									.listAttributeNames();
							for ( int h = 0; h < attrNames.length; h++ )
							{
								String attrib = attrNames[ h ];
								if ( attrib.equals( "entityKey" ) )
								{
									entityKeyAttr.setValue( (String )mappedEntity
											.getAttribute( attrib ) );
									break;
								}
							}
							mappedAttr.setAttributeNode( entityKeyAttr );
							element.appendChild( mappedAttr );
						}
					}
				}
			}
			domDoc.writeDocument( new OutputStreamWriter( out, StandardCharsets.UTF_8 ), true );
		}
		catch ( RemoteException e )
		{
			// A RemoteException from the entity calls is only printed. The method then returns
			// whatever reached the stream, which is an empty string if nothing was written.
			e.printStackTrace();
		}
		boolean encodingWorked = true;
		try
		{
			// This decodes with the same charset the writer used. If UTF-8 were unsupported, the
			// platform default is tried. Any other Throwable is swallowed, leaving value null.
			value = out.toString( "UTF-8" );
		}
		catch ( UnsupportedEncodingException e )
		{
			encodingWorked = false;
		}
		catch ( Throwable e )
		{
		}
		if ( encodingWorked == false )
		{
			value = out.toString(); // Try the default way.
		}

		return value;
	}

	/**
	 * Returns null for an empty string. Otherwise it returns a new AggregateEntity, which stays
	 * blank if encoding fails or the root element is not aggregateEntity.
	 */
	public static AggregateEntity createEntityFromXML( String xmlString )
	{
		AggregateEntity entity = new AggregateEntity();
		Map entityBindings = new HashMap();
		byte[] value = null;
		try
		{
			value = xmlString.getBytes( "UTF-8" );
		}
		catch ( UnsupportedEncodingException e )
		{
		}

		if ( value != null && value.length == 0 )
		{
			return null;
		}

		if ( value != null )
		{
			// Initialize the document.
			DOMDoc domDoc = new DOMDoc();
			domDoc.loadDocument( new ByteArrayInputStream( value ), false );

			org.w3c.dom.Element docEl = domDoc.getDocumentElement();
			if ( docEl.getTagName().equals( "aggregateEntity" ) )
			{
				entity.setName( docEl.getAttributes().getNamedItem( "name" )
						.getNodeValue() );
				// The wildcard returns every descendant element in document order as a flat list,
				// so nesting context is kept in currentAttrName instead of by walking children.
				NodeList nl = docEl.getElementsByTagName( "*" );
				Node n = null;
				String attrName = null;
				String currentAttrName = null;
				int nl_length = nl.getLength();
				for ( int i = 0; i < nl_length; i++ )
				{
					n = nl.item( i );
					attrName = n.getNodeName();
					String entityKey = null;
					if ( attrName.equals( "referenceEntity" )
							&& n.hasAttributes() )
					{
						NamedNodeMap nnm = n.getAttributes();
						entityKey = nnm.getNamedItem( "entityKey" )
								.getNodeValue();
						String entityName = nnm.getNamedItem( "name" )
								.getNodeValue();
						// Later attributeMap entries look up their entity name here. For example,
						// referenceEntity entityKey="k1" name="orders" gives a later attributeMap
						// with entityKey="k1" the entity name "orders".
						entityBindings.put( entityKey, entityName );
						entity.addEntityKey( entityKey, entityName );
					}
					else if ( attrName.equals( "exposedAttribute" )
							&& n.hasAttributes() )
					{
						NamedNodeMap nnm = n.getAttributes();
						currentAttrName = nnm.getNamedItem( "name" )
								.getNodeValue();
					}
					else if ( attrName.equals( "attributeMap" )
							&& n.hasAttributes() )
					{
						NamedNodeMap nnm = n.getAttributes();
						attrName = nnm.getNamedItem( "attributeName" )
								.getNodeValue();
						entityKey = nnm.getNamedItem( "entityKey" )
								.getNodeValue();
						// An attributeMap that comes before any exposedAttribute has no owner and
						// is ignored.
						if ( currentAttrName != null )
						{
							EntityAttr attr = new EntityAttr( entityKey,
									attrName );
							// The name is null if no referenceEntity carried this entityKey.
							attr.setEntityName( (String )entityBindings
									.get( entityKey ) );
							// These must be added in the order read.
							entity.addToKeyList( currentAttrName, attr, -1 );
						}
					}
				}
			}
		}
		return entity;
	}
}
