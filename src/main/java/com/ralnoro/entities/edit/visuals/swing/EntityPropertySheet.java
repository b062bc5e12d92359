package com.ralnoro.entities.edit.visuals.swing;

import com.ralnoro.beans.ExtendedBeanInfo;
import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.entities.AttributeGroup;
import com.ralnoro.entities.AttributeGroupInterface;
import com.ralnoro.entities.AttributeTypeInterface;
import com.ralnoro.entities.EntityUtil;
import com.ralnoro.entities.RemoteEntityInterface;
import com.ralnoro.entities.edit.models.EntityToTableModelAdapter;
import com.ralnoro.entities.edit.visuals.AttributeValueEditorInterface;
import com.ralnoro.entities.edit.visuals.EntityEditors;
import com.ralnoro.entities.persist.ConfigurationXMLPersistenceUtility;
import com.ralnoro.swing.visuals.tableview.DefaultTableCellEditor;
import com.ralnoro.swing.visuals.tableview.DefaultTableCellRenderer;
import com.ralnoro.swing.visuals.tableview.TableView;
import com.ralnoro.util.Classes;
import com.ralnoro.util.errorhandlers.JOptionPaneErrorHandler;
import com.ralnoro.util.errorhandlers.SupportsGenericErrorHandlerInterface;
import com.ralnoro.util.transforms.StringToDateTransform;
import com.ralnoro.util.transforms.StringToDoubleTransform;
import com.ralnoro.util.transforms.StringToFloatTransform;
import com.ralnoro.visuals.AutoSizingGridLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

/**
 * The EntityPropertySheet class provides support for the display of the set of attributes for a single entity as the rows
 * in a table.
 */
public class EntityPropertySheet extends JComponent implements ActionListener, PropertyChangeListener {

    /**
     * The resources file path prefix.
     */
    public static final String RB_KEY = "EntityPropertySheet.";

    /**
     * Both editor class names are resolved once, when the class loads, for the "Java" context.
     */
    protected static final String DEFAULT_EDITOR = EntityEditors.getEditorClassName(EntityEditors.STRING_EDITOR, "Java");
    protected static final String LABEL_EDITOR = EntityEditors.getEditorClassName(EntityEditors.STATIC_STRING_EDITOR, "Java");

    protected RemoteEntityInterface model;
    protected TableView tableView;
    protected EntityToTableModelAdapter tableModel;
    protected AttributeGroup attributeGroup;

    private Locale locale;
    private String noDefaultValueSetString;
    private JComboBox groupCombo;
    protected Map editorMappings;
    protected boolean noDefaultValueSetSpecified;
    private boolean displaySubgroups;
    private boolean displayExpertGroups;
    private boolean comboPopulated;
    private ListSelectionListener rowHeightListener;
    protected int messageType;

    /**
     * The default width of the entity property sheet visual interface.
     */
    static int defaultWidth = 300;

    /**
     * The default height of the entity property sheet visual interface.
     */
    static int defaultHeight = 150;

    /**
     * Returns the default width of the entity property sheet visual interface.
     *
     * @return the default width of the entity property sheet visual interface.
     */
    public static int getDefaultWidth() {
        return defaultWidth;
    }

    /**
     * Sets the default width of the entity sheet property visual interface.
     *
     * @param dw the default width of the entity sheet property visual interface.
     */
    public static synchronized void setDefaultWidth(int dw) {
        defaultWidth = dw;
    }

    /**
     * Returns the default height of the entity property sheet visual interface.
     *
     * @return the default height of the entity property sheet visual interface.
     */
    public static int getDefaultHeight() {
        return defaultHeight;
    }

    /**
     * Sets the default height of the entity sheet property visual interface.
     * @param dh The default height of the entity property sheet visual interface.
     */
    public static synchronized void setDefaultHeight(int dh) {
        defaultHeight = dh;
    }

    /**
     * Returns the extended bean info for the EntityPropertySheet.
     *
     * @return the extended bean info for the EntityPropertySheet.
     */
    public static ExtendedBeanInfo getExtendedBeanInfo() {
        // The "Default value" strings repeat the initial values of defaultWidth and defaultHeight,
        // so keep them in step if those change.
        String[][][] propertyMetadata = new String[][][] {
            {
                {"Name", "defaultWidth"},
                {"Default value", "300"},
                {"Description", com.ralnoro.RB.getStringResource("VisualInterface.defaultWidth.pd.txt")},
            },
            {
                {"Name", "defaultHeight"},
                {"Default value", "150"},
                {"Description", com.ralnoro.RB.getStringResource("VisualInterface.defaultHeight.pd.txt")},
            },
        };
        ExtendedBeanInfo extendedBeanInfo = new ExtendedBeanInfo();
        extendedBeanInfo.propertyMetadata = propertyMetadata;

        return extendedBeanInfo;
    }

    /**
     * Constructs a EntityPropertySheet.
     */
    public EntityPropertySheet() {
        // initialize does not read locale, so setting it after initialize is fine here.
        initialize();
        this.locale = Locale.getDefault();
    }

    /**
     * Constructs a EntityPropertySheet for a specified <code>Locale</code>.
     *
     * @param locale The <code>Locale</code>
     */
    public EntityPropertySheet(Locale locale) {
        this.locale = locale;
        initialize();
    }

    /**
     * Constructs a EntityPropertySheet, supporting all entity types.
     *
     * @param displaySubgroups Indicates whether subgroups are to be displayed
     */
    public EntityPropertySheet(boolean displaySubgroups) {
        // The flags must be set before initialize, which reads displaySubgroups once to build the
        // layout and the group combo.
        this.displaySubgroups = displaySubgroups;
        locale = Locale.getDefault();
        initialize();
    }

    /**
     * Constructs a EntityPropertySheet, supporting all entity types.
     *
     * @param displaySubgroups Indicates whether subgroups are to be displayed
     * @param displayExpertGroups Indicates whether expert groups are to be displayed.
     */
    public EntityPropertySheet(boolean displaySubgroups, boolean displayExpertGroups) {
        this.displaySubgroups = displaySubgroups;
        this.displayExpertGroups = displayExpertGroups;
        locale = Locale.getDefault();
        initialize();
    }

    /**
     * Constructs a EntityPropertySheet using an existing TableView.
     *
     * @param tableView The TableView
     */
    public EntityPropertySheet(TableView tableView) {
        this.tableView = tableView;
        locale = Locale.getDefault();
        initialize();
    }

    /**
     * Builds the layout. Subgroup mode gives a group combo plus the table, otherwise the table
     * alone. The TableView given to the constructor is reused if present.
     */
    protected void initialize() {
        if (tableView == null) {
            tableView = new TableView();
        }

        tableView.getRowHeader().setCellsToSizeCount(-1);
        tableView.setRowAutoResizeMode(TableView.ROW_AUTO_RESIZE_RENDERERS | TableView.ROW_AUTO_RESIZE_EDITORS);

        messageType = JOptionPane.ERROR_MESSAGE;

        // One grid column per component: the combo and the scroll pane when subgroups are shown,
        // otherwise only the scroll pane.
        int nColumns = 2;

        if (!displaySubgroups) {
            nColumns = 1;
        }

        editorMappings = new HashMap();

        setLayout(new AutoSizingGridLayout(nColumns, 1, 10, 10, true, true, true));

        if (displaySubgroups) {
            groupCombo = new JComboBox();
            groupCombo.setRenderer(new GroupComboRenderer());
            add(groupCombo);
        }

        JScrollPane scrollPane = new JScrollPane(tableView);

        // Sized from defaultWidth and defaultHeight as they are when the sheet is built.
        scrollPane.setPreferredSize(new Dimension(defaultWidth, defaultHeight));
        scrollPane.getViewport().add(tableView);
        add(scrollPane);

        tableView.setRowHeaderVisible(false);
        tableView.setPopupMenuEnabled(false);
        tableView.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        tableView.setRowSelectionAllowed(true);
        tableView.setColumnSelectionAllowed(false);
        tableView.setCellSelectionEnabled(false);

        JTableHeader header = tableView.getTableHeader();

        // getTableHeader can return null. When a header exists, column reordering is turned off so
        // the columns stay in model order.
        if (header != null) {
            header.setReorderingAllowed(false);
        }
    }

    /**
     * Gets the Model. A null return value implies the entity was not set properly or has been removed.
     *
     * @return The Model.
     */
    public RemoteEntityInterface getModel() {
        return model;
    }

    /**
     * Sets the <code>AttributeGroup</code> being managed by this table visual.
     *
     * @param attributegroup An <code>AttributeGroup</code>
     * @param model An object of type <code>RemoteEntityInterface</code>
     */
    public void setModel(RemoteEntityInterface model, AttributeGroupInterface attributegroup) {
        // The group field is replaced before the null check, so a null model still changes
        // attributeGroup but nothing else.
        attributeGroup = (AttributeGroup) attributegroup;

        if (model != null) {
            this.model = model;
        } else {
            return;
        }

        // With no group given, the entity's own group is used. A RemoteException leaves the
        // table as it was.
        if (attributeGroup == null) {
            try {
                attributeGroup = (AttributeGroup) this.model.getAttributeGroup();
            } catch (java.rmi.RemoteException e) {
                return;
            }
        }

        // A different entity fills the group combo again with its own groups.
        if ((tableModel != null) && (tableModel.getModel() != this.model)) {
            comboPopulated = false;
        }

        // Each call builds a new adapter. Editors are created after it because
        // createAttributeEditors reads the attribute names from tableModel.
        tableModel = new EntityToTableModelAdapter(this.model, attributeGroup, displaySubgroups, displayExpertGroups);
        tableModel.setContext("Java");
        createAttributeEditors();
        // The map is filled by createAttributeEditors just above and is never cleared, so entries
        // keyed by descriptors of earlier groups remain.
        tableModel.setEditorMappings(editorMappings);

        // This flag is set only when a ComboValueEditor was created, and once true it stays true
        // for later models.
        if (noDefaultValueSetSpecified) {
            tableModel.setNoDefaultValueSetString(noDefaultValueSetString);
        }

        tableModel.setLocale(locale);
        tableView.setLocale(locale);
        tableView.setModel(tableModel);
        tableView.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

        ListSelectionModel selectionModel = tableView.getSelectionModel();
        // the listener of an earlier call is replaced, not added to
        selectionModel.removeListSelectionListener(rowHeightListener);

        // allow for more room on multiline entries after they are selected for editing
        selectionModel.addListSelectionListener(rowHeightListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Ignores the intermediate events of a drag and acts only on the final selection.
                if (e.getValueIsAdjusting()) {
                    return;
                }

                ListSelectionModel lsm = (ListSelectionModel) e.getSource();

                if (!lsm.isSelectionEmpty()) {
                    int selectedRow = lsm.getMinSelectionIndex();
                    TableCellEditor tableCellEditor = tableView.getCellEditor(selectedRow, 1);

                    if (tableCellEditor instanceof MultiLineTextValueEditor) {
                        // Triples the table's general row height, so selecting the row again
                        // gives the same height. It is not restored when the row is deselected.
                        int rowHeight = tableView.getRowHeight();
                        tableView.setRowHeight(selectedRow, rowHeight * 3);
                    }
                }
            }
        });

        // The combo is filled once for each entity. actionPerformed calls back into this method
        // with the same entity, which must not refill it.
        if (!displaySubgroups || comboPopulated) {
            return;
        }

        // get all of the groups for this entity and add to the combo box, in place of those of
        // an earlier entity
        groupCombo.removeActionListener(this);
        groupCombo.removeAllItems();
        TreeModel treeModel = EntityUtil.getAttributeGroupsTreeModel(attributeGroup, displayExpertGroups);

        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
        Enumeration groups = root.preorderEnumeration();
        DefaultMutableTreeNode group = null;

        while (groups.hasMoreElements()) {
            group = (DefaultMutableTreeNode) groups.nextElement();

            // Keeps groups that have attributes of their own, or that have children. Preorder
            // places each parent before its subgroups.
            if ((group.getUserObject() instanceof AttributeGroupInterface)
                && ((((AttributeGroupInterface) group.getUserObject()).count(false) > 0) || !group.isLeaf())) {
                groupCombo.addItem(group.getUserObject());
            }
        }

        // The listener is added after the items, so the selection change caused by the first
        // addItem does not call setModel during population.
        groupCombo.addActionListener(this);

        comboPopulated = true;
    }

    /**
     * Sets the entity managed by this entity table visual.
     *
     * @param entity An object of type <code>RemoteEntityInterface</code>.
     */
    public void setModel(RemoteEntityInterface entity) {
        if (entity != null) {
            this.model = entity;
        } else {
            return;
        }

        try {
            // The entity's whole attribute group replaces any group chosen earlier. A
            // RemoteException leaves the model field set but the table unchanged.
            attributeGroup = (AttributeGroup) entity.getAttributeGroup();
            setModel(entity, attributeGroup);
        } catch (RemoteException e) {
            return;
        }
    }

    /**
     * Only reachable in subgroup mode, where groupCombo exists. Choosing a group rebuilds the
     * table for that group on the current model.
     */
    public void actionPerformed(ActionEvent e) {
        if (groupCombo.getSelectedItem() instanceof AttributeGroupInterface) {
            setModel(model, (AttributeGroupInterface) groupCombo.getSelectedItem());
        }
    }

    /**
     * Loads editor classes for all attributes in the current table model.
     */
    protected void createAttributeEditors() {
        // getAttributeNames must return an ArrayList, or this cast throws ClassCastException.
        ArrayList attributes = (ArrayList) tableModel.getAttributeNames();
        int iLen = attributes.size();
        AttributeValueEditorInterface editor = null;
        AttributeDescriptorInterface descriptor;
        AttributeTypeInterface type;
        String editorString;
        String newEditorString;

        for (int i = 0; i < iLen; i++) {
            descriptor = attributeGroup.getAttributeDescriptor((String) attributes.get(i), true);
            type = descriptor.getType();
            editorString = (descriptor == null) ? null
                    : (!descriptor.isModifiable()) ? LABEL_EDITOR : descriptor.getEditor("Java");

            try {
                if (editorString == null) { // editor not explicitly set
                    String xml = descriptor.getConfigurationXML();

                    if (xml == null) {
                        // The loaded class is discarded. This only makes an absent default editor
                        // surface as ClassNotFoundException.
                        Classes.loadClass(DEFAULT_EDITOR, null, this);
                        editor = createDefaultEditor();
                    } else {
                        Object enumeration = ConfigurationXMLPersistenceUtility
                            .createParsedConfigurationXMLObject(xml).getEnumerationItems();

                        // if there is an enumeration, use the combo box
                        if (enumeration != null) {
                            newEditorString = EntityEditors.getEditorClassName(EntityEditors.COMBO_EDITOR,
                                    "Java");
                            editor = (AttributeValueEditorInterface) Classes.loadClass(newEditorString, null, this)
                                .newInstance();
                            if (editor instanceof ComboValueEditor) {
                                noDefaultValueSetSpecified = true;
                                noDefaultValueSetString = ((ComboValueEditor) editor).getNoDefaultValueSetString();
                            }
                        } else {
                            Classes.loadClass(DEFAULT_EDITOR, null, this);
                            editor = createDefaultEditor();
                        }
                    }
                } else { // editor explicitly set
                    editor = (AttributeValueEditorInterface) Classes.loadClass(editorString, null, this).newInstance();
                    if (editor instanceof ComboValueEditor) {
                        noDefaultValueSetSpecified = true;
                        noDefaultValueSetString = ((ComboValueEditor) editor).getNoDefaultValueSetString();
                    }
                }
            } catch (ClassNotFoundException cnfe) {

                // if the editor class was not found, retry with the class name resolved through EntityEditors
                String retryClassName = null;
                try {
                    retryClassName = EntityEditors.getEditorClassName(editorString, "Java");
                } catch (IllegalArgumentException iae) {
                    // no such editor key
                }
                // A name that is neither a loadable class nor known to EntityEditors falls back to
                // the default editor.
                if (retryClassName != null) {
                    try {
                        editor = (AttributeValueEditorInterface) Classes.loadClass(retryClassName, null, this)
                            .newInstance();
                        if (editor instanceof ComboValueEditor) {
                            noDefaultValueSetSpecified = true;
                            noDefaultValueSetString = ((ComboValueEditor) editor).getNoDefaultValueSetString();
                        }
                    } catch (Exception ex) {
                        editor = createDefaultEditor();
                    }
                } else {
                    editor = createDefaultEditor();
                }
            } catch (InstantiationException ie) {
                editor = createDefaultEditor();
            } catch (IllegalAccessException iae) {
                editor = createDefaultEditor();
            } finally {
                // The finally block registers an editor even when loading failed, so every
                // attribute row gets a cell editor and renderer.
                if (editor instanceof SupportsGenericErrorHandlerInterface) {
                    // Each editor gets its own handler parented to the table, using messageType as
                    // it is now. Later changes to messageType apply only after the next setModel.
                    JOptionPaneErrorHandler errorHandler = new JOptionPaneErrorHandler(tableView);

                    errorHandler.setMessageType(messageType);
                    ((SupportsGenericErrorHandlerInterface) editor).setGenericErrorHandler(errorHandler);
                }

                editorMappings.put(descriptor, editor);

                // adjust the output transform based on the SQL type of the attribute
                if (editor instanceof DefaultTableCellEditor) {
                    ((DefaultTableCellEditor) editor).setLocale(getLocale());
                    // DOUBLE and FLOAT values are parsed with Locale.US separators whatever the
                    // sheet's locale. DATE output uses two-digit day, English month abbreviation
                    // and two-digit year.
                    if (type != null) {
                        if (type.getSQLType() == java.sql.Types.DOUBLE) {
                            ((DefaultTableCellEditor) editor).setOutputTransform(new StringToDoubleTransform(Locale.US));
                        } else if (type.getSQLType() == java.sql.Types.FLOAT) {
                            ((DefaultTableCellEditor) editor).setOutputTransform(new StringToFloatTransform(Locale.US));
                        } else if (type.getSQLType() == java.sql.Types.DATE) {
                            StringToDateTransform transform = new StringToDateTransform(getLocale());
                            transform.setDateFormatter(new SimpleDateFormat("ddMMMyy", Locale.US));
                            ((DefaultTableCellEditor) editor).setOutputTransform(transform);
                        }
                    }
                }

                editor.setEditInfo(model, (String) attributes.get(i));
                // Attribute i goes to row i + 1, column 2 of the TableView.
                tableView.setCellEditor(i + 1, 2, (TableCellEditor) editor.getEditGUI());

                // Every editor's getRendererGUI must return a DefaultTableCellRenderer, or this
                // cast fails.
                DefaultTableCellRenderer cellRenderer = (DefaultTableCellRenderer) editor.getRendererGUI();
                cellRenderer.setLocale(locale);
                tableView.setCellRenderer(i + 1, 2, cellRenderer);

                // if the editor for this attribute is an instance of MultiLineTextValueEditor,
                // add PropertyChange support to the table, so that the row height
                // can be increased when the multi-line entry is edited
                if (editor instanceof MultiLineTextValueEditor) {
                    // propertyChange enlarges the row when one of these editors becomes the active
                    // table cell editor.
                    tableView.removePropertyChangeListener(this); // registered once
                    tableView.addPropertyChangeListener(this);
                }
            }
        }
    }

    /**
     * Loads the default editor class specified by <code>DEFAULT_EDITOR</code>.
     *
     * @return an instance of the default editor class specified by <code>DEFAULT_EDITOR</code>.
     */
    protected AttributeValueEditorInterface createDefaultEditor() {
        // Returns null when the default editor cannot be loaded or created. Every Throwable is
        // swallowed.
        AttributeValueEditorInterface editor = null;

        try {
            editor = (AttributeValueEditorInterface) Classes.loadClass(DEFAULT_EDITOR, null, this).newInstance();
        } catch (ClassNotFoundException e) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        } catch (Throwable t) {
        }

        return editor;
    }

    /**
     * Gets the underlying table view.
     *
     * @return the underlying table view.
     */
    public TableView getTableView() {
        return tableView;
    }

    /**
     * Gets the <code>Locale</code>.
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * Sets the <code>Locale</code>.
     *
     * @param l The <code>Locale</code>.
     */
    public void setLocale(Locale l) {
        // Before a model is set, the locale is only stored and takes effect in setModel. Editors
        // that already exist keep the locale they were created with.
        this.locale = l;

        if (tableModel != null) {
            tableModel.setLocale(l);
            tableView.setLocale(l);
        }
    }

    /**
     * Returns the column name of the underlying table model.
     *
     * @return the table column name specified by <code>column</code>.
     */
    public String getColumnName(int column) {
        // Returns null until setModel has built a table model.
        if (tableModel != null) {
            return tableModel.getColumnName(column);
        }

        return null;
    }

    /**
     * Set the column name of the underlying table model.
     */
    public void setColumnName(String name, int column) {
        if (tableModel != null) {
            tableModel.setColumnName(name, column);
        }
    }

    public boolean isDisplayExpertGroups() {
        return displayExpertGroups;
    }

    /**
     * Read on the next setModel, when the adapter and the group tree are built.
     */
    public void setDisplayExpertGroups(boolean displayExpertGroups) {
        this.displayExpertGroups = displayExpertGroups;
    }

    /**
     * initialize has already fixed the layout and decided whether a group combo exists. This flag
     * is read afterwards only inside setModel.
     */
    public void setDisplaySubgroups(boolean displaySubgroups) {
        this.displaySubgroups = displaySubgroups;
    }

    /**
     * Implements <code>PropertyChangeListener</code>.
     */
    public void propertyChange(PropertyChangeEvent pce) {
        // The table fires "tableCellEditor" when editing starts and stops. Stopping reports a null
        // new value, which is ignored here.
        if (pce.getPropertyName().equals("tableCellEditor")) {
            Object source = pce.getNewValue();

            if (source == null) {
                return;
            }

            int selectedRow = tableView.getSelectedRow();

            if (pce.getNewValue() instanceof MultiLineTextValueEditor) {
                int rowHeight = tableView.getRowHeight();
                // Triples the table's general row height, not the selected row's current height,
                // so repeated edits give the same result.
                tableView.setRowHeight(selectedRow, rowHeight * 3);
            }
        }
    }

    /**
     * This method takes one of the generic error handler messageType values and sets the messageType
     * field of this EntityPropertySheet; unknown values fall back to ERROR_MESSAGE.
     */
    public void setGenericErrorHandlerMessageType(int newMessageType) {
        // Only the other JOptionPane message types are kept, and any other value becomes
        // ERROR_MESSAGE. The value reaches editors only when they are created in a later setModel.
        if (newMessageType == JOptionPane.INFORMATION_MESSAGE) {
            messageType = newMessageType;
        } else if (newMessageType == JOptionPane.WARNING_MESSAGE) {
            messageType = newMessageType;
        } else if (newMessageType == JOptionPane.QUESTION_MESSAGE) {
            messageType = newMessageType;
        } else if (newMessageType == JOptionPane.PLAIN_MESSAGE) {
            messageType = newMessageType;
        } else {
            messageType = JOptionPane.ERROR_MESSAGE;
        }
    }
}
