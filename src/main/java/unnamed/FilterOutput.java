package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class FilterOutput extends OutputStream {
    protected OutputStream target;

    public FilterOutput(OutputStream out) {
        this.target = out;
    }
    
    /**
     * Both array writes funnel through here, so subclasses override only this.
     */
    public void write(int b) throws IOException {
		// write through
        target.write(b);
    }

    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }    
    
    // Writes the range byte by byte through write(int)
    public void write(byte[] b, int off, int len) throws IOException {
        // The OR is negative if any term is; off+len overflowing past Integer.MAX_VALUE also turns
        // negative.
        if ((off | len | (b.length - (len + off)) | (off + len)) < 0) {
            throw new IndexOutOfBoundsException();
        }

        for (int i = 0 ; i < len; i++) {
            write(b[off + i]);
        }
    }
    
    /**
     * Flushes the underlying output stream.
     *
     * @exception  IOException  if an I/O error occurs.
     */
    public void flush() throws IOException {
        target.flush();
    }

    /**
     * Flushes this stream, ignoring any failure, and then closes
     * the underlying output stream.
     *
     * @exception  IOException  if an I/O error occurs.
     */
    public void close() throws IOException {
        // A flush failure is dropped so target is still closed.
        try {
            flush();
        } catch (IOException ignored) {
        }
        target.close();
    }
}
