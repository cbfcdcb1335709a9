/*
 * Runs a Retrofit text request, turns its outcome into one string in LiveData, then cuts the JSON
 * out of the XML-wrapped answer and parses it with Gson. Callers observe the LiveData from
 * getApiData and hand its text to getResponse or getListResponse. Those go through returnJson or
 * returnArrayJson, and then through replaceChars with the shared charsToReplace map.
 * getFailureError and getNotSuccessError build the user-facing text for network failures and
 * unsuccessful codes, which getApiData then prefixes.
 */
package pk.com.valmeto.pi_pharmaintelligence.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keys are two-character text (a backslash then a letter), not control characters; passed to
 * replaceChars in insertion order.
 */
val charsToReplace = mutableMapOf<String, String>(
    "\\b" to "",
    "\\n" to "",
    "\\r" to "",
    "\\t" to "",
    "\\f" to "",
    "\\\\" to ""
)

/**
 * Returns at once; the value is posted later from the callback, always as exactly one string: the
 * body, or text prefixed "Failed: ", "Exception: " or "Not Success: ".
 */
fun getApiData(retrofitCall: Call<String>): LiveData<String> {

    // postValue works from any thread and hands the value over on the main thread, so observers,
    // tests included, see it only after the main looper runs.
    val apiResponse = MutableLiveData<String>()

    retrofitCall.enqueue(object : Callback<String> {
        override fun onFailure(call: Call<String>, t: Throwable) {
            // A refused connection, for example, ends as "Failed: It seems your internet is not
            // working, please check your connection."
            apiResponse.postValue("Failed: " + getFailureError(t, call))
        }

        override fun onResponse(call: Call<String>, response: Response<String>) {

            if (response.isSuccessful) {
                try {
                    // A null success body is posted as null.
                    apiResponse.postValue(response.body())
                } catch (ex: Exception) {
                    apiResponse.postValue("Exception: $ex")
                }

            } else {
                // A 404, for example, posts "Not Success: API Not Found, Please report to
                // developer."
                apiResponse.postValue("Not Success: " + getNotSuccessError(response))
            }
            // Logging only; observers already got their value from the branch above.
            if (!response.isSuccessful) {
                log("Response Code: " + response.code())
                log("Response Raw: " + response.raw())
                log("Response Body: " + response.body())
                log("Response Message: " + response.message())
                log("Response ErrorBody: " + response.errorBody())


                // Expects an error body like {"errors":[{"message":...}]}; a missing body or other
                // shape ends in the catch. Reading consumes the body stream.
                try {

                    log(
                        "Response ErrorBody: " + JSONObject(response.errorBody()!!.charStream().readText())
                            .getJSONArray("errors").getJSONObject(0).getString("message")
                    )
                } catch (ex: Exception) {
                    log("Error Exception: $ex")
                }
            }
        }

    })
    return apiResponse
}

inline fun <reified T> getListResponse(data: String, model: Class<Array<T>>): List<T>
{

    // Gson fills an array of the model's element type, and toList copies it into a List.
    return (Gson().fromJson(returnArrayJson(data),model)).toList()

}
inline fun <reified T> getResponse(data: String, model: Class<T>): T
{

    // returnJson cuts the text down to one object, so model must be an object type, not an array.
    return Gson().fromJson(returnJson(data),model)

}

/**
 * @return string in json format
 */
fun returnJson(data: String): String {
    // Keeps only the text inside an object within an array, e.g. {"d":[{"a":1}]} becomes {"a":1}.
    // With no "[{" in data, substringAfter keeps the whole string.
    return replaceChars (
    "{" + data
        .substringAfter("[{")
        .substringBefore("}]")
        .substringAfter("{")
        .substringBefore("}") + "}", charsToReplace)

}

/**
 * E.g. {"d":[{"a":1},{"a":2}]} becomes [{"a":1},{"a":2}].
 */
fun returnArrayJson(data: String): String {

    return replaceChars ( "[{" + data
        .substringAfter("[{")
        .substringBefore("}]") + "}]", charsToReplace)
}


fun jsonFormation(string: String): String {
    var json: String
    try {
        // Re-serializes the first JSON value read; invalid input yields a fixed error object
        // instead.
        json = JSONTokener(string).nextValue().toString()
    } catch (e: JSONException) {
        e.printStackTrace()
        // invalid json, return an error object instead
        json = "{ \"Status\":\"False\",\"Error\":\"Json is malfunctioned.\" }"
    }
    return json
}

fun getFailureError(t: Throwable, call: Call<String>): String {
    // Every failure logs its URL and message, whichever text is returned.
    log("URL: ${call.request().url()}\nError Message: ${t.message}")
    // The is checks also match subtypes; a refused connection throws ConnectException and gets the
    // no-connection text.
    return when (t) {
        is SocketTimeoutException -> "Connection time out."
        is JsonSyntaxException -> "Oops, something is broken, please have patience while we put pieces back together."
        is UnknownHostException -> "It seems your internet is not working, please check your connection."
        is ConnectException -> "It seems your internet is not working, please check your connection."
        else -> {
            // Other throwables whose message mentions "Failed to connect" are also reported as no
            // connection.
            if (t.message?.contains("Failed to connect") == true) {
                "It seems your internet is not working, please check your connection."
            } else {
                "Some thing went wrong\nError Message: ${t.message}\nError Cause: ${t.cause}"

            }
        }
    }
}

/**
 * A 403, for example, gives "Error Code: 403 === Error Message: " followed by the reason phrase of
 * the HTTP response.
 */
fun getNotSuccessError(response: Response<String>): String {

    // Only 404 and 500 get fixed text; other codes show code and message.
    return when (response.code()) {

        404 -> "API Not Found, Please report to developer."
        500 -> "Server Is Down, Please try in few moments."
        else -> "Error Code: ${response.code()} === Error Message: ${response.message()}"
    }


}
