package com.brarovo.pillbox.ui.medicines;

public final class MedicinesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Holds a reference to the ViewModel type so it is kept alongside its key name.
  static MedicinesViewModel keepFieldType;

  /**
   * Must stay equal to MedicinesViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.brarovo.pillbox.ui.medicines.MedicinesViewModel";
}
