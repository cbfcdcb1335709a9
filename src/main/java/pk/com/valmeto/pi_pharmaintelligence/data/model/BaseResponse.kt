/*
 * Carries the Error and Status text returned by a server call.
 */
package pk.com.valmeto.pi_pharmaintelligence.data.model

data class BaseResponse(val Error: String, val Status: String)
