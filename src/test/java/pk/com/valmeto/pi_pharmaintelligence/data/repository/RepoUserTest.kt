/*
 * Runs RepoUser's login, APK-info and MAC-saving requests against the server that StandIn started.
 * Each raw answer is parsed with getResponse or getListResponse, as the app does.
 */
package pk.com.valmeto.pi_pharmaintelligence.data.repository

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pk.com.valmeto.pi_pharmaintelligence.StandIn
import pk.com.valmeto.pi_pharmaintelligence.answer
import pk.com.valmeto.pi_pharmaintelligence.data.model.BaseResponse
import pk.com.valmeto.pi_pharmaintelligence.data.model.LoginResponse
import pk.com.valmeto.pi_pharmaintelligence.data.model.SpyInfoResponse
import pk.com.valmeto.pi_pharmaintelligence.pointAppAt
import pk.com.valmeto.pi_pharmaintelligence.utils.getListResponse
import pk.com.valmeto.pi_pharmaintelligence.utils.getResponse

@RunWith(RobolectricTestRunner::class)
class RepoUserTest {
    private val repoUser = RepoUser()

    /**
     * Runs before each test, so every request in that test goes to StandIn's server.
     */
    @Before
    fun pointAtStandIn() = pointAppAt(StandIn.url)

    @Test
    fun logsInWithRightPasswordOnly() {
        // answer() returns the XML-wrapped text, and getResponse cuts out the object, whose fields
        // all arrive as strings.
        val user = getResponse(repoUser.login("ahmed", "secret7", "127.0.0.1", "Lahore").answer(), LoginResponse::class.java)
        assertEquals(listOf("True", "7", "1007", "Ahmed Raza"), listOf(user.Status, user.UserNo, user.EmpNo, user.UserName))

        val refused = getResponse(repoUser.login("ahmed", "wrong", "127.0.0.1", "Lahore").answer(), LoginResponse::class.java)
        assertEquals(listOf("False", "Wrong password."), listOf(refused.Status, refused.Error))
    }

    @Test
    fun readsApkInfo() {
        val apks = getListResponse(repoUser.getSpyInfo().answer(), Array<SpyInfoResponse>::class.java)
        assertEquals(
            listOf(SpyInfoResponse("PISpy.apk", "1", "pk.example.pispy", "https://downloads.example/PISpy.apk", "1.4")),
            apks
        )
    }

    @Test
    fun savesMacForKnownEmployeeOnly() {
        // Besides answering, the server writes the saved MAC as the last line of its outbox, which
        // the assertion below reads back.
        val saved = getResponse(repoUser.saveUserMac("1007", "AA:BB:CC:DD:EE:FF").answer(), BaseResponse::class.java)
        assertEquals("True", saved.Status)
        assertEquals("AA:BB:CC:DD:EE:FF", StandIn.outbox.readLines().last().substringAfter("MAC of employee 1007: "))

        // An employee number the server does not know gets Status "False".
        val refused = getResponse(repoUser.saveUserMac("999", "AA:BB:CC:DD:EE:FF").answer(), BaseResponse::class.java)
        assertEquals("False", refused.Status)
    }
}
