package org.gardalin.gui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen progress view of a running job: its action, the file in work, the archive, done and
 * total, the ratio, a bar and the last message. Any key or tap hands STOP_COMMAND to the listener.
 */
public final class ProgressScreen extends Canvas {
    public static final Command STOP_COMMAND = new Command("Stop", Command.STOP, 0);
    private CommandListener commandListener;
    private int percent;
    private String action;
    private String total;
    private String done;
    private String file;
    private String archive;
    private String ratio;
    volatile String message;

    public final void reset() {
        percent = 0;
        action = total = done = file = archive = ratio = message = null;
    }

    public final void setListener(CommandListener commandListener) {
        this.commandListener = commandListener;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    /**
     * ratio is null while extracting.
     */
    public final void updateProgress(int percent, String action, String total, String done,
            String file, String archive, String ratio) {
        this.percent = percent;
        this.action = action;
        this.total = total;
        this.done = done;
        this.file = file;
        this.archive = archive;
        this.ratio = ratio;
        repaint();
    }

    public final void paint(Graphics g) {
        int w = getWidth();
        int h = g.getFont().getHeight();
        g.setColor(0xffffff);
        g.fillRect(0, 0, w, getHeight());
        Gradients.drawGradient(g, 0x999999, 0, 0, 0, w, h + 10, 0);
        g.setColor(0xffffff);
        g.drawString(getTitle() == null ? "" : getTitle(), 5, 3, Graphics.TOP | Graphics.LEFT);

        String[] labels = {"", "File: ", "Archive: ", "Done: ", ""};
        String[] values = {action, file, archive, (done == null) ? null : done + " of " + total, ratio};
        int y = h + 15;
        g.setColor(0x000000);
        for (int i = 0; i < values.length; i++) {
            // fields not set yet are left out
            if (values[i] != null) {
                g.drawString(labels[i] + values[i], 5, y, Graphics.TOP | Graphics.LEFT);
                y += h + 2;
            }
        }

        // the bar, filled to the percent
        g.setColor(0x777777);
        g.drawRect(5, y + 5, w - 10, h);
        Gradients.drawGradient(g, 0x999999, 0, 6, y + 6, (w - 11) * percent / 100, h - 1, 0);
        y += h + 15;

        if (message != null) {
            g.setColor(0x000000);
            g.drawString(message, 5, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void keyPressed(int keyCode) {
        if (commandListener != null) {
            commandListener.commandAction(STOP_COMMAND, this);
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (commandListener != null) {
            commandListener.commandAction(STOP_COMMAND, this);
        }
    }
}
