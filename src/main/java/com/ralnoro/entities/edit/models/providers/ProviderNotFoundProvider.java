package com.ralnoro.entities.edit.models.providers;

import java.util.ArrayList;
import java.util.List;

/**
 * The provider set when no handler was found for a DynamicValues element: it provides no values.
 */
public class ProviderNotFoundProvider implements DynamicValuesProviderInterface {

    public List getValues() {
        return new ArrayList();
    }
}
