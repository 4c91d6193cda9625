/*
 * Parses gzip member headers and trailers from a stream, reading through a CrcInputStream so the
 * optional header checksum can be checked. readHeader consumes the fixed fields and the optional
 * fields its flags select, then returns the raw input at the first compressed byte. Once the data
 * has been consumed elsewhere, readTrailer reads the stored CRC and length. Multi-byte fields are
 * little-endian.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class GzipReader {
	private InputStream source;
	private CrcInputStream crcIn;

	private int compressionMethod;
	private int flags;
	private int crc;
	private int size;

	public GzipReader(final InputStream in) {
		this.source = in;
		crcIn = new CrcInputStream(in);
	}

	private int readByte() throws IOException {
		final int b = crcIn.read();
		if (b < 0) {
			throw new GzipFormatException("unexpected end-of-file");
		}

		return b;
	}

	private int readUnsignedShort() throws IOException {
		final int b = readByte();

		// The low byte is read first, so bytes 0x34 then 0x12 give 0x1234.
		return ((readByte() << 8) + b);
	}

	private int readUnsignedInt() throws IOException {
		final int s = readUnsignedShort();

		return ((readUnsignedShort() << 16) + s);
	}

	private String readString() throws IOException {
		final StringBuffer s = new StringBuffer();
		int c;

		while ((c = readByte()) != 0) {
			// Each byte becomes one char with the same value, so bytes above 0x7F are not decoded
			// as multi-byte text.
			s.append((char)c);
		}

		return (s.toString());
	}

	public final InputStream readHeader() throws IOException {
		// The sum must start at this member's first byte so the header CRC covers the whole
		// header.
		crcIn.resetCrc();
		final int magic1 = crcIn.read();

		// End of input before any byte returns null, meaning no further member; end of input
		// anywhere later throws instead.
		if (magic1 < 0) {
			return null;
		}
		if (magic1 != 0x1F || readByte() != 0x8B) {
			throw new GzipFormatException("wrong magic number");
		}

		compressionMethod = readByte();
		flags = readByte();

		readUnsignedInt(); // ignore timestamp

		readByte(); // ignore extra flags
		readByte(); // ignore OS type

		// Skip optional extra data
		if ((flags & 4) != 0) {
			int n = readUnsignedShort();

			while (--n >= 0) {
				readByte();
			}
		}

		// Skip optional original file name
		if ((flags & 8) != 0) {
			readString();
		}

		// Skip optional file comment
		if ((flags & 16) != 0) {
			readString();
		}

		// Check optional header CRC
		if ((flags & 2) != 0) {
			// Compares the low 16 bits of the CRC over every header byte read so far; getCrc runs
			// before the stored value is read, so that value is not in the sum.
			if ((crcIn.getCrc() & 0xFFFF) != readUnsignedShort()) {
				throw new GzipFormatException("bad header CRC");
			}
		}

		return (source);
	}

	public final void readTrailer() throws IOException {
		// Stored CRC-32 and uncompressed length modulo 2^32; values above 0x7FFFFFFF come back
		// negative as int.
		crc = readUnsignedInt();
		size = readUnsignedInt();
	}

	public final int getCompressionMethod() {
		return (compressionMethod);
	}

	public final int getCrc() {
		return (crc);
	}

	public final int getSize() {
		return (size);
	}

	public final InputStream getInput() {
		return (source);
	}
}
