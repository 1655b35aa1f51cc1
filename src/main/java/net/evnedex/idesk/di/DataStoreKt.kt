@file:JvmName("DataStoreKt")

package net.evnedex.idesk.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

private const val DATA_STORE_NAME = "settings"

private val dataStores = HashMap<File, DataStore<Preferences>>()

/**
 * The app's preferences. One store per file for the whole process: DataStore refuses a second
 * active instance on the same file.
 */
fun Context.getDataStore(): DataStore<Preferences> = synchronized(dataStores) {
    val file = applicationContext.preferencesDataStoreFile(DATA_STORE_NAME)
    dataStores.getOrPut(file) { PreferenceDataStoreFactory.create { file } }
}

/**
 * Reads one value synchronously (blocks the calling thread until the store has loaded).
 */
fun <T> DataStore<Preferences>.get(key: Preferences.Key<T>): T? = runBlocking { data.first()[key] }
