/*
 * Produces a new WaterInteractor on each get() call by resolving the stored IdeskRepository
 * provider and handing the repository to newInstance, which invokes the constructor. create() is a
 * static alternative to the public constructor that wraps the given provider.
 */
package net.evnedex.idesk.domain.interactor;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.evnedex.idesk.domain.repository.IdeskRepository;

public final class WaterInteractor_Factory implements Factory<WaterInteractor> {
  private final Provider<IdeskRepository> repositoryProvider;

  public WaterInteractor_Factory(Provider<IdeskRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public WaterInteractor get() {
    return newInstance(repositoryProvider.get());
  }

  public static WaterInteractor_Factory create(Provider<IdeskRepository> repositoryProvider) {
    return new WaterInteractor_Factory(repositoryProvider);
  }

  public static WaterInteractor newInstance(IdeskRepository repository) {
    return new WaterInteractor(repository);
  }
}
