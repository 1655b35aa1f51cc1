/*
 * Binds the schedule interactor, repository and remote data source interfaces to their
 * implementations in the application-wide component. It also supplies an OrientationHolder built
 * from the application context. Only the repository binding and the OrientationHolder provider
 * carry a scope here.
 */
package net.evnedex.idesk.di

import android.content.Context
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Named
import javax.inject.Singleton
import net.evnedex.idesk.domain.datasource.yandex_schedule.YandexScheduleDataSource
import net.evnedex.idesk.domain.datasource.yandex_schedule.YandexScheduleRemoteDataSource
import net.evnedex.idesk.domain.interactor.YandexScheduleInteractor
import net.evnedex.idesk.domain.interactor.YandexScheduleInteractorImpl
import net.evnedex.idesk.domain.model.OrientationHolder
import net.evnedex.idesk.domain.repository.YandexScheduleRepository
import net.evnedex.idesk.domain.repository.YandexScheduleRepositoryImpl

@Module
@InstallIn(SingletonComponent::class)
abstract class AppModule {

    @Binds
    abstract fun bindYandexScheduleInteractor(
        impl: YandexScheduleInteractorImpl,
    ): YandexScheduleInteractor

    /**
     * Scoped binding: every injection of the repository interface shares one instance for the
     * app's lifetime.
     */
    @Singleton
    @Binds
    abstract fun bindYandexScheduleRepository(
        impl: YandexScheduleRepositoryImpl,
    ): YandexScheduleRepository

    /**
     * Injection sites must request this data source with the same Named string, or Dagger finds no
     * binding for it.
     */
    @Binds
    @Named("yandexScheduleRemoteDataSource")
    abstract fun bindYandexScheduleRemoteDataSource(
        impl: YandexScheduleRemoteDataSource,
    ): YandexScheduleDataSource

    companion object {

        /**
         * Provider methods sit in the companion because an abstract Dagger module cannot hold
         * instance provider methods.
         */
        @Provides
        @Singleton
        fun providesOrientationHolder(
            @ApplicationContext context: Context,
        ): OrientationHolder = OrientationHolder(context)
    }
}
