/*
 * Stores one request's url, params and callback for replay after re-login.
 */
package com.velvevo.http

import com.velvevo.pub.NetworkCallback

internal data class RequestRecord(val url: String, val params: Map<String, Any>?, val callback: NetworkCallback?)
