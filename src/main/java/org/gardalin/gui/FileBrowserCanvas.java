/*
 * Draws a full-screen file browser: a title band with the title, the current path and a logo, a
 * FileListItem painted directly below it, and a "Menu" bar at the bottom. Key and pointer input is
 * split between the list and the registered CommandListener: navigation keys and presses in the
 * list area move the list's selection, while other keys or a press on the menu bar send
 * menuCommand. FIRE, or a double click that the list reports back through commandAction, is passed
 * on as List.SELECT_COMMAND. Rows are added with addItem and read back by index with getItem.
 */
package org.gardalin.gui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class FileBrowserCanvas extends Canvas implements CommandListener {
    private int headerColor = 0x999999;
    private int offset = 0;
    private FileListItem fileList;
    public static final Command menuCommand = new Command("Menu", Command.SCREEN, 0);
    private CommandListener commandListener;
    /**
     * Both heights stay -1 until the first paint measures the font; pointer handling subtracts
     * titleHeight and compares against menuHeight.
     */
    private int titleHeight = -1;
    private int menuHeight = -1;
    private String title = "MicroZIP";
    private String path = "";
    private Image logoImage;

    public FileBrowserCanvas() {
        super();
        fileList = new FileListItem("", this);
        fileList.setWidth(getWidth());
        // The height of 200 is only a starting value; every paint resets it to the space between
        // the title and the menu bar.
        fileList.setHeight(200);

        setFullScreenMode(true);

        try {
            logoImage = Image.createImage("/icons/logo.png");
        } catch (Exception e) {
        }
        

    }

    public void paint(Graphics g) {
        if (titleHeight < 0) {
            Font font = g.getFont();

            // For example, a 16-pixel font gives a 52-pixel title band, raised to the logo height
            // if the logo is taller.
            titleHeight = 2 * font.getHeight() + 20;

            // The title is at least as tall as the logo, when the logo loaded.
            if (logoImage != null && titleHeight < logoImage.getHeight()) titleHeight = logoImage.getHeight();
        }

        if (menuHeight < 0) {
            Font font = g.getFont();
            menuHeight = font.getHeight() + 4;
        }

        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight() - 50);


        // The list paints from its own origin, so the graphics is shifted below the title band and
        // shifted back afterwards.
        g.translate(0, titleHeight);
        fileList.setHeight(getHeight() - titleHeight - menuHeight);
        fileList.paint(g, 0, 0);
        g.translate(0, -titleHeight);

        //draw title
        {
            int w = getWidth();
            int h = g.getFont().getHeight();
            Gradients.drawGradient(g, headerColor, 0, 0, 0, w, h + 10, 0);
            g.setColor(0xffffff);
            g.drawString(title, 5, 3, Graphics.TOP | Graphics.LEFT);
            Gradients.drawGradient(g, 0xffffff, 0x888888, 0, h + 10, w, h + 11, 0);
            g.setColor(0x777777);
            g.drawRect(5, h + 12, w - 10, h + 3);
            StringBuffer sb = new StringBuffer();
            // For example, with w = 240 and 8-pixel characters, the loop stops after 28
            // characters, because the width limit is checked before each character is added and
            // the last one can push past w - 20.
            int width = 0;

            // keep only as much of the path as fits in the box
            for (int i = 0; (i < path.length()) && (width < (w - 20));
                    i++) {
                char c = path.charAt(i);
                sb.append(c);
                width += g.getFont().charWidth(c);
            }

            g.setColor(0xffffff);
            g.fillRect(6, h + 13, w - 12, h + 2);
            g.setColor(0x0);
            g.drawString(sb.toString(), 8, h + 15, Graphics.TOP | Graphics.LEFT);

            if (logoImage != null) {
                // The logo is right-aligned 5 pixels from the edge and vertically centred in the
                // top band of height h + 10.
                g.drawImage(logoImage, getWidth() - logoImage.getWidth() - 5,
                    (h + 10) / 2 - (logoImage.getHeight() / 2),
                    Graphics.TOP | Graphics.LEFT);
            }
        }

        // draw menu
        {
            int w = getWidth();
            int h = g.getFont().getHeight();
            // The band's height h + 4 equals menuHeight, so it exactly covers the strip that
            // pointerPressed treats as the menu.
            Gradients.drawGradient(g, headerColor, 0, 0, getHeight() -
                menuHeight, w, h + 4, 0);
            g.setColor(0xffffff);
            g.drawString("Menu", 5, getHeight() - menuHeight + 2,
                Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The image argument is not used; the list picks its own file or folder icon from the name.
     */
    public final void addItem(String name, Image img) {
        fileList.addEntry(name);
    }

    public final void clearItems() {
        fileList.clearEntries();
    }

    protected void keyPressed(int keyCode) {
        System.out.println("Key pressed");

        int gameAction = getGameAction(keyCode);

        // Any key that is not an arrow or FIRE opens the menu when a listener is set; arrows go to
        // the list followed by a repaint.
        if ((gameAction != Canvas.UP) && (gameAction != Canvas.DOWN) &&
                (gameAction != Canvas.FIRE) && (gameAction != Canvas.LEFT) &&
                (gameAction != Canvas.RIGHT) && (commandListener != null)) {
            commandListener.commandAction(menuCommand, this);
        } else
            if(gameAction == Canvas.FIRE)
        {
            if(commandListener != null)
                commandListener.commandAction(List.SELECT_COMMAND, this);
        }else

        {
            fileList.keyPressed(gameAction);
            repaint();
        }
        
    }

    protected void pointerPressed(int x, int y) {
        System.out.println(y);
        // A press within the bottom menuHeight pixels counts as a menu press; any other press is
        // shifted into list coordinates and ignored if it lands in the title band.
        if (y > (getHeight() - menuHeight)) {
            // menu was pressed
            if (commandListener != null) {
                commandListener.commandAction(menuCommand, this);
            }
        } else {
            y -= titleHeight;

            if (y > 0) {
                fileList.pointerPressed(x, y);
            }

        }
    }

    protected void pointerDragged(int x, int y) {
        // Drag coordinates are shifted by the title height the same way as presses.
        fileList.pointerDragged(x, y - titleHeight);
    }

    /**
     * The body is empty, so calls leave the drawn title at the value of the title field.
     */
    public void setTitle(String t) {
    }

    public final int getSelectedIndex() {
        return fileList.getSelectedIndex();
    }

    public final String getItem(int index) {
        System.out.println("Index " + index);
        // Reads the list's unwrapped names directly; the index must lie within the current
        // entries.
        return (String)  fileList.names.elementAt(index);
    }

    public final void setPath(String s) {
        path = s;
    }

    public final void setCommandListener(CommandListener cl) {
        commandListener = cl;
    }

    public void commandAction(Command cmd, Displayable d) {
        // The list sends doubleClick after a second press on the same row and repaint for other
        // changes; only the first becomes a selection for the listener.
        if(cmd == fileList.doubleClick)
        {
            if(commandListener != null)
                commandListener.commandAction(List.SELECT_COMMAND, this);
        }
        else
        {
            repaint();
        }
    }
}
