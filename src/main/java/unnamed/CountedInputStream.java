/*
 * Abstract input stream that builds single-byte read on the subclass's array read and holds a byte
 * count that subclasses raise through addCount.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public abstract class CountedInputStream extends InputStream
{
    private byte[] singleByte = new byte[1];
    private int count = 0;
    
    
    public CountedInputStream() {
    }   
 
    public int read() throws IOException {
        // Masking with 0xFF keeps results in 0..255, so a stored byte of -1 becomes 255 and cannot
        // be mistaken for end of stream.
        int n = read(singleByte, 0, 1);
        if (n == -1) {
            return -1;
        }
        return singleByte[0] & 0xFF;
    }    
    
    protected final void addCount(int n) {
        // -1 marks end of stream and adds nothing.
        if (n != -1) {
            count += n;
        }
    }
    
    public final int getCount() {
        return count;
    }
}
