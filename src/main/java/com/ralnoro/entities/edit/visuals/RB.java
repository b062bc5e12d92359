package com.ralnoro.entities.edit.visuals;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Utility class for obtaining default Locale specific Strings from the default resource bundle "Resources".
 */
public final class RB extends RBBase {

   /**
    * A single shared instance is created at class load, and every static lookup below goes through
    * it.
    */
   private static RB rb = new RB();

   /**
    * Locate and load the "Resources" resource bundle.
    */
   public RB() {
      super( "Resources" );
   }

   /**
    * Does a simple lookup in the resource bundle for a String value.
    * <DL>
    * <DT>prefix java.lang.String required</DT>
    * <DD>The prefix of the message key. Usually the current package name</DD>
    * <DT>key java.lang.String required</DT>
    * <DD>The message key to look up</DD>
    * </DL>
    */
   public static String getStringResource( String prefix, String key ) {
      // The prefix is joined with no separator, so it carries its own trailing period, e.g.
      // "ComboValueEditor." + "attributeNotSet.pd.txt".
      return rb._getStringResource( prefix + key );
   }

   /**
    * Does a simple lookup in the resource bundle for a String value.
    * <DL>
    * <DT>prefix java.lang.String required</DT>
    * <DD>The prefix of the message key. Usually the current package name</DD>
    * <DT>key java.lang.String required</DT>
    * <DD>The message key to look up</DD>
    * <DT>locale java.util.Locale required</DT>
    * <DD>The resourceBundle to lookup the message. </DD>
    * </DL>
    */
   public static String getStringResource( String prefix, String key, Locale locale ) {
      // Same joined key, looked up for the given locale instead of the default.
      return rb._getStringResource( prefix + key, locale );
   }

   /**
    * Does a simple lookup in the resource bundle for a String value.
    * <DL>
    * <DT>key java.lang.String required</DT>
    * <DD>The message key to look up</DD>
    * </DL>
    */
   public static String getStringResource( String key ) {
      // The key is used as given, with no prefix added.
      return rb._getStringResource( key );
   }

   /**
    * Does a simple lookup in the resource bundle for a String value.
    * <DL>
    * <DT>key java.lang.String required</DT>
    * <DD>The message key to look up</DD>
    * <DT>locale java.util.Locale required</DT>
    * <DD>The resourceBundle to lookup the message. </DD>
    * </DL>
    */
   public static String getStringResource( String key, Locale locale ) {
      return rb._getStringResource( key, locale );
   }

   /**
    * Provides a way to get the ResourceBundle, such that an application can do its
    * own key value lookups.
    */
   public static ResourceBundle getResources() {
      // Returns the bundle held by the shared instance.
      return rb._getResources();
   }

}
