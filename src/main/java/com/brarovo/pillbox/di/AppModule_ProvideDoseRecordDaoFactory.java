/*
 * Turns the module's provideDoseRecordDao into a Dagger factory: each get() fetches the database
 * from its provider and asks AppModule.INSTANCE for the DoseRecordDao it derives from it.
 */
package com.brarovo.pillbox.di;

import com.brarovo.pillbox.data.db.DoseRecordDao;
import com.brarovo.pillbox.data.db.PillboxDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideDoseRecordDaoFactory implements Factory<DoseRecordDao> {
  private final Provider<PillboxDatabase> dbProvider;

  public AppModule_ProvideDoseRecordDaoFactory(Provider<PillboxDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public DoseRecordDao get() {
    return provideDoseRecordDao(dbProvider.get());
  }

  public static AppModule_ProvideDoseRecordDaoFactory create(Provider<PillboxDatabase> dbProvider) {
    return new AppModule_ProvideDoseRecordDaoFactory(dbProvider);
  }

  public static DoseRecordDao provideDoseRecordDao(PillboxDatabase db) {
    // A null result from the module method raises an exception at injection time rather than
    // passing null on to dependents.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDoseRecordDao(db));
  }
}
