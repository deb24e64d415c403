/*
 * Writes the request bytes as the body to baseUrl plus path on a new thread per call and parses
 * the reply as a NetProto.Response, with path passed on as the cache key. The callback runs on
 * that background thread; cancel only stops the callback, not the connection.
 */
package com.ralreza.prototype.network

import com.ralreza.prototype.data.proto.NetProto
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

class NetModel(private val baseUrl: String) {

    fun request(path: String, data: ByteArray?, callback: NetCallback): Cancelable {
        val canceled = AtomicBoolean()
        thread {
            val response = try {
                URL(baseUrl + path).openConnection().run {
                    doOutput = true
                    // Null data sends an empty body.
                    getOutputStream().use { it.write(data ?: ByteArray(0)) }
                    getInputStream().use { NetProto.Response.parseFrom(it) }
                }
            } catch (e: Exception) {
                if (!canceled.get()) callback.onFailure(e)
                return@thread
            }
            if (!canceled.get()) callback.onSuccess(response.code, response.msg, response.data.toByteArray(), path)
        }
        return object : Cancelable {
            override fun cancel() = canceled.set(true)
        }
    }
}
