/*
 * File browser canvas that lists the current directory through the FileConnection API. At "/" it
 * shows the file-system roots; elsewhere it shows "..", subdirectories, and files when showFiles
 * is set. changeDir updates currentDir and relists, while getPath and getSelectedName map the
 * selection back to names.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;

import org.gardalin.gui.FileBrowserCanvas;

public class Reloadable extends FileBrowserCanvas {
	/**
	 * Either "/" for the list of roots or a path built by appending entry names; listed names
	 * ending in '/' are treated as directories.
	 */
	private String		currentDir	= "/";
	protected boolean	showFiles	= false;

	private static Image	dirIcon;
	private static Image	fileIcon;

	// Returns path to selected item
	public final String getPath() {
		final int index = this.getSelectedIndex();
		if (index < 0) {
			return null;
		}
		final String entryName = this.getItem(index);
		// ".." has no path of its own, so it returns null just like having no selection.
		if (entryName.equals("..")) {
			return null;
		}
		return this.currentDir + entryName;
	}

	public final String getSelectedName() {
		final int index = this.getSelectedIndex();
		if (index < 0) {
			return null;
		}
		final String entryName = this.getItem(index);
		if (entryName.equals("..")) {
			return null;
		}
		return entryName;
	}

	public final String getCurrentDir() {
		return this.currentDir;
	}

	public Reloadable() {
		try {
			Reloadable.fileIcon = Image.createImage("/icons/file.png");
			Reloadable.dirIcon = Image.createImage("/icons/dir.png");
		}
		catch (Exception ex) {
			// A failed icon load is only printed, and icons left null are still passed to addItem.
			ex.printStackTrace();
		}
		// Lists the roots as soon as the canvas is built.
		this.reload();
	}

	// Joins currentDir with dir, or goes up one level for ".."
	public final void changeDir(final String dir) {
		// At the root, the chosen root name replaces "/" rather than being appended to it; ".."
		// there returns without reloading.
		if (this.currentDir.equals("/")) {
			if (dir.equals("..")) {
				return;
			}
			this.currentDir = dir;
		}
		else if (dir.equals("..")) {
			// Searches from before the trailing '/': for "e:/a/b/" it finds index 4 and gives
			// "e:/a/". For "e:/" it finds nothing, so the path goes back to the root list.
			final int last = this.currentDir.lastIndexOf('/', this.currentDir.length() - 2);
			if (last != -1) {
				this.currentDir = this.currentDir.substring(0, last + 1);
			}
			else {
				this.currentDir = "/";
			}
		}
		else {
			this.currentDir = this.currentDir + dir;
		}
		this.reload();
	}

	// Reloads the listing of the current directory
	public final void reload() {
		this.setPath(this.currentDir);
		System.out.println("ShowCurrDirNow");
		FileConnection fc = null;
		try {
			Enumeration list;
			if ("/".equals(this.currentDir)) {
				list = FileSystemRegistry.listRoots();
				clearItems();
			}
			else {
				fc = (FileConnection) Connector.open("file://localhost/" + this.currentDir);
				// The true argument includes hidden entries in the listing.
				list = fc.list("*", true);
				clearItems();
				addItem("..", Reloadable.dirIcon);
			}
			while (list.hasMoreElements()) {
				final String filename = (String) list.nextElement();
				if (filename.charAt(filename.length() - 1) == '/') {
					addItem(filename, Reloadable.dirIcon);
				}
				else if (showFiles) {
					addItem(filename, Reloadable.fileIcon);
				}
			}
			if (fc != null) {
				fc.close();
			}
		}
		catch (IOException ex2) {
			ex2.printStackTrace();
			// On an IOException the listing stops where it failed, the connection is closed, and
			// the canvas still repaints with whatever items were added.
			try {
				if (fc != null) {
					fc.close();
				}
			}
			catch (IOException ex3) {
			}
		}
		this.repaint();
	}
}
