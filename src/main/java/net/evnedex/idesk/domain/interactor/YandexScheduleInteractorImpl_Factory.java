/*
 * Creates YandexScheduleInteractorImpl objects from a YandexScheduleRepository. The repository
 * provider is stored once and asked again on every get(), and the result goes to newInstance,
 * which runs the constructor. create() and newInstance are static, so they can be used without
 * first building a factory.
 */
package net.evnedex.idesk.domain.interactor;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.evnedex.idesk.domain.repository.YandexScheduleRepository;

public final class YandexScheduleInteractorImpl_Factory implements Factory<YandexScheduleInteractorImpl> {
  private final Provider<YandexScheduleRepository> repositoryProvider;

  public YandexScheduleInteractorImpl_Factory(
      Provider<YandexScheduleRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public YandexScheduleInteractorImpl get() {
    return newInstance(repositoryProvider.get());
  }

  public static YandexScheduleInteractorImpl_Factory create(
      Provider<YandexScheduleRepository> repositoryProvider) {
    return new YandexScheduleInteractorImpl_Factory(repositoryProvider);
  }

  public static YandexScheduleInteractorImpl newInstance(YandexScheduleRepository repository) {
    return new YandexScheduleInteractorImpl(repository);
  }
}
