/*
 * Drives ForgetPasswordActivity through its screens against StandIn's server: finding a user by
 * email or mobile number, choosing where the secret code goes, verifying it and setting a new
 * password. Each step types into a field, clicks and waits for the progress bar to hide. It then
 * checks the latest toast, which layout is visible and what the server wrote to its outbox. The
 * main looper is run by hand, and idleFor moves its clock, so countdowns pass without real
 * waiting.
 */
package pk.com.valmeto.pi_pharmaintelligence.view

import android.os.Looper
import android.view.View
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration
import kotlinx.android.synthetic.main.activity_forget_password.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pk.com.valmeto.pi_pharmaintelligence.R
import pk.com.valmeto.pi_pharmaintelligence.StandIn
import pk.com.valmeto.pi_pharmaintelligence.answer
import pk.com.valmeto.pi_pharmaintelligence.data.model.LoginResponse
import pk.com.valmeto.pi_pharmaintelligence.data.repository.RepoUser
import pk.com.valmeto.pi_pharmaintelligence.pointAppAt
import pk.com.valmeto.pi_pharmaintelligence.storePreference
import pk.com.valmeto.pi_pharmaintelligence.utils.SP_VIDEO_OPTION
import pk.com.valmeto.pi_pharmaintelligence.utils.getResponse
import pk.com.valmeto.pi_pharmaintelligence.waitFor

@RunWith(RobolectricTestRunner::class)
class ForgetPasswordActivityTest {
    private lateinit var activity: ForgetPasswordActivity

    @Before
    fun openScreen() {
        pointAppAt(StandIn.url)
        // setup() takes the activity through create, start and resume, so its views are ready to
        // use.
        activity = Robolectric.buildActivity(ForgetPasswordActivity::class.java).setup().get()
    }

    /** Clicks control and, unless the screen refuses, waits for the answer. */
    private fun click(control: View) {
        control.performClick()
        // The click's posted work runs first. When the screen refuses the input, no request is
        // made and the progress bar is already gone, so the wait ends at once.
        shadowOf(Looper.getMainLooper()).idle()
        waitFor { activity.llProgressBar.visibility == View.GONE }
    }

    private fun findUser(user: String) {
        activity.et_forget_user_info.setText(user)
        click(activity.iv_btn_next_main)
    }

    private fun sendCodeToEmail(user: String) {
        findUser(user)
        // Picks the email option before pressing next; without a pick the screen asks for one, as
        // sendsCodeToChosenContactAndAgain shows.
        click(activity.tv_btn_fp_email)
        click(activity.iv_btn_next_selection)
    }

    private fun verifyCode(code: String) {
        activity.et_forget_secret_code.setText(code)
        click(activity.iv_btn_next_secret)
    }

    /**
     * Text of the latest toast shown during the test.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun findsUserByEmail() {
        findUser("ahmed.raza@example.com")
        assertEquals("User Verified!", toast())
        assertEquals(View.GONE, activity.rl_email_layout.visibility)
        assertEquals(View.VISIBLE, activity.rl_selection_layout.visibility)
        // When the user is found by email, the address shows as typed and the mobile number only
        // masked, as the server sends it in ENCMobileNo.
        assertEquals("ahmed.raza@example.com", activity.tv_btn_fp_email.text.toString())
        assertEquals("*******4567", activity.tv_btn_fp_mobile.text.toString())
    }

    @Test
    fun findsUserByMobileNumber() {
        findUser("03217654321")
        assertEquals(View.VISIBLE, activity.rl_selection_layout.visibility)
        assertEquals("03217654321", activity.tv_btn_fp_mobile.text.toString())
        // The reverse: typed by number, the number shows plainly and the email address masked.
        assertEquals("s********k@example.com", activity.tv_btn_fp_email.text.toString())
    }

    @Test
    fun refusesEmptyOrBadUserInfoAndUnknownUser() {
        // Empty and malformed input are refused on the screen with their own messages. The unknown
        // address reaches the server, whose error starts with "Unknown user".
        for ((user, message) in listOf(
            "" to "Please enter a valid email address or mobile number.",
            "ahmed.raza@" to "Please enter a valid email address."
        )) {
            findUser(user)
            assertEquals(message, toast())
        }
        findUser("nobody@example.com")
        assertTrue(toast().startsWith("Unknown user"))
        assertEquals(View.VISIBLE, activity.rl_email_layout.visibility)
        assertEquals(View.GONE, activity.rl_selection_layout.visibility)
    }

    @Test
    fun sendsCodeToChosenContactAndAgain() {
        findUser("03001234567")
        click(activity.iv_btn_next_selection)
        assertEquals("Please select one option to get your secret code.", toast())
        assertEquals(View.VISIBLE, activity.rl_selection_layout.visibility)

        click(activity.tv_btn_fp_mobile)
        click(activity.iv_btn_next_selection)
        assertEquals("Code has been sent.", toast())
        assertEquals(View.VISIBLE, activity.rl_secret_layout.visibility)
        // The server writes each code as "To <contact>: ...", so the last outbox line shows which
        // contact got it.
        assertTrue(StandIn.outbox.readLines().last().startsWith("To 03001234567:"))
        val again = activity.tv_btn_send_secret_again
        // idleFor advances the looper's clock, so ten seconds of the resend countdown pass without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertFalse(again.isEnabled)
        assertTrue(again.text.endsWith(" secs"))
        // After 31 s in all the countdown has ended, so it lasts more than 10 s and at most 31 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        assertTrue(again.isEnabled)
        assertEquals("Send Again", again.text.toString())

        // Counting lines shows that the resend writes exactly one new message.
        val sent = StandIn.outbox.readLines().size
        click(again)
        assertEquals("Code has been sent.", toast())
        assertEquals(View.VISIBLE, activity.rl_secret_layout.visibility)
        assertEquals(sent + 1, StandIn.outbox.readLines().size)
        assertTrue(StandIn.outbox.readLines().last().startsWith("To 03001234567:"))
        assertFalse(again.isEnabled)
    }

    @Test
    fun verifiesCodeFromOutbox() {
        sendCodeToEmail("ahmed.raza@example.com")
        verifyCode("")
        assertEquals("Please enter 4 digit secret code.", toast())
        val code = StandIn.lastCode()
        // Tries "0000", "0001" and so on, and takes the first four digits found nowhere in the
        // outbox, so the attempt matches no code sent.
        verifyCode(generateSequence(0) { it + 1 }.map { "%04d".format(it) }.first { !StandIn.outbox.readText().contains(it) })
        assertEquals("Secret code doesn't match, Please check and enter correct secret code.", toast())
        assertEquals(View.VISIBLE, activity.rl_secret_layout.visibility)

        // The failed try used up nothing, so the code read earlier still verifies.
        verifyCode(code)
        assertEquals("Code verified successfully.", toast())
        assertEquals(View.GONE, activity.rl_secret_layout.visibility)
        assertEquals(View.VISIBLE, activity.rl_forget_cp_layout.visibility)
    }

    @Test
    fun setsNewPasswordAndLogsInWithIt() {
        sendCodeToEmail("sana.malik@example.com")
        verifyCode(StandIn.lastCode())
        for ((password, confirm, message) in listOf(
            Triple("", "", "Please check password fields."),
            Triple("NewSecret12", "OtherSecret", "Password didn't matched, please enter same password in both fields.")
        )) {
            activity.et_forget_cp_np.setText(password)
            activity.et_forget_cp_cnp.setText(confirm)
            click(activity.iv_btn_change_password)
            assertEquals(message, toast())
            assertFalse(activity.isFinishing)
        }
        // Only the confirm field changes; the new-password field still holds NewSecret12 from the
        // last pass of the loop.
        activity.et_forget_cp_cnp.setText("NewSecret12")
        click(activity.iv_btn_change_password)
        assertEquals("Password Changed Successfully!", toast())
        assertTrue(activity.isFinishing)

        // Logging in with the new password through RepoUser shows that the server stored it.
        val answer = RepoUser().login("sana", "NewSecret12", "127.0.0.1", "Lahore").answer()
        assertEquals("True", getResponse(answer, LoginResponse::class.java).Status)
    }

    @Test
    fun backControlsReturnAndClearTheChoice() {
        sendCodeToEmail("ahmed.raza@example.com")
        click(activity.iv_btn_back_secret)
        assertEquals(View.GONE, activity.rl_secret_layout.visibility)
        assertEquals(View.VISIBLE, activity.rl_selection_layout.visibility)

        click(activity.iv_btn_back_selection)
        assertEquals(View.GONE, activity.rl_selection_layout.visibility)
        assertEquals(View.VISIBLE, activity.rl_email_layout.visibility)
        // The email option's background is cleared, so the earlier pick is gone and next on the
        // selection layout asks again.
        assertNull(activity.tv_btn_fp_email.background)
        // Finds the user again to reach the selection layout with no option picked.
        click(activity.iv_btn_next_main)
        click(activity.iv_btn_next_selection)
        assertEquals("Please select one option to get your secret code.", toast())
    }

    @Test
    fun storedVideoOptionSetsBackgroundVideo() {
        val context = RuntimeEnvironment.getApplication()
        for ((option, id) in listOf("1" to R.raw.background_video_one, "2" to R.raw.background_video_two)) {
            // The option is stored before the screen is built, so each new screen reads its own
            // option.
            storePreference(SP_VIDEO_OPTION, option)
            val screen = Robolectric.buildActivity(ForgetPasswordActivity::class.java).setup().get()
            assertEquals(
                "android.resource://${context.packageName}/$id",
                shadowOf(screen.video_view).videoURIString
            )
        }
    }

    @Test
    fun failingServerShowsItsError() {
        // The socket is closed at once, so nothing listens on this port and the connection is
        // refused.
        val down = ServerSocket(0).use { it.localPort }
        pointAppAt("http://127.0.0.1:$down/")
        findUser("ahmed.raza@example.com")
        assertEquals(
            "verify_user_tag : Failed: It seems your internet is not working, please check your connection.",
            toast()
        )
        for ((code, text) in listOf(
            404 to "API Not Found, Please report to developer.",
            500 to "Server Is Down, Please try in few moments."
        )) {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            // A length of -1 sends the status with no body, so getNotSuccessError maps 404 and 500
            // to their fixed texts.
            server.createContext("/") { it.sendResponseHeaders(code, -1); it.close() }
            server.start()
            pointAppAt("http://127.0.0.1:${server.address.port}/")
            click(activity.iv_btn_next_main)
            // click has already waited for the answer, so the server can stop before the toast is
            // checked.
            server.stop(0)
            assertEquals("verify_user_tag : Not Success: $text", toast())
        }
    }
}
