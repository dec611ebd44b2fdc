package com.velvevo.pub

/**
 * What a presenter's view hears around a request. Every hook does nothing unless overridden.
 */
interface BaseView {

    fun before() {}

    fun after() {}

    fun fail(throwable: Throwable?) {}

    fun success() {}

    fun dismiss() {}
}
