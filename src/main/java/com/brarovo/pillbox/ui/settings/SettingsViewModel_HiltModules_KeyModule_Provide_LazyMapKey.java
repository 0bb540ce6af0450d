/*
 * Holds the SettingsViewModel class name for the KeyModule lazy class key, with a typed field
 * keeping the class referenced.
 */
package com.brarovo.pillbox.ui.settings;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brarovo.pillbox.ui.settings.SettingsViewModel";
}
