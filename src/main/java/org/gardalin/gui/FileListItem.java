/*
 * A custom list item that holds file names and draws each one as a row with a file or folder icon,
 * one or two lines of text, a separator, a highlighted selection and a scroll bar. The owner fills
 * it with addEntry and clearEntries, fixes its size with setWidth and setHeight, and moves
 * selectedIndex and topIndex through keyPressed, pointerPressed and pointerDragged. Row height,
 * the visible row count and each entry's two-line split are first worked out during paint, so
 * scrolling depends on a paint having run. Presses are reported to the CommandListener given to
 * the constructor: doubleClick for a quick second press on a row, repaint for a press on a new row
 * or a drag.
 */
package org.gardalin.gui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FileListItem extends CustomItem
{
    private int width;
    private int height;
    /**
     * Measured from the font on the first paint and kept for later paints.
     */
    private int rowHeight = -1;
    /**
     * lastIndex is the index of the last entry, -1 when the list holds no entries.
     */
    private int lastIndex = -1;
    private int topIndex = 0;
    private int selectedIndex = -1;
    /**
     * Recomputed on every paint from height and rowHeight; it is -1 before the first paint.
     */
    private int visibleRows = -1;
    private int textOffset = 2;
    private int leftMargin = 5;
    private int scrollBarWidth = 6;
    /**
     * Parallel to names: each element is a String[] of length 1 holding the raw name until a paint
     * wraps it into two lines.
     */
    private Vector rowsData;
    Vector names;
    private Image dirIcon;
    private Image fileIcon;
    private int iconWidth;
    private int iconHeight;
    private int separatorColor = 0xcccccc;
    /**
     * Milliseconds allowed between two presses on the same row for them to count as a double
     * click.
     */
    private long doubleClickInterval = 1000;
    Command doubleClick = new Command("DblClk", Command.OK, 0);
    private Command repaint = new Command("Repaint", Command.OK, 0);
    private CommandListener listener;
    private long lastClickTime = 0;
    /**
     * -1 means no first press is pending, so the next press cannot complete a double click.
     */
    private int lastPressedIndex = -1;
    private int lastPointerY = 0;

    public FileListItem(String label, CommandListener commandListener)
    {
        super(label);
        this.listener = commandListener;

        try
        {
            fileIcon = Image.createImage("/icons/file.png");
            dirIcon = Image.createImage("/icons/dir.png");
            // The icon column takes the larger width and height of the two icons, so text lines up
            // for files and folders; if loading fails, the trace is printed and both sizes stay 0.
            iconWidth = (fileIcon.getWidth() > dirIcon.getWidth())
                ? fileIcon.getWidth() : dirIcon.getWidth();
            iconHeight = (fileIcon.getHeight() > dirIcon.getHeight())
                ? fileIcon.getHeight() : dirIcon.getHeight();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected final void paint(Graphics g, int fx, int fy)
    {
        System.out.println("Paint called\nIndex is: " + selectedIndex);
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        g.setColor(0x000000);

        if (rowHeight < 0)
        {
            Font font = g.getFont();
            // For example, a 16-pixel font with textOffset 2 gives 40-pixel rows, enough for two
            // text lines.
            rowHeight = 2 * font.getHeight() + 4 * textOffset;

            if (iconHeight > rowHeight)
            {
                rowHeight = iconHeight;
            }
        }

        // One row is held back from the count; with height 200 and 40-pixel rows this gives 4.
        visibleRows = (height / rowHeight) - 1;

        int end = (lastIndex - topIndex) > visibleRows
            ? visibleRows
            : (lastIndex - topIndex);

        // Draws rows 0 to end + 1, so up to visibleRows + 2 rows, stopping early at the last
        // entry; the bottom row may reach past height.
        for (int i = 0; (i <= (end + 1)) && ((topIndex + i) <= lastIndex);
                i++)
        {
            int logicalIndex = topIndex + i;
            int startY = i * rowHeight;

            g.setColor(separatorColor);
            g.drawLine(leftMargin, startY + rowHeight, width - scrollBarWidth,
                startY + rowHeight);

            if (logicalIndex == selectedIndex)
            {
                Gradients.drawGradient(g, 0xffffff, separatorColor, 0, startY,
                    width - scrollBarWidth, rowHeight, 0);
                g.setColor(separatorColor);
                g.drawRect(0, startY, width - scrollBarWidth, rowHeight);
            }

            String[] sItems = (String[]) rowsData.elementAt(logicalIndex);

            // entries are split into two display rows on first paint
            if (sItems.length < 2)
            {
                // The text width leaves room for both margins, the scroll bar and the icon column;
                // for example, width 240 with 16-pixel icons gives 240 - 10 - 6 - 42 = 182.
                int length = width - 2 * leftMargin - scrollBarWidth -
                    (16 + iconWidth + 10);
                sItems = wrapText(sItems[0], length, g.getFont());
                // Storing the two-line split means later paints reuse it and never wrap that entry
                // again.
                rowsData.setElementAt(sItems, logicalIndex);
            }

            // The split parts are joined again so that a trailing "/" or the ".." entry picks the
            // folder icon.
            if ((sItems[0] + sItems[1]).endsWith("/") ||
                    (sItems[0] + sItems[1]).equals(".."))
            {
                g.drawImage(dirIcon, leftMargin + 3,
                    startY + (rowHeight / 2 - iconHeight / 2),
                    Graphics.TOP | Graphics.LEFT);
            } else
            {
                g.drawImage(fileIcon, leftMargin + 3,
                    startY + (rowHeight / 2 - iconHeight / 2),
                    Graphics.TOP | Graphics.LEFT);
            }

            g.setColor(0x555555);

            // When the second line is empty, or holds only the name's trailing "/", the entry is
            // drawn as one vertically centred line.
            if ((sItems[1].length() >= 1) && !sItems[1].equals("/"))
            {
                String subDir = sItems[1];

                // Trailing slashes are cut from the text shown, though the stored name keeps them.
                if (sItems[1].endsWith("/") && (sItems[1].length() > 1))
                {
                    subDir = sItems[1].substring(0, sItems[1].length() -
                            1);
                }

                g.drawString(sItems[0], leftMargin + 16 + iconWidth,
                    startY + textOffset, Graphics.TOP | Graphics.LEFT);
                g.drawString(subDir, leftMargin + 16 + iconWidth,
                    startY + textOffset + g.getFont().getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            } else
            {
                String subDir = sItems[0];

                if (sItems[0].endsWith("/") && (sItems[0].length() > 1))
                {
                    subDir = sItems[0].substring(0, sItems[0].length() - 1);
                }

                g.drawString(subDir, leftMargin + 16 + iconWidth,
                    startY + (rowHeight / 2 -
                    g.getFont().getHeight() / 2), Graphics.TOP | Graphics.LEFT);
            }
        }

        // the scroll bar
        {
            g.drawRect(width - scrollBarWidth, 0, scrollBarWidth, height);

            if (lastIndex > 0)
            {
                // For example, with lastIndex 20, visibleRows 4 and height 200, the bar is 40
                // pixels tall; at topIndex 0 it covers pixels 1 to 40, and at topIndex 16 it
                // covers 161 to 200.
                int barHeight = visibleRows * height / lastIndex;
                int barY = (topIndex + end) * height / lastIndex;
                g.setColor(separatorColor);

                if (barHeight > 0)
                    g.fillRect(width - scrollBarWidth + 1,
                        barY - barHeight + 1, scrollBarWidth - 1,
                        barHeight - 1);
            }
        }

        g.setColor(0x555555);
        g.drawRect(0, 0, width, height);
    }

    public final int getPrefContentWidth(int arg0)
    {
        return width;
    }

    public final int getPrefContentHeight(int arg0)
    {
        return height;
    }

    public final int getMinContentWidth()
    {
        return width;
    }

    public final int getMinContentHeight()
    {
        return height;
    }

    private void moveDown()
    {
        System.out.println("ON_DOWN_KEY " + selectedIndex + " " + lastIndex);

        // Moving past the last entry wraps to the first and scrolls to the top; otherwise the view
        // scrolls just enough to keep the selection in the bottom visible row.
        if (selectedIndex < lastIndex)
        {
            selectedIndex++;

            if (selectedIndex > (topIndex + visibleRows))
            {
                topIndex = selectedIndex - visibleRows;
            }
        } else
        {
            selectedIndex = 0;
            topIndex = 0;
        }
    }

    private void moveUp()
    {
        if (selectedIndex > 0)
        {
            selectedIndex--;

            if (selectedIndex < topIndex)
            {
                topIndex = selectedIndex;
            }
        } else
        {
            // Moving above the first entry wraps to the last; for example, lastIndex 20 with 4
            // visible rows gives topIndex 16.
            if (lastIndex > visibleRows)
            {
                selectedIndex = lastIndex;
                topIndex = lastIndex - visibleRows;
            } else
            {
                selectedIndex = lastIndex;
                topIndex = 0;
            }
        }
    }

    public final void addEntry(String item)
    {
        if (rowsData == null)
        {
            rowsData = new Vector();
        }

        if (names == null)
        {
            names = new Vector();
        }

        // The name goes into both vectors at the same index, and the first entry added to an
        // unselected list becomes the selection.
        String[] r = new String[1];
        r[0] = item;
        names.addElement(item);

        rowsData.addElement(r);
        lastIndex = rowsData.size() - 1;

        if (selectedIndex < 0)
        {
            topIndex = 0;
            selectedIndex = 0;
        }

        repaint();
    }

    public final void setWidth(int w)
    {
        width = w;
    }

    public final void setHeight(int h)
    {
        height = h;
    }

    /**
     * Takes the game action that the canvas read from the key; an item outside a Form has no key
     * mapping of its own (MicroEmulator's CustomItem.getGameAction gives 0).
     */
    public final void keyPressed(int gameAction)
    {
        System.out.println("KKKKKKKKKEEEEEEEEEEEYYYYYYYYYYYY PPPPPPPPPRRRRRRRREEEEEESSSSSSSSSSSSSSSSSSSEEEEEEEEEDDDDDDDDDDDD");

        if (gameAction == Canvas.DOWN)
        {
            moveDown();
        }

        if (gameAction == Canvas.UP)
        {
            moveUp();
        }
        // LEFT and RIGHT move five rows, and each single step wraps at the ends just as the arrow
        // keys do.
        if(gameAction == Canvas.LEFT)
        {
            for(int i = 0; i < 5; i++)
            moveUp();
        }
        if(gameAction == Canvas.RIGHT)
        {
            for(int i = 0; i < 5; i++)
            moveDown();
        }
    }

    /**
     * Splits the text into at most two rows that each fit the given width.
     */
    private static String[] wrapText(String t, int width, Font f)
    {
        StringBuffer sb = new StringBuffer();
        String[] r = new String[2];
        int w = 0;
        int row = 0;

        r[0] = "";
        r[1] = "";

        for (int i = 0; i < t.length(); i++)
        {
            char c = t.charAt(i);

            // The width is checked before each character is added, so a line can run past the
            // width by one character.
            if (w >= width)
            {
                r[row] = sb.toString();
                sb.setLength(0);
                row++;

                // Once a third line would begin, the loop stops and the remaining characters are
                // not shown.
                if (row > 1)
                {
                    break;
                }

                w = 0;
            }

            sb.append(c);
            w += f.charWidth(c);
        }

        // Text that never filled a line is stored here; a break after the second line has already
        // filled both slots.
        if (row == 0)
        {
            r[0] = sb.toString();
        }

        if (row == 1)
        {
            r[1] = sb.toString();
        }

        System.out.println("row 1: " + r[0] + "\nRow2: " + r[1]);

        return r;
    }

    protected final boolean traverse(int dir, int x, int y, int[] vp)
    {
        // Returning false tells the form that the item does no internal traversal, so focus moves
        // on; the item only repaints.
        repaint();

        return false;
    }

    protected final void traverseOut()
    {
        repaint();
    }

    public final void clearEntries()
    {
        // lastIndex -1 marks the list empty until an entry is added.
        lastIndex = -1;
        // Selection returns to 0 and scrolling to the top; addEntry does not reset the selection
        // again.
        selectedIndex = 0;
        topIndex = 0;

        if (rowsData != null)
        {
            rowsData.removeAllElements();
        }

        if (names != null)
        {
            names.removeAllElements();
        }
    }

    public final int getSelectedIndex()
    {
        return selectedIndex;
    }

    public final void pointerPressed(int x, int y)
    {
        long now = System.currentTimeMillis();
        System.out.println("# " + y);

        int end = (lastIndex - topIndex) > visibleRows
            ? visibleRows
            : (lastIndex - topIndex);

        for (int i = 0; (i <= (end + 1)) && ((topIndex + i) <= lastIndex);
                i++)
        {
            // Finds the first row whose bottom lies below the press; for example, with 40-pixel
            // rows, y = 95 selects row topIndex + 2.
            if (y < (i * rowHeight + rowHeight))
            {
                System.out.println("Selected " + i + " item");
                selectedIndex = topIndex + i;
                System.out.println("Index is: " + selectedIndex);

                // a second press on the same row within the interval is a double click
                if (lastPressedIndex == selectedIndex)
                {
                    // A repeat press outside the interval sends nothing and only restarts the
                    // timing from this press.
                    if ((now - lastClickTime) < doubleClickInterval)
                    {
                        lastClickTime = now;

                        if (listener != null)
                        {
                            listener.commandAction(doubleClick, null);
                        }

                        // Clearing the pending row means a third quick press starts a new click
                        // pair rather than another double click.
                        lastPressedIndex = -1;

                        return;
                    }
                } else
                {
                    if (listener != null)
                    {
                        listener.commandAction(repaint, null);
                    }
                }

                break;
            }
        }

        // A press below all rows leaves the selection as it was, but still records it and the time
        // as the first half of a double click.
        lastPressedIndex = selectedIndex;

        lastClickTime = now;
    }

    public final void pointerDragged(int x, int y)
    {
        System.out.println("Pointer " + x + " " + y);
        System.out.println("# " + y);
        // Each drag event moves the selection one row in the drag direction, however far the
        // pointer moved; lastPointerY is not reset on a press, so the first event of a new drag is
        // compared with where the last drag ended.
        if(y > lastPointerY)
        {
            moveDown();
            if (listener != null)
            {
                listener.commandAction(repaint, null);
            }
        } else
        if(y < lastPointerY)
        {
            moveUp();
            if (listener != null)
            {
                listener.commandAction(repaint, null);
            }
        }
        lastPointerY = y;
    }
}
