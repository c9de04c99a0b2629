package app.gif.loader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a GIF file from a stream: decode() takes in the whole file and refuses one that doesn't
 * start with the GIF signature.
 */
public class GifDecoder {
    private final InputStream in;
    private byte[] data;

    public GifDecoder(InputStream in) {
        this.in = in;
    }

    public void decode() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads the whole stream into memory.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        data = out.toByteArray();
        // Only "GIF" is checked, not the version bytes; anything under 6 bytes is refused.
        if (data.length < 6 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("not a GIF file");
        }
    }
}
