/*
 * Runs a four-step password reset: the user enters an email or mobile number, picks where a secret
 * code goes, enters that code, then sets a new password. Each Next button checks its input locally
 * and calls the view model. The view model reports back through ResponseCallback: onStarted shows
 * the progress overlay, and onResponse observes the returned LiveData string, parses it by tag and
 * slides to the next layout. The email, userName and userNo from the verify-user response are kept
 * in fields and reused by the send-code and change-password calls, so the steps must run in that
 * order. A looping background video and a 30-second resend countdown run alongside.
 */
package pk.com.valmeto.pi_pharmaintelligence.view

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import kotlinx.android.synthetic.main.activity_forget_password.*

import pk.com.valmeto.pi_pharmaintelligence.R
import pk.com.valmeto.pi_pharmaintelligence.data.model.BaseResponse
import pk.com.valmeto.pi_pharmaintelligence.data.model.VerifyCodeResponse
import pk.com.valmeto.pi_pharmaintelligence.utils.CHANGE_PWD_TAG
import pk.com.valmeto.pi_pharmaintelligence.utils.ResponseCallback
import pk.com.valmeto.pi_pharmaintelligence.utils.SEND_SECRET_CODE_TAG
import pk.com.valmeto.pi_pharmaintelligence.utils.SP_VIDEO_OPTION
import pk.com.valmeto.pi_pharmaintelligence.utils.VERIFY_SECRET_CODE_TAG
import pk.com.valmeto.pi_pharmaintelligence.utils.VERIFY_USER_TAG
import pk.com.valmeto.pi_pharmaintelligence.utils.checkEmptyReturnNA
import pk.com.valmeto.pi_pharmaintelligence.utils.dismissKeyboard
import pk.com.valmeto.pi_pharmaintelligence.utils.disable
import pk.com.valmeto.pi_pharmaintelligence.utils.enable
import pk.com.valmeto.pi_pharmaintelligence.utils.getResponse
import pk.com.valmeto.pi_pharmaintelligence.utils.getStringValue
import pk.com.valmeto.pi_pharmaintelligence.utils.isEmailValid
import pk.com.valmeto.pi_pharmaintelligence.utils.log
import pk.com.valmeto.pi_pharmaintelligence.utils.makeGone
import pk.com.valmeto.pi_pharmaintelligence.utils.makeVisible
import pk.com.valmeto.pi_pharmaintelligence.utils.playAnimation
import pk.com.valmeto.pi_pharmaintelligence.utils.setDelayClick
import pk.com.valmeto.pi_pharmaintelligence.utils.setViewBackgroundWithoutResettingPadding
import pk.com.valmeto.pi_pharmaintelligence.utils.toast
import pk.com.valmeto.pi_pharmaintelligence.utils.transparentStatusBar
import pk.com.valmeto.pi_pharmaintelligence.utils.tryCatch
import pk.com.valmeto.pi_pharmaintelligence.utils.clear

class ForgetPasswordActivity : AppCompatActivity(), ResponseCallback {

    private var context: Context? = null

    private lateinit var viewModel: ForgetPasswordViewModel
    /**
     * Empty means no delivery option is chosen. The mobile button sets it to "False" and the email
     * button to "True". It is passed as the last argument of sendSecretCode and cleared when going
     * back to the first screen.
     */
    private var receiveCodeOnSelection = ""
    /**
     * Set when the resend text is tapped, so a successful send keeps the secret-code screen
     * instead of sliding forward. It is reset only by the back button of the secret-code screen.
     */
    var sendingCodeAgain = false
    /**
     * Recorded by the first Next button; decides which response fields label the two delivery
     * buttons.
     */
    var userEnteredNumber = false

    private var user = ""
    private var secretCode = ""
    private var password = ""
    private var cPassword = ""
    /**
     * Together with userName and userNo, this stays empty until a verify-user response with Status
     * "True" fills it.
     */
    var email = ""
    var userName = ""
    var userNo = ""
    /**
     * Kept in a field so onDestroy can cancel a running countdown.
     */
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        transparentStatusBar()
        setContentView(R.layout.activity_forget_password)
        context = this
        //Initialize viewModel
        viewModel = ViewModelProvider(this).get(ForgetPasswordViewModel::class.java)
        // Requests made by the view model answer through this callback, so it is set before the
        // listeners that can start a request.
        viewModel.responseCallback = this

        setListeners()

        setBackgroundVideo()
    }

    private fun setBackgroundVideo() {
        // Sets the URI first, so the listeners added by playVideo belong to the chosen video.
        checkVideoOption()
        playVideo()
    }

    // sets the background video according to the stored video option.
    private fun checkVideoOption() {
        // Only "1" or "2" selects a video. Any other stored value sets no URI here.
        val videoId = getStringValue(SP_VIDEO_OPTION)
        if (videoId == "1") {
            video_view.setVideoURI(Uri.parse("android.resource://$packageName/${R.raw.background_video_one}"))
        } else if (videoId == "2") {
            video_view.setVideoURI(Uri.parse("android.resource://$packageName/${R.raw.background_video_two}"))
        }

    }

    // sets the video to be played in background on video view.
    private fun playVideo() {
        // Scales the view so the video covers the screen. For example, a 1920x1080 video has ratio
        // 1.78 and a 1080x1920 view has ratio 0.5625, so scaleX becomes about 3.16. Scaling is
        // skipped on KitKat, but playback still starts.
        video_view.setOnPreparedListener { mp ->
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
                // Converting the height to float avoids integer division, which would turn
                // 1920/1080 into 1.
                val videoRatio = mp.videoWidth / mp.videoHeight.toFloat()
                val screenRatio =
                    video_view.width / video_view.height.toFloat()
                if (videoRatio >= screenRatio) {
                    video_view.scaleX = videoRatio / screenRatio
                } else {
                    video_view.scaleY = screenRatio / videoRatio
                }
            }
            video_view.start()
        }

        // On a playback error the URI is set again and playback restarts. Returning true marks the
        // error as handled, so VideoView does not show its own error dialog.
        video_view.setOnErrorListener { _, _, _ ->
            checkVideoOption()
            video_view.start()
            true
        }

        // Restarting on completion makes the video loop.
        video_view.setOnCompletionListener {
            video_view.start()
        }
    }

    private fun setListeners() {

        //verifies the user with following credentials.
        iv_btn_next_main.setOnClickListener {
            it.setDelayClick()
            user = et_forget_user_info.text.toString()
            if (user.isNotEmpty()) {
                //checks that entered information is mobile number.
                if (user.matches("-?\\d+(\\.\\d+)?".toRegex())) {
                    //verify user will receive code option on mobile.
                    userEnteredNumber = true
                    viewModel.verifyUser(user)
                } else {
                    //verify user will receive code option on email.
                    userEnteredNumber = false
                    if (user.isEmailValid())
                        viewModel.verifyUser(user)
                    else {
                        email_text_input.playAnimation(R.anim.shake)
                        toast("Please enter a valid email address.")
                    }

                }
            } else {
                email_text_input.playAnimation(R.anim.shake)
                toast("Please enter a valid email address or mobile number.")
            }
        }

        //Send secret code on user selection.
        iv_btn_next_selection.setOnClickListener {

            it.setDelayClick()

            // The choice must be made first; shaking both buttons points the user to them.
            if (receiveCodeOnSelection.isEmpty()) {
                tv_btn_fp_mobile.playAnimation(R.anim.shake)
                tv_btn_fp_email.playAnimation(R.anim.shake)
                toast("Please select one option to get your secret code.")

            } else {

                // send secret code on 'receive code on selection'.
                viewModel.sendSecretCode(
                    userNo,
                    userName,
                    email,
                    receiveCodeOnSelection
                )
            }

        }

        iv_btn_next_secret.setOnClickListener {
            it.setDelayClick()
            secretCode = et_forget_secret_code.text.toString()

            // Only emptiness is checked here; whether the code matches is decided by the
            // VERIFY_SECRET_CODE_TAG response.
            if (secretCode.isNotEmpty()) {
                viewModel.verifySecretCode(secretCode)
            } else {
                secret_text_input.playAnimation(R.anim.shake)
                toast("Please enter 4 digit secret code.")
            }
        }

        iv_btn_back_secret.setOnClickListener {
            dismissKeyboard()
            // Cleared so that the next successful send from the selection screen slides forward
            // again.
            sendingCodeAgain = false
            handleBackOrNext(
                rl_secret_layout,
                rl_selection_layout,
                true
            )
        }

        iv_btn_back_selection.setOnClickListener {
            dismissKeyboard()
            handleBackOrNext(
                rl_selection_layout,
                rl_email_layout,
                true
            )
            // Clearing the choice and both highlights forces a fresh selection on the next visit
            // to this screen.
            receiveCodeOnSelection = ""
            handleSelectionBackground(
                tv_btn_fp_mobile,
                tv_btn_fp_email,
                true
            )
        }

        tv_btn_fp_mobile.setOnClickListener {
            dismissKeyboard()
            // "False" marks mobile delivery, and the tapped button receives the outline.
            receiveCodeOnSelection = "False"
            handleSelectionBackground(
                tv_btn_fp_mobile,
                tv_btn_fp_email,
                false
            )
        }

        tv_btn_fp_email.setOnClickListener {
            // "True" marks email delivery, with the highlight moved to this button.
            receiveCodeOnSelection = "True"
            handleSelectionBackground(
                tv_btn_fp_email,
                tv_btn_fp_mobile,
                false
            )
        }

        //compare the passwords, if all is good change the password.
        iv_btn_change_password.setOnClickListener {
            it.setDelayClick()
            password = et_forget_cp_np.text.toString()
            cPassword = et_forget_cp_cnp.text.toString()
            // Both fields must be filled and equal. The userNo sent is the one stored from the
            // verify-user response.
            if (password.isNotEmpty() && cPassword.isNotEmpty()) {
                if (password == cPassword) {
                    viewModel.changePassword(userNo, password)
                } else {
                    password_text_input.playAnimation(R.anim.shake)
                    password_text_input_cp.playAnimation(R.anim.shake)
                    toast("Password didn't matched, please enter same password in both fields.")
                }
            } else {
                password_text_input.playAnimation(R.anim.shake)
                password_text_input_cp.playAnimation(R.anim.shake)
                toast("Please check password fields.")
            }
        }

        // resend the secret code on given selection.
        tv_btn_send_secret_again.setOnClickListener {
            it.setDelayClick()
            // The flag keeps the current screen after a successful send. The same stored user
            // values and selection are sent again, and the countdown restarts.
            sendingCodeAgain = true
            // send secret code on 'receive code on selection'.
            viewModel.sendSecretCode(
                userNo,
                userName,
                email,
                receiveCodeOnSelection
            )
        }
    }

    /**
     * Swaps two full-screen layouts. With back true it uses the right_to_left and left_to_right
     * animations, otherwise the slide-out and slide-in-left ones. The keyboard is dismissed either
     * way.
     */
    fun handleBackOrNext(
        hideLayout: View,
        showLayout: View,
        back: Boolean
    ) {
        hideLayout.makeGone()
        if (back) {
            hideLayout.playAnimation(R.anim.right_to_left)
        } else {
            hideLayout.playAnimation(R.anim.anim_slide_out_left)
        }
        showLayout.makeVisible()
        if (back) {
            showLayout.playAnimation(R.anim.left_to_right)
        } else {
            showLayout.playAnimation(R.anim.anim_slide_in_left)
        }
        dismissKeyboard()
    }

    private fun handleSelectionBackground(
        selected: View,
        unSelected: View,
        noOneSelected: Boolean
    ) {

        // When nothing is selected, both buttons are reset whatever views were passed. Otherwise
        // the selected view gets the white outline and the other gets 0.
        if (noOneSelected) {
            tv_btn_fp_mobile.setViewBackgroundWithoutResettingPadding(0)
            tv_btn_fp_email.setViewBackgroundWithoutResettingPadding(0)
        } else {
            selected.setViewBackgroundWithoutResettingPadding(R.drawable.square_white_outline)
            unSelected.setViewBackgroundWithoutResettingPadding(0)
        }
    }

    /**
     * Runs before each request: shows the overlay and clears old error text on all four inputs.
     */
    override fun onStarted() {
        llProgressBar.makeVisible()
        password_text_input.error = null
        password_text_input_cp.error = null
        email_text_input.error = null
        secret_text_input.error = null
    }

    /**
     * Each call attaches a new observer to the given LiveData, with the activity as lifecycle
     * owner, and hides the overlay on every emission. A string containing "Failed:", "Exception:"
     * or "Not Success:" is shown raw, prefixed by the tag. Otherwise it is parsed with getResponse
     * into the model that matches the tag. The second lambda passed to tryCatch logs the raw
     * string and toasts the exception.
     */
    override fun onResponse(response: LiveData<String>, tag: String) {
        response.observe(this, Observer { resultObject ->

            llProgressBar.makeGone()
            tryCatch(
                {
                    // show the raw response as toast if it reports a failure.
                    if (!resultObject.contains("Failed:")
                        && !resultObject.contains("Exception:")
                        && !resultObject.contains("Not Success:")
                    ) {

                        // actions to be performed after verify secret code response
                        if (tag == VERIFY_SECRET_CODE_TAG) {

                            val secretCodeResponse: VerifyCodeResponse =
                                getResponse(
                                    resultObject,
                                    VerifyCodeResponse::class.java
                                )
                            // Status is compared as the text "True", not as a boolean.
                            if (secretCodeResponse.Status == "True") {
                                toast("Code verified successfully.")
                                handleBackOrNext(
                                    rl_secret_layout,
                                    rl_forget_cp_layout,
                                    false
                                )
                            } else {
                                toast("Secret code doesn't match, Please check and enter correct secret code.")
                            }

                        } else if (tag == SEND_SECRET_CODE_TAG) {

                            val sendSecretCodeResponse: BaseResponse =
                                getResponse(
                                    resultObject,
                                    BaseResponse::class.java
                                )

                            if (sendSecretCodeResponse.Status == "True") {

                                toast("Code has been sent.")
                                // Only the first send slides from the selection screen to the code
                                // screen. A resend stays put, but the countdown restarts in both
                                // cases.
                                if (!sendingCodeAgain) {
                                    handleBackOrNext(
                                        rl_selection_layout,
                                        rl_secret_layout,
                                        false
                                    )
                                }
                                // timer for again sending secret code
                                setTimer(tv_btn_send_secret_again)

                            } else {
                                toast(sendSecretCodeResponse.Error)
                            }

                        } else if (tag == VERIFY_USER_TAG) {
                            val verifyUserResponse: VerifyUserResponse =
                                getResponse(
                                    resultObject,
                                    VerifyUserResponse::class.java
                                )
                            if (verifyUserResponse.Status == "True") {
                                // Stored for the send-code and change-password calls made later.
                                email = verifyUserResponse.EmailID
                                userName = verifyUserResponse.UserName
                                userNo = verifyUserResponse.UserNo
                                toast("User Verified!")
                                // A user who typed a number sees MobileNo on the mobile button and
                                // ENCEmailID on the email button. A user who typed an email sees
                                // ENCMobileNo and EmailID instead. Empty values pass through
                                // checkEmptyReturnNA before display.
                                if (userEnteredNumber) {
                                    tv_btn_fp_mobile.text = verifyUserResponse.MobileNo
                                        .checkEmptyReturnNA()
                                    tv_btn_fp_email.text = verifyUserResponse.ENCEmailID
                                        .checkEmptyReturnNA()
                                } else {
                                    tv_btn_fp_mobile.text = verifyUserResponse.ENCMobileNo
                                        .checkEmptyReturnNA()
                                    tv_btn_fp_email.text = verifyUserResponse.EmailID
                                        .checkEmptyReturnNA()
                                }
                                handleBackOrNext(
                                    rl_email_layout,
                                    rl_selection_layout,
                                    false
                                )
                            } else {
                                // The error text comes from the server response.
                                toast(verifyUserResponse.Error)
                            }
                        } else if (tag == CHANGE_PWD_TAG) {

                            val changePwdResponse: BaseResponse =
                                getResponse(
                                    resultObject,
                                    BaseResponse::class.java
                                )

                            if (changePwdResponse.Status == "True") {
                                toast("Password Changed Successfully!")
                                // Both password fields are cleared before finish closes the
                                // activity.
                                et_forget_cp_np.clear()
                                et_forget_cp_cnp.clear()
                                finish()
                            } else {
                                toast(changePwdResponse.Error)
                            }
                        }

                    } else {
                        // The raw response is shown, for example "tag : Failed: ...".
                        toast("$tag : $resultObject")
                    }
                }, { ex ->
                    log("$tag: Response: $resultObject")
                    toast("$tag\nException: $ex")
                }
            )

        })
    }

    /**
     * Counts down 30000 ms in 1000 ms steps. Each tick disables the view and shows whole seconds
     * left, so 29500 ms displays "29 secs". At the end the view is re-enabled and reads "Send
     * Again". Exceptions during creation are only logged.
     */
    fun setTimer(tvTimer: TextView) {

        try {

            timer = object : CountDownTimer(30000, 1000) {
                override fun onFinish() {

                    tvTimer.enable()
                    tvTimer.text = "Send Again"
                }

                override fun onTick(millisUntilFinished: Long) {

                    tvTimer.disable()
                    tvTimer.text = String.format("%d secs", millisUntilFinished / 1000)

                }
            }.start()

        } catch (e: Exception) {
            log("Timer exception: $e")
        }
    }

    override fun onDestroy() {
        // Stops the countdown so no later tick or finish updates the button after the activity is
        // destroyed.
        timer?.cancel()
        super.onDestroy()
    }
}
