/*
 * Starts the server in stubs/WebServiceStandIn.java once per test JVM and gives tests its address
 * and output file, plus helpers that store preferences and wait for answers. Answers come as
 * LiveData values posted from other threads, so answer() and waitFor run the main looper until
 * those values arrive.
 */
package pk.com.valmeto.pi_pharmaintelligence

import android.content.Context
import android.os.Looper
import androidx.lifecycle.LiveData
import java.io.File
import java.net.ServerSocket
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pk.com.valmeto.pi_pharmaintelligence.utils.SP_FILE_NAME
import pk.com.valmeto.pi_pharmaintelligence.utils.SP_LAST_URL

/**
 * The web-service stand-in, stubs/WebServiceStandIn.java, started once for the test run on a free
 * port, with its outbox in target/stand-in-outbox.txt.
 */
object StandIn {
    /**
     * Takes the server's standard output and error together, so the readiness line, sent codes and
     * saved MAC lines are all read back from here.
     */
    val outbox = File("target/stand-in-outbox.txt")

    // A system property, so that every Robolectric sandbox finds the one that runs.
    val url: String
        get() = System.getProperty("stand-in.url") ?: start().also { System.setProperty("stand-in.url", it) }

    private fun start(): String {
        // Port 0 lets the system pick a free port; use closes the socket so the child process can
        // bind that number.
        val port = ServerSocket(0).use { it.localPort }
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(java, "stubs/WebServiceStandIn.java", "$port")
            .redirectErrorStream(true).redirectOutput(outbox).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val deadline = System.currentTimeMillis() + 60_000
        // Polls every 100 ms for the line main prints once the server runs. check fails, with the
        // output as its message, if the process exits or 60 s pass.
        while (!outbox.readText().contains("stand-in at")) {
            check(process.isAlive && System.currentTimeMillis() < deadline) { outbox.readText() }
            Thread.sleep(100)
        }
        return "http://127.0.0.1:$port/"
    }

    /** The last secret code the stand-in sent. */
    fun lastCode(): String = Regex("code is (\\d{4})").findAll(outbox.readText()).last().groupValues[1]
}

/** Stores value under key in the app's preference store, as the app's settings are kept. */
fun storePreference(key: String, value: String) {
    RuntimeEnvironment.getApplication().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
        .edit().putString(key, value).commit()
}

/** Stores url as the app's server, the setting SP_LAST_URL. */
fun pointAppAt(url: String) = storePreference(SP_LAST_URL, url)

/** Runs the main looper until condition holds, as answers arrive from other threads. */
fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 30_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Waits for the answer of a request and returns it. */
fun LiveData<String>.answer(): String {
    // A posted null can't be told from no answer, so it ends in the timeout.
    waitFor { value != null }
    return value!!
}
