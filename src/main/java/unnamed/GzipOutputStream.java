package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes data in the gzip format: the constructor writes the 10-byte header, and each write hands
 * bytes to a DeflateEngine that writes to the same stream while a running CRC and byte count are
 * updated; close finishes the deflate data before appending the trailer and closing the stream.
 */
public final class GzipOutputStream extends OutputStream {
    private OutputStream out;
    private DeflateEngine deflater;
    private byte[] singleByte;
    private int totalIn;
    private int crc;
    
    public GzipOutputStream(OutputStream out) throws IOException {
	this(out, 3);
    }
    
    private GzipOutputStream(OutputStream out, int level) throws IOException {
	this.out = out;
	this.deflater = new DeflateEngine(level);
	this.deflater.setOutputStream(out);
	this.singleByte = new byte[1];
	this.totalIn = 0;
	// The CRC starts with all bits set and is inverted in close, following CRC-32.
	this.crc = -1;
	// gzip header: magic, deflate method, unknown OS
	byte[] header = new byte[10];
	header[0] = 31;
	header[1] = -117;
	header[2] = 8;
	header[9] = -1;
	out.write(header);
    }
    
    private void writeIntLe(int value) throws IOException {
	this.out.write(value);
	this.out.write(value >>> 8);
	this.out.write(value >>> 16);
	this.out.write(value >>> 24);
    }
    
    public final void close() throws IOException {
	this.deflater.finish();
	// gzip trailer: CRC-32 and uncompressed size
	this.writeIntLe(this.crc ^ 0xFFFFFFFF);
	// totalIn is an int, so the size written is the input length modulo 2^32, which is how gzip
	// stores it.
	this.writeIntLe(this.totalIn);
	this.out.close();
    }
    
    public final void flush() throws IOException {
	this.deflater.flush(true);
	this.deflater.getOutputStream().flush();
    }
    
    public final void write(int b) throws IOException {
	this.singleByte[0] = (byte)b;
	write(this.singleByte, 0, 1);
    }
    
    public final void write(byte[] buf) throws IOException {
	write(buf, 0, buf.length);
    }
    
    public final void write(byte[] buf, int off, int len) throws IOException {
	this.deflater.write(buf, off, len);
	this.crc = Crc32.updateBytes(this.crc, buf, off, len);
	this.totalIn += len;
    }
}
