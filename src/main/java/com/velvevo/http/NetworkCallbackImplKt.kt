/*
 * Holds the re-login flags and request queue shared by all callbacks.
 */
@file:JvmName("NetworkCallbackImplKt")

package com.velvevo.http

internal var IS_LOGGING_IN = false
internal var IS_LOGGED_IN = false
internal val mRequestRecord4002List = arrayListOf<RequestRecord>()
