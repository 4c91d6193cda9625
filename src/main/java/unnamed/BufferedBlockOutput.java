package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Buffers small writes in an array of the given size. Writes at least that large flush pending
 * bytes first, so output order is kept.
 */
public final class BufferedBlockOutput extends FilterOutput {
  private byte[] buffer;
  
  private long count;
  
  private int bufferLength;
  
  public BufferedBlockOutput(OutputStream out, int size) {
    super(out);
    this.buffer = new byte[size];
  }
  
  private void flushBuffer() throws IOException {
    if (this.bufferLength > 0) {
      this.target.write(this.buffer, 0, this.bufferLength);
      this.bufferLength = 0;
    } 
  }
  
  public final synchronized void write(int v) throws IOException {
    if (this.bufferLength >= this.buffer.length)
      flushBuffer(); 
    this.buffer[this.bufferLength++] = (byte)v;
    this.count++;
  }
  
  public final synchronized void write(byte[] buf, int off, int l) throws IOException {
    // blocks at least as large as the buffer bypass it
    if (l >= this.buffer.length) {
      flushBuffer();
      this.target.write(buf, off, l);
      return;
    } 
    // Flushes when the block would not fit, so a block is never split between the buffer and the
    // stream.
    if (l > this.buffer.length - this.bufferLength)
      flushBuffer(); 
    System.arraycopy(buf, off, this.buffer, this.bufferLength, l);
    this.bufferLength += l;
    this.count += l;
  }
  
  /**
   * Pending bytes must reach the wrapped stream before it is flushed.
   */
  public final synchronized void flush() throws IOException {
    flushBuffer();
    this.target.flush();
  }
}
