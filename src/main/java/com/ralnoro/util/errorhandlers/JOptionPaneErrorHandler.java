package com.ralnoro.util.errorhandlers;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * A generic error handler that shows each error in a JOptionPane message dialog.
 */
public class JOptionPaneErrorHandler implements GenericErrorHandlerInterface {

    protected Component parent;

    /**
     * One of the JOptionPane message types: PLAIN_MESSAGE (-1), ERROR_MESSAGE (0),
     * INFORMATION_MESSAGE (1), WARNING_MESSAGE (2) or QUESTION_MESSAGE (3).
     */
    protected int messageType = JOptionPane.ERROR_MESSAGE;

    /**
     * Constructs a handler whose dialogs are centered on the parent.
     *
     * @param parent the parent component of the dialogs, may be null
     */
    public JOptionPaneErrorHandler(Component parent) {
        this.parent = parent;
    }

    /**
     * Sets the JOptionPane message type of the dialogs.
     */
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }

    /**
     * Shows the message in a modal message dialog.
     */
    public void handleError(String message) {
        JOptionPane.showMessageDialog(parent, message, UIManager.getString("OptionPane.messageDialogTitle"), messageType);
    }
}
