// Stand-in for the EXIF reader library: hands on to the platform's android.media.ExifInterface.
package exif;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public final class ExifReader extends ExifInterface {
    public ExifReader(InputStream input) throws IOException {
        super(input);
    }
}
