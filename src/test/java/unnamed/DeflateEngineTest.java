/*
 * Compresses bytes with GzipOutputStream, inflates them back with the JDK's GZIPInputStream and
 * compares the results, so the output is checked by an independent decoder. roundTrip also reads
 * the type of the first deflate block to see which kind of block the engine chose for a given
 * input.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

public class DeflateEngineTest {
    /**
     * Gzips data through DeflateEngine, checks the first block's type and inflates it back with
     * the JDK.
     */
    private static void roundTrip(byte[] data, int blockType) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GzipOutputStream gzip = new GzipOutputStream(out);
        gzip.write(data);
        gzip.close();
        byte[] gz = out.toByteArray();
        // Byte 10 follows the 10-byte gzip header with no optional fields. Its bit 0 is BFINAL and
        // bits 1-2 are BTYPE, so 0x05 gives (5 >> 1) & 3 = 2, a dynamic block, while 0 means
        // stored and 1 means fixed.
        assertEquals("block type", blockType, (gz[10] >> 1) & 3);
        assertArrayEquals(data, inflate(gz));
    }

    private static byte[] inflate(byte[] gz) throws Exception {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gz));
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            back.write(buf, 0, n);
        }
        return back.toByteArray();
    }

    @Test
    public void aFirstWriteOfOneByteIsKeptWithOrWithoutAFlushAfterIt() throws Exception {
        for (int flush = 0; flush < 2; flush++) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GzipOutputStream gzip = new GzipOutputStream(out);
            gzip.write('x');
            // The second pass flushes right after the single byte, before the rest is written.
            if (flush == 1) {
                gzip.flush();
            }
            gzip.write("yzxyzxyz".getBytes());
            gzip.close();
            assertEquals("flush " + flush, "xyzxyzxyz", new String(inflate(out.toByteArray())));
        }
    }

    @Test
    public void storedFixedAndDynamicBlocksInflateWithTheJdk() throws Exception {
        byte[] random = new byte[100000];
        // Seeded random bytes barely compress, so a stored block is expected.
        new Random(1).nextBytes(random);
        roundTrip(random, 0);

        // A short, repetitive text is expected in a fixed-code block.
        roundTrip("a short text, a short text".getBytes(), 1);

        StringBuffer text = new StringBuffer();
        Random r = new Random(2);
        String[] words = {"archive", "folder", "extract", "zip", "tar", "entry", "memory card", "phone"};
        // Around 300000 characters drawn from eight words repeat enough that a dynamic block is
        // expected.
        while (text.length() < 300000) {
            text.append(words[r.nextInt(words.length)]).append(r.nextInt(3) == 0 ? ".\n" : " ");
        }
        roundTrip(text.toString().getBytes(), 2);
    }
}
