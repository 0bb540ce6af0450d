/*
 * Holds the ProfilesViewModel class name as a string for the lazy class key of the BindsModule
 * entry, and a typed field that keeps the class referenced.
 */
package com.brarovo.pillbox.ui.settings;

public final class ProfilesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ProfilesViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brarovo.pillbox.ui.settings.ProfilesViewModel";
}
