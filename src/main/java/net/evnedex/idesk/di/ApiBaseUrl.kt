package net.evnedex.idesk.di

import net.evnedex.idesk.BuildConfig

/**
 * The player server every API call goes to: BuildConfig.IDESK_HOST, unless the JVM system
 * property `idesk.host` names another (runs and tests on this machine point it at the stand-in).
 */
fun apiBaseUrl(): String = System.getProperty("idesk.host") ?: BuildConfig.IDESK_HOST

/** A media or logo path as the server sends it: relative ones resolve against [apiBaseUrl], absolute URLs stay. */
fun String.toServerUrl(): String =
    if (contains("://")) this else apiBaseUrl().trimEnd('/') + "/" + trimStart('/')
