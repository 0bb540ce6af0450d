package com.brarovo.pillbox.ui.dose;

/**
 * Holds the string key used with {@code LazyClassKey} for {@link DoseViewModel}.
 */
public final class DoseViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * The string key for {@link DoseViewModel}.
   */
  public static String lazyClassKeyName = "com.brarovo.pillbox.ui.dose.DoseViewModel";

  /**
   * Ties DoseViewModel to this key. The string must stay equal to its full class name.
   */
  static DoseViewModel keepFieldType;
}
