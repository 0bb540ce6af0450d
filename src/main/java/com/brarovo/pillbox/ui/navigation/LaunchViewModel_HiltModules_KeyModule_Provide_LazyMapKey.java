package com.brarovo.pillbox.ui.navigation;

public final class LaunchViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Holds a reference to the ViewModel type so it is kept alongside its key name.
  static LaunchViewModel keepFieldType;

  /**
   * Must stay equal to LaunchViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.brarovo.pillbox.ui.navigation.LaunchViewModel";
}
