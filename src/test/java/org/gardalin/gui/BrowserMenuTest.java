package org.gardalin.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class BrowserMenuTest {
    private static String text(Form f, String label) {
        for (int i = 0; i < f.size(); i++) {
            Item item = f.get(i);
            if (label.equals(item.getLabel()) && item instanceof StringItem) {
                return ((StringItem) item).getText();
            }
        }
        throw new AssertionError("no item " + label);
    }

    @Test
    public void propertiesOfAFileAndOfAFolder() throws Exception {
        Harness.write("menu/props/p.txt", "12345".getBytes());
        Harness.menu("c/menu/props/", "p.txt", "Properties");
        Form f = Harness.shown(Form.class);
        assertEquals("c/menu/props", text(f, "Location"));
        assertEquals("Regular File", text(f, "Type "));
        assertEquals("0 MB / 0 KB / 5 Bytes", text(f, "Size"));
        assertEquals("file://localhost/c/menu/props/p.txt", text(f, "URL"));
        text(f, "Modified");
        text(f, "Available space");
        assertEquals("Launch", text(f, "Run this file"));
        int icons = 0;
        for (int i = 0; i < f.size(); i++) {
            if (f.get(i) instanceof ImageItem && ((ImageItem) f.get(i)).getImage() != null) {
                icons++;
            }
        }
        assertEquals("Read, Write and Hidden", 3, icons);
        Harness.fire("CANCEL_COMMAND", f);
        Harness.shown(DirectoryBrowser.class);

        Harness.menu("c/menu/", "props/", "Properties");
        f = Harness.shown(Form.class);
        assertEquals("Directory", text(f, "Type "));
        assertEquals("0 MB / 0 KB / 5 Bytes", text(f, "Size"));
    }

    @Test
    public void aboutShowsTheSplashUntilAKey() throws Exception {
        Harness.card("menu").mkdirs();
        Harness.menu("c/", "menu/", "About");
        Harness.shown(SplashCanvas.class).keyPressed(Canvas.KEY_NUM5);
        Harness.shown(DirectoryBrowser.class);
    }

    @Test
    public void renameEditsTheNameAndRenamesTheFile() throws Exception {
        Harness.write("menu/r/old.txt", "r".getBytes());
        Harness.menu("c/menu/r/", "old.txt", "Rename");
        TextBox box = Harness.shown(TextBox.class);
        assertEquals("old.txt", box.getString());
        Harness.fire("DELETE_COMMAND", box);
        assertEquals("old.tx", box.getString());
        Harness.fire("CLEAR_COMMAND", box);
        assertEquals("", box.getString());
        box.setString("new.txt");
        Harness.fire("RENAME_COMMAND", box);
        Harness.highlight(Harness.shown(DirectoryBrowser.class), "new.txt");
        assertTrue(Harness.card("menu/r/new.txt").exists());
        assertFalse(Harness.card("menu/r/old.txt").exists());
    }

    @Test
    public void renameToANameHoldingASlashIsShownAndChangesNothing() throws Exception {
        Harness.write("menu/s/keep.txt", "k".getBytes());
        Harness.menu("c/menu/", "s/", "Rename");
        TextBox box = Harness.shown(TextBox.class);
        assertEquals("s/", box.getString());
        Harness.fire("RENAME_COMMAND", box);
        Harness.shown(Alert.class);
        assertTrue(Harness.card("menu/s/keep.txt").exists());
    }

    @Test
    public void deleteRemovesAFileButNotAFolderThatHoldsFiles() throws Exception {
        Harness.write("menu/del/gone.txt", "g".getBytes());
        Harness.write("menu/del/full/in.txt", "i".getBytes());
        Harness.menu("c/menu/del/", "gone.txt", "Delete");
        Harness.shown(DirectoryBrowser.class);
        assertFalse(Harness.card("menu/del/gone.txt").exists());

        Harness.menu("c/menu/del/", "full/", "Delete");
        Harness.shown(Alert.class);
        assertTrue(Harness.card("menu/del/full/in.txt").exists());
    }

    @Test
    public void createFolderMakesItInTheFolderBrowsed() throws Exception {
        Harness.card("menu/mk").mkdirs();
        Harness.menu("c/menu/mk/", "..", "Create folder");
        TextBox box = Harness.shown(TextBox.class);
        assertEquals("New folder", box.getString());
        Harness.fire("CREATE_COMMAND", box);
        Harness.highlight(Harness.shown(DirectoryBrowser.class), "New folder/");
        assertTrue(Harness.card("menu/mk/New folder").isDirectory());
    }

    @Test
    public void backShowsTheBrowserAndExitEndsTheMidlet() throws Exception {
        Harness.menu("", "c/", "Back");
        Harness.shown(DirectoryBrowser.class);
        mZipMidlet m = Harness.midlet();
        Harness.menu("", "c/", "Exit");
        assertNotSame(m, MIDletBridge.getCurrentMIDlet());
    }
}
