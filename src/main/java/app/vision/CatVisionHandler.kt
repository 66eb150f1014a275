/*
 * Turns an image file in app storage into cat detection results or a transparent PNG cut-out of
 * one cat, and registers a handler on the "catlas/vision" method channel. processImage checks the
 * path, size, SHA-256 hash and optional crop point, decodes and EXIF-rotates the image, runs
 * detectCats, and picks one box. It then crops the box with padding and tries up to three prompt
 * points through segmentMask, Matting.evaluate and encodeCutoutPng until one yields a PNG. Both
 * interpreters are loaded on first use by loadModel and kept in fields until releaseInterpreters
 * closes them. A shared generation counter is checked between stages, and a mismatch aborts the
 * work with InterruptedException.
 */
package app.vision

import io.flutter.plugin.common.BinaryMessenger
import matting.Matting
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import bridge.MultiChannelHandler
import com.bowen.catlas.MainActivity
import refs.WeightSum
import colors.ColorMath
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import org.tensorflow.lite.DataType
import org.tensorflow.lite.Interpreter
import android.media.ExifInterface
import filters.ImageFilters
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.channels.FileChannel
import java.security.MessageDigest
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.*

class CatVisionHandler(context: MainActivity, messenger: BinaryMessenger) {
    @JvmField
    val context: Context = context
    // Channel name the handler set up in init is registered on.
    val channel = MethodChannel(messenger, "catlas/vision")
    // A single-thread executor runs submitted tasks one at a time, in submission order.
    val executor = Executors.newSingleThreadExecutor()
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    // Work stamped with an older value than this counter is abandoned by checkGeneration.
    val generation = AtomicInteger()
    // Interpreters are created on first use by detectCats and segmentMask, and are nulled again by
    // releaseInterpreters.
    var detector: Interpreter? = null
    var segmenter: Interpreter? = null
    // Computed once, on the first access to value; the cast throws ClassCastException if the
    // loader returns another type.
    val config = lazy {
        AssetModelLoader(this, 0).invoke() as JSONObject
    }
    // Read by detectCats as four floats per box: centre x, centre y, width and height, at d * 4
    // through d * 4 + 3.
    val anchors = lazy {
        AssetModelLoader(this, 1).invoke() as FloatBuffer
    }

    init {
        channel.setMethodCallHandler(MultiChannelHandler(4, this))
    }

    fun processImage(
        path: String,
        hash: String,
        cropX: Float?,
        cropY: Float?,
        generation: Int,
        detectOnly: Boolean,
    ): Map<String, Any?> {
        val file = File(path).canonicalFile
        // canonicalFile resolves ".." and symlinks before the prefix test, and the trailing
        // separator stops a sibling directory whose name merely starts with the data directory
        // name from matching.
        require(file.path.startsWith("${context.dataDir.canonicalPath}${File.separator}"))
        // The accepted size is 1 byte through 20,971,520 bytes (20 MiB), inclusive.
        require(file.length() in 1L until 20_971_521L)
        // The hash must be exactly 64 lowercase hex characters, the same format that joinToString
        // produces below.
        require(hash.matches(Regex("[a-f0-9]{64}")))
        // Either both crop coordinates are null, or both are finite and within 0..1 as fractions
        // of the upright image.
        require((cropX == null && cropY == null) ||
            (cropX != null && cropY != null && cropX.isFinite() && cropY.isFinite() &&
                cropX in 0f..1f && cropY in 0f..1f))
        val bytes = file.readBytes()
        val actualHash = MessageDigest.getInstance("SHA-256").digest(bytes)
            .joinToString("") { "%02x".format(it) }
        // The bytes read here are the same bytes that are decoded, so a file that does not match
        // the caller's hash is rejected.
        require(actualHash == hash)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        // The product is taken in Long because, for example, 50000 x 50000 = 2.5e9 overflows Int.
        require(bounds.outWidth > 0 && bounds.outHeight > 0 &&
            bounds.outWidth.toLong() * bounds.outHeight <= 40_000_000L)
        var sample = 1
        // Doubles the sample size until the longer side fits 2048. For 6000x4000: 6000 > 2048
        // gives 2, 3000 > 2048 gives 4, and 1500 stops, so the image is decoded at 1500x1000.
        while (max(bounds.outWidth, bounds.outHeight) / sample > 2048) sample *= 2
        val options = BitmapFactory.Options().apply {
            inSampleSize = sample
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            ?: error("Invalid image")
        // Orientation is read from the same byte array, and defaults to normal when the tag is
        // absent.
        val orientation = ExifInterface(bytes.inputStream()).getAttributeInt(
            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        // EXIF orientation values
        val matrix = Matrix().apply {
            // ORIENTATION_NORMAL and unknown values leave the matrix at identity. TRANSPOSE and
            // TRANSVERSE are a rotation followed by a mirror.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> setRotate(90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> setRotate(180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> setRotate(270f)
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> setScale(-1f, 1f)
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> setScale(1f, -1f)
                ExifInterface.ORIENTATION_TRANSPOSE -> { setRotate(90f); postScale(-1f, 1f) }
                ExifInterface.ORIENTATION_TRANSVERSE -> { setRotate(270f); postScale(-1f, 1f) }
            }
        }
        // Filtering is enabled for the rotation. The decoded bitmap is recycled only when a new
        // bitmap was made, because otherwise it is upright itself.
        val upright = if (matrix.isIdentity) decoded else
            Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
        if (upright !== decoded) decoded.recycle()
        try {
            // Checked before the detector runs, and again after each expensive stage, so a newer
            // request stops this one early.
            checkGeneration(generation)
            val detections = detectCats(upright)
            // Each box is sent as normalized left, top, right and bottom plus the score.
            val detectionValues = detections.map {
                listOf(it.box.left, it.box.top, it.box.right, it.box.bottom, it.score)
            }
            val base = mapOf(
                "hash" to hash, "sourceWidth" to upright.width,
                "sourceHeight" to upright.height, "catCount" to detections.size,
                "boxes" to detectionValues,
            )
            if (detectOnly) {
                checkGeneration(generation)
                val status = if (detections.isEmpty()) "noCat" else "detected"
                // The score is the best detection score, or null when nothing was detected.
                return base + mapOf("status" to status, "score" to detections.maxOfOrNull { it.score })
            }
            // With a crop point, only boxes containing the point compete, by score. Without one,
            // area times score decides: a 0.5x0.5 box at 0.8 (0.2) beats a 0.3x0.3 box at 0.95
            // (0.0855).
            val selected = if (cropX != null && cropY != null) {
                detections.filter { it.box.contains(cropX, cropY) }.maxByOrNull { it.score }
            } else {
                detections.maxByOrNull { it.box.width() * it.box.height() * it.score }
            } ?: return base + mapOf("status" to "noCat")
            val score = selected.score
            checkGeneration(generation)
            val box = selected.box
            val anchor = cropX ?: box.centerX()
            val anchorY = cropY ?: box.centerY()
            // Pads each side by 12% of the box size. On a 1000px-wide image, a box with left 0.2
            // and width 0.5 gets padX 0.06, so left becomes round(0.14 * 1000) = 140.
            val padX = box.width() * 0.12f
            val padY = box.height() * 0.12f
            val left = ((box.left - padX) * upright.width).roundToInt().coerceIn(0, upright.width - 1)
            val top = ((box.top - padY) * upright.height).roundToInt().coerceIn(0, upright.height - 1)
            // Coercing right to at least left + 1, and bottom to at least top + 1, keeps the crop
            // at least 1x1.
            val right = ((box.right + padX) * upright.width).roundToInt().coerceIn(left + 1, upright.width)
            val bottom = ((box.bottom + padY) * upright.height).roundToInt().coerceIn(top + 1, upright.height)
            val crop = Bitmap.createBitmap(upright, left, top, right - left, bottom - top)
            try {
                // Prompt points are converted to 0..1 crop coordinates. Without a crop point the
                // first two points are both the box centre, so distinct leaves three. With a crop
                // point there can be four, and take(3) drops the last.
                val candidates = listOf(
                    toCropPoint(upright, left, crop, top, anchor, anchorY),
                    toCropPoint(upright, left, crop, top, box.centerX(), box.centerY()),
                    toCropPoint(upright, left, crop, top,
                        box.left + box.width() * 0.35f, box.top + box.height() * 0.45f),
                    toCropPoint(upright, left, crop, top,
                        box.left + box.width() * 0.65f, box.top + box.height() * 0.55f),
                ).distinct().take(3)
                // Counts the segmentations actually run, and is reported in both the ready and the
                // failed result.
                var attempts = 0
                for (point in candidates) {
                    checkGeneration(generation)
                    val mask = segmentMask(crop, point.first, point.second)
                    attempts++
                    checkGeneration(generation)
                    // The box is re-expressed in the mask's 512x512 grid: pixel coordinate minus
                    // crop offset, divided by crop size, times 512. Example: (200 - 140) / 620 *
                    // 512 ≈ 49.5.
                    val decision = Matting.evaluate(
                        mask,
                        (box.left * upright.width - left) / crop.width * 512f,
                        (box.top * upright.height - top) / crop.height * 512f,
                        (box.right * upright.width - left) / crop.width * 512f,
                        (box.bottom * upright.height - top) / crop.height * 512f,
                    )
                    // A rejected mask, or an encodeCutoutPng result of null, moves on to the next
                    // prompt point.
                    if (!decision.acceptable) continue
                    val png = encodeCutoutPng(crop, mask)
                    if (png != null) {
                        return base + mapOf(
                            "status" to "ready", "png" to png, "score" to score,
                            "styleVersion" to 5,
                            "segmentationAttempts" to attempts,
                        )
                    }
                }
                // Reached only when every candidate point was rejected or failed to encode.
                return base + mapOf(
                    "status" to "failed", "score" to score,
                    "segmentationAttempts" to attempts,
                )
            } finally {
                // The identity test avoids recycling the same bitmap twice, since the outer
                // finally recycles upright.
                if (crop !== upright) crop.recycle()
            }
        } finally {
            // Runs on every exit, including returns and an InterruptedException from
            // checkGeneration.
            upright.recycle()
        }
    }

    @Throws(InterruptedException::class)
    fun checkGeneration(generation: Int) {
        // InterruptedException is thrown whenever the shared counter differs from the value this
        // call was stamped with.
        if (this.generation.get() != generation) throw InterruptedException()
    }

    fun releaseInterpreters() {
        // After closing, both fields are nulled so that the next detectCats or segmentMask call
        // loads a fresh interpreter.
        detector?.close()
        segmenter?.close()
        detector = null
        segmenter = null
    }

    fun detectCats(bitmap: Bitmap): ArrayList<CatCandidate> {
        val interpreter = detector ?: loadModel("detector").also { detector = it }
        val input = interpreter.getInputTensor(0)
        // Fails with IllegalStateException unless the model takes one 320x320 RGB image of
        // unsigned bytes.
        check(input.shape().contentEquals(intArrayOf(1, 320, 320, 3)) &&
            input.dataType() == DataType.UINT8)
        val pixels = IntArray(320 * 320)
        val scaled = Bitmap.createScaledBitmap(bitmap, 320, 320, true)
        scaled.getPixels(pixels, 0, 320, 0, 0, 320, 320)
        // A bitmap that is already 320x320 may come back as the input itself, which belongs to the
        // caller and must not be recycled here.
        if (scaled !== bitmap) scaled.recycle()
        // Only the first mean and std values are used, and they are applied to all three channels.
        val normalization = config.value.getJSONObject("detector").getJSONObject("normalization")
        val mean = normalization.getJSONArray("mean").getDouble(0).toFloat()
        val std = normalization.getJSONArray("std").getDouble(0).toFloat()
        val q = input.quantizationParams()
        val inputBuffer = ByteBuffer.allocateDirect(input.numBytes())
            .order(ByteOrder.nativeOrder())
        for (pixel in pixels) {
            for (shift in intArrayOf(16, 8, 0)) {
                // Channels go out as R, G, B (shifts 16, 8, 0), normalized and then quantized.
                // Example: with mean 0, std 1, scale 1 and zeroPoint 0, a channel of 200 stays
                // 200. Results are clamped to 0..255.
                val v = (((pixel shr shift and 255) - mean) / std / q.scale + q.zeroPoint)
                inputBuffer.put(v.roundToInt().coerceIn(0, 255).toByte())
            }
        }
        // Rewinding returns the position to zero, so the interpreter reads the buffer from its
        // start.
        inputBuffer.rewind()
        // Allocates one native-order direct buffer per output tensor, sized to that tensor's byte
        // count.
        val outputs = (0 until interpreter.outputTensorCount).associateWith {
            ByteBuffer.allocateDirect(interpreter.getOutputTensor(it).numBytes())
                .order(ByteOrder.nativeOrder())
        }
        interpreter.runForMultipleInputsOutputs(arrayOf(inputBuffer), outputs.mapValues { it.value as Any })
        // The score tensor is the output whose last dimension is 90, with one score per class per
        // box. The box tensor is taken as the other of indices 0 and 1.
        val scoreIndex = (0 until interpreter.outputTensorCount)
            .first { interpreter.getOutputTensor(it).shape().last() == 90 }
        val scores = outputs.getValue(scoreIndex).apply { rewind() }.asFloatBuffer()
        val boxes = outputs.getValue(1 - scoreIndex).apply { rewind() }.asFloatBuffer()
        val decode = config.value.getJSONObject("detector").getJSONObject("decode")
        // Decodes anchor-relative boxes. Offsets come in the order y, x, h, w and are divided by
        // the configured scales. Size terms are exponentiated with the exponent clamped to ±12. A
        // zero height offset gives exp(0) = 1, so the height equals the anchor height. The results
        // are sorted by CandidateComparator(0) and capped at 200.
        val detections = buildList {
            for (d in 0 until decode.getInt("numBoxes")) {
                // The cat score for box d sits at catIndex + d * 90, and boxes scoring below 0.3
                // are skipped.
                val score = scores.get(decode.getInt("catIndex") + d * 90)
                if (score < 0.3f) continue
                val a = anchors.value
                val by = boxes.get(d * 4)
                val bx = boxes.get(d * 4 + 1)
                val bh = boxes.get(d * 4 + 2)
                val bw = boxes.get(d * 4 + 3)
                val cy = by / decode.getDouble("yScale").toFloat() * a.get(d * 4 + 3) + a.get(d * 4 + 1)
                val cx = bx / decode.getDouble("xScale").toFloat() * a.get(d * 4 + 2) + a.get(d * 4)
                val height = exp((bh / decode.getDouble("hScale").toFloat()).coerceIn(-12f, 12f)) * a.get(d * 4 + 3)
                val width = exp((bw / decode.getDouble("wScale").toFloat()).coerceIn(-12f, 12f)) * a.get(d * 4 + 2)
                val box = RectF((cx - width / 2).coerceIn(0f, 1f), (cy - height / 2).coerceIn(0f, 1f),
                    (cx + width / 2).coerceIn(0f, 1f), (cy + height / 2).coerceIn(0f, 1f))
                // Drops boxes no larger than 2% of the image in either dimension after clamping to
                // 0..1.
                if (box.width() > 0.02 && box.height() > 0.02) add(CatCandidate(box, score))
            }
        }.sortedWith(CandidateComparator(0)).take(200)
        // Non-maximum suppression, keeping at most 8 boxes
        val result = ArrayList<CatCandidate>()
        // Greedy suppression in sorted order. A detection is kept only if its IoU with every kept
        // box is at most 0.45.
        for (detection in detections) {
            val area = detection.box.width() * detection.box.height()
            val overlaps = result.any {
                val intersection = max(0f, min(detection.box.right, it.box.right) -
                    max(detection.box.left, it.box.left)) * max(0f,
                    min(detection.box.bottom, it.box.bottom) - max(detection.box.top, it.box.top))
                // IoU is the intersection over the union, where union = kept area + new area −
                // intersection. The 1e-8 floor prevents division by zero for degenerate boxes.
                intersection / max(1e-8f, it.box.width() * it.box.height() + area - intersection) > 0.45f
            }
            if (!overlaps) result.add(detection)
            if (result.size == 8) break
        }
        return result
    }

    fun segmentMask(bitmap: Bitmap, pointX: Float, pointY: Float): FloatArray {
        val interpreter = segmenter ?: loadModel("segmenter").also { segmenter = it }
        // Only the input shape is checked: 512x512 with four channels per pixel.
        check(interpreter.getInputTensor(0).shape().contentEquals(intArrayOf(1, 512, 512, 4)))
        val pixels = IntArray(512 * 512)
        val scaled = Bitmap.createScaledBitmap(bitmap, 512, 512, true)
        scaled.getPixels(pixels, 0, 512, 0, 0, 512, 512)
        if (scaled !== bitmap) scaled.recycle()
        // 16 bytes per pixel hold four floats: R, G and B in 0..1, plus the prompt flag.
        val input = ByteBuffer.allocateDirect(512 * 512 * 16).order(ByteOrder.nativeOrder())
        // The prompt point is mapped to one pixel. Example: (0.5, 0.5) gives round(255.5) = 256
        // for both axes, so the index is 256 * 512 + 256 = 131328.
        val pointIndex = (pointY * 511).roundToInt() * 512 + (pointX * 511).roundToInt()
        // RGB plus a fourth channel marking the prompt point
        for ((index, pixel) in pixels.withIndex()) {
            input.putFloat((pixel shr 16 and 255) / 255f)
            input.putFloat((pixel shr 8 and 255) / 255f)
            input.putFloat((pixel and 255) / 255f)
            input.putFloat(if (index == pointIndex) 1f else 0f)
        }
        input.rewind()
        // One float per pixel for the 512x512 mask.
        val output = ByteBuffer.allocateDirect(512 * 512 * 4).order(ByteOrder.nativeOrder())
        interpreter.runForMultipleInputsOutputs(arrayOf(input), hashMapOf(0 to output))
        output.rewind()
        return FloatArray(512 * 512).also { output.asFloatBuffer().get(it) }
    }

    fun loadModel(name: String): Interpreter {
        // The model is memory-mapped straight from the asset region at its offset and declared
        // length. openFd needs the asset to be stored uncompressed, and the mapping stays valid
        // after the channel is closed.
        val buffer = context.assets.openFd("vision/cat_$name.tflite").use {
            FileInputStream(it.fileDescriptor).channel.use { channel ->
                channel.map(FileChannel.MapMode.READ_ONLY, it.startOffset, it.declaredLength)
            }
        }
        // NNAPI is disabled and the interpreter uses two threads.
        return Interpreter(buffer, Interpreter.Options().setUseNNAPI(false).setNumThreads(2))
    }

    private fun Bitmap.encodePng(): ByteArray =
        ByteArrayOutputStream().use { output ->
            compress(Bitmap.CompressFormat.PNG, 100, output)
            output.toByteArray()
        }

    fun toCropPoint(
        source: Bitmap,
        left: Int,
        crop: Bitmap,
        top: Int,
        x: Float,
        y: Float,
    ): Pair<Float, Float> {
        // Converts normalized image coordinates to normalized crop coordinates. Example: x 0.5 on
        // a 1000px image, crop left 140 and crop width 620 gives (500 − 140) / 620 ≈ 0.58, clamped
        // to 0..1.
        val sourceX = x * source.width
        val sourceY = y * source.height
        return ((sourceX - left) / crop.width).coerceIn(0f, 1f) to
            ((sourceY - top) / crop.height).coerceIn(0f, 1f)
    }

    // Builds the final RGBA cut-out from the 512x512 mask and returns the PNG bytes. It returns
    // null when the mask covers too little or too much of the crop, or when no visible pixel
    // remains.
    fun encodeCutoutPng(crop: Bitmap, firstPassMask: FloatArray): ByteArray? {
        val linearInside = firstPassMask.count { it.isFinite() && it > 0.5f }
        // The mask must cover between 0.5% and 99.5% of the 262,144 cells, that is 1,311 to
        // 260,833 cells above 0.5. NaN and infinite values do not count.
        if (linearInside < 512 * 512 * 0.005 || linearInside > 512 * 512 * 0.995) return null
        // Scales the longer side toward 1024, but never more than 3x. A 600x400 crop becomes
        // 1024x683, while a 200x100 crop is capped at 3x and becomes 600x300.
        val scale = (1024f / max(crop.width, crop.height)).coerceAtMost(3f)
        val width = max(1, (crop.width * scale).roundToInt())
        val height = max(1, (crop.height * scale).roundToInt())
        val scaled = Bitmap.createScaledBitmap(crop, width, height, true)
        val source = IntArray(width * height)
        scaled.getPixels(source, 0, width, 0, 0, width, height)
        if (scaled !== crop) scaled.recycle()
        require(firstPassMask.size == 512 * 512)
        // Bilinear upsampling of the 512x512 mask
        val mask = FloatArray(width * height) { index ->
            val x = index % width
            val y = index / width
            // Pixel centres are mapped into the mask grid and clamped to 0..511. For a width of
            // 1024, x = 0 maps to −0.25, which is clamped to 0.
            val sourceX = ((x + 0.5f) * 512f / width - 0.5f).coerceIn(0f, 511f)
            val sourceY = ((y + 0.5f) * 512f / height - 0.5f).coerceIn(0f, 511f)
            val left = sourceX.toInt()
            val top = sourceY.toInt()
            val right = min(511, left + 1)
            val bottom = min(511, top + 1)
            val wx = sourceX - left
            val wy = sourceY - top
            val topValue = firstPassMask[top * 512 + left] * (1f - wx) +
                firstPassMask[top * 512 + right] * wx
            val bottomValue = firstPassMask[bottom * 512 + left] * (1f - wx) +
                firstPassMask[bottom * 512 + right] * wx
            val value = topValue * (1f - wy) + bottomValue * wy
            // Non-finite interpolated values become fully transparent.
            if (value.isFinite()) value.coerceIn(0f, 1f) else 0f
        }
        // Guided filter refinement using luminance as the guide
        val radius = (min(width, height) / 130).coerceIn(2, 6)
        // Luminance uses the 0.299, 0.587, 0.114 weights on R, G and B, scaled to 0..1.
        val luminance = FloatArray(width * height) { index ->
            val argb = source[index]
            ((argb and 255) * 0.114f + (((argb shr 8) and 255) * 0.587f +
                ((argb shr 16) and 255) * 0.299f)) / 255f
        }
        val meanLum = ImageFilters.blur(luminance, width, height, radius)
        val meanAlpha = ImageFilters.blur(mask, width, height, radius)
        val corrLum = ImageFilters.blur(FloatArray(luminance.size) {
            luminance[it] * luminance[it] }, width, height, radius)
        val corrAlpha = ImageFilters.blur(FloatArray(luminance.size) {
            luminance[it] * mask[it] }, width, height, radius)
        // Guided filter coefficients: a = cov(I, p) / (var(I) + 0.0025) and b = mean(p) −
        // a·mean(I). They are stored in place over corrAlpha and meanAlpha to reuse those arrays.
        for (index in luminance.indices) {
            val variance = max(0f, corrLum[index] - meanLum[index] * meanLum[index])
            val a = (corrAlpha[index] - meanLum[index] * meanAlpha[index]) /
                (variance + 0.0025f)
            corrAlpha[index] = a
            meanAlpha[index] -= a * meanLum[index]
        }
        val aBar = ImageFilters.blur(corrAlpha, width, height, radius)
        val bBar = ImageFilters.blur(meanAlpha, width, height, radius)
        // The output is the blurred a times luminance plus the blurred b, clamped to 0..1.
        var alpha = FloatArray(aBar.size) { (aBar[it] * luminance[it] +
            bBar[it]).coerceIn(0f, 1f) }
        alpha = FloatArray(alpha.size) {
            // Smoothstep between 0.08 and 0.92. Values at or below 0.08 become 0, values at or
            // above 0.92 become 1, and 0.5 stays 0.5.
            val t = ((alpha[it] - 0.08f) / 0.84f).coerceIn(0f, 1f)
            t * t * (3f - 2f * t)
        }
        val horizontal = FloatArray(alpha.size)
        for (y in 0 until height) for (x in 0 until width) {
            // Horizontal 1-4-1 blur (divided by 6) with edge pixels repeated. The vertical pass
            // below completes a separable 3x3 blur.
            horizontal[y * width + x] = (alpha[y * width + x] * 4f +
                alpha[y * width + max(0, x - 1)] + alpha[y * width + min(width - 1, x + 1)]) / 6f
        }
        val blurred = IntArray(alpha.size) { index ->
            val x = index % width
            val y = index / width
            val value = (horizontal[index] * 4f + horizontal[max(0, y - 1) * width + x] +
                horizontal[min(height - 1, y + 1) * width + x]) / 6f
            (value * 255f).roundToInt().coerceIn(0, 255)
        }
        // Drop small isolated regions
        val visited = BooleanArray(blurred.size)
        // Pixels are marked visited when pushed, so each index enters at most once and an array
        // the size of the image cannot overflow.
        val stack = IntArray(blurred.size)
        // The minimum region is 0.007% of the pixels, but at least 4. For 1024x683 that is
        // round(48.96) = 49 pixels.
        val minComponent = max(4, (blurred.size * 0.00007).roundToInt())
        for (start in blurred.indices) {
            if (blurred[start] == 0 || visited[start]) continue
            var count = 0
            stack[count++] = start
            visited[start] = true
            var cursor = 0
            while (cursor < count) {
                val current = stack[cursor++]
                val x = current % width
                val y = current / width
                // Growth uses 8-connectivity over pixels with nonzero alpha.
                for (dy in -1..1) for (dx in -1..1) {
                    val nx = x + dx
                    val ny = y + dy
                    if (nx !in 0 until width || ny !in 0 until height) continue
                    val neighbor = ny * width + nx
                    if (blurred[neighbor] > 0 && !visited[neighbor]) {
                        visited[neighbor] = true
                        stack[count++] = neighbor
                    }
                }
            }
            // Regions smaller than minComponent are cleared to alpha 0.
            if (count < minComponent) for (index in 0 until count) blurred[stack[index]] = 0
        }
        // Blend semi-transparent edge pixels towards nearby opaque colors
        val output = IntArray(width * height)
        for (index in output.indices) {
            val a = blurred[index]
            if (a == 0) continue
            val original = source[index]
            val x = index % width
            val y = index / width
            val weightSum = WeightSum()
            var red = 0f
            var green = 0f
            var blue = 0f
            // Only pixels with alpha below 245 are blended. They sample nearly opaque neighbours
            // (alpha ≥ 245) within a 9x9 window, weighted 1 / (1 + distance²), so a diagonal
            // neighbour weighs 1/3.
            if (a < 245) {
                for (sy in -4..4) for (sx in -4..4) {
                    val nx = x + sx
                    val ny = y + sy
                    if (nx !in 0 until width || ny !in 0 until height) continue
                    val neighbor = ny * width + nx
                    if (blurred[neighbor] < 245) continue
                    val argb = source[neighbor]
                    val weight = 1f / (1f + sx * sx + sy * sy)
                    red += ((argb shr 16) and 255) * weight
                    green += ((argb shr 8) and 255) * weight
                    blue += (argb and 255) * weight
                    weightSum.total += weight
                }
            }
            // The blend amount grows with transparency. Alpha 128 gives 0.85 × (1 − 128/255) ≈
            // 0.42, and the amount is 0 when no opaque neighbour was found.
            val amount = if (weightSum.total > 0f) 0.85f * (1 - a / 255f) else 0f
            // Alpha goes in the top byte, and each color channel is produced by
            // ImageFilters.blendChannel from the original pixel, the amount, the weight total and
            // the channel sum.
            output[index] = (a shl 24) or
                (ImageFilters.blendChannel(original, amount, weightSum, 16, red) shl 16) or
                (ImageFilters.blendChannel(original, amount, weightSum, 8, green) shl 8) or
                ImageFilters.blendChannel(original, amount, weightSum, 0, blue)
        }
        // Bounds of the pixels with alpha above 1. Right and bottom are exclusive, and null is
        // returned when no such pixel exists.
        fun measureSubject(): Rectangle? {
            var left = width
            var top = height
            var right = 0
            var bottom = 0
            for (y in 0 until height) for (x in 0 until width) {
                if (output[y * width + x] ushr 24 > 1) {
                    left = min(left, x)
                    top = min(top, y)
                    right = max(right, x + 1)
                    bottom = max(bottom, y + 1)
                }
            }
            return if (right <= left || bottom <= top) null else
                Rectangle(left, top, right, bottom)
        }
        // A cut-out with no visible pixels yields null.
        val left = measureSubject()?.left ?: return null
        val top = measureSubject()?.top ?: return null
        val right = measureSubject()?.right ?: return null
        val bottom = measureSubject()?.bottom ?: return null
        // Adds an 8-pixel margin around the subject, clamped to the image edges.
        val padding = 8
        val cropLeft = max(0, left - padding)
        val cropTop = max(0, top - padding)
        val cropRight = min(width, right + padding)
        val cropBottom = min(height, bottom + padding)
        require(width > 0 && height > 0)
        val finalPixels = IntArray(output.size) { index ->
            val argb = output[index]
            val a = argb ushr 24
            // Nearly transparent pixels (alpha below 12) are left unchanged.
            if (a < 12) argb else {
                val red = (argb shr 16) and 255
                val green = (argb shr 8) and 255
                val blue = argb and 255
                val lum = blue * 0.114 + (green * 0.587 + red * 0.299)
                fun contrast(channel: Int, amount: Double): Int =
                    ColorMath.adjust(lum, amount, channel)
                (a shl 24) or (contrast(red, 1.5) shl 16) or
                    (contrast(green, 1.0) shl 8) or contrast(blue, 0.5)
            }
        }
        val full = Bitmap.createBitmap(finalPixels, width, height, Bitmap.Config.ARGB_8888)
        // Crops the full-size bitmap to the padded subject bounds before encoding.
        val cropped = Bitmap.createBitmap(full, cropLeft, cropTop,
            cropRight - cropLeft, cropBottom - cropTop)
        try {
            return cropped.encodePng()
        } finally {
            // Both bitmaps are recycled after encoding. The identity test avoids recycling one
            // bitmap twice when the crop covers the whole image.
            if (cropped !== full) cropped.recycle()
            full.recycle()
        }
    }
}

/**
 * Pixel bounds in which right and bottom are exclusive, as measureSubject fills them with x + 1
 * and y + 1.
 */
private data class Rectangle(val left: Int, val top: Int, val right: Int, val bottom: Int)
