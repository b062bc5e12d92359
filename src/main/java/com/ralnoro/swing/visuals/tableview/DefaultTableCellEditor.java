package com.ralnoro.swing.visuals.tableview;

import com.ralnoro.util.errorhandlers.GenericErrorHandlerInterface;
import com.ralnoro.util.errorhandlers.SupportsGenericErrorHandlerInterface;
import com.ralnoro.util.transforms.TransformInterface;
import com.ralnoro.util.validators.ValidationInterface;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * A table cell editor that transforms and validates the edited value before it is stored, and
 * reports refused values through a generic error handler instead of closing the editor.
 */
public class DefaultTableCellEditor extends DefaultCellEditor implements SupportsGenericErrorHandlerInterface {

    protected Locale locale;
    protected ValidationInterface validator;
    protected TransformInterface outputTransform;
    protected GenericErrorHandlerInterface genericErrorHandler;

    /**
     * The value accepted by the current stopCellEditing call, returned by getCellEditorValue
     * while hasStoppedValue is true.
     */
    protected Object stoppedValue;
    protected boolean hasStoppedValue;

    /**
     * Constructs an editor that edits the cell as text.
     *
     * @param textField the text field used to edit
     */
    public DefaultTableCellEditor(JTextField textField) {
        super(textField);
    }

    /**
     * Constructs an editor that edits the cell by choosing an item of a combo box.
     *
     * @param comboBox the combo box used to edit
     */
    public DefaultTableCellEditor(JComboBox comboBox) {
        super(comboBox);
    }

    /**
     * Sets the locale of this editor.
     *
     * @param locale the locale, may be null
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Returns the locale set with setLocale.
     *
     * @return the locale, or null if none was set
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * Sets the validator that checks the edited value when editing stops.
     *
     * @param validator the validator, or null to accept every value
     */
    public void setValidator(ValidationInterface validator) {
        this.validator = validator;
    }

    /**
     * Sets the transform applied to the edited text of a text field editor when editing stops.
     *
     * @param outputTransform the transform, or null to keep the text as it is
     */
    public void setOutputTransform(TransformInterface outputTransform) {
        this.outputTransform = outputTransform;
    }

    /**
     * Sets the handler that reports refused values.
     *
     * @param handler the handler, or null to report nothing
     */
    public void setGenericErrorHandler(GenericErrorHandlerInterface handler) {
        this.genericErrorHandler = handler;
    }

    /**
     * Returns the handler that reports refused values.
     *
     * @return the handler, or null
     */
    public GenericErrorHandlerInterface getGenericErrorHandler() {
        return genericErrorHandler;
    }

    /**
     * Returns the value accepted by the current stopCellEditing call, otherwise the edited value.
     */
    public Object getCellEditorValue() {
        if (hasStoppedValue) {
            return stoppedValue;
        }

        return super.getCellEditorValue();
    }

    /**
     * Starts editing a cell, forgetting the value accepted by an earlier stop.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        hasStoppedValue = false;
        stoppedValue = null;

        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    /**
     * Transforms and validates the edited value, then stores it. If the transform, the validator or
     * the table model refuses the value, the message is reported through the error handler and
     * editing stays open.
     *
     * @return true if editing stopped, false if the value was refused
     */
    public boolean stopCellEditing() {
        hasStoppedValue = false;
        stoppedValue = null;

        Object value = super.getCellEditorValue();

        try {
            if ((editorComponent instanceof JTextField) && (outputTransform != null)) {
                value = outputTransform.transform(value);
            }
        } catch (IllegalArgumentException ex) {
            reportError(ex.getMessage());

            return false;
        }

        if (validator != null) {
            String message = validator.validate(value);

            if (message != null) {
                reportError(message);

                return false;
            }
        }

        stoppedValue = value;
        hasStoppedValue = true;

        try {
            // A JTable stores the value while the listeners are told that editing stopped, and the
            // table model refuses a value by throwing IllegalArgumentException.
            return super.stopCellEditing();
        } catch (IllegalArgumentException ex) {
            reportError(ex.getMessage());

            return false;
        }
    }

    /**
     * Reports the message through the error handler, if one is set.
     *
     * @param message the message
     */
    protected void reportError(String message) {
        if (genericErrorHandler != null) {
            genericErrorHandler.handleError(message);
        }
    }
}
