/*
 * Sets an IdeskMessagingService's playerController field. injectMembers takes a PlayerController
 * from the stored provider on each call and passes it to the static injectPlayerController, which
 * assigns the field directly.
 */
package net.evnedex.idesk;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.evnedex.idesk.player.PlayerController;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IdeskMessagingService_MembersInjector implements MembersInjector<IdeskMessagingService> {
  private final Provider<PlayerController> playerControllerProvider;

  public IdeskMessagingService_MembersInjector(
      Provider<PlayerController> playerControllerProvider) {
    this.playerControllerProvider = playerControllerProvider;
  }

  public static MembersInjector<IdeskMessagingService> create(
      Provider<PlayerController> playerControllerProvider) {
    return new IdeskMessagingService_MembersInjector(playerControllerProvider);
  }

  // Runs once per service instance; the provider's scope decides whether the service shares the
  // controller that the application and activity get.
  @Override
  public void injectMembers(IdeskMessagingService instance) {
    injectPlayerController(instance, playerControllerProvider.get());
  }

  public static void injectPlayerController(IdeskMessagingService instance,
      PlayerController playerController) {
    instance.playerController = playerController;
  }
}
