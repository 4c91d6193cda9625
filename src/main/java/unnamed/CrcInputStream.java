/*
 * Wraps a stream and folds every byte read through it into a CRC-32. resetCrc starts a new sum and
 * getCrc returns the finished value.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

final class CrcInputStream extends InputStream {
	private InputStream source;

	private int crc;

	CrcInputStream(final InputStream in) {
		this.source = in;
		this.resetCrc();
	}

	final void resetCrc() {
		// All bits set is the CRC-32 starting value; because getCrc inverts it, a reset followed
		// by no reads gives 0.
		this.crc = -1;
	}

	final int getCrc() {
		return ~this.crc;
	}

	public final int read() throws IOException {
		final int b = this.source.read();

		if (b >= 0) {
			this.crc = Crc32.updateByte(this.crc, b);
		}
		return b;
	}

	public final int read(final byte[] b) throws IOException {
		return this.read(b, 0, b.length);
	}

	public final int read(final byte[] buf, final int off, final int len) throws IOException {
		final int count = this.source.read(buf, off, len);

		// Only bytes actually returned are folded in, so a count of 0 or -1 leaves the sum
		// unchanged.
		if (count > 0) {
			this.crc = Crc32.updateBytes(this.crc, buf, off, count);
		}
		return count;
	}
}
