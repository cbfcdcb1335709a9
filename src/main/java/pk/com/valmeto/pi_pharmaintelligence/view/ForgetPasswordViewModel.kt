/*
 * Each public method runs one RepoUser request through request(). request() first calls onStarted,
 * then passes the request's LiveData and a tag to responseCallback at once, before any answer
 * arrives. The receiver tells the four kinds of answer apart by that tag.
 */
package pk.com.valmeto.pi_pharmaintelligence.view

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import java.net.NetworkInterface
import pk.com.valmeto.pi_pharmaintelligence.data.repository.RepoUser
import pk.com.valmeto.pi_pharmaintelligence.utils.CHANGE_PWD_TAG
import pk.com.valmeto.pi_pharmaintelligence.utils.ResponseCallback
import pk.com.valmeto.pi_pharmaintelligence.utils.SEND_SECRET_CODE_TAG
import pk.com.valmeto.pi_pharmaintelligence.utils.VERIFY_SECRET_CODE_TAG
import pk.com.valmeto.pi_pharmaintelligence.utils.VERIFY_USER_TAG

/**
 * Makes the forgot-password requests of ForgetPasswordActivity and hands each answer to
 * responseCallback under its tag.
 */
class ForgetPasswordViewModel : ViewModel() {

    /**
     * When null, request() does nothing: a ?. call skips evaluating its arguments, so RepoUser is
     * not called either.
     */
    var responseCallback: ResponseCallback? = null
    private val repoUser = RepoUser()

    fun verifyUser(user: String) = request(VERIFY_USER_TAG) { repoUser.verifyUser(user) }

    fun sendSecretCode(userNo: String, userName: String, email: String, sendToEmail: String) =
        request(SEND_SECRET_CODE_TAG) { repoUser.sendCode(userNo, userName, email, sendToEmail) }

    fun verifySecretCode(code: String) = request(VERIFY_SECRET_CODE_TAG) { repoUser.verifyCode(code) }

    fun changePassword(userNo: String, password: String) =
        request(CHANGE_PWD_TAG) { repoUser.changePassword(userNo, password, macAddress()) }

    private fun request(tag: String, call: () -> LiveData<String>) {
        responseCallback?.onStarted()
        responseCallback?.onResponse(call(), tag)
    }

    /**
     * The hardware address of wlan0, else of the first interface that has one, as "AA:BB:...".
     */
    private fun macAddress(): String = NetworkInterface.getNetworkInterfaces().toList()
        .sortedByDescending { it.name == "wlan0" }
        .mapNotNull { it.hardwareAddress }
        .firstOrNull { it.isNotEmpty() }
        ?.joinToString(":") { "%02X".format(it) } ?: ""
}
