/*
 * Fetches a poem sentence from the poem service with OkHttp on the IO dispatcher and caches both
 * the poem and the user token in SpHelper preferences. getPoem calls getResponse, which calls
 * getToken to get the "X-User-Token" header value: the stored token if there is one, otherwise one
 * fetched from /token and then saved. Any exception during either request is caught in
 * getResponse, and getPoem then returns null.
 */
package com.galnenor.jizhi

import com.galnenor.jizhi.domain.Poem
import com.galnenor.jizhi.domain.PoemResponse
import com.galnenor.jizhi.domain.Token
import com.galnenor.jizhi.helper.GsonHelper
import com.galnenor.jizhi.helper.SpHelper
import com.readystatesoftware.chuck.ChuckInterceptor
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object HttpClient {

    /**
     * The service's address; the system property "poem.service" points it elsewhere, such as the
     * stand-in in stubs/.
     */
    private val host get() = System.getProperty("poem.service", "https://v2.jinrishici.com")

    /**
     * Created on the first request, which reads Global.context at that moment.
     */
    private val instance by lazy {
        OkHttpClient.Builder().addInterceptor(ChuckInterceptor(Global.context)).build()
    }

    suspend fun getPoem(): Poem? = withContext(IO) {
        getResponse()?.body?.string()?.let {
            // A body without usable data gives a null poem, which is still written over the stored
            // "poem" entry.
            val poem = GsonHelper.instance.fromJson(it, PoemResponse::class.java)?.data
            SpHelper.instance.edit().putString("poem", GsonHelper.instance.toJson(poem)).apply()
            poem
        }
    }

    private suspend fun getResponse(): Response? = withContext(IO) {
        // The token fetch runs inside this block too, so its failures also turn into null; error
        // status codes still return a Response.
        return@withContext runCatching {
            instance.newCall(Request.Builder()
                .get()
                .url("$host/sentence")
                .header("X-User-Token", getToken())
                .build())
                .execute()
        }.getOrNull()
    }

    private suspend fun getToken(): String = withContext(IO) {
        // A stored token skips the network call entirely.
        SpHelper.instance.getString("token", null)?.let {
            return@withContext it
        }

        instance.newCall(Request.Builder()
            .get()
            .url("$host/token")
            .build())
            .execute()
            .body
            ?.string()
            ?.let { json ->
                val token = GsonHelper.instance.fromJson(json, Token::class.java)?.data
                // Putting null removes the key, so the next call fetches a token again while this
                // request sends an empty header.
                SpHelper.instance.edit().putString("token", token).apply()
                return@withContext token ?: ""
            }

        ""
    }
}
