package com.ralnoro.beans;

import java.beans.PropertyChangeListener;

/**
 * An object that fires property change events.
 */
public interface PropertyChangeSource {

    void addPropertyChangeListener(PropertyChangeListener l);

    void removePropertyChangeListener(PropertyChangeListener l);
}
