/*
 * Provides a file list titled "mZip" with showFiles set, whose traverseSelected passes the
 * selected entry to changeDir when it ends with "/" or is "..".
 */
package org.gardalin.gui;

import unnamed.Reloadable;

public final class DirectoryBrowser extends Reloadable
{
    public DirectoryBrowser()
    {
        super();
        showFiles = true;
        super.setTitle("mZip");
    }

    /**
     * Enters the selected entry if it is a directory or "..".
     */
    public final void traverseSelected()
    {
        System.out.println("In travarse");

        int selectedIndex = getSelectedIndex();

        // A negative index means nothing is selected, so no entry is read.
        if (selectedIndex >= 0)
        {
            String item = super.getItem(selectedIndex);
            System.out.println("@Selected item "+item);
            if (item.endsWith("/") || item.equals(".."))
            {
                System.out.println("@Travarsing directory "+item);
                super.changeDir(item);
                System.out.println("@Travarsing directory done");
            }
        }
    }
}
