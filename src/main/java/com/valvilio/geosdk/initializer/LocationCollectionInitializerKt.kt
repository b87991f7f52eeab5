/*
 * Shared timing constants for location update requests, exposed to Java through the class name
 * LocationCollectionInitializerKt.
 */
@file:JvmName("LocationCollectionInitializerKt")

package com.valvilio.geosdk.initializer

internal const val INSTANT_UPDATE_INTERVAL = 1000L
internal const val UPDATE_INTERVAL = 60000L
internal const val FASTEST_UPDATE_INTERVAL = 30000L
internal const val MAX_WAIT_TIME = 300000L;
