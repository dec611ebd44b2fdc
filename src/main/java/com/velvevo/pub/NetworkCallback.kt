package com.velvevo.pub

import org.json.JSONArray
import org.json.JSONObject

/**
 * Receives each answer of the network manager on the main thread: before() when the request
 * starts, then parseResponse() with the body (or fail() when no answer came), then after().
 */
interface NetworkCallback : BaseView {

    /**
     * cache is the HTTP status code of the answer.
     */
    fun parseResponse(
        result: String?,
        responseHeaders: Map<String, List<String>>,
        file: Any?,
        url: String,
        params: Any?,
        callback: NetworkCallback?,
        cache: Int
    )

    fun successAny(data: JSONObject)

    fun successArray(jsonArray: JSONArray)

    fun successError(data: JSONObject?, message: String, status: Int)
}
