/*
 * Wraps AppModule's provideMedicineDao as a Dagger factory, resolving the PillboxDatabase through
 * its provider on every get() and returning the MedicineDao the module derives from it.
 */
package com.brarovo.pillbox.di;

import com.brarovo.pillbox.data.db.MedicineDao;
import com.brarovo.pillbox.data.db.PillboxDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideMedicineDaoFactory implements Factory<MedicineDao> {
  private final Provider<PillboxDatabase> dbProvider;

  public AppModule_ProvideMedicineDaoFactory(Provider<PillboxDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public MedicineDao get() {
    return provideMedicineDao(dbProvider.get());
  }

  public static AppModule_ProvideMedicineDaoFactory create(
      Provider<PillboxDatabase> dbProvider) {
    return new AppModule_ProvideMedicineDaoFactory(dbProvider);
  }

  public static MedicineDao provideMedicineDao(PillboxDatabase db) {
    // The null check makes a null DAO from the module fail fast with an exception.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMedicineDao(db));
  }
}
