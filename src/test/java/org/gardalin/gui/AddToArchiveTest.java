package org.gardalin.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;

import org.apache.tools.bzip2.CBZip2InputStream;
import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;
import org.junit.Test;

import unnamed.FolderBrowser;

public class AddToArchiveTest {
    private static final byte[] A = "alpha beta gamma alpha beta gamma\n".getBytes();
    private static final byte[] B = new byte[70000];

    static {
        new Random(7).nextBytes(B);
    }

    /** Menu > Add to archive on name, then the format at that index of the form's choice. */
    private static ArchiveForm open(String dir, String name, int format) throws Exception {
        Harness.menu(dir, name, "Add to archive");
        ArchiveForm form = Harness.shown(ArchiveForm.class);
        ChoiceGroup formats = (ChoiceGroup) form.get(0);
        formats.setSelectedIndex(format, true);
        form.itemStateChanged(formats);
        return form;
    }

    /** Entry names and bytes, read with the JDK's zip and gzip classes and Ant's tar and bzip2. */
    private static Map<String, byte[]> read(File f, int format) throws Exception {
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        InputStream in = new FileInputStream(f);
        if (format == 0) {
            ZipInputStream zip = new ZipInputStream(in);
            for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
                entries.put(e.getName(), Harness.readAll(zip));
            }
            return entries;
        }
        if (format == 1) {
            in = new GZIPInputStream(in);
        } else if (format == 2) {
            assertEquals('B', in.read());
            assertEquals('Z', in.read());
            in = new CBZip2InputStream(in);
        }
        TarInputStream tar = new TarInputStream(in);
        for (TarEntry e; (e = tar.getNextEntry()) != null;) {
            byte[] data = new byte[(int) e.getSize()];
            for (int n = 0; n < data.length;) {
                n += tar.read(data, n, data.length - n);
            }
            entries.put(e.getName(), data);
        }
        return entries;
    }

    @Test
    public void eachFormatHoldsTheFolderUnderRelativeNames() throws Exception {
        Harness.write("add/src/a.txt", A);
        Harness.write("add/src/sub/b.bin", B);
        String[] names = {"src.zip", "src.tgz", "src.tbz2", "src.tar"};
        for (int i = 0; i < names.length; i++) {
            ArchiveForm form = open("c/add/", "src/", i);
            assertEquals(names[i], form.nameField.getString());
            assertEquals("c/add/", form.locationField.getString());
            Harness.fire("START_COMMAND", form);
            assertEquals("Process completed", Harness.finish());
            Map<String, byte[]> entries = read(Harness.card("add/" + names[i]), i);
            assertEquals(names[i], 2, entries.size());
            assertArrayEquals(names[i], A, entries.get("src/a.txt"));
            assertArrayEquals(names[i], B, entries.get("src/sub/b.bin"));
        }
        Harness.highlight(Harness.browse("c/add/"), "src.tar");
    }

    @Test
    public void aSingleFileIsArchivedUnderItsName() throws Exception {
        Harness.write("add/one/c.txt", A);
        ArchiveForm form = open("c/add/one/", "c.txt", 1);
        assertEquals("c.txt.tgz", form.nameField.getString());
        Harness.fire("START_COMMAND", form);
        assertEquals("Process completed", Harness.finish());
        Map<String, byte[]> entries = read(Harness.card("add/one/c.txt.tgz"), 1);
        assertEquals(1, entries.size());
        assertArrayEquals(A, entries.get("c.txt"));
    }

    @Test
    public void browseThenSelectPutsTheFolderIntoLocationAndTheArchiveIsWrittenThere() throws Exception {
        Harness.write("add/pick/d.txt", A);
        Harness.card("add/dest").mkdirs();
        ArchiveForm form = open("c/add/", "pick/", 0);
        form.commandAction((Command) Harness.get(form, "browseCommand"), (Item) null);
        FolderBrowser picker = Harness.shown(FolderBrowser.class);
        Harness.pick(picker, form, "c/add/dest/");
        form.commandAction((Command) Harness.get(form, "selectCommand"), picker);
        Harness.shown(ArchiveForm.class);
        assertEquals("c/add/dest/", form.locationField.getString());
        Harness.fire("START_COMMAND", form);
        assertEquals("Process completed", Harness.finish());
        assertArrayEquals(A, read(Harness.card("add/dest/pick.zip"), 0).get("pick/d.txt"));
    }
}
