/*
 * Buffers reads from another stream and keeps a running total of the bytes handed to callers by
 * read and skip. The other overrides only pass straight through to BufferedInputStream.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ByteCountingStream extends BufferedInputStream {
	/**
	 * Counts bytes returned to callers, not bytes pulled into the buffer, so bytes read again
	 * after reset are counted again.
	 */
	private long bytesRead = 0L;

	public ByteCountingStream(final InputStream in, final int size) {
		super(in, size);
	}

	public final int read() throws IOException {
		final int ret = super.read();
		if (ret != -1) {
			++this.bytesRead;
		}
		return ret;
	}

	public final int read(final byte[] b) throws IOException {
		return this.read(b, 0, b.length);
	}

	public final int read(final byte[] b, final int off, final int len) throws IOException {
		final int ret = super.read(b, off, len);
		if (ret != -1) {
			// Adds only the count actually delivered, which may be less than len.
			this.bytesRead += ret;
		}
		return ret;
	}

	public final long skip(final long n) throws IOException {
		final long ret = super.skip(n);
		if (ret != -1L) {
			// Skipped bytes count toward the total as though they had been read.
			this.bytesRead += ret;
		}
		return ret;
	}

	public final int available() throws IOException {
		return super.available();
	}

	public final void close() throws IOException {
		super.close();
	}

	public final synchronized void mark(final int rlh) {
		super.mark(rlh);
	}

	public final synchronized void reset() throws IOException {
		super.reset();
	}

	public final boolean markSupported() {
		return super.markSupported();
	}

	public final long getBytesRead() {
		return this.bytesRead;
	}
}
