package com.ralnoro.entities.edit.models;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Resource bundle for this package.
 *
 */

public final class RB extends RBBase
{
  /**
   * One shared instance is created when the class loads; every static getter delegates to it.
   */
  private static RB rb = new RB();

  public RB()
  {
    super("Resources");
  }

  /**
   * Gets the string resource for the key passed in.
   */
  public static String getStringResource(String prefix, String key)
  {
    // Prefix and key are joined with no separator, e.g. RB_KEY and "value.pd.txt" give
    // "EntityToTableModelAdapter.value.pd.txt".
    return rb._getStringResource(prefix + key);
  }

  /**
   * Gets the string resource for the key passed in and Locale.
   */
  public static String getStringResource(String prefix, String key, Locale locale)
  {
    return rb._getStringResource(prefix + key, locale);
  }

  /**
   * Gets the string resource for the key passed in.
   */
  public static String getStringResource(String key)
  {
    return rb._getStringResource(key);
  }

  /**
   * Gets the string resource for the key and Locale passed in.
   */
  public static String getStringResource(String key, Locale locale)
  {
    return rb._getStringResource(key, locale);
  }

  /**
   * Returns the ResourceBundle.
   */
  public static ResourceBundle getResources()
  {
    return rb._getResources();
  }
}
