/*
 * Builds a Retrofit converter that cuts each response body it handles so the text starts at the
 * first "<Order>" tag. It then hands that shortened body to the next matching converter. A body
 * without the tag converts to null. Read failures are logged and rethrown.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.model

import com.solroren.sw.logback.Log
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.io.IOException
import java.lang.reflect.Type

class SubResponseConverterFactory : Converter.Factory() {
    companion object {
        private const val beginTag = "<Order>"
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        return Converter<ResponseBody, Any> {
            try {
                val order = it.string()
                val orderStartIndex = order.indexOf(beginTag)
                // For example, for the body "abc<Order>…", indexOf returns 3, so the substring
                // drops the three leading characters.
                if (orderStartIndex < 0)
                    null
                else {
                    order.substring(orderStartIndex).let {
                        Log.d("SubResponseConverterFactory", it)
                        val newResponseBody = it.toResponseBody()
                        // Passing this factory as the skip point makes Retrofit search only
                        // factories after it, so the converter does not pick itself again.
                        retrofit.nextResponseBodyConverter<Any>(this@SubResponseConverterFactory, type, annotations)
                            .convert(newResponseBody)
                    }

                }
            } catch (e: IOException) {
                // Read or parse errors are logged and propagated.
                Log.e("SubResponseConverterFactory", e)
                throw e
            }
        }
    }
}
