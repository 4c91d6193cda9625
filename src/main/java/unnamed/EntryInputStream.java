package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * The data of one zip entry, read from its local header on: inflated for method 8, the stored
 * bytes up to the header's size for method 0.
 */
final class EntryInputStream extends DelegatingInputStream {
    /**
     * Stored bytes not yet read; -1 while in inflates.
     */
    private long remaining = -1;
    private byte[] singleByte = new byte[1];

    EntryInputStream(InputStream in) {
        super(in);
    }

    /**
     * Reads the 30-byte local header and skips the name and extra field that follow it.
     */
    final void prepare() throws IOException {
        byte[] header = new byte[30];
        ZipArchive.readFully(in, header.length, header);
        if (ZipArchive.readUnsignedInt(header, 0) != 0x4034B50L) {
            throw new IOException("Invalid zip file LOCSIG");
        }
        int method = ZipArchive.readUnsignedShort(header, 8);
        long size = ZipArchive.readUnsignedInt(header, 18);
        int skip = ZipArchive.readUnsignedShort(header, 26) + ZipArchive.readUnsignedShort(header, 28);
        ZipArchive.readFully(in, skip, new byte[skip]);
        if (method == 8) {
            in = new InflaterInputStream(in, new Inflater(true));
        } else if (method == 0) {
            remaining = size;
        } else {
            throw new IOException("Unsupported compression method " + method);
        }
    }

    public int read() throws IOException {
        if (read(singleByte, 0, 1) == -1) {
            return -1;
        }
        return singleByte[0] & 0xFF;
    }

    public int read(byte[] b, int o, int len) throws IOException {
        if (remaining < 0) {
            return in.read(b, o, len);
        }
        if (remaining == 0) {
            return -1;
        }
        if (len > remaining) {
            len = (int) remaining;
        }
        int n = in.read(b, o, len);
        if (n > 0) {
            remaining -= n;
        }
        return n;
    }
}
