/*
 * Exposes the module's CareProfileDao binding to Dagger: get() takes the PillboxDatabase from its
 * provider and routes it through AppModule.INSTANCE.provideCareProfileDao, so the DAO is always
 * obtained from that database.
 */
package com.brarovo.pillbox.di;

import com.brarovo.pillbox.data.db.CareProfileDao;
import com.brarovo.pillbox.data.db.PillboxDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideCareProfileDaoFactory implements Factory<CareProfileDao> {
  private final Provider<PillboxDatabase> dbProvider;

  public AppModule_ProvideCareProfileDaoFactory(Provider<PillboxDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CareProfileDao get() {
    return provideCareProfileDao(dbProvider.get());
  }

  public static AppModule_ProvideCareProfileDaoFactory create(Provider<PillboxDatabase> dbProvider) {
    return new AppModule_ProvideCareProfileDaoFactory(dbProvider);
  }

  public static CareProfileDao provideCareProfileDao(PillboxDatabase db) {
    // checkNotNullFromProvides throws if the module method returns null, so a missing DAO fails
    // here instead of later at first use.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCareProfileDao(db));
  }
}
