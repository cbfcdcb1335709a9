/*
 * Wraps each user-account server call in a LiveData<String> by passing the request built on a new
 * ApiService to getApiData. Callers observe that LiveData for the result. The class keeps no
 * state, so its methods can be called in any order.
 */
package pk.com.valmeto.pi_pharmaintelligence.data.repository

import androidx.lifecycle.LiveData
import pk.com.valmeto.pi_pharmaintelligence.data.network.ApiService
import pk.com.valmeto.pi_pharmaintelligence.utils.getApiData

class RepoUser {

    fun login(userId: String, password: String, ip: String, location: String): LiveData<String> =
        getApiData(
            ApiService().login(userId, password, ip, location)
        )


    fun getSpyInfo(): LiveData<String> = getApiData(
        ApiService().getSpyInfo()
    )

    /**
     * The last two arguments are fixed literals, so callers supply only the employee number and
     * MAC address.
     */
    fun saveUserMac(empNo: String, macAddress: String): LiveData<String> = getApiData(
        ApiService().saveUserMac(empNo, macAddress, "I", "PI")
    )

    /**
     * The final argument is always the literal "True" and cannot be changed by the caller.
     */
    fun sendCode(userNo: String, userName: String, email: String, sendToEmail: String): LiveData<String> = getApiData(
        ApiService().sendSecretCode(userNo, userName, email, sendToEmail, "True")
    )

    fun verifyUser(user: String): LiveData<String> = getApiData(ApiService().verifyUser(user))

    fun verifyCode(code: String): LiveData<String> = getApiData(ApiService().verifyCode(code))

    fun changePassword(userNo: String, pass: String, macAddress: String): LiveData<String> = getApiData(
        ApiService().changePassword(userNo, pass, macAddress)
    )

}
