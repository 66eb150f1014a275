/*
 * Unit tests for the string helpers, a registration made during class initialisation, candidate
 * and pair ordering, and the error code each FailureReporter kind sends.
 */
package app.vision

import text.StringHelpers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class HelpersTest {
    @Test
    fun stringHelpers() {
        // The no-break space fails Character.isWhitespace but passes isSpaceChar, so both checks
        // are needed for true.
        assertTrue(StringHelpers.isBlank(" \t\u00a0"))
        assertTrue(StringHelpers.isBlank(""))
        assertFalse(StringHelpers.isBlank(" a "))
        assertTrue(StringHelpers.contains("catlas", "tla"))
        assertFalse(StringHelpers.contains("catlas", "TLA"))
        assertTrue(StringHelpers.equalsIgnoreCase("Cat", "cAT"))
        assertFalse(StringHelpers.equalsIgnoreCase(null, "cat"))
        // On the ignore-case path, -3 is clamped to 0, and "TL" matches "tl" starting at 2.
        assertEquals(2, StringHelpers.indexOf("catlas", "TL", -3, true))
        assertEquals(-1, StringHelpers.indexOf("catlas", "sx", 0, true))
        // The range 5..3 is empty, since index is greater than last, so -1 comes back without a
        // comparison.
        assertEquals(-1, StringHelpers.indexOf("cat", "c", 5, true))
        assertEquals("ab   ", StringHelpers.padEnd("ab", 5))
        assertEquals("abc", StringHelpers.padEnd("abc", 2))
        assertEquals("Desired length -1 is less than zero.",
            assertThrows(IllegalArgumentException::class.java) { StringHelpers.padEnd("ab", -1) }.message)
        assertTrue(StringHelpers.startsWith("Catlas", "cAT", true))
        assertFalse(StringHelpers.startsWith("Catlas", "cAT", false))
        assertEquals("b=c", StringHelpers.substringAfter("a=b=c", "="))
        // Both chars of the delimiter are skipped, leaving only "b".
        assertEquals("b", StringHelpers.substringAfter("a==b", "=="))
        assertEquals("abc", StringHelpers.substringAfter("abc", "="))
    }

    @Test
    fun registrationRunsAtClassLoad() {
        // Class.forName initialises the class, running its static initialiser before the lookup
        // below.
        Class.forName("K.c_2")
        val registered = D.K0_2.c.a[H.l_2.g()] as D.M_2
        assertEquals(1, registered.kind)
        assertEquals(0, (registered.value as K.b).kind)
    }

    @Test
    fun comparatorsOrderCandidatesByScoreDownAndPairsByName() {
        // The rectangles are empty; kind 0 orders only by score, highest first.
        val candidates = listOf(0.4f, 0.9f, 0.6f).map { CatCandidate(android.graphics.RectF(), it) }
        assertEquals(listOf(0.9f, 0.6f, 0.4f), candidates.sortedWith(CandidateComparator(0)).map { it.score })
        val pairs = listOf("b" to 1, "a" to 2)
        assertEquals(listOf("a", "b"), pairs.sortedWith(CandidateComparator(1)).map { it.first })
    }

    @Test
    fun failureReporterSendsTheCodeOfItsKind() {
        // Kinds 0, 1 and 2 give the three codes in that order.
        val codes = (0..2).map { kind ->
            var code: String? = null
            FailureReporter(object : io.flutter.plugin.common.MethodChannel.Result {
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { code = errorCode }
                override fun success(result: Any?) {}
                override fun notImplemented() {}
            }, kind).run()
            code
        }
        assertEquals(listOf("vision_cancelled", "vision_failed", "integrity_failed"), codes)
    }
}
