package com.ralnoro.entities.edit.visuals.swing;

import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.entities.AttributeTypeUtility;
import com.ralnoro.entities.RemoteEntityInterface;
import com.ralnoro.entities.edit.visuals.AttributeValueEditorInterface;
import com.ralnoro.entities.edit.visuals.ComboValueEditorInterface;
import com.ralnoro.entities.edit.visuals.ListLabelsInterface;
import com.ralnoro.entities.persist.ConfigurationXMLPersistenceUtility;
import com.ralnoro.entities.persist.ParsedConfigurationXMLObject;
import com.ralnoro.swing.visuals.tableview.DefaultTableCellEditor;
import com.ralnoro.swing.visuals.tableview.DefaultTableCellRenderer;
import com.ralnoro.util.validators.ValidationInterface;

import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Default editor for editing attribute enumerations.
 *
 * This editor edits attribute values by displaying a combobox of the enumeration labels
 * taken from the attribute's configuration XML. Values and labels are mapped using the
 * enumeration of that configuration XML.<br><br>
 *
 * If the attribute has no configuration XML, the combo box only holds the attribute's default, if one is set.<br>
 * If there is no default and the entity's attribute value is null, a "not set" entry is offered first.
 *
 * @see com.ralnoro.entities.persist.ParsedConfigurationXMLObject ParsedConfigurationXMLObject
 * @see com.ralnoro.entities.persist.ConfigurationXMLPersistenceUtility ConfigurationXMLPersistenceUtility
 *
 */

public class ComboValueEditor extends DefaultTableCellEditor implements AttributeValueEditorInterface,
ComboValueEditorInterface, ListLabelsInterface {

  /**
    * Resource keys of this class are preceded by "ComboValueEditor."
    */
   public static final String RB_KEY = "ComboValueEditor.";

   protected RemoteEntityInterface entity;
   protected String attributeName;
   protected DefaultComboBoxModel model;
   protected String noDefaultValueSetString;
   protected ParsedConfigurationXMLObject xmlObject;
   /**
    * Empty until setEditInfo finds configuration XML.
    */
   protected Map valueLabelMap = new HashMap();
   /**
    * Enumeration labels in combo order; values stays null and listSize stays 0 until setEditInfo
    * finds configuration XML.
    */
   private List values;
   private int listSize;

   private AttributeDescriptorInterface adi;

   public ComboValueEditor() {
      this(null);
   }

   public ComboValueEditor(Locale locale) {
      super(new JComboBox());
      setLocale(locale);
      // setEditInfo only adds to this model and never clears it.
      model = new DefaultComboBoxModel();
      noDefaultValueSetString = RB.getStringResource( RB_KEY, "attributeNotSet.pd.txt" );
   }

   public void setEditInfo(RemoteEntityInterface entity, String attributeName) {
      this.entity = entity;
      this.attributeName = attributeName;

      try
      {
         Object defaultValue = null;
         adi = entity.getAttributeGroup().getAttributeDescriptor(attributeName, true);
         defaultValue = adi.getDefault();

         String config = adi.getConfigurationXML();
         if(config != null) {
            xmlObject = ConfigurationXMLPersistenceUtility.createParsedConfigurationXMLObject(config);
            valueLabelMap = xmlObject.getEnumerationValuesLabelsMap(getLocale());
            values = xmlObject.getEnumerationTextLabels(getLocale());
            listSize = values.size();

            for(int i=0; i<listSize; i++){
              model.addElement(values.get(i));
            }

            //No default and no value set: offer the "not set" entry first
            if(defaultValue == null && entity.containsAttributeNamed(adi.getName())) {
              Object value = entity.getAttribute(adi.getName());
              if(value == null) {
                model.insertElementAt(noDefaultValueSetString,0);
                // Mapping the string to itself lets getLabelForValue and getValueForLabel return
                // it unchanged.
                valueLabelMap.put(noDefaultValueSetString, noDefaultValueSetString);
              }
            }
         }
         else if(defaultValue != null)
            model.addElement(defaultValue);

         ((JComboBox)this.editorComponent).setModel(model);
         // Only the first "Java" validator is applied.
         List validators = adi.getValidators("Java");
         if ( validators != null && validators.size() > 0 ) {
            super.setValidator((ValidationInterface)validators.get(0));
         }
     }
     catch(RemoteException e){}
   }

   public Object getEditGUI() {
      return this;
   }

   public Object getRendererGUI() {
        return new DefaultTableCellRenderer();
   }

   public String getNoDefaultValueSetString() {
      return this.noDefaultValueSetString ;
   }

   public void setNoDefaultValueSetString(String value){
      // A null value is ignored and the current string is kept.
      if ( value != null ) {
         this.noDefaultValueSetString = value;
      }
   }

  /**
    * @param locale java.util.Locale
   */
   protected Map getValuesAndLabelsMap(Locale locale) {
      // Only valid after setEditInfo has parsed configuration XML.
      if(xmlObject == null ) throw new IllegalStateException();

      return xmlObject.getEnumerationValuesLabelsMap(locale);
   }

  /**
    * @param value java.lang.Object
    * @param locale java.util.Locale
   */
   public String getLabelForValue(Object value, Locale locale ) {
      String str = null;

      // Values not found as map keys are matched by building an instance from each label and
      // comparing text. If the constructed class is Integer, label "05" gives "5", so value 5
      // returns "05".
      if(valueLabelMap.get(value) == null) {
         if ( value == null ) return null;

         Object instance = null;
         int sqlType = adi.getType().getSQLType();
         if(AttributeTypeUtility.wrapperTypeHasStringArgConstructor(sqlType)) {
            try {
               Class[] args = new Class[1];
               args[0] = String.class;
               Class classToConstruct = AttributeTypeUtility.getJavaClassToConstruct(sqlType,null);
               Constructor constructor  = classToConstruct.getConstructor(args);

               for(int i=0; i<listSize; i++) {
                  instance = constructor.newInstance(new Object[]{values.get(i).toString()});
                  if(instance.toString().equals(value.toString())) {
                     str = values.get(i).toString();
                     break;
                  }
                  else
                      instance = null;
               }

               // If no label matches, the value's own text is returned.
               return (instance == null) ? value.toString() : str;
            }
            catch(Exception e) {
               // Any reflection failure, including a label the constructor rejects, falls back to
               // the value's text.
               return value.toString();
            }
         }
         else
            return value.toString();
      }

      return valueLabelMap.get(value).toString();
   }

  /**
    * Gets the value for an enumerated label. This is the flipside of getLabelForValue .
    * The value is an object that was used to construct this label. The values provided to this method are the labels that
    * are shown to a user via a drop-down list.
    * @param label java.lang.String
   */
   public Object getValueForLabel( String label ){
      // A label that is not in the map is returned unchanged as the value.
      Object retObj = label;

      if (valueLabelMap.containsValue( label ) ){
         Set mapSet = valueLabelMap.entrySet();
         Iterator it = mapSet.iterator();

         // Returns the first key whose label matches, so when labels are shared the result depends
         // on the map's iteration order.
         while ( it.hasNext() ) {
             Map.Entry thisEntry = (Map.Entry)it.next();
             Object key = thisEntry.getKey();
             Object value = thisEntry.getValue();
             if ( label.equals( (String) value ) ) {
                  retObj = key;
                  break;
             }
         }
      }

      return retObj;
   }
}
