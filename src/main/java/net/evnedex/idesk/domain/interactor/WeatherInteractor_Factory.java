/*
 * Creates WeatherInteractor instances backed by an IdeskRepository. get() fetches the repository
 * from the held provider when it is called, not when the factory is constructed, and forwards it
 * to newInstance, which calls new WeatherInteractor.
 */
package net.evnedex.idesk.domain.interactor;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.evnedex.idesk.domain.repository.IdeskRepository;

public final class WeatherInteractor_Factory implements Factory<WeatherInteractor> {
  private final Provider<IdeskRepository> repositoryProvider;

  public WeatherInteractor_Factory(Provider<IdeskRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public WeatherInteractor get() {
    return newInstance(repositoryProvider.get());
  }

  public static WeatherInteractor_Factory create(Provider<IdeskRepository> repositoryProvider) {
    return new WeatherInteractor_Factory(repositoryProvider);
  }

  public static WeatherInteractor newInstance(IdeskRepository repository) {
    return new WeatherInteractor(repository);
  }
}
