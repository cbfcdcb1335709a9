/*
 * Declares the app's HTTP endpoints for Retrofit and builds a client for them. Every method
 * returns Call<String>, so callers receive the raw reply text and parse it themselves. The
 * companion invoke reads the stored server address at the moment it is called, so a newly saved
 * address only reaches instances created afterwards.
 */
package pk.com.valmeto.pi_pharmaintelligence.data.network

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import pk.com.valmeto.pi_pharmaintelligence.utils.BASE_URL
import pk.com.valmeto.pi_pharmaintelligence.utils.CHANGE_PWD
import pk.com.valmeto.pi_pharmaintelligence.utils.GET_SPY_INFO
import pk.com.valmeto.pi_pharmaintelligence.utils.GET_USER_AUTH
import pk.com.valmeto.pi_pharmaintelligence.utils.SAVE_USER_MAC_NEW
import pk.com.valmeto.pi_pharmaintelligence.utils.SEND_CODE
import pk.com.valmeto.pi_pharmaintelligence.utils.SP_LAST_URL
import pk.com.valmeto.pi_pharmaintelligence.utils.VERIFY_CODE
import pk.com.valmeto.pi_pharmaintelligence.utils.VERIFY_USER
import pk.com.valmeto.pi_pharmaintelligence.utils.getStringValue

interface ApiService {

	@GET(GET_SPY_INFO)
	@Headers("Content-Type: text/xml; charset=utf-8")
	fun getSpyInfo(): Call<String>

	/**
	 * Field values are form-encoded into the POST body, so the credentials do not appear in the
	 * URL.
	 */
	@FormUrlEncoded
	@POST(GET_USER_AUTH)
	@Headers("Content-Type: application/x-www-form-urlencoded")
	fun login(
		@Field("UserID") userId: String,
		@Field("Pwd") password: String,
		@Field("IP") ipAddress: String,
		@Field("Location") location: String
	): Call<String>

	/**
	 * Query values are URL-encoded and appended to the GET URL in the order they are declared.
	 */
	@GET(SAVE_USER_MAC_NEW)
	@Headers("Content-Type: text/xml; charset=utf-8")
	fun saveUserMac(
		@Query("EmpNo") empNo: String,
		@Query("MAC") macAddress: String,
		@Query("DMLType") dmlType: String,
		@Query("AppUser") appUser: String
	): Call<String>

	/**
	 * Find is URL-encoded into the query string; this GET sends no body even though it carries a
	 * Content-Type header.
	 */
	@GET(VERIFY_USER)
	@Headers("Content-Type: text/xml; charset=utf-8")
	fun verifyUser(@Query("Find") findString: String): Call<String>

	@GET(VERIFY_CODE)
	@Headers("Content-Type: text/xml; charset=utf-8")
	fun verifyCode(@Query("Code") secretCode: String): Call<String>

	@FormUrlEncoded
	@POST(CHANGE_PWD)
	@Headers("Content-Type: application/x-www-form-urlencoded")
	fun changePassword(
		@Field("UserNo") userNo: String,
		@Field("Pwd") newPassword: String,
		@Field("DMLPCName") macAddress: String
	): Call<String>

	/**
	 * All five values, including the Reset flag, are sent as plain strings in the form body.
	 */
	@FormUrlEncoded
	@POST(SEND_CODE)
	@Headers("Content-Type: application/x-www-form-urlencoded")
	fun sendSecretCode(
		@Field("UserNo") userNo: String,
		@Field("UserName") employeeName: String,
		@Field("Email") email: String,
		@Field("SendToEmail") sendToEmail: String,
		@Field("Reset") reset: String
	): Call<String>

	companion object {
		// Builds a new OkHttp client and Retrofit instance on every call. The stored address must
		// be absolute and end in a slash, or Retrofit's baseUrl throws IllegalArgumentException.
		operator fun invoke(): ApiService {
			val okHttpClient = OkHttpClient.Builder()
			// Builder setters change this builder itself, so these 60-second timeouts carry into
			// the client later built for Retrofit.
			okHttpClient
				.connectTimeout(60, TimeUnit.SECONDS)
				.writeTimeout(60, TimeUnit.SECONDS)
				.readTimeout(60, TimeUnit.SECONDS)
				.build()

			val interceptor = Interceptor { chain ->
				val newRequest = chain
					.request()
					.newBuilder()
					.build()
				chain.proceed(newRequest)
			}

			// The interceptor is added before the final build(), so the client given to Retrofit
			// includes it.
			okHttpClient.addInterceptor(interceptor)

			// ScalarsConverterFactory must stay ahead of Gson so every Call<String> receives the
			// raw response text; Gson would also accept String and try to parse it as JSON.
			// The server is the one stored under SP_LAST_URL, else BASE_URL.
			return Retrofit.Builder()
				.baseUrl(getStringValue(SP_LAST_URL).ifEmpty { BASE_URL })
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.client(okHttpClient.build())
				.build()
				.create(ApiService::class.java)
		}
	}
}
