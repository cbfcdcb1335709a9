/*
 * Holds the names the app looks up by value: server endpoint paths, request tags, map zoom levels
 * and string keys. Each endpoint path is SUB_URL followed by a method name, so they all sit under
 * one service path. All key strings share the maki_ prefix.
 */
package pk.com.valmeto.pi_pharmaintelligence.utils

const val SP_FILE_NAME = "maki_pi_sp"
const val SP_LAST_URL = "maki_last_url"
const val BASE_URL = "https://api-server.example/"
/**
 * This is private, so only the finished paths are visible outside. For example, GET_USER_AUTH
 * expands to "/IkonnectWebAPI.asmx/GetUser_Auth_PI".
 */
private const val SUB_URL = "/IkonnectWebAPI.asmx/"
const val GET_USER_AUTH = "${SUB_URL}GetUser_Auth_PI"
const val GET_SPY_INFO = "${SUB_URL}SPY_APKInfo_Download"
const val SAVE_USER_MAC = "${SUB_URL}Save_Spy_UsersMac"
const val SAVE_USER_MAC_NEW = "${SUB_URL}Save_Spy_UsersMac_New"
const val SEND_CODE = "${SUB_URL}SendCode_ForgotPass_PI"
const val VERIFY_USER = "${SUB_URL}FindUser_ForgotPass_PI"
const val VERIFY_CODE = "${SUB_URL}VerifyCode_ForgotPass_PI"
const val CHANGE_PWD = "${SUB_URL}ChangePwd_PI"
const val LATITUDE = "maki_latitude"
const val LONGITUDE = "maki_longitude"

/**
 * These zoom levels run from 20f, the closest view, down to 1f, the whole world; a higher value
 * zooms in further.
 */
const val ZOOM_BUILDINGS = 20f
const val ZOOM_STREET = 15f
const val ZOOM_CITY = 10f
const val ZOOM_LANDMASS_CONTINENT = 5f
const val ZOOM_WORLD = 1f

/**
 * These tag values only need to differ from one another, so each request kind can be told apart.
 */
const val SEND_SECRET_CODE_TAG = "send_secret_code_tag"
const val VERIFY_SECRET_CODE_TAG = "verify_secret_code_tag"
const val VERIFY_USER_TAG = "verify_user_tag"
const val CHANGE_PWD_TAG = "change_pwd_tag"
const val GET_SPY_INFO_TAG = "get_spy_info_tag"
const val SAVE_USER_MAC_TAG = "save_user_mac_tag"
const val GET_USER_AUTH_TAG = "get_user_auth_tag"

/**
 * Each key's text must stay unique, since two keys with the same text would read and write the
 * same stored entry.
 */
const val SP_USER_HOME = "maki_user_home"
const val SP_USER_HOME_NO = "maki_user_home_no"
const val SP_SPY_URL = "maki_spy_url"
const val SP_SPY_PACKAGE = "maki_spy_package"
const val SP_SPY_VERSION = "maki_spy_version"
const val SP_SPY_NAME = "maki_spy_name"
const val SP_ENABLE_FINGER_PRINT = "maki_enable_finger_print"
const val SP_LOC_ID = "maki_loc_id"
const val SP_LOC_NAME = "maki_loc_name"
const val SP_EMP_NO = "maki_emp_no"
const val SP_USER_NO = "maki_user_no"

const val SP_USER_NAME = "maki_user_name"
const val SP_VIDEO_OPTION = "maki_video_option"
const val SP_USER_PASS = "maki_user_pass"
const val SP_SHOW_PERMISSION_INFO = "maki_show_permission_info"
const val SP_USER_CHANGED_THEME = "maki_user_changed_theme"
