package com.ralnoro.entities.edit.visuals;

/**
 * Marks an editor whose edited text holds one String per line; the table model stores the lines
 * as a String array.
 */
public interface StringArrayValueEditorInterface {
}
