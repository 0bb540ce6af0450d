package com.brarovo.pillbox.ui.main;

/**
 * Holds the string key used with {@code LazyClassKey} for {@link MainChromeViewModel}.
 */
public final class MainChromeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * The string key for {@link MainChromeViewModel}.
   */
  public static String lazyClassKeyName = "com.brarovo.pillbox.ui.main.MainChromeViewModel";

  /**
   * Ties MainChromeViewModel to this key. The string must stay equal to its full class name.
   */
  static MainChromeViewModel keepFieldType;
}
