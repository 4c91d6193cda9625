/*
 * Passes every InputStream call directly to the stream held in in, so subclasses override only
 * what they change.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class DelegatingInputStream extends InputStream
{
    /**
     * Protected and volatile, so a subclass can swap the underlying stream and other threads see
     * the new one.
     */
    protected volatile InputStream in;

    public DelegatingInputStream(InputStream in)
    {
        this.in = in;
    }

    public int read() throws IOException
    {
        return in.read();
    }

    public int read(byte[] b) throws IOException
    {
        // Routes through the three-argument read, so a subclass that overrides only that method
        // also catches whole-array reads.
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int o, int len) throws IOException
    {
        return in.read(b, o, len);
    }

    public long skip(long n) throws IOException
    {
        return in.skip(n);
    }

    public int available() throws IOException
    {
        return in.available();
    }

    public void close() throws IOException
    {
        in.close();
    }

    public synchronized void mark(int readlimit)
    {
        in.mark(readlimit);
    }

    public synchronized void reset() throws IOException
    {
        in.reset();
    }

    public boolean markSupported()
    {
        return in.markSupported();
    }
}
