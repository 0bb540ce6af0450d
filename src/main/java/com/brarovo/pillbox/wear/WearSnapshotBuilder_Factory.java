/*
 * Provides WearSnapshotBuilder objects from three providers: Context, PillboxRepository and
 * AppPreferencesStore. It resolves them only when get() is called and passes them to newInstance
 * in constructor order. WearSnapshotPublisher_Factory takes a provider of this builder, so this
 * factory sits beneath the snapshot publishing chain.
 */
package com.brarovo.pillbox.wear;

import android.content.Context;

import com.brarovo.pillbox.data.prefs.AppPreferencesStore;
import com.brarovo.pillbox.data.repo.PillboxRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WearSnapshotBuilder_Factory implements Factory<WearSnapshotBuilder> {
  private final Provider<Context> contextProvider;

  private final Provider<PillboxRepository> repositoryProvider;

  private final Provider<AppPreferencesStore> prefsProvider;

  public WearSnapshotBuilder_Factory(Provider<Context> contextProvider,
      Provider<PillboxRepository> repositoryProvider, Provider<AppPreferencesStore> prefsProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public WearSnapshotBuilder get() {
    // Nothing is cached: every get() builds a new WearSnapshotBuilder from whatever the three
    // providers return at that moment.
    return newInstance(contextProvider.get(), repositoryProvider.get(), prefsProvider.get());
  }

  public static WearSnapshotBuilder_Factory create(Provider<Context> contextProvider,
      Provider<PillboxRepository> repositoryProvider, Provider<AppPreferencesStore> prefsProvider) {
    return new WearSnapshotBuilder_Factory(contextProvider, repositoryProvider, prefsProvider);
  }

  public static WearSnapshotBuilder newInstance(Context context, PillboxRepository repository,
      AppPreferencesStore prefs) {
    return new WearSnapshotBuilder(context, repository, prefs);
  }
}
