package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.List;

/**
 * Folder picker: lists folders only, by Reloadable's path rules. "/" lists the roots; any other
 * folder lists ".." and its subfolders.
 */
public final class FolderBrowser extends List {
    private String currentDir = "/";

    public FolderBrowser() {
        this("");
    }

    public FolderBrowser(String title) {
        super(title, List.IMPLICIT);
        reload();
    }

    // Returns the current folder plus the highlighted entry, null on ".." or with none
    public final String getSelectedPath() {
        int index = getSelectedIndex();
        if (index < 0 || getString(index).equals("..")) {
            return null;
        }
        return currentDir + getString(index);
    }

    // Enters the highlighted folder, or goes up one level on ".."
    public final void traverseSelected() {
        int index = getSelectedIndex();
        if (index < 0) {
            return;
        }
        String dir = getString(index);
        if (currentDir.equals("/")) {
            currentDir = dir;
        } else if (dir.equals("..")) {
            int last = currentDir.lastIndexOf('/', currentDir.length() - 2);
            currentDir = (last != -1) ? currentDir.substring(0, last + 1) : "/";
        } else {
            currentDir = currentDir + dir;
        }
        reload();
    }

    private void reload() {
        FileConnection fc = null;
        try {
            Enumeration list;
            if (currentDir.equals("/")) {
                list = FileSystemRegistry.listRoots();
                deleteAll();
            } else {
                fc = (FileConnection) Connector.open("file://localhost/" + currentDir);
                list = fc.list("*", true);
                deleteAll();
                append("..", null);
            }
            while (list.hasMoreElements()) {
                String name = (String) list.nextElement();
                if (name.endsWith("/")) {
                    append(name, null);
                }
            }
            if (fc != null) {
                fc.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (IOException ex2) {
            }
        }
    }
}
