/*
 * Drives the file browser through the Harness helper. It writes files onto the emulated card,
 * opens folders, moves the highlight, presses keys and fires commands, then checks which screen is
 * shown and what it lists. A second test pauses and resumes the midlet through MIDletAccess and
 * checks that the menu and browser objects are the same afterwards. The third paints edge cases
 * (an emptied list, a one-pixel-high gradient, a canvas with no logo) and passes as long as
 * nothing throws.
 */
package org.gardalin.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void browserListsRootsEntersFoldersAndOpensTheMenuOnAFile() throws Exception {
        Harness.write("start/inner/x.txt", "x".getBytes());
        Harness.write("start/f.txt", "f".getBytes());
        DirectoryBrowser b = Harness.browse("");
        assertEquals("c/", b.getItem(0));
        assertEquals("e/", b.getItem(1));

        Harness.browse("c/start/");
        // Inside a folder ".." is the first row. The other rows have no fixed order, so they are
        // compared as sets.
        assertEquals("..", b.getItem(0));
        assertEquals(new HashSet<String>(Arrays.asList("inner/", "f.txt")),
            new HashSet<String>(Arrays.asList(b.getItem(1), b.getItem(2))));

        Harness.highlight(b, "f.txt");
        Harness.press(b, Canvas.FIRE);
        assertSame(Harness.get("mainMenu"), Harness.shown(List.class));

        Harness.fire("CANCEL_COMMAND", b);
        Harness.highlight(Harness.shown(DirectoryBrowser.class), "..");
        // Two FIRE presses on ".." climb from c/start/ to c/ and then to the root, which lists the
        // roots again.
        Harness.press(b, Canvas.FIRE);
        Harness.press(b, Canvas.FIRE);
        assertEquals("/", b.getCurrentDir());
        assertEquals("c/", b.getItem(0));
    }

    @Test
    public void aPauseAndResumeKeepTheMenuAndTheBrowser() throws Exception {
        DirectoryBrowser b = Harness.browse("c/");
        MIDletAccess host = MIDletBridge.getMIDletAccess(Harness.midlet());
        host.pauseApp();
        host.startApp();
        // The menu still holds ten entries, so resuming does not add them a second time.
        assertEquals(10, ((List) Harness.get("mainMenu")).size());
        assertSame(b, Harness.get("fileBrowser"));
        assertSame(b, Display.getDisplay(mZipMidlet.me).getCurrent());
        assertEquals("c/", b.getCurrentDir());
    }

    @Test
    public void anEmptyListAMissingLogoAndAOnePixelGradientPaint() throws Exception {
        Harness.midlet();
        Graphics g = Image.createImage(176, 176).getGraphics();
        FileListItem list = new FileListItem("", null);
        list.setWidth(176);
        list.setHeight(120);
        list.paint(g, 0, 0);
        list.addEntry("a.txt");
        list.clearEntries();
        list.paint(g, 0, 0);

        Gradients.drawGradient(g, 0xffffff, 0, 0, 0, 176, 1, 0);

        FileBrowserCanvas canvas = new FileBrowserCanvas();
        Field logo = FileBrowserCanvas.class.getDeclaredField("logoImage");
        logo.setAccessible(true);
        // Clearing the private logo field through reflection makes paint run with no logo to draw.
        logo.set(canvas, null);
        canvas.paint(g);
    }
}
