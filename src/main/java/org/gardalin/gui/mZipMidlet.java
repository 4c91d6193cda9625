/*
 * Runs a file manager and archive tool as a MIDlet: a directory browser is the home screen, and a
 * list menu acts on the path selected there. commandAction matches each command against the known
 * Command objects and stores the chosen path, name and target folder in fields; other screens are
 * built on first use and reused. Creating an archive and extracting one run on a new thread
 * through run(), which reads those fields and the action code and reports on the shared progress
 * screen. Properties, rename, delete and folder creation use FileConnection directly on a URL
 * built by toFileUrl. A menu step must fill the fields before Start or Select launches the worker
 * thread.
 */
package org.gardalin.gui;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.ArchiveExtractor;
import unnamed.FolderBrowser;
import unnamed.PathTokenizer;

/**
 * Acts as listener for screen commands and item commands (the Launch button), and is the Runnable
 * that each archive worker thread runs.
 */
public class mZipMidlet extends MIDlet implements Runnable, CommandListener, ItemCommandListener {

    /**
     * Replaced with a new instance at the start of each operation; the Stop command cancels
     * whichever instance is current, so the UI thread and the worker thread share it.
     */
    private ArchiveExtractor archiver;
    
    /**
     * Action codes read by run() to choose between building an archive, extracting a whole archive
     * and extracting only the ticked entries; any value other than the two extract codes falls
     * through to building.
     */
    private static int ACTION_ZIP = 0;
    private static int ACTION_EXTRACT = 1;
    private static int ACTION_EXTRACT_TO = 3;
    /**
     * Set on the UI thread just before the worker thread starts, and read by run() and by the Stop
     * branch.
     */
    private int action;
    
    /**
     * Commands are matched by reference in commandAction, so commands with the same label, such as
     * the three Cancel commands or the two Select commands, still reach different branches.
     */
    private static final Command SELECT_DIR_COMMAND = new Command("Select", Command.SCREEN, 0);
    private static final Command CANCEL_DIR_COMMAND = new Command("Cancel", Command.CANCEL, 0);
    private static final Command MENU_COMMAND = new Command("Menu", Command.SCREEN, 0);
    private static final Command EXIT_COMMAND = new Command("Exit", Command.EXIT, 0);
    /**
     * Shared by the archive form, properties form, rename and folder boxes, entry list and about
     * screen; whenever it reaches this listener it returns to the file browser.
     */
    private static Command CANCEL_COMMAND = new Command("Cancel", Command.CANCEL, 0);
    private static final Command STOP_COMMAND = new Command("Stop",  Command.CANCEL, 0);
    private static final Command START_COMMAND = new Command("Start", Command.SCREEN, 0);
    private static final Command OPEN_COMMAND = new Command("Open", Command.SCREEN, 0);
    private static final Command SELECT_COMMAND = new Command("Select", Command.SCREEN, 0);
    private static final Command CANCEL_TARGET_COMMAND = new Command("Cancel", Command.CANCEL, 0);
    private static final Command EXTRACT_COMMAND = new Command("Extract", Command.SCREEN, 0);
    private static final Command RENAME_COMMAND = new Command("Rename", Command.SCREEN, 0);
    private static final Command CREATE_COMMAND = new Command("Create", Command.SCREEN, 0);
    private static final Command DELETE_COMMAND = new Command("Delete", Command.SCREEN, 0);
    private static final Command CLEAR_COMMAND = new Command("Clear", Command.SCREEN, 0);
     
    /**
     * Created by the first Start or Select, then reused and reset before each run.
     */
    private ProgressScreen progressScreen = null;
    /**
     * Path of the browser's selection when a menu item was chosen; a trailing slash marks a
     * directory, and run() uses that to give the selected name a slash back.
     */
    private String archivePath;
    private String extractDir;
    /**
     * Name of the browser's selection; for archive creation it loses any trailing slash and
     * becomes the default archive name.
     */
    private String selectedName;
    /**
     * commandAction switches on this list's selected index, so the order of the appended items
     * must match the cases there.
     */
    private List mainMenu = new List("Menu", List.IMPLICIT);
    private Form propertiesForm;
    private ArchiveForm archiveForm;
    private Image yesIcon;
    private Image noIcon;
    private List zipEntryList;
    /**
     * Entry names from the last showEntries call; starts as an empty array before each listing.
     */
    private String[] zipEntries;
    private TextBox renameBox;
    private TextBox createFolderBox;
    private FolderBrowser folderPicker;
    private FolderBrowser extractPicker;
    private DirectoryBrowser fileBrowser;
    /**
     * Static reference set in startApp and used as the key for Display.getDisplay in many
     * branches.
     */
    public static MIDlet me;
    /**
     * Built on the first About request and kept for later ones.
     */
    public static SplashCanvas about;

    /**
     * Builds the browser, menu and icons once and shows the browser.
     */
    public void startApp() {
        // On a resume after pauseApp the screens are already built and the display keeps its
        // current screen.
        if(fileBrowser != null) return;
        me = this;
        fileBrowser = new DirectoryBrowser();
        mainMenu.append("Add to archive", null);
        mainMenu.append("Extract", null);
        mainMenu.append("Back", null);
        mainMenu.append("Exit", null);
        mainMenu.append("Properties", null);
        mainMenu.append("About", null);
        mainMenu.append("View", null);
        mainMenu.append("Rename", null);
        mainMenu.append("Delete", null);
        mainMenu.append("Create folder", null);
        mainMenu.setCommandListener(this);
        fileBrowser.setCommandListener(this);
        // A failed icon load leaves the icon null instead of stopping startup.
        try {
        yesIcon = Image.createImage("/icons/yes.png");
        }catch(Exception e){ yesIcon = null;}
        try {
        noIcon = Image.createImage("/icons/no.png");
        }catch(Exception ex){ noIcon = null; }
        Display.getDisplay(this).setCurrent(fileBrowser);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }    
    
    /**
     * Dispatches every command from every screen; List.SELECT_COMMAND is the implicit selection
     * from any List, so the source screen decides between browser navigation, picker navigation
     * and the main menu.
     */
    public void commandAction(Command c, Displayable d) {

        /*** DEBUG ***/
        System.out.println(d + " " + c);
        
        /** where have something been selected **/
        if(c == List.SELECT_COMMAND) {
        
            // A path that does not end in '/' is a file, so selecting it opens the menu; a
            // directory, or no path at all, descends into the selection instead.
            if( d instanceof DirectoryBrowser) {
                System.out.println("Clicked32");
                final String path = fileBrowser.getPath();
                if(path != null && (path.endsWith("/") == false)) {
                    Display.getDisplay(me).setCurrent(mainMenu);
                }else {
                    fileBrowser.traverseSelected();
                }
            } else if(d == folderPicker) {
                if(folderPicker != null) {
                    folderPicker.traverseSelected();
                }
            } else if(d == extractPicker) {
                if(extractPicker != null ) {
                    extractPicker.traverseSelected();
                }
            } else if(d instanceof List) {
                System.out.println("Called");
                int index = mainMenu.getSelectedIndex();
                System.out.println(index);
                switch(index) {
                    // Prepares the archive form from the current selection; the archive is built
                    // only when Start is chosen on that form.
                    case 0:  // add to zip archive
                        archivePath = fileBrowser.getPath();
                        selectedName = fileBrowser.getSelectedName();
                        if(selectedName == null) {
                            Display.getDisplay(me).setCurrent(fileBrowser);
                            break;
                        }
                        // A directory name such as 'photos/' becomes 'photos', and a bare '/'
                        // becomes 'archive', so the default archive name always has a base.
                        if(selectedName.endsWith("/")) {
                            if(selectedName.length() > 1) {
                                selectedName = selectedName.substring(0 , selectedName.length()-1);
                            } else {
                                selectedName = "archive";
                            }
                        }
                        System.out.println("Add: " + fileBrowser.getPath());
                        // The form and its commands are set up once; later requests only refill
                        // its fields.
                        if(archiveForm == null) {
                            archiveForm = new ArchiveForm();
                            archiveForm.addCommand(CANCEL_COMMAND);
                            archiveForm.addCommand(START_COMMAND);
                            archiveForm.setCommandListener(this);
                        }
                        // The output folder defaults to the folder holding the selection:
                        // parentPath of 'e:/photos/' is 'e:', which gets its slash back as 'e:/'.
                        String parentPath = parentPath(archivePath);
                        if(parentPath != null && (!parentPath.endsWith("/"))) {
                            parentPath = parentPath + "/";
                        }
                        System.out.println("Setting file to: " + selectedName + ".zip " + parentPath);
                        String name;
                        // The extension follows the method index chosen on the form at this
                        // moment; index 2 and any index not listed fall back to .zip.
                        switch(archiveForm.getCompressionMethod()) {
                            case 0 : name = selectedName + ".zip";
                            break;
                            case 1 : name = selectedName + ".tgz";
                            break;
                            case 3 : name = selectedName + ".tbz2";
                            break;
                            case 4: name = selectedName + ".tar";
                            break;
                            default: name = selectedName + ".zip";
                            break;
                        }
                        // run() later joins these two fields into the output path, so any edits
                        // the user makes on the form take effect.
                        archiveForm.nameField.setString(name);
                        archiveForm.locationField.setString(parentPath);
                        archiveForm.location = selectedName;
                        archiveForm.archiveName = parentPath;
                        Display.getDisplay(me).setCurrent(archiveForm);
                        break;
                    case 1: // extract zip archive
                        System.out.println("Extract: " + fileBrowser.getPath());
                        // Only records the source and shows the folder picker; extraction starts
                        // when SELECT_DIR_COMMAND is chosen there.
                        if(fileBrowser.getPath() != null) {
                            archivePath = fileBrowser.getPath();
                            selectedName = fileBrowser.getSelectedName();
                            if(folderPicker == null) {
                                folderPicker = new FolderBrowser();
                                folderPicker.setCommandListener(this);
                                folderPicker.addCommand(SELECT_DIR_COMMAND);
                                folderPicker.addCommand(CANCEL_DIR_COMMAND);
                                folderPicker.setTitle("Select a folder to extract");
                            }
                            Display.getDisplay(this).setCurrent(folderPicker);
                        }
                        break;
                    case 2: /**** Back ****/
                        Display.getDisplay(me).setCurrent(fileBrowser);
                        break;
                    case 3: 
                        this.notifyDestroyed();
                        break;
                    // Opens the selection, builds a new form each time and closes the connection
                    // before showing it; any failure, including a missing file, closes the
                    // connection and shows an error alert instead.
                    case 4:
                        if(fileBrowser.getPath() != null) {
                            archivePath = fileBrowser.getPath();
                            selectedName = fileBrowser.getSelectedName();
                            final String path = fileBrowser.getPath();
                            if(path != null) {
                                FileConnection file = null;
                                try {
                                    file = (FileConnection)Connector.open(toFileUrl(path));
                                    System.out.println("@File " + toFileUrl(path));
                                    if(file.exists() == false) throw new Exception("File does not exists");
                                    System.out.println("@File " + toFileUrl(path));
                                    propertiesForm = new Form("Properties: "+path);
                                    // A path with no slash has no parent and is shown as located
                                    // at '/'.
                                    String parent = parentPath(path);
                                    if(parent == null) parent = "/";
                                    propertiesForm.append(new StringItem("Location",parent));
                                    propertiesForm.append(new StringItem("Type ",file.isDirectory()? "Directory" : "Regular File"));
                                    long modifiedTime = file.lastModified();
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(new Date(modifiedTime));
                                    StringBuffer datestamp = new StringBuffer();
                                    // Fields are not zero-padded, so 9 hours, 5 minutes and 7
                                    // seconds shows as 9:5:7; the month name comes from
                                    // MONTH_NAMES indexed by Calendar.MONTH.
                                    datestamp.append(cal.get(Calendar.HOUR_OF_DAY)).append(':').append(cal.get(Calendar.MINUTE)).append(':')
                                    .append(cal.get(Calendar.SECOND)).append(',').append(' ').append(cal.get(Calendar.DATE)).append(' ')
                                    .append(MONTH_NAMES[cal.get(Calendar.MONTH)]).append(' ').append(cal.get(Calendar.YEAR));
                                    propertiesForm.append(new StringItem("Modified", datestamp.toString()));
                                    long size = 0;
                                    if(file.isDirectory()) {
                                        // For a directory the size comes from directorySize(true),
                                        // which includes subdirectories.
                                        size = file.directorySize(true);
                                    } else {
                                        size = file.fileSize();
                                    }
                                    // Each unit is a truncating integer division of the same byte
                                    // count: 1572864 bytes shows as 1 MB / 1536 KB / 1572864
                                    // Bytes.
                                    String s_size = (size/(1024*1024))+" MB / " +(size/1024)+" KB / "+size+" Bytes";
                                    propertiesForm.append(new StringItem("Size",s_size));
                                    propertiesForm.append(new StringItem("URL",toFileUrl(path)));
                                    // totalSize, usedSize and availableSize describe the file
                                    // system that holds the path, not the file itself.
                                    size = file.totalSize();
                                    s_size = (size/(1024*1024))+" MB / " +(size/1024)+" KB / "+size+" Bytes";
                                    propertiesForm.append(new StringItem("Toatal space",s_size));
                                    size = file.usedSize();
                                    s_size = (size/(1024*1024))+" MB / " +(size/1024)+" KB / "+size+" Bytes";
                                    propertiesForm.append(new StringItem("Used space",s_size));
                                    size = file.availableSize();
                                    s_size = (size/(1024*1024))+" MB / " +(size/1024)+" KB / "+size+" Bytes";
                                    propertiesForm.append(new StringItem("Available space",s_size));
                                    System.out.println("Path: " +  file.getName() + " " +  file.getPath() + " " +file.getURL());
                                    System.out.println("@File " + toFileUrl(path));
                                    propertiesForm.append("Attributes\n");
                                    propertiesForm.append(file.canRead() ? yesIcon: noIcon);
                                    System.out.println("@File " + toFileUrl(path));
                                    propertiesForm.append("Read\n");
                                    propertiesForm.append(file.canWrite() ? yesIcon: noIcon);
                                    propertiesForm.append("Write\n");
                                    propertiesForm.append(file.isHidden() ? yesIcon: noIcon);
                                    propertiesForm.append("Hidden\n");
                                    // The Launch button sends OPEN_COMMAND to
                                    // commandAction(Command, Item), which opens archivePath, the
                                    // path recorded just above.
                                    StringItem item = new StringItem("Run this file", "Launch", Item.BUTTON);
                                    item.setDefaultCommand(OPEN_COMMAND);
                                    item.setItemCommandListener(this);
                                    propertiesForm.append(item);
                                    propertiesForm.addCommand(CANCEL_COMMAND);
                                    propertiesForm.setCommandListener(this);
                                    System.out.println("@@File " + toFileUrl(path));
                                    // The form holds only text and images, so the connection can
                                    // be closed before the form is shown.
                                    file.close();
                                    Display.getDisplay(this).setCurrent(propertiesForm);
                                    System.out.println("@@File " + toFileUrl(path));
                                }catch(Exception ex) {
                                    try { if(file != null) file.close(); } catch(Exception e) {}
                                    Alert alert = new Alert("Error!", "Can not access file "+path+"\nError: " + ex.getMessage(), null, AlertType.ERROR);
                                    alert.setTimeout(Alert.FOREVER);
                                    Display.getDisplay(this).setCurrent(alert);
                                }
                            }
                        }
                        break;
                        // about
                    case 5:
                        if(about == null)
                            about = new SplashCanvas(this, CANCEL_COMMAND);
                        Display.getDisplay(this).setCurrent(about);
                        break;
                         // view archive entries
                    case 6:
                        if(fileBrowser.getPath() != null) {
                            archivePath = fileBrowser.getPath();
                            selectedName = fileBrowser.getSelectedName();
                            showEntries();
                        }
                        break;
                    case 7: // renaming file/diretory
                        if(fileBrowser.getPath() != null) {
                            archivePath = fileBrowser.getPath();
                            selectedName = fileBrowser.getSelectedName();
                            // The box and its commands are created once; setString below refreshes
                            // the text on each use.
                            if(renameBox == null) {
                                renameBox = new TextBox("Rename to", selectedName, 1024, TextField.ANY);
                                renameBox.addCommand(CANCEL_COMMAND);
                                renameBox.addCommand(RENAME_COMMAND);
                                renameBox.addCommand(DELETE_COMMAND);
                                renameBox.addCommand(CLEAR_COMMAND);
                                renameBox.setCommandListener(this);
                                renameBox.setInitialInputMode("MIDP_LOWERCASE_LATIN");
                            }
                            renameBox.setString(selectedName);
                            Display.getDisplay(this).setCurrent(renameBox);
                        }
                        break;
                    // Deletes right away, with no confirmation; the connection is opened
                    // READ_WRITE, close runs in finally even when delete throws, and the browser
                    // is reloaded only on success.
                    case 8: // delete a file/directory
                        if(fileBrowser.getPath() != null) {
                            String path = fileBrowser.getPath();
                            if(path == null) showMessage("No file selected");
                            try {
                                FileConnection fileConnection;
                                fileConnection = (FileConnection)Connector.open(toFileUrl(path), Connector.READ_WRITE);
                                try {
                                    fileConnection.delete();
                                } finally {
                                    fileConnection.close();
                                }
                                fileBrowser.reload();
                                Display.getDisplay(this).setCurrent(fileBrowser);
                            }catch(Exception ex) {
                                ex.printStackTrace();
                                showMessage(ex.getMessage());
                            }
                        }
                        break;
                    // The box starts with 'New folder' each time; the folder is made only when
                    // Create is chosen.
                    case 9: // create new folder
                        System.out.println("# new folder");
                        if(createFolderBox == null) {
                            createFolderBox = new TextBox("Create folder", "", 1024, TextField.ANY);
                            createFolderBox.addCommand(CANCEL_COMMAND);
                            createFolderBox.addCommand(CREATE_COMMAND);
                            createFolderBox.addCommand(DELETE_COMMAND);
                            createFolderBox.addCommand(CLEAR_COMMAND);
                            createFolderBox.setCommandListener(this);
                            createFolderBox.setInitialInputMode("MIDP_LOWERCASE_LATIN");
                        }
                        createFolderBox.setString("New folder");
                        Display.getDisplay(this).setCurrent(createFolderBox);
                        System.out.println("# new folder");
                        break;
                    }
                   
                }
        /***  exit command ***/
        } else if(c == EXIT_COMMAND) { 
            this.notifyDestroyed();
        } else if(c == DirectoryBrowser.menuCommand) {
            Display.getDisplay(this).setCurrent(mainMenu);
        } else if(c == CANCEL_COMMAND) {
            // goto the main form
            Display.getDisplay(me).setCurrent(fileBrowser);
        } else if(c == CANCEL_DIR_COMMAND) {
            Display.getDisplay(me).setCurrent(fileBrowser);
        } else if(c == SELECT_DIR_COMMAND) {
            if(folderPicker.getSelectedPath() == null) {
                folderPicker.traverseSelected();
                return;
            }
            extractDir = folderPicker.getSelectedPath();
            action = ACTION_EXTRACT;
            if(progressScreen == null) {
                progressScreen = new ProgressScreen();
            }
            progressScreen.setFullScreenMode(true);
            progressScreen.setTitle("mZip");
            progressScreen.reset();
            progressScreen.setListener(this);
            Display.getDisplay(this).setCurrent(progressScreen);
            Thread t = new Thread(this);
            t.start();
        } else if( c == ProgressScreen.STOP_COMMAND) {
            if(action == ACTION_EXTRACT) {
                if(archiver != null)archiver.cancel();
                fileBrowser.reload();
                Display.getDisplay(this).setCurrent(fileBrowser);
                return;
            }
            if(archiver != null)archiver.cancel();
            progressScreen.reset();
            fileBrowser.reload();
               Display.getDisplay(this).setCurrent(fileBrowser);
        } else if(c == START_COMMAND) {
            if(progressScreen == null) {
                progressScreen = new ProgressScreen();
            }
            progressScreen.setFullScreenMode(true);
            progressScreen.setTitle("mZip");
            progressScreen.reset();
            progressScreen.setListener(this);
            Display.getDisplay(this).setCurrent(progressScreen);
            action = ACTION_ZIP;
            Thread t = new Thread(this);
            t.start();
        } else if( c == SELECT_COMMAND) {
            if(extractPicker.getSelectedPath() == null) {
                extractPicker.traverseSelected();
                return;
            }
            extractDir = extractPicker.getSelectedPath();
            if(extractDir != null) {
                action = ACTION_EXTRACT_TO;
                // The listener is attached only when the progress screen is first made here; a
                // screen reused from another path keeps the listener set there.
                if(progressScreen == null) {
                    progressScreen = new ProgressScreen();
                    progressScreen.setListener(this);
                }
                progressScreen.setFullScreenMode(true);
                progressScreen.setTitle("mZip");
                progressScreen.reset();
                Display.getDisplay(this).setCurrent(progressScreen);
                Thread t = new Thread(this);
                t.start();
                return;
            }
            showMessage("No extraction directory");
        } else if( c == EXTRACT_COMMAND) { // select to extract file
            if(extractPicker == null) {
                extractPicker = new FolderBrowser();
                extractPicker.addCommand(SELECT_COMMAND);
                extractPicker.addCommand(CANCEL_TARGET_COMMAND);
                extractPicker.setCommandListener(this);
            }
            Display.getDisplay(this).setCurrent(extractPicker);
        } else if(c == RENAME_COMMAND) {
            String newName = renameBox.getString();
            String path = fileBrowser.getPath();
            if(path == null) showMessage("No file selected");
            try {
                FileConnection fileConnection = (FileConnection)Connector.open(toFileUrl(path), Connector.READ_WRITE);
                try {
                    fileConnection.rename(newName);
                } finally {
                    fileConnection.close();
                }
                fileBrowser.reload();
                Display.getDisplay(this).setCurrent(fileBrowser);
            } catch(Exception e) {
                e.printStackTrace();
                showMessage(e.getMessage());
            }
        } else if(c == CREATE_COMMAND) {
            String newFolder = createFolderBox.getString();
            System.out.println("New folder");
            try {
                String directory = fileBrowser.getCurrentDir();
                String folderUrl = toFileUrl(directory + newFolder);
                FileConnection fileConnection;
                fileConnection = (FileConnection)Connector.open(folderUrl, Connector.READ_WRITE);
                try {
                    fileConnection.mkdir();
                } finally {
                    fileConnection.close();
                }
                fileBrowser.reload();
                Display.getDisplay(this).setCurrent(fileBrowser);
            }catch(Exception ex) {
                ex.printStackTrace();
                showMessage(ex.getMessage());
            }
        } else if(c == DELETE_COMMAND) {
            if(d instanceof TextBox) {
                TextBox box = (TextBox)d;
                int caret = box.getCaretPosition();
                String str = box.getString();
                if(str.length() > 1 && caret > 0) {
                    box.delete(caret-1, 1);
                }
            }
        } else if(c == CLEAR_COMMAND) {
             if(d instanceof TextBox) {
                TextBox box = (TextBox)d;
                box.setString("");
            }
        }
    }

    /**
     * Runs on the thread started by Start or Select and dispatches on action; catching Throwable
     * lets an out-of-memory error or an archiver error appear on the progress screen.
     */
    public void run() {
       try {
        if(action == ACTION_EXTRACT) {
            extract();
        } else if(action == ACTION_EXTRACT_TO) {
                String zipfile = toFileUrl(archivePath);
                String extractDirUrl = toFileUrl(extractDir);
                archiver = new ArchiveExtractor();
                Vector entries = new Vector();
                // Collects the text of each ticked row in the entry list, in list order, as the
                // entry names to extract.
                for(int i=0; i < zipEntryList.size(); i++) {
                    if(zipEntryList.isSelected(i)) {
                        String data = zipEntryList.getString(i);
                        entries.addElement(data);
                    }
                }
                archiver.extractEntries(zipfile, entries , extractDirUrl,progressScreen, selectedName);
            
        } else {
        // add to zip operation
           archiver = new ArchiveExtractor();
        
           // A directory source gets its trailing slash back, so 'photos' selected from
           // 'e:/photos/' is passed as 'photos/'.
           String selectedFile = selectedName;
           if(archivePath.endsWith("/")) {
               selectedFile = selectedFile + "/";
           }
           String zipName;
           String relative = archiveForm.locationField.getString() ;
           String archive = archiveForm.nameField.getString();
           // The output path is the location field followed by the name field: 'e:/' and
           // 'photos.zip' give 'e:/photos.zip'.
           zipName = relative + archive;
        
           archive = archiveForm.nameField.getString();
           int method = archiveForm.getCompressionMethod();
           System.out.println("Archive name: " + archive + " Archive path " + toFileUrl(zipName) + " Method: " +method);
           archiver.createArchive(toFileUrl(archivePath), selectedFile, archive, progressScreen, toFileUrl(zipName), method);
        }
    }catch(Throwable ex) {
            ex.printStackTrace();
            if(ex instanceof OutOfMemoryError) {
                progressScreen.setMessage("Error: Not enough memory (RAM)");
            } else {
                String message = ex.getMessage();
                if(message == null) message = " Unkown error";
                progressScreen.setMessage("Error: " + message);
            }
            progressScreen.repaint();
            return;
        }
        // Reached only when the chosen operation returns without throwing.
        progressScreen.setMessage("Process completed");
        progressScreen.repaint();
    }
    
    /**
     * Adds the local file URL scheme and host, and inserts a slash when the path lacks one, so
     * 'e:/a.zip' and '/e:/a.zip' give the same URL.
     */
    private static String toFileUrl(String path) {
        String fileUrl = "file://localhost";
        if(path.startsWith("/")) {
            fileUrl = fileUrl + path;
        } else {
            fileUrl = fileUrl + "/" + path;
        }
        return fileUrl;
    }
    
    /**
     * Drops one trailing slash, then everything from the last remaining slash: 'e:/dir/file.zip'
     * gives 'e:/dir', 'e:/dir/' gives 'e:', and a path with no slash gives null.
     */
    private static String parentPath(String path) {
        String ret = path;
        if(ret.endsWith("/")) ret = ret.substring(0, ret.length()-1);
        if(ret.indexOf('/') < 0) return null;
        return ret.substring(0, ret.lastIndexOf('/'));
    }

    /**
     * Extracts the whole archive at archivePath into extractDir; it reads fields set by the
     * SELECT_DIR_COMMAND branch and runs on the worker thread.
     */
    public void extract() {
        archiver = new ArchiveExtractor();
        String zipfile = toFileUrl(archivePath);
        String extractDirUrl = toFileUrl(extractDir);
        archiver.extractArchive(zipfile, extractDirUrl,progressScreen, selectedName);
    }

    /**
     * Only the Launch button on the properties form sends OPEN_COMMAND; it asks the platform to
     * open archivePath's file URL, and any exception from that request shows an error alert.
     */
    public void commandAction(Command c, Item item) {
        if(c == OPEN_COMMAND) {
            try {
                platformRequest(toFileUrl(archivePath));
            } catch(Exception e ) {
                Alert alert = new Alert("Error!", e.getMessage(), null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                Display.getDisplay(this).setCurrent(alert);
            }
        }
    }
    
    /**
     * Fills a multiple-choice list with the archive's entry names, and the ticked rows later feed
     * ACTION_EXTRACT_TO; any exception from listing shows 'Invalid Zip file' instead.
     */
    private void showEntries() {
        if(archivePath == null) {
            showMessage("No file selected");
            return;
        }
        String file = toFileUrl(archivePath);
        if(zipEntryList == null) {
            zipEntryList = new List("", Choice.MULTIPLE);
            zipEntryList.addCommand(CANCEL_COMMAND);
            zipEntryList.addCommand(EXTRACT_COMMAND);
            zipEntryList.setCommandListener(this);
        }
        archiver = new ArchiveExtractor();
        try {
            System.out.println(file);
            zipEntries = new String[0];
            zipEntries = ArchiveExtractor.listEntries(file);
            zipEntryList.deleteAll();
            // A null result from listEntries leaves the list empty but still shows it.
            if(zipEntries != null) {
                for(int i = 0; i < zipEntries.length; i++) {
                    zipEntryList.append(zipEntries[i] , null);
                }
            }
            // The list is titled with the last path segment, as getName returns it.
            zipEntryList.setTitle(getName(archivePath));
            Display.getDisplay(this).setCurrent(zipEntryList);
        }catch(Exception e) {
            e.printStackTrace();
            showMessage("Invalid Zip file");
        }
    }
    
    /**
     * The alert stays until the user dismisses it.
     */
    private void showMessage(String message) {
        Alert alert = new Alert("Message!", message, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(this).setCurrent(alert);
    }
    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11 for December.
     */
    private static final String[]    MONTH_NAMES     =
        {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    
    /**
     * Splits the path on '/' with PathTokenizer and returns the last token it yields.
     */
    public static String getName(String path) {
        PathTokenizer stok = new PathTokenizer(path, "/");
        String[] s = new String[stok.countTokens()];
        int i=0;
        while(stok.hasMoreTokens()) {
            s[i++] = stok.nextToken();
        }
        return s[s.length-1];
    }
}
