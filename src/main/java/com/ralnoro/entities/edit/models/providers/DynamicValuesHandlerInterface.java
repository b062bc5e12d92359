package com.ralnoro.entities.edit.models.providers;

import org.w3c.dom.DocumentFragment;

/**
 * Handles one kind of DynamicValues element of the configuration XML. Handlers are registered by
 * the element's name in the map given to
 * ConfigurationXMLPersistenceUtility.createParsedConfigurationXMLObject.
 */
public interface DynamicValuesHandlerInterface {

    /**
     * @param fragment a fragment holding a copy of the DynamicValues child element
     * @return the provider of the values that the element describes
     */
    DynamicValuesProviderInterface handleDynamicValues(DocumentFragment fragment);
}
