/*
 * Reads and writes string, boolean, int and long settings in one private preferences file of the
 * application. Getters return the default for an absent key. Setters save through apply, which
 * updates memory at once and writes to disk in the background.
 */
package com.velvevo.pub.util

import android.content.Context
import android.content.SharedPreferences

/**
 * All settings of the app live in one preferences file.
 */
private val preferences: SharedPreferences
    get() = PUBLIC_APPLICATION.getSharedPreferences("velvevo_pub", Context.MODE_PRIVATE)

/**
 * getString is declared nullable, so the elvis keeps the result non-null.
 */
fun getSharedPreString(key: String, defValue: String): String = preferences.getString(key, defValue) ?: defValue

@JvmName("getSharedPreStringOf")
fun String.getSharedPreString(defValue: String): String = getSharedPreString(this, defValue)

fun putSharedPreString(key: String, value: String) = preferences.edit().putString(key, value).apply()

@JvmName("putSharedPreStringOf")
fun String.putSharedPreString(value: String) = putSharedPreString(this, value)

fun getSharedPreBoolean(key: String, defValue: Boolean): Boolean = preferences.getBoolean(key, defValue)

fun putSharedPreBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

fun getSharedPreInt(key: String, defValue: Int): Int = preferences.getInt(key, defValue)

fun putSharedPreInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

fun getSharedPreLong(key: String, defValue: Long): Long = preferences.getLong(key, defValue)

/**
 * Only the default is widened: the key is still read as a long, so it must have been stored with
 * putSharedPreLong, not putSharedPreInt.
 */
fun getSharedPreLong(key: String, defValue: Int): Long = preferences.getLong(key, defValue.toLong())

fun putSharedPreLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()
