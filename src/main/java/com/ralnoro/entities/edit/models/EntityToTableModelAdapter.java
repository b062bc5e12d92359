package com.ralnoro.entities.edit.models;

import com.ralnoro.beans.PropertyChangeSource;
import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.entities.AttributeGroupInterface;
import com.ralnoro.entities.AttributeSetException;
import com.ralnoro.entities.AttributeTypeInterface;
import com.ralnoro.entities.EntityUtil;
import com.ralnoro.entities.RemoteEntityInterface;
import com.ralnoro.entities.edit.visuals.AttributeValueEditorInterface;
import com.ralnoro.entities.edit.visuals.ComboValueEditorInterface;
import com.ralnoro.entities.edit.visuals.EntityEditors;
import com.ralnoro.entities.edit.visuals.ListLabelsInterface;
import com.ralnoro.entities.edit.visuals.StringArrayValueEditorInterface;
import com.ralnoro.table.UpdateRowInterface;
import com.ralnoro.util.Classes;
import com.ralnoro.util.Util;

import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.event.SwingPropertyChangeSupport;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Adapts a RemoteEntityInterface to a TableModel. <br>
 * The Table will be constructed of two columns. 'AttributeName' and 'Value'. <br>
 * For each human readable Attribute Name (1st column) there will be a Value (2nd
 * column) in the associated cell.
 * 
 */
public class EntityToTableModelAdapter extends AbstractTableModel implements PropertyChangeSource, UpdateRowInterface {

    /**
     * Prefix for this class's resource keys; getColumnName appends "attribute.pd.txt" or
     * "value.pd.txt" to it.
     */
    public static final String RB_KEY = "EntityToTableModelAdapter.";

    /**************************************************************************
     * Protected member variables
     * 
     **************************************************************************/

    protected RemoteEntityInterface model;

    /**
     * Every row name is looked up in this group by getValueAt and setValueAt, so it must describe
     * the names held in propertyNames.
     */
    protected AttributeGroupInterface attributeGroup;

    protected Locale locale;

    /**
     * Keyed by AttributeDescriptorInterface, not by attribute name; the editor found decides how a
     * value is shown and written.
     */
    protected Map editorMap;

    /**
     * Always two entries; a null entry makes getColumnName fall back to the resource text.
     */
    protected String[] columnNames;

    protected boolean tableEditable;

    protected SwingPropertyChangeSupport spcs;

    /**
     * One attribute name per row, in row order; rebuilt by extractAttributeNames.
     */
    protected ArrayList propertyNames;

    /**************************************************************************
     * Private Member variables
     * 
     **************************************************************************/

    private String noDefaultValueSetString;

    /**
     * Passed to descriptor.getEditor to pick the editor class name when a cell has no value.
     */
    private String context;

    private boolean displaySubgroups;

    private boolean displayExpertGroups;

    /**************************************************************************
     * Constructors
     * 
     **************************************************************************/

    public EntityToTableModelAdapter() {
        super();
        initialize();
    }

    /**
     * 
     * @param model
     */
    public EntityToTableModelAdapter(RemoteEntityInterface model) {
        this(model, null, false, false);
    }

    /**
     * 
     * @param model
     * @param group
     */
    public EntityToTableModelAdapter(RemoteEntityInterface model, AttributeGroupInterface group) {
        this(model, group, false, false);
    }

    /**
     * 
     * @param model
     * @param group
     * @param displaySubgroups
     */
    public EntityToTableModelAdapter(RemoteEntityInterface model, AttributeGroupInterface group, boolean displaySubgroups) {
        this(model, group, displaySubgroups, false);
    }

    /**
     * 
     * @param model
     * @param group
     * @param displaySubgroups
     * @param displayExpertGroups
     */
    public EntityToTableModelAdapter(RemoteEntityInterface model, AttributeGroupInterface group, boolean displaySubgroups, boolean displayExpertGroups) {
        super();
        initialize();

        // Set Flag for displaySubGroups()
        // ----------------------------------------------------------------------------------------------------
        this.displaySubgroups = displaySubgroups;
        // Both flags must be set before setAttributeGroup below, because extractAttributeNames
        // reads them to build the rows.
        this.displayExpertGroups = displayExpertGroups;

        // Set AttributeGroup
        // ----------------------------------------------------------------------------------------------------
        if (group != null) {
            setAttributeGroup(group);
        } else if (model != null) {
            try {
                // If this throws, attributeGroup stays null and the table has no rows.
                setAttributeGroup(model.getAttributeGroup());
            } catch (RemoteException e) {
                // this should never happen
            }
        }

        // Set model when everything is initialized
        // ----------------------------------------------------------------------------------------------------
        this.model = model;
    }

    /**************************************************************************
     * Initialization of arrays/lists etc
     * 
     **************************************************************************/

    protected void initialize() {
        // Tables Editable as Default
        tableEditable = true;

        // Initialize editorMap
        editorMap = new HashMap();

        // Init columnNames array
        columnNames = new String[2];

        // Initialie SwingPropertyChangeSupport
        spcs = new SwingPropertyChangeSupport(this);

        // Initialize proeprtyNames list
        propertyNames = new ArrayList();
    }

    /**
     * Prepares the attribute names for the attribute group passed in. <p>
     * 
     * @param group
     */
    public void extractAttributeNames(AttributeGroupInterface group) {
        // clear out the property names ArrayList in case this method is
        // called after it has been previously initialized.
        propertyNames.clear();

        // A null group leaves the table with no rows.
        if (group == null) {
            return;
        }

        // Three layouts follow: no subgroups and no expert groups, expert groups without
        // subgroups, or subgroups shown.
        if (displaySubgroups == false) {
            if (displayExpertGroups == false) {
                // Walks every node of the group tree in preorder and adds each group's descriptors
                // fetched with false, dropping expert attributes; nodes whose user object is not a
                // group are skipped.
                Enumeration subGroupsEnum = ((DefaultMutableTreeNode) EntityUtil.getAttributeGroupsTreeModel(group, displayExpertGroups).getRoot()).preorderEnumeration();
                while (subGroupsEnum.hasMoreElements()) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) subGroupsEnum.nextElement();
                    if (node.getUserObject() instanceof AttributeGroupInterface) {
                        addAttributes(((AttributeGroupInterface) node.getUserObject()).getAttributeDescriptors(false), true);
                    }
                }
                return;
            }// end of !displayExpertGroups
            // Expert groups are shown but subgroups are not: one call with true, and expert
            // attributes are kept.
            addAttributes(group.getAttributeDescriptors(true), false);
        }// end of !displaySubgroups
        else {
            // With subgroups displayed, only this group's descriptors fetched with false become
            // rows.
            AttributeDescriptorInterface[] descriptors = group.getAttributeDescriptors(false);
            if (displayExpertGroups) {
                addAttributes(descriptors, false);
            } else {
                // With expert groups hidden, an expert group contributes no rows at all, rather
                // than being filtered attribute by attribute.
                if (group.isExpert() == false) {
                    addAttributes(descriptors, true);
                }
            }
        }// end of displaySubgroups
    }

    /**
     * 
     * @param descriptors
     * @param excludeExpert
     */
    protected void addAttributes(AttributeDescriptorInterface[] descriptors, boolean excludeExpert) {
        // A null array throws NullPointerException. Names are appended in array order without a
        // duplicate check, so a name met twice gives two rows.
        int length = descriptors.length;

        AttributeDescriptorInterface desc = null;
        String attributeName = null;

        for (int i = 0; i < length; i++) {
            desc = descriptors[i];
            attributeName = desc.getName();
            // entityKey and prototype never become rows, and neither do invisible descriptors.
            if (!attributeName.equals("entityKey") && !attributeName.equals("prototype")) {
                if (desc.isVisible()) {
                    if (excludeExpert) {
                        if (!desc.isExpert()) {
                            propertyNames.add(attributeName);
                        }
                    } else {
                        propertyNames.add(attributeName);
                    }
                }
            }
        }
    }

    /**
     * Sets the attribute group. This simply calls extractAttributeNames(group).
     * 
     * @param group
     */
    public void setAttributeGroup(AttributeGroupInterface group) {
        // No table event is fired here; refresh() rebuilds the rows and notifies listeners.
        attributeGroup = group;
        extractAttributeNames(group);
    }

    /**
     * Returns the List of property names known about by this object.
     * 
     * @return propNames
     */
    public List getAttributeNames() {
        // This is the live list, not a copy, so changing it changes the rows.
        return (propertyNames);
    }

    /**************************************************************************
     * Implement TableModel Interface
     * 
     **************************************************************************/

    /**
     * There is one row per attribute name.
     * 
     * @return the number of attribute names
     */
    public int getRowCount() {
        return propertyNames.size();
    }

    /**
     * 
     * @return 2
     */
    public int getColumnCount() {
        return 2;
    }

    /**
     * Returns the label (column 0) or the value (column 1) of the attribute at
     * the requested row.
     * 
     * @param row
     * @param col
     */
    public Object getValueAt(int row, int col) {
        // row must lie in 0..getRowCount()-1, or ArrayList.get throws.
        String propName = (String) propertyNames.get(row);
        Object retVal = null;
        Object editor = null;

        if (col == 0) {
            // The label is localized with the locale field, which stays null until setLocale is
            // called.
            return attributeGroup.getAttributeDescriptor(propName, true).getLabel(locale);
        } else if (col == 1) {
            try {
                AttributeDescriptorInterface descriptor = attributeGroup.getAttributeDescriptor(propName, true);
                AttributeTypeInterface type = descriptor.getType();
                editor = editorMap.get(descriptor);

                // set once the value has already been converted to its list label
                boolean isEditorList = false;

                // A value is read only when a default is set or the model holds the attribute.
                // Otherwise retVal stays null and the editor probe below runs.
                if (descriptor.isDefaultValueHasBeenSet() || model.containsAttributeNamed(propName)) {
                    // Color and DATE attributes are read as Strings with the String default; all
                    // other types are read as objects with the object default.
                    if (type != null && type.getName() != null && type.getName().equals("Color")) {
                        retVal = model.getStringAttribute(propName, descriptor.getStringDefault());
                    } else if (type != null && type.getSQLType() == java.sql.Types.DATE) {
                        retVal = model.getStringAttribute(propName, descriptor.getStringDefault());
                    } else {
                        retVal = model.getAttribute(propName, descriptor.getDefault());
                    }
                    // isEditorList records this conversion, so the branch further down does not
                    // convert the label a second time.
                    if (editor instanceof ListLabelsInterface) {
                        retVal = ((ListLabelsInterface) editor).getLabelForValue(retVal, locale);
                        isEditorList = true;
                    }
                }

                // With no value, the editor class named for context is instantiated only to test
                // its type. A combo editor shows the noDefaultValueSetString placeholder instead
                // of an empty cell.
                if (retVal == null) {
                    String editorName = descriptor.getEditor(context);
                    AttributeValueEditorInterface newEditor = null;
                    if (editorName != null) {
                        try {
                            newEditor = (AttributeValueEditorInterface) Classes.loadClass(editorName, null, this).newInstance();
                            if (newEditor instanceof ComboValueEditorInterface) {
                                retVal = noDefaultValueSetString;
                            }
                        } catch (ClassNotFoundException cnfe) {
                            // When the class named for context is not found, this retries with the
                            // name mapped for "Servlet"; any failure leaves the cell null.
                            String editForContext = EntityEditors.getEditorClassName(editorName, "Servlet");
                            if (editForContext != null) {
                                try {
                                    newEditor = (AttributeValueEditorInterface) Classes.loadClass(editForContext, null, this).newInstance();
                                    if (newEditor instanceof ComboValueEditorInterface) {
                                        retVal = noDefaultValueSetString;
                                    }
                                } catch (Exception e) {
                                    // can't really do anything here
                                }
                            }
                        } catch (InstantiationException ie) {
                            // can't really do anything here
                        } catch (IllegalAccessException iae) {
                            // can't really do anything here
                        }
                    }
                } else if (editor instanceof StringArrayValueEditorInterface) {
                    // String arrays are shown joined by ", ", e.g. {"a","b"} gives "a, b"; an
                    // empty array gives null.
                    if (retVal.getClass().isArray()) {
                        StringBuffer toReturn = new StringBuffer();
                        List items = Arrays.asList((String[]) retVal);
                        int numItems = items.size();
                        for (int i = 0; i < numItems; i++) {
                            toReturn.append(items.get(i));
                            if (i != numItems - 1) {
                                toReturn.append(", ");
                            }
                        }
                        if (toReturn.length() > 0) {
                            return (toReturn.toString());
                        }
                        return null;
                    }
                } else if (editor instanceof ListLabelsInterface && isEditorList == false) {
                    retVal = ((ListLabelsInterface) editor).getLabelForValue(retVal, locale);
                }

            } catch (RemoteException e) {
                // this should never happen
            } catch (Throwable t) {
                // just catch it, as this should never happen
            }
            // An exception in the try leaves retVal as it stood when thrown, so a failed lookup
            // returns that value and never propagates.
            return retVal;
        } else {
            // Only columns 0 and 1 exist.
            throw new IllegalArgumentException();
        }// if invalid column requested
    }

    /**
     * Sets the property at the requested column and row associated with the
     * value passed. <p>
     * 
     * @param row
     * @param col
     * @param value
     */
    public void setValueAt(Object value, int row, int col) {
        String propName = null;
        AttributeDescriptorInterface descriptor = null;
        try {
            // Two paths follow: the attribute is absent from the model, or it is present.
            propName = (String) propertyNames.get(row);
            descriptor = attributeGroup.getAttributeDescriptor(propName, true);
            if (!model.containsAttributeNamed(propName)) {
                // The placeholder itself is never written, so choosing it leaves the attribute
                // unset. Non-modifiable attributes are not written either, but the row update
                // below still fires.
                if (Util.unequal(value, noDefaultValueSetString) && descriptor.isModifiable()) {
                    Object editor = editorMap.get(descriptor);
                    if (editor instanceof StringArrayValueEditorInterface) {
                        convertToStringArray(value, propName);
                    } else if (editor instanceof ListLabelsInterface) {
                        if (value != null) {
                            String valStr = null;
                            if (value instanceof Date) {
                                // Dates become ddMMMyyyy text with US month abbreviations on the
                                // GMT calendar day, e.g. day 5 of March starts "05Mar".
                                SimpleDateFormat myDate = new SimpleDateFormat("ddMMMyyyy", Locale.US);
                                myDate.setTimeZone(TimeZone.getTimeZone("GMT"));
                                valStr = myDate.format(value);
                            } else {
                                valStr = value.toString();
                            }
                            Object newValue = ((ListLabelsInterface) editor).getValueForLabel(valStr);
                            if (value instanceof Date) {
                                // dates are stored as their formatted String
                                model.setAttribute(propName, valStr);
                            } else {
                                model.setAttribute(propName, newValue);
                            }
                        }
                        else if (value == null || value.toString().length() == 0) {
                            model.clearAttribute(propName);
                        } else {
                            model.setAttribute(propName, value);
                        }
                    }
                    else if (value == null || value.toString().length() == 0) {
                        model.clearAttribute(propName);
                    }//just set the generic object
                    else {
                        model.setAttribute(propName, value);
                    }
                }
                fireTableRowsUpdated(row, row);
            }//model does not already have this attribute set
            else if (descriptor.isModifiable()) {
                model.getAttribute(propName);
                Object editor = editorMap.get(descriptor);
                // String-array editors take the value as it is, without the placeholder check used
                // below.
                if (editor instanceof StringArrayValueEditorInterface) {
                    convertToStringArray(value, propName);
                } else {
                    if (Util.unequal(value, noDefaultValueSetString)) {
                        if (editor instanceof ListLabelsInterface) {
                            // On this path a null value with a list editor leaves the attribute
                            // unchanged, while the absent-attribute path clears it.
                            if (value != null) {
                                String valStr = null;
                                if (value instanceof Date) {
                                    SimpleDateFormat myDate = new SimpleDateFormat("ddMMMyyyy", Locale.US);
                                    myDate.setTimeZone(TimeZone.getTimeZone("GMT"));
                                    valStr = myDate.format(value);
                                } else {
                                    valStr = value.toString();
                                }
                                if (value instanceof Date) {
                                    // dates are stored as their formatted String
                                    model.setAttribute(propName, valStr);
                                } else {
                                    Object newValue = ((ListLabelsInterface) editor).getValueForLabel(valStr);
                                    model.setAttribute(propName, newValue);
                                }
                            }
                        }
                        else if (value == null || value.toString().length() == 0) {
                            model.clearAttribute(propName);
                        }//just set the generic object
                        else {
                            model.setAttribute(propName, value);
                        }
                    }
                }
                fireTableRowsUpdated(row, row);
            }//is modifiable
        } catch (RemoteException e) {
            // The value is refused like a rejected one, so the caller sees the failure.
            throw new IllegalArgumentException(e.getLocalizedMessage());
        } catch (AttributeSetException ase) {
            // AttributeSetException is rethrown as IllegalArgumentException carrying its localized
            // message.
            throw new IllegalArgumentException(ase.getLocalizedMessage());
        }
    }

    /**
     * Only the attributeValuePairs are editable.
     */
    public boolean isCellEditable(int rowIndex, int colIndex) {
        // Column 1 is editable whenever the table is; modifiability is only checked in setValueAt.
        if (isTableEditable() && colIndex == 1) {
            return true;
        }
        return false;
    }

    /**************************************************************************
     * Other Methods
     * 
     **************************************************************************/

    /**
     * Sets the model associated with this adapter. <p>
     * 
     * @param model
     *        The model to view
     */
    public void setModel(RemoteEntityInterface model) {
        RemoteEntityInterface oldValue = this.model;
        // The same reference is a no-op. model must be non-null, since getAttributeGroup is called
        // on it.
        if (oldValue != model) {
            this.model = model;
            try {
                // On RemoteException the table has no rows, as in the constructor.
                attributeGroup = model.getAttributeGroup();
            } catch (RemoteException re) {
                setAttributeGroup(null);
            }
            // Rows are rebuilt before the property change fires, so listeners already see the new
            // rows.
            refresh();
            spcs.firePropertyChange("model", oldValue, model);
        }
    }

    /**
     * Returns the model associated with this adapter. <p>
     * 
     * @return the model
     */
    public RemoteEntityInterface getModel() {
        return model;
    }

    /**
     * Sets the columnName of the columnIndex passed in. <p>
     * 
     * @param columnName
     *        The new name of the column
     * @param columnIndex
     *        The columnIndex of the column's name to change
     */
    public void setColumnName(String columnName, int columnIndex) {
        // columnIndex must be 0 or 1, or ArrayIndexOutOfBoundsException is thrown. A structure
        // change fires only when the name actually changes.
        if (Util.unequal(columnNames[columnIndex], columnName)) {
            columnNames[columnIndex] = columnName;
            fireTableStructureChanged();
        }
    }

    /**
     * Returns the columnName at the requested index. <p>
     * 
     * @param columnIndex
     * @return the columnName at the columnIndex passed in.
     */
    public String getColumnName(int columnIndex) {
        if (columnIndex == 0) {
            if (columnNames[0] != null) {
                return columnNames[0];
            }
            // Resolves the key "EntityToTableModelAdapter.attribute.pd.txt".
            return (RB.getStringResource(RB_KEY, "attribute.pd.txt"));
        }

        // Any index other than 0 is answered as column 1.
        if (columnNames[1] != null) {
            return columnNames[1];
        }
        return (RB.getStringResource(RB_KEY, "value.pd.txt"));
    }

    /**
     * Returns the locale associated with this object. <p>
     * If the locale has not been initialized, this method will return to the
     * default Locale.getDefault().
     * 
     * @return the Locale
     */
    public Locale getLocale() {
        if (locale == null) {
            return (Locale.getDefault());
        }
        return locale;
    }

    /**
     * Sets the Locale for this table model. <p>
     * 
     * @param locale
     */
    public void setLocale(Locale locale) {
        // Neither a property change nor a table event is fired.
        if (this.locale != locale) {
            this.locale = locale;
        }
    }

    /**
     * Returns true if this table is editable, false otherwise.
     * 
     * @return boolean tableEditable
     */
    public boolean isTableEditable() {
        return tableEditable;
    }

    /**
     * Sets the tableEditable flag. If this boolean is set to false, the entire
     * table is rendered, non editable. This will fire a PropertyChange for
     * "tableEditable" with the old value and the new Value. <p>
     * 
     * 
     * @param tableEditable
     */
    public void setTableEditable(boolean tableEditable) {
        if (this.tableEditable != tableEditable) {
            this.tableEditable = tableEditable;
            // The old value is the negation of the new one, because only a real change reaches
            // here.
            spcs.firePropertyChange("tableEditable", !tableEditable, tableEditable);
        }
    }

    /**
     * Refresh all the data in this table model.
     */
    public void refresh() {
        // Rebuilds the rows with the current flags, then announces a whole-table change to
        // listeners added through addTableModelListener.
        if (attributeGroup != null) {
            extractAttributeNames(attributeGroup);
        }
        // fire table model change event
        fireModelEvent(new TableModelEvent(this));
    }

    /**
     * @return whether expert groups are displayed
     */
    public boolean isDisplayExpertGroups() {
        return displayExpertGroups;
    }

    /**
     * @param b whether expert groups are displayed
     */
    public void setDisplayExpertGroups(boolean b) {
        // Takes effect only when rows are next rebuilt, by refresh() or setAttributeGroup.
        displayExpertGroups = b;
    }

    /**
     * 
     * @param l
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        spcs.addPropertyChangeListener(l);
    }

    /**
     * 
     * @param l
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        spcs.removePropertyChangeListener(l);
    }

    /**
     * 
     * @param l
     */
    public void addTableModelListener(TableModelListener l) {
        listenerList.add(TableModelListener.class, l);
    }

    /**
     * 
     * @param l
     */
    public void removeTableModelListener(TableModelListener l) {
        listenerList.remove(TableModelListener.class, l);
    }

    /**
     * Passes a TableModelEvent to all registered table model listeners.
     * 
     * @param event
     */
    public void fireModelEvent(EventObject event) {
        // Events that are not TableModelEvents are ignored.
        if (event instanceof TableModelEvent) {
            Object listeners[] = listenerList.getListeners(TableModelListener.class);
            for (int i = 0; i < listeners.length; i++) {
                ((TableModelListener) listeners[i]).tableChanged((TableModelEvent) event);
            }
        }
    }

    /**
     * @return editorMap
     */
    public Map getEditorMappings() {
        // This is the live map, so changes to it affect editor lookups directly.
        return editorMap;
    }

    /**
     * @param editorMappings
     */
    public void setEditorMappings(Map editorMappings) {
        // Merges into the existing map: keys already present are replaced and the rest are kept. A
        // null map throws NullPointerException.
        this.editorMap.putAll(editorMappings);
    }

    /**
     * @return context
     */
    public String getContext() {
        return context;
    }

    /**
     * @param context
     */
    public void setContext(String context) {
        this.context = context;
    }

    /**
     * @return noDefaulValueSetString
     */
    public String getNoDefaultValueSetString() {
        return noDefaultValueSetString;
    }

    /**
     * @param string
     */
    public void setNoDefaultValueSetString(String string) {
        // null is ignored, so once set the placeholder can be changed but never cleared.
        if (string != null) {
            noDefaultValueSetString = string;
        }
    }

    /**
     * Splits the value into lines and stores the non-blank ones as a String
     * array attribute.
     */
    protected void convertToStringArray(Object value, String propName) {
        // A value the entity refuses, or a remote failure, is thrown as IllegalArgumentException,
        // as setValueAt does.
        try {
            if (value != null) {
                List tokens = new ArrayList();
                // Splits on newlines, trims each piece and drops blank ones, e.g. the lines "a", "
                // " and " b " become {"a", "b"}.
                StringTokenizer st = new StringTokenizer(value.toString(), "\n", false);
                int count = st.countTokens();
                String newToken = null;
                for (int i = 0; i < count; i++) {
                    newToken = st.nextToken().trim();
                    if (!newToken.equals("\n") && !newToken.equals(" ") && !newToken.equals("")) {
                        tokens.add(newToken.trim());
                    }
                }
                String[] values = (String[]) tokens.toArray(new String[tokens.size()]);
                model.setAttribute(propName, values);
                String[] newAttr = (String[]) model.getAttribute(propName);
            } else {
                // A null value stores an empty array rather than clearing the attribute.
                model.setAttribute(propName, new String[0]);
            }
        } catch (RemoteException re) {
            throw new IllegalArgumentException(re.getLocalizedMessage());
        } catch (AttributeSetException ase) {
            throw new IllegalArgumentException(ase.getLocalizedMessage());
        }
    }

    /**
     * Indicates if this table updates row on-the-fly or not.
     * 
     * @return <code>boolean</code> <i>true</i> updates on the fly, <i>false</i> otherwise.
     */
    public boolean isRowUpdateAllowed() {
        // Always true, since each setValueAt writes straight to the entity.
        return true;
    }

}
