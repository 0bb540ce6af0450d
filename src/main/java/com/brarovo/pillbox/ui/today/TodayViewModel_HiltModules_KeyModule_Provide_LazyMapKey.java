/*
 * Holds the TodayViewModel class name for the KeyModule lazy class key, with a typed field keeping
 * the class referenced.
 */
package com.brarovo.pillbox.ui.today;

public final class TodayViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TodayViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brarovo.pillbox.ui.today.TodayViewModel";
}
