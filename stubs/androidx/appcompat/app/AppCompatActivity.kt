// Stand-in for androidx.appcompat's AppCompatActivity, which the registry serves only as AARs that
// Maven cannot put on a class path. Every member MainActivity calls is android.app.Activity's.
package androidx.appcompat.app

import android.app.Activity

/**
 * Adds nothing to Activity, unlike the library class, which adds an AppCompat delegate and a
 * support action bar.
 */
open class AppCompatActivity : Activity()
