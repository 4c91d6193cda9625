package org.gardalin.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.bzip2.CBZip2OutputStream;
import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarOutputStream;
import org.junit.Test;

import unnamed.FolderBrowser;

public class ExtractTest {
    private static final byte[] A = "first file\n".getBytes();
    private static final byte[] B = new byte[3000];
    private static final byte[] TEXT = new byte[2000];

    static {
        for (int i = 0; i < B.length; i++) {
            B[i] = (byte) (i * 31 + i / 7);
        }
        for (int i = 0; i < TEXT.length; i++) {
            TEXT[i] = (byte) ("a line of plain text\n".charAt(i % 21));
        }
    }

    /** Menu > Extract on name in c/ext/, then Select on the empty folder c/ext/out. */
    private static String extract(String name, String out) throws Exception {
        Harness.card("ext/" + out).mkdirs();
        Harness.menu("c/ext/", name, "Extract");
        FolderBrowser picker = Harness.shown(FolderBrowser.class);
        Harness.pick(picker, Harness.midlet(), "c/ext/" + out + "/");
        Harness.fire("SELECT_DIR_COMMAND", picker);
        return Harness.finish();
    }

    private static OutputStream create(String name) throws Exception {
        Harness.card("ext").mkdirs();
        return new FileOutputStream(Harness.card("ext/" + name));
    }

    private static void zip(String name, String... entries) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(create(name));
        zip.putNextEntry(new ZipEntry("top/"));
        for (int i = 0; i < entries.length; i++) {
            zip.putNextEntry(new ZipEntry(entries[i]));
            zip.write(i == 0 ? A : B);
        }
        zip.close();
    }

    private static void tar(OutputStream out) throws Exception {
        TarOutputStream tar = new TarOutputStream(out);
        TarEntry dir = new TarEntry("top/");
        tar.putNextEntry(dir);
        tar.closeEntry();
        String[] names = {"top/a.txt", "top/sub/b.bin"};
        byte[][] data = {A, B};
        for (int i = 0; i < names.length; i++) {
            TarEntry e = new TarEntry(names[i]);
            e.setSize(data[i].length);
            tar.putNextEntry(e);
            tar.write(data[i]);
            tar.closeEntry();
        }
        tar.close();
    }

    private static OutputStream bzip2(String name) throws Exception {
        OutputStream out = create(name);
        out.write('B');
        out.write('Z');
        return new CBZip2OutputStream(out);
    }

    @Test
    public void eachFormatUnpacksIntoAnEmptyFolder() throws Exception {
        int open = Harness.openConnections();
        zip("x.zip", "top/a.txt", "top/sub/b.bin");
        tar(new GZIPOutputStream(create("x.tgz")));
        tar(bzip2("x.tbz2"));
        tar(create("x.tar"));
        String[] names = {"x.zip", "x.tgz", "x.tbz2", "x.tar"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], "Process completed", extract(names[i], "out" + i));
            assertArrayEquals(names[i], A, Files.readAllBytes(Harness.card("ext/out" + i + "/top/a.txt").toPath()));
            assertArrayEquals(names[i], B, Files.readAllBytes(Harness.card("ext/out" + i + "/top/sub/b.bin").toPath()));
        }

        OutputStream gz = new GZIPOutputStream(create("t.txt.gz"));
        gz.write(TEXT);
        gz.close();
        OutputStream bz = bzip2("u.txt.bz2");
        bz.write(TEXT);
        bz.close();
        assertEquals("Process completed", extract("t.txt.gz", "single"));
        assertEquals("Process completed", extract("u.txt.bz2", "single"));
        assertArrayEquals(TEXT, Files.readAllBytes(Harness.card("ext/single/t.txt").toPath()));
        assertArrayEquals(TEXT, Files.readAllBytes(Harness.card("ext/single/u.txt").toPath()));
        assertEquals("file connections left open", open, Harness.openConnections());
    }

    @Test
    public void anEntryClimbingOutOfTheFolderIsSkipped() throws Exception {
        zip("evil.zip", "top/a.txt", "../evil.txt");
        assertEquals("Process completed", extract("evil.zip", "inside"));
        assertTrue(Harness.card("ext/inside/top/a.txt").exists());
        assertFalse(Harness.card("ext/evil.txt").exists());
    }

    @Test
    public void aFileThatIsNoArchiveEndsInAnError() throws Exception {
        OutputStream out = create("junk.dat");
        out.write(TEXT);
        out.close();
        String message = extract("junk.dat", "junk");
        assertTrue(message, message.startsWith("Error: "));
    }
}
