/*
 * Reads a ZIP file's table of contents through a FileConnection and opens streams at individual
 * entries. open takes the end record from the last 22 bytes, then readCentralDirectory walks the
 * central directory and fills a name-to-ZipEntry table. getInputStream later skips to an entry's
 * local header and passes the stream to EntryInputStream. Checked I/O errors escape these
 * undeclared methods through sneakyThrow.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class ZipArchive {
	private String path;
	private FileConnection connection;
	private Hashtable entries = new Hashtable();

	/**
	 * Each is compared with the first four bytes of a record read little-endian.
	 */
	private static long centralDirSig = 0x2014B50L;
	private static long endSig = 0x6054B50L;
	private long centralDirOffset;
	private long entryCount;
	/**
	 * Static, so every instance shares it and each open overwrites it.
	 */
	private static byte[] endRecord;

	public ZipArchive(final String path) {
		this.path = path;
	}

	public final void open() {
		InputStream stream = null;
		try {
			System.out.println("@File " + path);
			this.connection = (FileConnection) Connector.open(this.path);
			// The end record is taken to be exactly the final 22 bytes, so an archive with a
			// trailing comment fails the signature check.
			stream = new BufferedInputStream(this.connection.openInputStream(), 22);
			System.out.println("Skipping " + stream.skip(this.connection.fileSize() - 22L) + " bytes");
			ZipArchive.endRecord = new byte[22];
			stream.read(ZipArchive.endRecord);
			boolean error = false;
			if (readUnsignedInt(ZipArchive.endRecord, 0) != endSig) {
				stream.close();
				error = true;
			}
			else {
				// Number of entries in Directory
				this.entryCount = readUnsignedShort(ZipArchive.endRecord, 8);
				// Where does it start
				this.centralDirOffset = readUnsignedInt(ZipArchive.endRecord, 16);
				System.out.println("There are " + this.entryCount + " entries");
				stream.close();
			}
			// Thrown after the stream is closed; the catch below then closes the connection too.
			if (error) {
				throw new IOException("Invalid zip file ENDSIG");
			}
			if (!this.readCentralDirectory()) {
				throw new IOException("Invalid zip file CENSIG");
			}
		} catch (Throwable t) {
			// A failed open leaves neither the stream nor the connection open.
			try {
				if (stream != null) {
					stream.close();
				}
				if (this.connection != null) {
					this.connection.close();
				}
			} catch (IOException e) {
			}
			// Rethrows t unchanged, including the IOExceptions above, even though open declares
			// none.
			throw sneakyThrow(t);
		}
	}

	public final void close() {
		try {
			this.connection.close();
			// Clearing the field makes a later getInputStream reopen the file read-only.
			this.connection = null;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private boolean readCentralDirectory() {
		BufferedInputStream dirStream = null;
		try {
			// A second stream from the start of the file, skipped forward to the central
			// directory.
			dirStream = new BufferedInputStream(this.connection.openInputStream(), 2048);
			System.out.println("Skipping " + dirStream.skip(this.centralDirOffset) + " bytes");
			for (int i = 0; i < this.entryCount; ++i) {
				// Fixed 46-byte header, followed by a name, extra field and comment of the lengths
				// it gives.
				final byte[] record = new byte[46];
				ZipArchive.readFully(dirStream, record.length, record);
				if (readUnsignedInt(record, 0) != centralDirSig) {
					dirStream.close();
					return false;
				}
				// Header offsets: 20 compressed size, 24 uncompressed size, 28/30/32 name, extra
				// and comment lengths, 42 local header offset.
				final long compressedSize = readUnsignedInt(record, 20);
				final long uncompressedSize = readUnsignedInt(record, 24);
				final int nameLen = readUnsignedShort(record, 28);
				final int extraLen = readUnsignedShort(record, 30);
				final int commentLen = readUnsignedShort(record, 32);
				final long localHeaderOffset = readUnsignedInt(record, 42);
				final byte[] nameBytes = new byte[nameLen];
				ZipArchive.readFully(dirStream, nameLen, nameBytes);
				// Name bytes are decoded with the platform default charset.
				final String name = new String(nameBytes);
				System.out.println(i + " " + nameLen + " "
						+ " " + (commentLen + extraLen) + " " + name + " = " + name.length() + " Extra: " + (extraLen + commentLen));
				// Names ending in '/' are directories and are not stored, but their trailing
				// fields are still consumed below.
				if (!name.endsWith("/")) {
					final ZipEntry entry = new ZipEntry();
					entry.name = name;
					entry.localHeaderOffset = localHeaderOffset;
					entry.compressedSize = compressedSize;
					entry.uncompressedSize = uncompressedSize;
					// A repeated name replaces the earlier entry.
					this.entries.put(name, entry);
				}
				// The extra field and comment are read and dropped so the stream lands on the next
				// header.
				final byte[] extra = new byte[commentLen + extraLen];
				ZipArchive.readFully(dirStream, extra.length, extra);
			}
			dirStream.close();
			return true;
		} catch (Throwable t) {
			try {
				if (dirStream != null) {
					dirStream.close();
				}
			} catch (IOException e) {
			}
			throw sneakyThrow(t);
		}
	}

	static void readFully(final InputStream stream, final int len, final byte[] buf) throws IOException {
		int i;
		// Reads one byte at a time through read(), which the buffered callers serve from their
		// buffers.
		for (i = 0; i < len; ++i) {
			final int b = stream.read();
			// A record cut short by the end of the file is an error, not 0xFF bytes.
			if (b < 0) {
				throw new EOFException("Truncated zip file");
			}
			buf[i] = (byte) b;
		}
	}

	// Little-endian 16-bit value
	static final int readUnsignedShort(final byte[] buf, final int off) {
		// Bytes 0x50 0x4B give 0x4B50.
		return buf[off] & 0xFF | (buf[off + 1] & 0xFF) << 8;
	}

	static final long readUnsignedInt(final byte[] buf, final int off) {
		// Widening to long before the shift keeps values of 2^31 and above positive, so bytes FF
		// FF FF FF give 4294967295.
		return readUnsignedShort(buf, off) | (long) readUnsignedShort(buf, off + 2) << 16;
	}

	public final InputStream getInputStream(final String name) {
		try {
			// Unknown names, including directories that were never stored, return null. Each call
			// opens a fresh stream from the start of the file, so returned streams do not share a
			// position.
			final ZipEntry entry = (ZipEntry) this.entries.get(name);

			if (entry == null) {
				return null;
			}
			if (connection == null) {
				connection = (FileConnection) Connector.open(path, Connector.READ);
			}

			final BufferedInputStream stream = new BufferedInputStream(connection.openInputStream(), 4096);
			stream.skip(entry.localHeaderOffset);
			final EntryInputStream eis = new EntryInputStream(stream);
			eis.prepare();
			return eis;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public final String[] getEntryNames() {
		// Names come in Hashtable order, which is not defined.
		final String[] names = new String[this.entries.size()];
		int i = 0;
		final Enumeration keys = this.entries.keys();
		while (keys.hasMoreElements()) {
			final String key = (String) keys.nextElement();
			names[i++] = ((ZipEntry)this.entries.get(key)).name;
		}
		return names;
	}

	public final long getSize(final String name) {
		final ZipEntry ze = (ZipEntry)this.entries.get(name);
		if (ze == null) {
			// An unknown name gives 0, the same as an empty entry.
			return 0L;
		}
		return ze.uncompressedSize;
	}

	public final long getCompressedSize(final String name) {
		final ZipEntry ze = (ZipEntry)this.entries.get(name);
		if (ze == null) {
			return 0L;
		}
		return ze.compressedSize;
	}

	// Rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
