/*
 * Application entry point: before any component starts, it installs extra dex files in
 * attachBaseContext, then calls initSP once in onCreate.
 */
package pk.com.valmeto.pi_pharmaintelligence

import android.content.Context
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import pk.com.valmeto.pi_pharmaintelligence.utils.initSP

class PIApplication: MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        initSP()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}
