package com.brarovo.pillbox.ui.medicines;

public final class AddMedicineViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Holds a reference to the ViewModel type so it is kept alongside its key name.
  static AddMedicineViewModel keepFieldType;

  /**
   * Must stay equal to AddMedicineViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.brarovo.pillbox.ui.medicines.AddMedicineViewModel";
}
