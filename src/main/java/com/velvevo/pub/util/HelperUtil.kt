package com.velvevo.pub.util

import android.os.Build
import androidx.annotation.StringRes
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.security.MessageDigest

fun isXiaomi(): Boolean = "xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)

fun retString(@StringRes id: Int): String = PUBLIC_APPLICATION.getString(id)

/**
 * The MD5 of the text as 32 lower-case hex digits; used to name cached and downloaded files.
 */
fun hashByString(str: String): String =
    MessageDigest.getInstance("MD5").digest(str.toByteArray()).joinToString("") { "%02x".format(it) }

fun hashByString(value: Int): String = hashByString(value.toString())

@JvmName("hashByStringOf")
fun String.hashByString(): String = hashByString(this)

private fun findMethod(cls: Class<*>, name: String, types: Array<out Class<*>>): Method {
    var c: Class<*>? = cls
    while (c != null) {
        try {
            return c.getDeclaredMethod(name, *types)
        } catch (e: NoSuchMethodException) {
            c = c.superclass
        }
    }
    throw NoSuchMethodException("${cls.name}.$name")
}

private fun findField(cls: Class<*>, name: String): Field {
    var c: Class<*>? = cls
    while (c != null) {
        try {
            return c.getDeclaredField(name)
        } catch (e: NoSuchFieldException) {
            c = c.superclass
        }
    }
    throw NoSuchFieldException("${cls.name}.$name")
}

/**
 * Calls a method of target by name, private ones and those of its superclasses included.
 */
fun invokeMethod(target: Any, name: String, types: Array<out Class<*>?>, args: Array<out Any?>): Any? {
    val method = findMethod(target.javaClass, name, types.map { it!! }.toTypedArray())
    method.isAccessible = true
    return method.invoke(target, *args)
}

/**
 * Sets a field of target by name, private ones and those of its superclasses included.
 */
fun setFieldValue(target: Any, name: String, value: Any?) {
    val field = findField(target.javaClass, name)
    field.isAccessible = true
    field.set(target, value)
}

@JvmName("showToastOf")
fun String.showToast() = showToast(this)
