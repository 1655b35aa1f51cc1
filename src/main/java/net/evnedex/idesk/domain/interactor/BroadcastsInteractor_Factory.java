/*
 * Builds a BroadcastsInteractor for Dagger around an IdeskRepository. get() asks the repository
 * provider on every call and passes the result to newInstance. Each call therefore yields a new
 * interactor, even if the repository itself is shared.
 */
package net.evnedex.idesk.domain.interactor;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.evnedex.idesk.domain.repository.IdeskRepository;

public final class BroadcastsInteractor_Factory implements Factory<BroadcastsInteractor> {
  private final Provider<IdeskRepository> repositoryProvider;

  public BroadcastsInteractor_Factory(Provider<IdeskRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public BroadcastsInteractor get() {
    return newInstance(repositoryProvider.get());
  }

  public static BroadcastsInteractor_Factory create(Provider<IdeskRepository> repositoryProvider) {
    return new BroadcastsInteractor_Factory(repositoryProvider);
  }

  public static BroadcastsInteractor newInstance(IdeskRepository repository) {
    return new BroadcastsInteractor(repository);
  }
}
