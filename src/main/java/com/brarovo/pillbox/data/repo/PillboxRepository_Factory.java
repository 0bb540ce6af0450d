/*
 * Supplies PillboxRepository to Dagger from six providers: the database, three DAOs, the
 * preferences store and a DataChangeSignal. get() resolves every provider once per call, in
 * constructor order, and passes the results to newInstance, which invokes the repository
 * constructor. create() is the static way to build the factory from providers, while newInstance
 * builds a repository from instances already in hand.
 */
package com.brarovo.pillbox.data.repo;

import com.brarovo.pillbox.data.DataChangeSignal;
import com.brarovo.pillbox.data.db.CareProfileDao;
import com.brarovo.pillbox.data.db.DoseRecordDao;
import com.brarovo.pillbox.data.db.MedicineDao;
import com.brarovo.pillbox.data.db.PillboxDatabase;
import com.brarovo.pillbox.data.prefs.AppPreferencesStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PillboxRepository_Factory implements Factory<PillboxRepository> {
  /**
   * The database provider is kept apart from the DAO providers, so the repository receives both
   * the database object and each DAO as distinct arguments.
   */
  private final Provider<PillboxDatabase> dbProvider;

  private final Provider<CareProfileDao> profilesProvider;

  private final Provider<MedicineDao> medicinesProvider;

  private final Provider<DoseRecordDao> doseRecordsProvider;

  private final Provider<AppPreferencesStore> prefsProvider;

  private final Provider<DataChangeSignal> dataChangeProvider;

  public PillboxRepository_Factory(Provider<PillboxDatabase> dbProvider,
      Provider<CareProfileDao> profilesProvider, Provider<MedicineDao> medicinesProvider,
      Provider<DoseRecordDao> doseRecordsProvider, Provider<AppPreferencesStore> prefsProvider,
      Provider<DataChangeSignal> dataChangeProvider) {
    this.dbProvider = dbProvider;
    this.profilesProvider = profilesProvider;
    this.medicinesProvider = medicinesProvider;
    this.doseRecordsProvider = doseRecordsProvider;
    this.prefsProvider = prefsProvider;
    this.dataChangeProvider = dataChangeProvider;
  }

  @Override
  public PillboxRepository get() {
    // Each provider is asked once per call, left to right, so any provider with side effects runs
    // in this order; nothing is reused between calls.
    return newInstance(dbProvider.get(), profilesProvider.get(), medicinesProvider.get(), doseRecordsProvider.get(), prefsProvider.get(), dataChangeProvider.get());
  }

  public static PillboxRepository_Factory create(Provider<PillboxDatabase> dbProvider,
      Provider<CareProfileDao> profilesProvider, Provider<MedicineDao> medicinesProvider,
      Provider<DoseRecordDao> doseRecordsProvider, Provider<AppPreferencesStore> prefsProvider,
      Provider<DataChangeSignal> dataChangeProvider) {
    return new PillboxRepository_Factory(dbProvider, profilesProvider, medicinesProvider, doseRecordsProvider, prefsProvider, dataChangeProvider);
  }

  public static PillboxRepository newInstance(PillboxDatabase db, CareProfileDao profiles,
      MedicineDao medicines, DoseRecordDao doseRecords, AppPreferencesStore prefs,
      DataChangeSignal dataChange) {
    // Arguments go straight to the constructor, with no null checks added here.
    return new PillboxRepository(db, profiles, medicines, doseRecords, prefs, dataChange);
  }
}
