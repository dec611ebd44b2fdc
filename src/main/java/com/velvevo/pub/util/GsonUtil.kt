package com.velvevo.pub.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

private val gson = Gson()

/**
 * Parses JSON into the type given (usually a TypeToken's type); malformed JSON throws.
 */
fun <T> generateEntity(str: String, type: Type): T = gson.fromJson(str, type)

fun <T> generateEntity(str: String, token: TypeToken<T>): T = gson.fromJson(str, token.type)

@JvmName("generateEntityOf")
fun <T> String.generateEntity(type: Type): T = generateEntity(this, type)

/**
 * Parses a JSON array; type is the type of the whole list, e.g. TypeToken<List<X>>.
 */
fun <T> generateList(str: String, type: Type): MutableList<T> = gson.fromJson(str, type)

fun <T> generateList(str: String, token: TypeToken<*>): MutableList<T> = generateList(str, token.type)

@JvmName("generateListOf")
fun <T> String.generateList(type: Type): MutableList<T> = generateList(this, type)
