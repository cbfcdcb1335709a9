/*
 * Describes a downloadable APK: its name, ID, package, URL and version.
 */
package pk.com.valmeto.pi_pharmaintelligence.data.model

data class SpyInfoResponse(
	val APKName: String,
	val ID: String,
	val PackageName: String,
	val URL: String,
	val Version: String
)
