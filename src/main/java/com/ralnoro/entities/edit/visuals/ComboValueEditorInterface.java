package com.ralnoro.entities.edit.visuals;

/**
 * An editor that lets the user choose the value from a list. Such an editor offers a "not set"
 * entry for an attribute that has no value.
 */
public interface ComboValueEditorInterface {

    /**
     * @return the text of the entry that stands for "no value"
     */
    String getNoDefaultValueSetString();

    void setNoDefaultValueSetString(String value);
}
