package com.ralnoro.table;

/**
 * Implemented by table models that may write each row's changes as they are made.
 */
public interface UpdateRowInterface {

    /**
     * @return true if a row is updated as soon as one of its cells is edited
     */
    boolean isRowUpdateAllowed();
}
