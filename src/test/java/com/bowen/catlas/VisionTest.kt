/*
 * Robolectric tests call catlas/vision with generated PNGs. They check detection counts, the
 * cut-out's transparency and colours, and that a tap outside every box gives noCat. They also
 * check that a newer request cancels a queued older one, that bad input gives vision_failed, and
 * that release frees the detector while later requests still work. Each request passes a path in
 * the app's data directory and the lowercase hex SHA-256 of the file.
 */
package com.bowen.catlas

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import app.vision.CatVisionHandler
import bridge.MultiChannelHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class VisionTest {
    private lateinit var activity: MainActivity
    private lateinit var vision: CatVisionHandler

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The CatVisionHandler is reached as the host of the handler registered on catlas/vision.
        vision = (activity.messenger.handlers["catlas/vision"] as MultiChannelHandler).host as CatVisionHandler
    }

    /** A white 400x300 picture; with shapes, a red disk on the left and a blue square on the right. */
    private fun photo(shapes: Boolean): Pair<String, String> {
        // The red disk is centred at (100,150) with radius 60. The blue square spans x 250..349
        // and y 100..199.
        val pixels = IntArray(400 * 300) { index ->
            val x = index % 400
            val y = index / 400
            when {
                !shapes -> Color.WHITE
                (x - 100) * (x - 100) + (y - 150) * (y - 150) <= 60 * 60 -> Color.RED
                x in 250 until 350 && y in 100 until 200 -> Color.BLUE
                else -> Color.WHITE
            }
        }
        val file = File(activity.dataDir, "photo$shapes.png")
        file.outputStream().use {
            Bitmap.createBitmap(pixels, 400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The hash comes from the bytes as written, so it matches what the handler reads.
        val hash = MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { "%02x".format(it) }
        return file.path to hash
    }

    private fun process(photo: Pair<String, String>, vararg extra: Pair<String, Any>): Answer {
        val answer = Answer()
        activity.messenger.call("catlas/vision", "processImage",
            mapOf("path" to photo.first, "hash" to photo.second, *extra), answer)
        return answer
    }

    @Test
    fun detectFindsEachShapeAndNothingOnAPlainPicture() {
        // One box for each shape.
        val found = process(photo(true), "detectOnly" to true).await().map
        assertEquals("detected", found["status"])
        assertEquals(2, found["catCount"])
        assertEquals(400, found["sourceWidth"])
        assertEquals(2, (found["boxes"] as List<*>).size)
        val plain = process(photo(false), "detectOnly" to true).await().map
        assertEquals("noCat", plain["status"])
        // A plain picture gives noCat and no score entry.
        assertNull(plain["score"])
    }

    @Test
    fun cutOutGivesATransparentPngAndATapOutsideEveryBoxGivesNoCat() {
        val photo = photo(true)
        // As fractions of the 400x300 picture, the tap falls at (100,150), the red disk's centre.
        val ready = process(photo, "cropX" to 0.25, "cropY" to 0.5).await().map
        assertEquals("ready", ready["status"])
        assertEquals(1, ready["segmentationAttempts"])
        val png = ready["png"] as ByteArray
        val bitmap = BitmapFactory.decodeByteArray(png, 0, png.size)
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Some pixels have alpha 0, so the background was removed, and some are opaque red, so the
        // disk was kept.
        assertTrue(pixels.any { it ushr 24 == 0 })
        assertTrue(pixels.any { it ushr 24 == 255 && Color.red(it) > 200 && Color.blue(it) < 60 })
        // The tap falls at (8,6), in the white corner outside both boxes.
        assertEquals("noCat", process(photo, "cropX" to 0.02, "cropY" to 0.02).await().map["status"])
    }

    @Test
    fun aNewerRequestCancelsTheOlderOne() {
        val gate = CountDownLatch(1)
        // Holds a task behind the gate, so both requests below queue before either runs.
        vision.executor.execute { gate.await() }
        val photo = photo(true)
        val older = process(photo, "detectOnly" to true)
        // Sent before the gate opens, so its generation is already newer when the older task
        // starts.
        val newer = process(photo, "detectOnly" to true)
        gate.countDown()
        assertEquals("vision_cancelled", older.await().code)
        assertEquals("detected", newer.await().map["status"])
    }

    @Test
    fun badInputFails() {
        val photo = photo(true)
        // A hash that does not match the file fails.
        assertEquals("vision_failed", process(photo.first to "0".repeat(64)).await().code)
        // The same digest in uppercase hex also fails.
        assertEquals("vision_failed", process(photo.first to photo.second.uppercase()).await().code)
        // cropX without cropY fails.
        assertEquals("vision_failed", process(photo, "cropX" to 0.5).await().code)
        val empty = File(activity.dataDir, "empty.png").apply { writeBytes(ByteArray(0)) }
        val emptyHash = "e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855"
        // An empty file fails.
        assertEquals("vision_failed", process(empty.path to emptyHash).await().code)
        val outside = File.createTempFile("photo", ".png").apply { writeBytes(File(photo.first).readBytes()) }
        // Same bytes and correct hash, but the file lies outside the data directory, so it fails.
        assertEquals("vision_failed", process(outside.path to photo.second).await().code)
    }

    @Test
    fun releaseAnswersAndTheModelsLoadAgain() {
        val photo = photo(true)
        process(photo, "detectOnly" to true).await()
        val release = Answer()
        activity.messenger.call("catlas/vision", "release", null, release)
        assertNull(release.await().code)
        // release answers before its task runs, so the test waits on a task submitted after it
        // before checking.
        vision.executor.submit {}.get()
        assertNull(vision.detector)
        // After release, the next request still detects.
        assertEquals("detected", process(photo, "detectOnly" to true).await().map["status"])
    }
}
