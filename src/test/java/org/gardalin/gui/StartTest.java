package org.gardalin.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {
    @Test
    public void browserListsRootsEntersFoldersAndOpensTheMenuOnAFile() throws Exception {
        Harness.write("start/inner/x.txt", "x".getBytes());
        Harness.write("start/f.txt", "f".getBytes());
        DirectoryBrowser b = Harness.browse("");
        assertEquals("c/", b.getItem(0));
        assertEquals("e/", b.getItem(1));

        Harness.browse("c/start/");
        assertEquals("..", b.getItem(0));
        assertEquals(new HashSet<String>(Arrays.asList("inner/", "f.txt")),
            new HashSet<String>(Arrays.asList(b.getItem(1), b.getItem(2))));

        Harness.highlight(b, "f.txt");
        Harness.press(b, Canvas.FIRE);
        assertSame(Harness.get("mainMenu"), Harness.shown(List.class));

        Harness.fire("CANCEL_COMMAND", b);
        Harness.highlight(Harness.shown(DirectoryBrowser.class), "..");
        Harness.press(b, Canvas.FIRE);
        Harness.press(b, Canvas.FIRE);
        assertEquals("/", b.getCurrentDir());
        assertEquals("c/", b.getItem(0));
    }
}
