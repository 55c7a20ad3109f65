// Stand-in for the Google Mobile Ads SDK (not served by the registries): a plain ad service that lets
// MainActivity run. Like the real SDK, it answers later, on the main thread.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.rewarded.RewardItem

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError

fun interface OnInitializationCompleteListener {
    /**
     * Takes no argument, unlike the SDK's listener, which receives an InitializationStatus.
     */
    fun onInitializationComplete()
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: RewardItem)
}

object MobileAds {
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        Handler(Looper.getMainLooper()).post { listener.onInitializationComplete() }
    }
}
