/*
 * Code verification result: Error, Status, and the matched user's name, number and category.
 */
package pk.com.valmeto.pi_pharmaintelligence.data.model

data class VerifyCodeResponse(
	val Error: String,
	val Status: String,
	val UserName: String,
	val UserNo: String,
	val User_CategoryName: String
)
