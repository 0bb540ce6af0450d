/*
 * Dagger factory for the database binding. Each get pulls a Context from its provider and hands it
 * to AppModule.provideDatabase, failing if that returns null.
 */
package com.brarovo.pillbox.di;

import android.content.Context;

import com.brarovo.pillbox.data.db.PillboxDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideDatabaseFactory implements Factory<PillboxDatabase> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PillboxDatabase get() {
    return provideDatabase(contextProvider.get());
  }

  public static AppModule_ProvideDatabaseFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideDatabaseFactory(contextProvider);
  }

  public static PillboxDatabase provideDatabase(Context context) {
    // checkNotNullFromProvides throws when the module method returns null, so consumers never
    // receive a null database.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDatabase(context));
  }
}
