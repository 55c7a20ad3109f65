/*
 * Checks MainActivity under Robolectric: its window flags and WebView setup, which URLs its
 * WebViewClient serves itself, and how its JavaScript-facing calls answer through evaluated
 * script. Each test gets a fresh activity from the field initializers, and serve hands the client
 * a GET as the WebView would. The ad tests idle the main looper first, so the stubbed ad load,
 * which is posted to the main thread, has delivered an ad before onShowVideoAD is called.
 */
package com.zaldelix.wodeshounatan

import android.os.Looper
import android.view.Window
import android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import android.webkit.WebView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Base URL the activity loads; index.html under it maps to the asset Game/index.html.
     */
    private val game = "https://gamehost.asset.example/game/D_Game/"
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val web = activity.findViewById<WebView>(R.id.gameView)

    private fun serve(url: String) = web.webViewClient.shouldInterceptRequest(web, GetRequest(url))
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun script() = shadowOf(web).lastEvaluatedJavascript

    @Test
    fun startsTheGameScreen() {
        val flags = activity.window.attributes.flags
        // Masks down to the two flags, so other flags set on the window don't fail the check.
        assertEquals(FLAG_KEEP_SCREEN_ON or FLAG_FULLSCREEN, flags and (FLAG_KEEP_SCREEN_ON or FLAG_FULLSCREEN))
        assertTrue(activity.window.hasFeature(Window.FEATURE_NO_TITLE))
        assertTrue(web.settings.javaScriptEnabled && web.settings.domStorageEnabled)
        assertEquals(game + "index.html", shadowOf(web).lastLoadedUrl)
        assertSame(activity, shadowOf(web).getJavascriptInterface("Android_CY"))
    }

    @Test
    fun servesMappedHtmlFromAssets() {
        val page = serve(game + "index.html")
        assertEquals("text/html", page.mimeType)
        assertArrayEquals(activity.assets.open("Game/index.html").readBytes(), page.data.readBytes())
    }

    @Test
    fun servesJsonCutAtMarker() {
        val data = serve(game + "game.json")
        assertEquals("text/plain", data.mimeType)
        assertEquals("{\"title\": \"Wodeshounatan\"}", data.data.bufferedReader().readText())
    }

    @Test
    fun leavesSplashUnmappedAndOtherUrlsToTheWebView() {
        // A null means the WebView fetches the URL itself, which here covers the splash image and
        // unknown files as well as foreign hosts.
        assertNull(serve(game + "splash.85cfd.png"))
        assertNull(serve(game + "missing.js"))
        assertNull(serve("https://example.org/index.html"))
    }

    @Test
    fun showsLoadedRewardedVideo() {
        idle()
        activity.call("onShowVideoAD")
        assertEquals("onShowVideoAD", ShadowLog.getLogsForTag("game_info").last().msg)
        assertEquals("javascript:window.videoDone()", script())
    }

    @Test
    fun repeatBeforeReloadFaultsThenReloadedAdShows() {
        idle()
        activity.call("onShowVideoAD")
        // No ad is ready yet, because the next one arrives only when the main looper runs the load
        // posted after the first show.
        activity.call("onShowVideoAD")
        assertEquals("javascript:window.videoFault()", script())
        idle()
        activity.call("onShowVideoAD")
        assertEquals("javascript:window.videoDone()", script())
    }

    @Test
    fun otherCallsRunNoScript() {
        idle()
        activity.call("onGameStart")
        // Null because no JavaScript was evaluated at all in this test.
        assertNull(script())
    }
}
