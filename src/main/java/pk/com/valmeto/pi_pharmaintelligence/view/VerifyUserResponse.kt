/*
 * Holds a user verification reply as immutable strings, with data-class equality, hashing and
 * copy.
 */
package pk.com.valmeto.pi_pharmaintelligence.view

/**
 * The constructor takes all eight values as non-null Strings, and none has a default.
 */
data class VerifyUserResponse(val ENCEmailID: String,
                              val ENCMobileNo: String,
                              val EmailID: String,
                              val Error: String,
                              val MobileNo: String,
                              val Status: String,
                              val UserName: String,
                              val UserNo: String)
