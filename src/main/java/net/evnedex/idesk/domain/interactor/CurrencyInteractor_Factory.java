/*
 * Creates CurrencyInteractor objects backed by an IdeskRepository. The provider is kept from
 * construction, and each get() resolves it and calls the CurrencyInteractor constructor through
 * newInstance. Callers that already have a repository can use newInstance directly.
 */
package net.evnedex.idesk.domain.interactor;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.evnedex.idesk.domain.repository.IdeskRepository;

public final class CurrencyInteractor_Factory implements Factory<CurrencyInteractor> {
  private final Provider<IdeskRepository> repositoryProvider;

  public CurrencyInteractor_Factory(Provider<IdeskRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CurrencyInteractor get() {
    return newInstance(repositoryProvider.get());
  }

  public static CurrencyInteractor_Factory create(Provider<IdeskRepository> repositoryProvider) {
    return new CurrencyInteractor_Factory(repositoryProvider);
  }

  public static CurrencyInteractor newInstance(IdeskRepository repository) {
    return new CurrencyInteractor(repository);
  }
}
