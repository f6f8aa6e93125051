/*
 * Logs one line when an OkHttp request starts and one when its response arrives. The start line
 * gives the method, URL, request content type and protocol. The response line gives the status,
 * message, elapsed milliseconds and declared length. An exception from the rest of the chain is
 * logged and rethrown unchanged. The response is returned as received, but its whole body is first
 * buffered in memory.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.retrofit

import com.solroren.sw.logback.Log
import okhttp3.Connection
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import okio.BufferedSource
import okio.GzipSource
import java.util.concurrent.TimeUnit

class HttpLoggingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        // This is null for application interceptors, and then the protocol part of the start
        // message is empty.
        val connection: Connection? = chain.connection()
        val method = request.method
        val url = request.url
        val requestBody = request.body
        val requestStartMessage = ("--> " + method + ' '.toString() + url + ' '.toString() + requestBody?.contentType()
                + ' '.toString() + (connection?.let { " ${it.protocol()}" } ?: ""))
        Log.d("HttpLoggingInterceptor", requestStartMessage)
        val startNs = System.nanoTime()
        val response: Response
        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            Log.e("HttpLoggingInterceptor", "<-- HTTP FAILED: $e")
            throw e
        }
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
        val responseBody = response.body!!
        // OkHttp gives -1 here when the length is unknown, and that value is logged as is.
        val contentLength = responseBody.contentLength()
        val responceMessage = ("<-- ${response.code}"
                + (if (response.message.isEmpty()) "" else " ${response.message}") + ' '.toString()
                + response.request.url + " (" + tookMs + "ms), $contentLength")
        val headers = response.headers
        val source: BufferedSource = responseBody.source()
        // Reading ahead fills the source's own buffer, so the caller can still read the full body
        // afterwards.
        source.request(Long.MAX_VALUE) // Buffer the entire body.
        val buffer = source.buffer
        if ("gzip".equals(headers["Content-Encoding"], ignoreCase = true)) {
            // Decompressing a clone leaves the original buffer unconsumed. The decompressed bytes
            // go to a buffer that is discarded, not logged.
            GzipSource(buffer.clone()).use { gzippedResponseBody ->
                Buffer().writeAll(gzippedResponseBody)
            }
        }

        Log.d("HttpLoggingInterceptor", responceMessage)
        return response

    }
}
