package matting

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MattingTest {
    // A 512x512 mask holding the pixels that inside(x, y) accepts, judged against the box 100..300.
    private fun check(value: Float = 1f, inside: (Int, Int) -> Boolean) =
        Matting.evaluate(FloatArray(512 * 512) { if (inside(it % 512, it / 512)) value else 0f }, 100f, 100f, 300f, 300f)

    private fun disk(x: Int, y: Int, cx: Int, cy: Int, r: Int) = (x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r

    @Test
    fun acceptsOneWholeShapeInItsBox() {
        assertTrue(check { x, y -> disk(x, y, 200, 200, 100) }.acceptable)
    }

    @Test
    fun rejectsEachKindOfBadMask() {
        // Two pieces: the larger holds little more than half of the inside pixels.
        assertFalse(check { x, y -> x in 100 until 300 && (y in 100 until 200 || y in 210 until 300) }.acceptable)
        // Too narrow, then too wide.
        assertFalse(check { x, y -> x in 180 until 260 && y in 100 until 300 }.acceptable)
        assertFalse(check { x, y -> x in 40 until 480 && y in 100 until 300 }.acceptable)
        // Too short.
        assertFalse(check { x, y -> x in 100 until 300 && y in 180 until 260 }.acceptable)
        // A thin cross spans the box but covers little of it.
        assertFalse(check { x, y -> y in 100 until 300 && (x - y) in -8..8 || (x + y - 400) in -8..8 && x in 100 until 300 }.acceptable)
        // Values that aren't finite are never inside.
        assertFalse(check(Float.POSITIVE_INFINITY) { x, y -> disk(x, y, 200, 200, 100) }.acceptable)
        // A ring: a hole inside the shape.
        assertFalse(check { x, y -> disk(x, y, 200, 200, 100) && !disk(x, y, 200, 200, 50) }.acceptable)
    }
}
