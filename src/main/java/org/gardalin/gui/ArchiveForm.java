/*
 * Builds the "Create new archive" form, where the user sets an archive format, a file name and a
 * save location. Picking a format in the popup triggers itemStateChanged, which rewrites the
 * name's extension through fixName. The Browse button switches the display to a FolderBrowser
 * screen; that screen's commands come back to commandAction(Command, Displayable). There, Select
 * copies the chosen path into archiveName and the read-only location field before returning to the
 * form, and Back returns without changes. getCompressionMethod turns the chosen format index into
 * a numeric method code and also stores it in compressionMethod.
 */
package org.gardalin.gui;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import unnamed.FolderBrowser;

public final class ArchiveForm extends Form implements CommandListener, ItemCommandListener, ItemStateListener
{
    /**
     * Browse is the default command of the button item; Select and Back sit on the folder browser;
     * Del and Clear sit on the name field.
     */
    private Command browseCommand = new Command("Browse", Command.OK, 0);
    private Command selectCommand = new Command("Select", Command.OK, 0);
    private Command backCommand = new Command("Back", Command.BACK, 0);
    private Command deleteCommand = new Command("Del", Command.SCREEN, 1);
    private Command clearCommand = new Command("Clear", Command.SCREEN, 1);
    TextField nameField = new TextField("Save as", "", 1024, TextField.ANY);
    /**
     * Not editable by the user: its text changes only when a path is selected in the folder
     * browser.
     */
    TextField locationField = new TextField("Location", "", 1024, TextField.UNEDITABLE);
    private StringItem browseItem = new StringItem("", "Browse...",
            Item.BUTTON);
    private FolderBrowser directoryBrowser;
    private ChoiceGroup compressionChoice;
    private ChoiceGroup formatChoice;
    String archiveName = "";
    String location = "";

    /**
     * Holds the code last computed by getCompressionMethod; it starts at the ZIP code 0.
     */
    private int compressionMethod = 0;

    public ArchiveForm()
    {
        super("Create new archive");

        // The order of these labels fixes the indices that both fixName and getCompressionMethod
        // switch on, so reordering them means changing both switches.
        String[] mList =
        {
            "ZIP", "TAR+GZIP", "TAR+BZIP2", "TAR"
        };

        formatChoice = new ChoiceGroup("Archive format", Choice.POPUP, mList, null);
        append(formatChoice);
        append(new Spacer(10, 10));
        // Registering the form as its own item state listener is what routes format changes to
        // itemStateChanged.
        this.setItemStateListener(this);
        formatChoice.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);
        nameField.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);
        nameField.setInitialInputMode("MIDP_LOWERCASE_LATIN");
        nameField.addCommand(deleteCommand);
        nameField.addCommand(clearCommand);
        nameField.setItemCommandListener(this);
        append(nameField);
        append(new Spacer(10, 10));

        append(locationField);

        locationField.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);

        browseItem.setDefaultCommand(browseCommand);
        browseItem.setItemCommandListener(this);
        append(browseItem);
        append(new Spacer(10, 10));
        browseItem.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);

        // The browser's commands, including List.SELECT_COMMAND, come back to this form's
        // commandAction(Command, Displayable).
        directoryBrowser = new FolderBrowser("Save In");
        directoryBrowser.setCommandListener(this);
        directoryBrowser.addCommand(backCommand);
        directoryBrowser.addCommand(selectCommand);

        String[] methods =
        {
            "Best", "good", "Normal", "Fast", "Fastest", "Store"
        };
        compressionChoice = new ChoiceGroup("Compression level",
                Choice.POPUP, methods, null);
        compressionChoice.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);

        this.setItemStateListener(this);
        formatChoice.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);
    }

    public final void commandAction(Command c, Item item)
    {
        if (c == browseCommand)
        {
            // The folder browser replaces this form on the display of mZipMidlet.me until Select
            // or Back brings the form back.
            Display.getDisplay(mZipMidlet.me).setCurrent(directoryBrowser);
        } else if (c == deleteCommand)
        {
            int caretPos = nameField.getCaretPosition();

            // Del removes the character before the caret only when the name holds at least two
            // characters and the caret is not at the start, so a one-character name can only be
            // emptied with Clear.
            if (nameField.getString().length() > 1)
            {
                if (caretPos > 0)
                {
                    nameField.delete(caretPos - 1, 1);
                }
            }
        } else if (c == clearCommand)
        {
            nameField.setString("");
        }
    }

    public final void itemStateChanged(Item item)
    {
        if (item == formatChoice)
        {
            int type = formatChoice.getSelectedIndex();
            String name = nameField.getString();

            // An empty name falls back to location before the extension is added.
            if (name.length() < 1)
            {
                name = location;
            }
            // For example, "backup.zip" with TAR+GZIP (index 1) selected becomes "backup.tgz".
            nameField.setString(fixName(type,name));
        }
    }

    // replaces the extension of the name with the one of the chosen format
    private static String fixName(int type, String original)
    {
        String n = original;
        // Only the text after the last dot is dropped, so "a.b.zip" becomes "a.b", while a name
        // without a dot is kept whole.
        int i = original.lastIndexOf('.');
        if (i != -1 && n.length() > 0)
        {
            n = n.substring(0, i);
        }
        switch (type)
        {
            case 0: //"ZIP",
                n += ".zip";
                break;
            case 1: //"TAR+GZIP",
                n += ".tgz";
                break;
            case 2: //"TAR+BZIP2",
                n += ".tbz2";
                break;
            case 3: //"TAR"
                n += ".tar";
                break;
            // An index outside 0..3, such as -1 when nothing is selected, returns the name with
            // its old extension removed and nothing added.
            default:
                break;
        }
        return n;
    }

    public final void commandAction(Command c, Displayable s)
    {
        System.out.println(c.getLabel());

        if (c == backCommand)
        {
            Display.getDisplay(mZipMidlet.me).setCurrent(this);
        } else if (c == selectCommand)
        {
            // The browser's selected path is stored in archiveName and shown in the location
            // field.
            archiveName = directoryBrowser.getSelectedPath();
            locationField.setString(archiveName);
            Display.getDisplay(mZipMidlet.me).setCurrent(this);
        } else if (c == List.SELECT_COMMAND)
        {
            directoryBrowser.traverseSelected();
        }
    }

    /**
     * Maps the selected archive format to its method code.
     */
    public final int getCompressionMethod()
    {
        System.out.println("Method Selected index: " +
            formatChoice.getSelectedIndex());

        // Index to code mapping: ZIP 0 gives 0, TAR+GZIP 1 gives 1, TAR+BZIP2 2 gives 3, TAR 3
        // gives 4; no selection (-1) and any other index give 0.
        switch (formatChoice.getSelectedIndex())
        {
            case -1:
                compressionMethod = 0;

                break;

            case 0:
                compressionMethod = 0;

                break;

            case 1:
                compressionMethod = 1;

                break;

            case 2:
                compressionMethod = 3;

                break;

            case 3:
                compressionMethod = 4;

                break;

            default:
                compressionMethod = 0;

                break;
        }

        return compressionMethod;
    }
}
