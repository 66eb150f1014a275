package app.vision

import J1.h_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class HelpersTest {
    @Test
    fun stringHelpers() {
        assertTrue(h_2.S(" \t\u00a0"))
        assertTrue(h_2.S(""))
        assertFalse(h_2.S(" a "))
        assertTrue(h_2.P("catlas", "tla"))
        assertFalse(h_2.P("catlas", "TLA"))
        assertTrue(h_2.Q("Cat", "cAT"))
        assertFalse(h_2.Q(null, "cat"))
        assertEquals(2, h_2.R("catlas", "TL", -3, true))
        assertEquals(-1, h_2.R("catlas", "sx", 0, true))
        assertEquals(-1, h_2.R("cat", "c", 5, true))
        assertEquals("ab   ", h_2.T("ab", 5))
        assertEquals("abc", h_2.T("abc", 2))
        assertEquals("Desired length -1 is less than zero.",
            assertThrows(IllegalArgumentException::class.java) { h_2.T("ab", -1) }.message)
        assertTrue(h_2.U("Catlas", "cAT", true))
        assertFalse(h_2.U("Catlas", "cAT", false))
        assertEquals("b=c", h_2.V("a=b=c", "="))
        assertEquals("b", h_2.V("a==b", "=="))
        assertEquals("abc", h_2.V("abc", "="))
    }

    @Test
    fun registrationRunsAtClassLoad() {
        Class.forName("K.c_2")
        val registered = D.K0_2.c.a[H.l_2.g()] as D.M_2
        assertEquals(1, registered.kind)
        assertEquals(0, (registered.value as K.b).kind)
    }

    @Test
    fun comparatorsOrderCandidatesByScoreDownAndPairsByName() {
        val candidates = listOf(0.4f, 0.9f, 0.6f).map { CatCandidate(android.graphics.RectF(), it) }
        assertEquals(listOf(0.9f, 0.6f, 0.4f), candidates.sortedWith(CandidateComparator(0)).map { it.score })
        val pairs = listOf("b" to 1, "a" to 2)
        assertEquals(listOf("a", "b"), pairs.sortedWith(CandidateComparator(1)).map { it.first })
    }

    @Test
    fun failureReporterSendsTheCodeOfItsKind() {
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
