/*
 * Fills the commandHandler field of a WearMessageListenerService after the service object exists,
 * because the handler is injected by field assignment rather than through a constructor.
 */
package com.brarovo.pillbox.wear;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WearMessageListenerService_MembersInjector implements MembersInjector<WearMessageListenerService> {
  private final Provider<WearCommandHandler> commandHandlerProvider;

  public WearMessageListenerService_MembersInjector(
      Provider<WearCommandHandler> commandHandlerProvider) {
    this.commandHandlerProvider = commandHandlerProvider;
  }

  public static MembersInjector<WearMessageListenerService> create(
      Provider<WearCommandHandler> commandHandlerProvider) {
    return new WearMessageListenerService_MembersInjector(commandHandlerProvider);
  }

  @Override
  public void injectMembers(WearMessageListenerService instance) {
    // Each call draws a handler from the provider, so injecting the same service twice may assign
    // a different instance.
    injectCommandHandler(instance, commandHandlerProvider.get());
  }

  public static void injectCommandHandler(WearMessageListenerService instance,
      WearCommandHandler commandHandler) {
    // This is a direct field write, so the field cannot be private.
    instance.commandHandler = commandHandler;
  }
}
