package com.ralnoro.entities.edit.models.providers;

import java.util.List;

/**
 * Provides the values of an enumeration that are computed when they are needed rather than listed
 * in the configuration XML.
 */
public interface DynamicValuesProviderInterface {

    /**
     * @return the current values
     */
    List getValues();
}
