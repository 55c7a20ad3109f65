/*
 * Hosts a WebView game whose files are served from the app's bundled assets instead of the
 * network, and links the game to rewarded video ads. On create, the activity decodes a Base64 JSON
 * asset that maps requested game paths to asset names. It then sets up the WebView with a client
 * that answers matching requests from those assets, and loads the game's index page. The page asks
 * for a video through a JavaScript bridge; the activity shows a preloaded rewarded ad and replies
 * by calling window.videoDone or window.videoFault in the page. At most one loaded ad is kept, in
 * rewardedAd.
 */
package com.zaldelix.wodeshounatan

import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.io.ByteArrayInputStream
import java.io.IOException
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import org.json.JSONObject

class MainActivity : AppCompatActivity() {
    private var TAG = "MainActivity"

    private var rewardedAd: RewardedAd? = null
    private lateinit var mygameWeb:WebView
    /**
     * Asset file name, under the Game folder, of the Base64-encoded JSON mapping read by
     * readGameConfig.
     */
    private var config = "DUREEU"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // requestFeature must run before setContentView, or Android throws when content has
        // already been added.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_main)

        // Must run after setContentView, because gameInit looks up the WebView by id.
        readGameConfig()

        adSDKInit()
    }

    /**
     * Keys are "Game/" plus the requested path after the URL prefix; values are asset names under
     * Game. The request interceptor reads it, so it is set before any page is loaded.
     */
    private lateinit var gameConfigInfo : JSONObject

    @OptIn(ExperimentalEncodingApi::class)
    fun readGameConfig() {
        // Invalid Base64 or invalid JSON throws here and is not caught, so onCreate fails.
        val encodedConfig = this.assets.open("Game/$config").bufferedReader().use { it.readText() }
        gameConfigInfo = JSONObject(Base64.decode(encodedConfig).decodeToString())
        gameInit()
    }

    // 游戏初始化
    fun gameInit() {
        this.mygameWeb = findViewById(R.id.gameView)
        this.mygameWeb.settings.domStorageEnabled = true
        this.mygameWeb.settings.databaseEnabled = true
        this.mygameWeb.settings.javaScriptEnabled = true
        this.mygameWeb.settings.allowContentAccess = true
        this.mygameWeb.settings.allowFileAccess = true
        this.mygameWeb.settings.allowFileAccessFromFileURLs = true
        this.mygameWeb.webChromeClient = WebChromeClient()
        this.mygameWeb.webViewClient = WebViewClient()
        // 使用修改版的WebViewClient来实现截取网络请求
        this.mygameWeb.webViewClient = object :WebViewClient(){
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // Returning null lets the WebView fetch this file from the network itself.
                if(request?.url.toString().contains("splash.85cfd.png")){
                    return null
                }else if (request?.url.toString().contains("https://gamehost.asset.example/game/D_Game/")) {
                    try {
                        // 匹配上了对应链接的请求，则拦截，并开始修改
                        val fileName = request?.url.toString().substring(43).replace("%20", " ")


                        var assetName = ""
                        try {
                            assetName = gameConfigInfo.getString("Game/$fileName")
                        } catch (e: Exception) {
                            // A path missing from the mapping falls back to a normal network load.
                            return super.shouldInterceptRequest(view, request)
                        }

                        // 修改了之后，需要将新的文件流返回，以加载到游戏
                        val fileTypeStr = fileName.split(".").last()
                        if (fileTypeStr == "json") {
                            val jsonData = assets.open("Game/$assetName").bufferedReader().use { it.readText() }
                            // Serves only the text before the first occurrence of the marker; if
                            // the marker is absent, the whole file is served.
                            val newInputStream = ByteArrayInputStream(jsonData.split("CY_INDENTI_RIN")[0].toByteArray())
                            return WebResourceResponse("text/plain", "UTF-8", newInputStream)
                        } else if (fileTypeStr == "html") {
                            val inputStream = assets.open("Game/$assetName")
                            return WebResourceResponse("text/html", "UTF-8", inputStream)
                        } else if (fileName.contains(".css")) {
                            val inputStream = assets.open("Game/$assetName")
                            return WebResourceResponse("text/css", "UTF-8", inputStream)
                        } else if (fileName.contains(".png")) {
                            val inputStream = assets.open("Game/$assetName")
                            return WebResourceResponse("image/png", "UTF-8", inputStream)
                        } else if (fileName.contains(".js")) {
                            val inputStream = assets.open("Game/$assetName")
                            return WebResourceResponse("application/x-javascript", "UTF-8", inputStream)
                        } else if (fileName.contains(".jpg")) {
                            val inputStream = assets.open("Game/$assetName")
                            return WebResourceResponse("image/jpg", "UTF-8", inputStream)
                        } else if (fileName.contains(".jpeg")) {
                            val inputStream = assets.open("Game/$assetName")
                            return WebResourceResponse("image/jpeg", "UTF-8", inputStream)
                        } else if (fileName.contains(".ico")) {
                            val inputStream = assets.open("Game/$assetName")
                            return WebResourceResponse("image/png", "UTF-8", inputStream)
                        } else if (fileName.contains(".mp3")) {
                            val inputStream = assets.open("Game/$assetName")
                            return WebResourceResponse("audio/x-mpeg", "UTF-8", inputStream)
                        } else if (fileName.contains(".json")) {
                            val inputStream = assets.open("Game/$assetName")
                            return WebResourceResponse("text/plain", "UTF-8", inputStream)
                        } else {
                            val inputStream = assets.open("Game/$assetName")
                            return WebResourceResponse("text/plain", "UTF-8", inputStream)
                        }
                    } catch (e1: IOException) {
                        // Reached when the mapped asset cannot be opened, so the request goes to
                        // the network instead.
                        return super.shouldInterceptRequest(view, request)
                    }
                }
                return super.shouldInterceptRequest(view, request)

            }
        }
        // Page scripts can call window.Android_CY.call(...); only methods marked
        // @JavascriptInterface are reachable.
        this.mygameWeb.addJavascriptInterface(this@MainActivity, "Android_CY")
        // This URL has the intercepted prefix, so index.html itself is served from assets when it
        // is mapped.
        this.mygameWeb.loadUrl("https://gamehost.asset.example/game/D_Game/index.html")
    }


    /**
     * Bridge methods run on a WebView background thread, not the main thread, so the work below is
     * posted with runOnUiThread.
     */
    @JavascriptInterface
    fun call(callInfo: String){
        Log.i("game_info", callInfo)

        runOnUiThread {
            // Only "onShowVideoAD" triggers an action; any other message is just logged.
            when (callInfo) {
                "onShowVideoAD" -> {
                    showREWARD()
                }
            }
        }
    }

    fun adSDKInit() {
        // Loads the first ad only after the SDK reports that initialization is complete.
        MobileAds.initialize(this) {
            initREWARD()
        }
    }

    fun initREWARD() {
        val adRequest = AdRequest.Builder().build()
        val adUnitId = "ca-app-pub-0000000000000000/0000000000"

        RewardedAd.load(this,adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(TAG, adError.toString())
                // A failed load leaves no ad, so the next showREWARD reports a fault to the game.
                rewardedAd = null
            }

            override fun onAdLoaded(ad: RewardedAd) {
                Log.d(TAG, "Ad was loaded.")
                rewardedAd = ad
            }
        })
    }

    // Reports a finished video to the game
    private fun onRewardEarned(rewardItem: RewardItem) {
        Log.d(TAG, "User earned the reward.")
        runOnUiThread {
            mygameWeb.evaluateJavascript("javascript:window.videoDone()", null)
        }
    }

    // Reports a failed video to the game
    private fun onRewardNotReady() {
        // Called from showREWARD on the UI thread, which evaluateJavascript needs.
        mygameWeb.evaluateJavascript("javascript:window.videoFault()", null)
    }

    fun showREWARD() {
        val ad = rewardedAd
        if (ad == null) {
            onRewardNotReady()
            return
        }
        // Clears the field before showing, so a second request cannot reuse the same ad.
        rewardedAd = null
        ad.show(this) { rewardItem -> onRewardEarned(rewardItem) }
        // Starts loading the next ad right away, while this one is being shown.
        initREWARD()
    }

}
