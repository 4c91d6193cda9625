/*
 * Checks the View screen on zip archives. A test archive is written with one stored and two
 * deflated entries in two folders and opened through the file menu. One row is unchecked, and the
 * rest are extracted into a folder picked in FolderBrowser. The extracted files land directly in
 * the chosen folder without their d1/ or d2/ paths, and the unchecked entry is not written. A file
 * that is not a zip brings up an alert instead.
 */
package org.gardalin.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

import unnamed.FolderBrowser;

public class ViewTest {
    @Test
    public void checkedEntriesComeOutSideBySide() throws Exception {
        byte[] a = "stored bytes".getBytes();
        byte[] c = new byte[5000];
        for (int i = 0; i < c.length; i++) {
            // A pattern that repeats every 13 bytes gives the deflated entries real compressed
            // data to inflate.
            c[i] = (byte) (i % 13);
        }
        Harness.card("view/out").mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(Harness.card("view/v.zip")));
        ZipEntry stored = new ZipEntry("d1/a.txt");
        // A STORED entry must have its size and CRC-32 set before putNextEntry, or ZipOutputStream
        // throws a ZipException.
        stored.setMethod(ZipEntry.STORED);
        stored.setSize(a.length);
        CRC32 crc = new CRC32();
        crc.update(a);
        stored.setCrc(crc.getValue());
        zip.putNextEntry(stored);
        zip.write(a);
        zip.putNextEntry(new ZipEntry("d1/b.txt"));
        zip.write(c);
        zip.putNextEntry(new ZipEntry("d2/c.txt"));
        zip.write(c);
        zip.close();

        Harness.menu("c/view/", "v.zip", "View");
        List list = Harness.shown(List.class);
        Set<String> rows = new HashSet<String>();
        for (int i = 0; i < list.size(); i++) {
            rows.add(list.getString(i));
            // Every row is checked except d1/b.txt.
            list.setSelectedIndex(i, !list.getString(i).equals("d1/b.txt"));
        }
        assertEquals(new HashSet<String>(Arrays.asList("d1/a.txt", "d1/b.txt", "d2/c.txt")), rows);
        Harness.fire("EXTRACT_COMMAND", list);
        FolderBrowser picker = Harness.shown(FolderBrowser.class);
        Harness.pick(picker, Harness.midlet(), "c/view/out/");
        Harness.fire("SELECT_COMMAND", picker);
        assertEquals("Process completed", Harness.finish());
        assertArrayEquals(a, Files.readAllBytes(Harness.card("view/out/a.txt").toPath()));
        assertArrayEquals(c, Files.readAllBytes(Harness.card("view/out/c.txt").toPath()));
        assertFalse(Harness.card("view/out/b.txt").exists());

        Harness.menu("c/view/", "v.zip", "View");
        // Cancel on the entry list goes back to the directory browser.
        Harness.fire("CANCEL_COMMAND", Harness.shown(List.class));
        Harness.shown(DirectoryBrowser.class);
    }

    @Test
    public void viewOfAFileThatIsNoZipShowsInvalidZipFile() throws Exception {
        Harness.write("view/no.zip", "this is plain text and no zip file at all".getBytes());
        Harness.menu("c/view/", "no.zip", "View");
        assertEquals("Invalid Zip file", Harness.shown(Alert.class).getString());
    }
}
