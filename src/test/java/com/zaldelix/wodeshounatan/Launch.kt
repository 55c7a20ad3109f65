/*
 * Starts MainActivity under Robolectric, runs the work queued on the main looper, then asks the
 * WebView's client to intercept a GET of the URL the activity loaded. It prints that URL, the MIME
 * type served and the page text. GetRequest supplies the request shape shouldInterceptRequest
 * takes, always a main-frame GET with no headers.
 */
package com.zaldelix.wodeshounatan

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** A GET request of the page, as the WebView hands it to its WebViewClient. */
class GetRequest(private val url: String) : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/** Starts the app as Android would (`mvn -q test -Dtest=Launch`) and prints the page it serves. */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        // Sends android.util.Log output to the console.
        ShadowLog.stream = System.out
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the tasks posted to the main thread before the page is read.
        shadowOf(Looper.getMainLooper()).idle()
        val web = activity.findViewById<WebView>(R.id.gameView)
        val url = shadowOf(web).lastLoadedUrl
        val page = web.webViewClient.shouldInterceptRequest(web, GetRequest(url))
        println(url)
        println(page.mimeType)
        println(page.data.bufferedReader().readText())
    }
}
