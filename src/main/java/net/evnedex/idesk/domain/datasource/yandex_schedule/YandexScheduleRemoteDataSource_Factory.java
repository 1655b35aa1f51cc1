/*
 * Builds a YandexScheduleRemoteDataSource for Dagger from an HttpClient, a TimezonesInteractor and
 * a ScheduleDiskCache. The three providers are stored when the factory is constructed. Each get()
 * asks them for values in the order client, timezones, disk cache, then passes the results to
 * newInstance, which calls the constructor directly. Because get() queries the providers every
 * time, whether dependencies are shared between data source instances depends on how those
 * providers are bound, not on this factory.
 */
package net.evnedex.idesk.domain.datasource.yandex_schedule;

import dagger.internal.Factory;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

import net.evnedex.idesk.data.model.yandex_schedule.ScheduleDiskCache;
import net.evnedex.idesk.domain.interactor.world_time.TimezonesInteractor;

public final class YandexScheduleRemoteDataSource_Factory implements Factory<YandexScheduleRemoteDataSource> {
  private final Provider<HttpClient> httpClientProvider;

  private final Provider<TimezonesInteractor> timezonesInteractorProvider;

  private final Provider<ScheduleDiskCache> diskCacheProvider;

  public YandexScheduleRemoteDataSource_Factory(Provider<HttpClient> httpClientProvider,
      Provider<TimezonesInteractor> timezonesInteractorProvider,
      Provider<ScheduleDiskCache> diskCacheProvider) {
    this.httpClientProvider = httpClientProvider;
    this.timezonesInteractorProvider = timezonesInteractorProvider;
    this.diskCacheProvider = diskCacheProvider;
  }

  @Override
  public YandexScheduleRemoteDataSource get() {
    return newInstance(httpClientProvider.get(), timezonesInteractorProvider.get(), diskCacheProvider.get());
  }

  public static YandexScheduleRemoteDataSource_Factory create(Provider<HttpClient> httpClientProvider,
      Provider<TimezonesInteractor> timezonesInteractorProvider,
      Provider<ScheduleDiskCache> diskCacheProvider) {
    return new YandexScheduleRemoteDataSource_Factory(httpClientProvider, timezonesInteractorProvider, diskCacheProvider);
  }

  /**
   * Takes ready objects instead of providers, so a data source can be built without a factory
   * instance.
   */
  public static YandexScheduleRemoteDataSource newInstance(HttpClient httpClient,
      TimezonesInteractor timezonesInteractor, ScheduleDiskCache diskCache) {
    return new YandexScheduleRemoteDataSource(httpClient, timezonesInteractor, diskCache);
  }
}
