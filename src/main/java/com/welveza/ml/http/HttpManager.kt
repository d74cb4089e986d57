/*
 * Builds and caches two Retrofit instances, one per base URL, and hands out HttpService proxies
 * created from them. Each getter lazily builds its Retrofit under a double-checked lock on
 * HttpManager's class. The Retrofit gets an OkHttpClient with a BASIC logging interceptor,
 * HeadInterceptor and 15-second connect, read and write timeouts. It also gets a Gson converter
 * that reads booleans through BooleanTypeAdapter. The nested interceptors each rewrite a request
 * or response before passing it along the OkHttp chain.
 */
package com.welveza.ml.http

import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.io.IOException
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class HttpManager {

    companion object {
        private const val DEFAULT_TIMEOUT = 20
        private var retrofit: Retrofit? = null
        private var vietnamRetrofit: Retrofit? = null
        private var client: OkHttpClient? = null
        /**
         * Shared by both getters and overwritten by each call, so it holds whichever proxy was
         * created last.
         */
        private var httpService: HttpService? = null

        /**
         * Calls create on every invocation, returning a new proxy over the cached Retrofit each
         * time.
         */
        fun getWorkHttpService(): HttpService? {
            httpService = getWorkRetrofit().create(HttpService::class.java)
            return httpService
        }

        val vietnamWorkHttpService: HttpService? get() {
            httpService = getVietnamWorkRetrofit().create(HttpService::class.java)
            return httpService
        }

        private fun getWorkRetrofit(): Retrofit {
            if (retrofit == null) {
                synchronized(HttpManager::class.java) {
                    if (retrofit == null) {
                        val interceptor = HttpLoggingInterceptor()
                        interceptor.level = HttpLoggingInterceptor.Level.BASIC

                        // client is shared with getVietnamWorkRetrofit; whichever builds second
                        // overwrites the field, but each Retrofit keeps the client passed to it
                        // here.
                        client = OkHttpClient.Builder()
                            .addInterceptor(interceptor)
                            .addInterceptor(HeadInterceptor())
                            .connectTimeout(15L, TimeUnit.SECONDS)
                            .readTimeout(15L, TimeUnit.SECONDS)
                            .writeTimeout(15L, TimeUnit.SECONDS)
                            .build()

                        val gson = GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanTypeAdapter())
                            .create()

                        // The system property ml.base_url overrides HttpService.BASE_URL; it is
                        // read once, when this Retrofit is first built, and Retrofit requires the
                        // value to end in a slash.
                        retrofit = Retrofit.Builder().baseUrl(System.getProperty("ml.base_url", HttpService.BASE_URL))
                            .client(client!!)
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build()
                    }
                }
            }
            return retrofit!!
        }

        private fun getVietnamWorkRetrofit(): Retrofit {
            if (vietnamRetrofit == null) {
                synchronized(HttpManager::class.java) {
                    if (vietnamRetrofit == null) {
                        val interceptor = HttpLoggingInterceptor()
                        interceptor.level = HttpLoggingInterceptor.Level.BASIC

                        client = OkHttpClient.Builder()
                            .addInterceptor(interceptor)
                            .addInterceptor(HeadInterceptor())
                            .connectTimeout(15L, TimeUnit.SECONDS)
                            .readTimeout(15L, TimeUnit.SECONDS)
                            .writeTimeout(15L, TimeUnit.SECONDS)
                            .build()

                        val gson = GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanTypeAdapter())
                            .create()

                        // Built the same way as getWorkRetrofit, differing only in the property
                        // ml.vietnam_base_url and its default.
                        vietnamRetrofit = Retrofit.Builder().baseUrl(System.getProperty("ml.vietnam_base_url", HttpService.VIETNAM_BASE_URL))
                            .client(client!!)
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build()
                    }
                }
            }
            return vietnamRetrofit!!
        }
    }

    inner class CommonParameterInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originRequest = chain.request()
            // Appends token and app_version query parameters to the request URL, keeping any
            // parameters already present.
            val commonUrl = originRequest.url()
                .newBuilder()
                .addQueryParameter("token", "")
                .addQueryParameter("app_version", "1.0.0")
                .build()

            val newRequest = originRequest.newBuilder().url(commonUrl).build()
            return chain.proceed(newRequest)
        }
    }

//    自定义添加Head
    class HeadInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            // header() replaces an existing value of the same name rather than adding a second
            // one; method and body are copied so the request is otherwise unchanged.
            val request = original.newBuilder()
                .header("Accept", "application/json")
                .header("Cache-control", "no-store") //标注代理服务器不要缓存本内容
                .method(original.method(), original.body())
                .build()
            return chain.proceed(request)
        }
    }

    class CacheInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()
            // With no reachable network, FORCE_CACHE makes OkHttp answer only from its cache,
            // giving a 504 response when nothing is cached.
            if (!NetworkUtils.isAvailableByPing()) {
                request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build()
            }
            val originalResponse = chain.proceed(request)

            val maxAge = 0 // read from cache for 0 minute
            // 60*60*24*28 = 2,419,200 seconds, used as max-stale.
            val maxStale = 60 * 60 * 24 * 28 // tolerate 4-weeks stale

            // Reachability is pinged again here. Online responses get max-age=0, so they are stale
            // at once. Offline responses may be served stale from the cache for up to 28 days.
            return if (NetworkUtils.isAvailableByPing()) {
                originalResponse.newBuilder()
                    .header("Cache-Control", "public, max-age=$maxAge")
                    .build()
            } else {
                originalResponse.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=$maxStale")
                    .build()
            }
        }
    }

    class BooleanTypeAdapter : JsonDeserializer<Boolean> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): Boolean? {
            // A JSON literal true or false prints as exactly that text and is kept as a String.
            // Any other element is read with asInt, which throws if it cannot be read as a number.
            // So 1 gives true, 0 gives false, and 2 falls to else and yields null.
            val result = if (json.toString() == "true" || json.toString() == "false") {
                json.toString()
            } else {
                json!!.asInt
            }

            return when (result) {
                0 -> false
                1 -> true
                "true" -> true
                "false" -> false
                else -> null
            }
        }
    }
}
