/*
 * Adds unread support on top of a delegated input stream: unread bytes go into a fixed array, and
 * read, skip and available serve them before touching the underlying stream. Bytes pushed in one
 * unread call come back in the order given, and bytes from a later unread are read before earlier
 * ones. close drops the stream and array, after which read, unread, skip and available throw.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads first drain a pushback area of the given size that fills from its end. pushbackPos equal to the
 * array length means the area is empty.
 */
public final class PushbackInputStream extends DelegatingInputStream {
  private byte[] pushback;
  
  private int pushbackPos;
  
  private void ensureOpen() throws IOException {
    if (this.in == null)
      throw new IOException("Stream closed"); 
  }
  
  public PushbackInputStream(InputStream in, int size) {
    super(in);
    this.pushback = new byte[size];
    this.pushbackPos = size;
  }
  
  public final int read() throws IOException {
    ensureOpen();
    if (this.pushbackPos < this.pushback.length)
      return this.pushback[this.pushbackPos++] & 0xFF; 
    return super.read();
  }
  
  public final int read(byte[] b, int off, int len) throws IOException {
    ensureOpen();
    // The off + len < 0 test catches int overflow of the sum.
    if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0)
      throw new IndexOutOfBoundsException(); 
    if (len == 0)
      return 0; 
    int avail = this.pushback.length - this.pushbackPos;
    if (avail > 0) {
      if (len < avail)
        avail = len; 
      System.arraycopy(this.pushback, this.pushbackPos, b, off, avail);
      this.pushbackPos += avail;
      off += avail;
      len -= avail;
    } 
    if (len > 0) {
      int res;
      if ((res = super.read(b, off, len)) == -1)
        return (avail == 0) ? -1 : avail; 
      return avail + res;
    } 
    return avail;
  }
  
  public final void unread(byte[] buf, int off, int len) throws IOException {
    ensureOpen();
    // pushbackPos counts the free slots, so a longer unread is refused; with size 4 and one byte
    // held, up to 3 more fit.
    if (len > this.pushbackPos)
      throw new IOException("Push back buffer is full"); 
    this.pushbackPos -= len;
    System.arraycopy(buf, off, this.pushback, this.pushbackPos, len);
  }
  
  public final int available() throws IOException {
    ensureOpen();
    return this.pushback.length - this.pushbackPos + super.available();
  }
  
  public final long skip(long n) throws IOException {
    ensureOpen();
    if (n <= 0L)
      return 0L; 
    long avail = (this.pushback.length - this.pushbackPos);
    if (avail > 0L) {
      if (n < avail)
        avail = n; 
      this.pushbackPos = (int)(this.pushbackPos + avail);
      n -= avail;
    } 
    if (n > 0L)
      avail += super.skip(n); 
    return avail;
  }
  
  public final boolean markSupported() {
    return false;
  }
  
  public final synchronized void close() throws IOException {
    if (this.in == null)
      return; 
    this.in.close();
    this.in = null;
    this.pushback = null;
  }
}
