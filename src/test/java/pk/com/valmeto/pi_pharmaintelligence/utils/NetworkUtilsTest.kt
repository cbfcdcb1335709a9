/*
 * Checks how NetworkUtils cuts and rewrites JSON in answers wrapped in XML, as the service sends
 * them.
 */
package pk.com.valmeto.pi_pharmaintelligence.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkUtilsTest {
    /**
     * %s takes the JSON array, e.g. [{"ID":"1"}], which goes inside the XML string element.
     */
    private val asmx = "<?xml version=\"1.0\"?>\n<string xmlns=\"http://tempuri.org/\">%s</string>"

    @Test
    fun returnJsonTakesTheObjectOutOfItsArrayAndWrapping() {
        assertEquals("{\"Status\":\"True\"}", returnJson(asmx.format("[{\"Status\":\"True\"}]")))
        // Escaped control characters are dropped.
        assertEquals("{\"Error\":\"Nothere\"}", returnJson(asmx.format("[{\"Error\":\"No\\nthere\"}]")))
    }

    @Test
    fun returnArrayJsonKeepsEveryObject() {
        assertEquals("[{\"ID\":\"1\"},{\"ID\":\"2\"}]", returnArrayJson(asmx.format("[{\"ID\":\"1\"},{\"ID\":\"2\"}]")))
    }

    @Test
    fun jsonFormationRewritesValidJsonAndReplacesInvalid() {
        // The spaces disappear because the parsed object is written out again.
        assertEquals("{\"a\":1}", jsonFormation(" {\"a\" : 1} "))
        // A value cut short is invalid JSON, so the fixed error object comes back.
        assertEquals("{ \"Status\":\"False\",\"Error\":\"Json is malfunctioned.\" }", jsonFormation("{\"a\":"))
    }
}
