package com.brarovo.pillbox.ui.journal;

/**
 * Holds the string key used with {@code LazyClassKey} for {@link JournalViewModel}.
 */
public final class JournalViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * The string key for {@link JournalViewModel}.
   */
  public static String lazyClassKeyName = "com.brarovo.pillbox.ui.journal.JournalViewModel";

  /**
   * Ties JournalViewModel to this key. The string must stay equal to its full class name.
   */
  static JournalViewModel keepFieldType;
}
