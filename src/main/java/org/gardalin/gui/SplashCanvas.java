/*
 * Shows a full-screen splash with a centred logo and a "Press any key..." line below it. Any key
 * press or pointer press hands the command given to the constructor to the listener given with it,
 * so the owner decides what comes next.
 */
package org.gardalin.gui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {
    private Image logo;
    private CommandListener commandListener;
    private Command command;

    public SplashCanvas(CommandListener commandListener, Command command) {
        this.commandListener = commandListener;
        this.command = command;
        try {
            logo = Image.createImage("/icons/mz.png");
        } catch (Exception e) {
            logo = null;
        }
        setFullScreenMode(true);
    }

    public final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        // The logo is centred on screen, and the prompt is centred horizontally, 20 pixels plus
        // two font lines below the logo.
        int x = getWidth() / 2 - (logo.getWidth() / 2);
        int y = getHeight() / 2 - (logo.getHeight() / 2);
        g.drawImage(logo, x, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x000000);
        String pressKey = "Press any key...";
        g.drawString(pressKey, getWidth() / 2 - (g.getFont().stringWidth(pressKey) / 2),
                getHeight() / 2 + (logo.getHeight() / 2) + 20 + 2 * g.getFont().getHeight(),
                Graphics.TOP | Graphics.LEFT);
    }

    public final void keyPressed(int keyCode) {
        // Every key code triggers the command, and so does every press in pointerPressed, wherever
        // it lands.
        if (commandListener != null) {
            commandListener.commandAction(command, this);
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (commandListener != null) {
            commandListener.commandAction(command, this);
        }
    }
}
