package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts the bytes written through it. Array writes go to the wrapped stream whole.
 */
public final class CountingOutputStream extends FilterOutput {
    long bytesWritten;

    public CountingOutputStream(OutputStream out) {
        super(out);
    }

    public void write(int b) throws IOException {
        target.write(b);
        bytesWritten++;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        target.write(b, off, len);
        bytesWritten += len;
    }

    public final long getCount() {
        return bytesWritten;
    }
}
