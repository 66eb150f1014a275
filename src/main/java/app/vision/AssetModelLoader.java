/*
 * Loads one of two bundled vision assets through the host's context, opening and closing a fresh
 * stream on every invoke. Kind 0 reads vision/models.json as UTF-8 text and parses it into a
 * JSONObject; any other kind reads vision/cat_anchors.bin whole and views it as little-endian
 * floats. Checked IO and JSON errors leave invoke through sneakyThrow.
 */
package app.vision;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.Charset;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.json.JSONObject;

public final class AssetModelLoader implements Function0<Object> {
    /**
     * Selects the asset: 0 gives the JSON object, every other value gives the float buffer.
     */
    public final int kind;
    public final CatVisionHandler host;

    public AssetModelLoader(CatVisionHandler host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final Object invoke() {
        FloatBuffer floatBuffer;
        JSONObject json;
        try {
            switch (this.kind) {
                case 0: {
                    InputStream open = this.host.context.getAssets().open("vision/models.json");
                    Intrinsics.checkNotNullExpressionValue(open, "open(...)");
                    Charset charset = Charsets.UTF_8;
                    InputStreamReader inputStreamReader = new InputStreamReader(open, charset);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader, ConstantsKt.DEFAULT_BUFFER_SIZE);
                    String text;
                    try {
                        StringWriter stringWriter = new StringWriter();
                        char[] buffer = new char[ConstantsKt.DEFAULT_BUFFER_SIZE];
                        // read returns -1 only at end of stream, so the loop copies chunks of up
                        // to the buffer size until then.
                        int read = bufferedReader.read(buffer);
                        while (read >= 0) {
                            stringWriter.write(buffer, 0, read);
                            read = bufferedReader.read(buffer);
                        }
                        text = stringWriter.toString();
                        Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            CloseableKt.closeFinally(bufferedReader, th);
                        }
                    }
                    // On success the reader is closed here, after the text is fully read.
                    bufferedReader.close();
                    json = new JSONObject(text);
                    return json;
                }
                default: {
                    InputStream open2 = this.host.context.getAssets().open("vision/cat_anchors.bin");
                    byte[] byteArray;
                    try {
                        Intrinsics.checkNotNull(open2);
                        // Starts at the larger of the default buffer size and available(), so when
                        // available() reports the full size the copy needs no regrowth.
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.max(ConstantsKt.DEFAULT_BUFFER_SIZE, open2.available()));
                        ByteStreamsKt.copyTo(open2, byteArrayOutputStream, ConstantsKt.DEFAULT_BUFFER_SIZE);
                        byteArray = byteArrayOutputStream.toByteArray();
                        Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            CloseableKt.closeFinally(open2, th);
                        }
                    }
                    open2.close();
                    // Wraps the bytes without copying and reads each 4 bytes as one float, low
                    // byte first; a 10-byte file yields 2 floats and the last 2 bytes are ignored.
                    floatBuffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
                    return floatBuffer;
                }
            }
        } catch (Throwable thrown) {
            // Lets checked IO and JSON exceptions escape invoke() undeclared.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from the asset reads without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and never checked, so the original throwable leaves as is; the
        // RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }
}
