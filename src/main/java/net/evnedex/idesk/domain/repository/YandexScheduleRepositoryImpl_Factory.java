/*
 * Builds YandexScheduleRepositoryImpl objects around a single data source taken from
 * remoteDataSourceProvider.
 */
package net.evnedex.idesk.domain.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.evnedex.idesk.domain.datasource.yandex_schedule.YandexScheduleDataSource;

public final class YandexScheduleRepositoryImpl_Factory implements Factory<YandexScheduleRepositoryImpl> {
  /**
   * Held unresolved. The data source is fetched once per get call, so the provider decides whether
   * repositories share one data source.
   */
  private final Provider<YandexScheduleDataSource> remoteDataSourceProvider;

  public YandexScheduleRepositoryImpl_Factory(
      Provider<YandexScheduleDataSource> remoteDataSourceProvider) {
    this.remoteDataSourceProvider = remoteDataSourceProvider;
  }

  @Override
  public YandexScheduleRepositoryImpl get() {
    return newInstance(remoteDataSourceProvider.get());
  }

  public static YandexScheduleRepositoryImpl_Factory create(
      Provider<YandexScheduleDataSource> remoteDataSourceProvider) {
    return new YandexScheduleRepositoryImpl_Factory(remoteDataSourceProvider);
  }

  /**
   * Wraps the given data source in a new repository without touching any provider.
   */
  public static YandexScheduleRepositoryImpl newInstance(
      YandexScheduleDataSource remoteDataSource) {
    return new YandexScheduleRepositoryImpl(remoteDataSource);
  }
}
