/*
 * Callback contract with a start hook and a response hook that passes LiveData text plus a tag
 * string.
 */
package pk.com.valmeto.pi_pharmaintelligence.utils

import androidx.lifecycle.LiveData

interface ResponseCallback {
    fun onStarted()
    fun onResponse(response: LiveData<String>,tag : String)
}
