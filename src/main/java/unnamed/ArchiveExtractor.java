/*
 * Builds ZIP archives, tar archives and gzip- or bzip2-compressed tar archives from a file or
 * directory tree, and unpacks such archives, all through JSR-75 FileConnection URLs, reporting
 * each copied chunk to a ProgressScreen. Creation first walks the source with collectFiles into a
 * Hashtable that maps each file URL to its entry name and returns a byte total, then copies each
 * file through the writer for the chosen format. Extraction reads the first two bytes with
 * getArchiveType, wraps the matching decompressor, and hands the stream to the ZIP, tar or
 * single-file extractor; extractEntries instead looks up chosen ZIP entries by name. One cancelled
 * flag, set by cancel and never cleared, stops the walking and copy loops at their next check, and
 * every public operation rethrows failures unchecked through sneakyThrow.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.gardalin.gui.ProgressScreen;
import org.gardalin.gui.mZipMidlet;
import org.apache.tools.bzip2.CBZip2InputStream;
import org.apache.tools.bzip2.CBZip2OutputStream;
import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;
import org.apache.tools.tar.TarOutputStream;

public final class ArchiveExtractor {

    /**
     * Only ever set to true, by cancel, and never reset, so every later operation on the same
     * instance finds its loops already stopped.
     */
    private boolean cancelled = false;
    /**
     * Static, so one 8 KB array is shared by all instances; the create, ZIP and tar loops read
     * into it, while extractSingleFile and extractEntries use their own local buffers.
     */
    private static  byte     buffer[]           = new byte[8192];

    public ArchiveExtractor() {
    }

    public final void cancel() {
        cancelled = true;
    }

    /**
     * srcPath is the file or directory URL to pack, name is the entry-name prefix for it, zip_name
     * is only a label for the progress screen, and destPath is the archive URL; archiveType ZIP
     * takes the first branch, and any other value writes a tar stream that is gzip- or
     * bzip2-compressed or, for an unknown type, left plain.
     */
    public final void createArchive(String srcPath, String name, String zip_name, ProgressScreen p, String destPath, int archiveType) {
        try {
            if (archiveType == ZIP) {
                Hashtable fileList = new Hashtable();
                long index = 0;
                long currentBytes = 0;
                p.updateProgress(0, "Creating file list", " --- ", " --- ", " --- ", zip_name, "ratio 0 %");
                // Fills fileList and returns the summed file size in bytes; a cancel during the
                // walk yields 0 and is caught just below, before the destination is touched.
                long totalBytes = collectFiles(srcPath, name, fileList);
                if (cancelled) {
                    return;
                }

                System.out.println(fileList);
                System.out.println("Creating archive");

                // An existing destination file is cut to nothing and written from its start.
                FileConnection c = (FileConnection) Connector.open(destPath, Connector.READ_WRITE);
                if (!c.exists()) {
                    c.create();
                }
                c.truncate(0);

                // The ZipOutputStream output passes through counter before it reaches the file
                // stream, so the count it reports reflects zip output, not source bytes.
                CountingOutputStream counter = new CountingOutputStream(new BufferedBlockOutput(c.openOutputStream(), 4096));

                ZipOutputStream out = new ZipOutputStream(counter);


                int ratio = 0;
                long compressedSize = 0;
                // Hashtable key enumeration follows hash order, not the directory walk, so entries
                // land in the archive in no particular order.
                for (Enumeration e = fileList.keys(); e.hasMoreElements();) {

                    if (cancelled) {
                        // Closing the ZipOutputStream between entries finishes the archive with
                        // the entries already written, including its central directory.
                        out.close();
                        c.close();
                        return;
                    }

                    String key = (String) e.nextElement();
                    String zip_entry_name = fileList.get(key).toString();
                    System.out.println(key + " = " + zip_entry_name);

                    FileConnection fc = (FileConnection) Connector.open(key, Connector.READ);

                    InputStream in = fc.openInputStream();
                    ZipEntry z = new ZipEntry(zip_entry_name);
                    out.putNextEntry(z);

                    // A cancel ends the copy mid-file; the partial entry is still closed below,
                    // and the check at the top of the outer loop then closes the archive.
                    while (!cancelled) {
                        int len;
                        if ((len = in.read(buffer)) == -1) {
                            break;
                        }

                        out.write(buffer, 0, len);
                        index += len;
                        // Percentage of source bytes consumed; multiplying before dividing keeps
                        // integer precision, e.g. 5000 of 20000 bytes gives 500000 / 20000 = 25.
                        currentBytes = index*100;
                        currentBytes = currentBytes/totalBytes;
                        compressedSize = counter.getCount();
                        // Compressed output as a percentage of input read, e.g. 3000 bytes written
                        // for 10000 read shows 30 %; while the writer has emitted nothing the
                        // previous value is kept.
                        if(compressedSize > 0) {
                            ratio = (int) (compressedSize * 100 / index);
                        }
                        p.updateProgress((int) currentBytes, CREATING, (totalBytes / 1024) + " K", 
                            (index / 1024) + " K", 
                            zip_entry_name, zip_name, "ratio " + ratio+" %");
                    }
                    in.close();
                    fc.close();
                    out.closeEntry();
                }
                // Progress is pinned at 100 before close, since closing a ZipOutputStream is the
                // step that writes the central directory.
                p.updateProgress(100, WRITING_CENTRAL_DIRECTORY, (totalBytes / 1024) + " K", (index / 1024) + " K", 
                            zip_name, zip_name, "ratio " + ratio+" %");
                out.close();
                c.close();
            } else {
                // Tar branch: the same destination handling as the ZIP branch, so any existing
                // file is overwritten from its start.
                FileConnection c = (FileConnection) Connector.open(destPath, Connector.READ_WRITE);
                if (!c.exists()) {
                    c.create();
                }
                c.truncate(0);
        
                CountingOutputStream counter = new CountingOutputStream(new BufferedBlockOutput(c.openOutputStream(), 4096));
        
                OutputStream base = null;
        
                // base is the stream the tar writer sits on; counter stays beneath it in every
                // case, so it sees the bytes bound for the file after any compression.
                if (archiveType == GZIP) {
                    base = new GzipOutputStream(counter);
                } else if (archiveType == BZIP2) {
                    // The "BZ" magic is written here because getArchiveType expects it and
                    // extractArchive skips these two bytes before handing the rest to CBZip2InputStream.
                    counter.write('B');
                    counter.write('Z');
                    base = new CBZip2OutputStream(counter,1);
                } else {
                    // Plain tar has no compressor, only a further CountingOutputStream layer over
                    // counter.
                    base = new CountingOutputStream(counter);
                }
        
                createTarArchive(base, counter, srcPath, name, zip_name, p);
                // createTarArchive closes the streams below the tar writer, also on cancel; only
                // the connection is closed here.
                c.close();
            }
        } catch (Throwable t) {
            // Any failure, checked or not, reaches the caller as thrown, without wrapping.
            throw sneakyThrow(t);
        }
    }

    /**
     * Walks srcPath as the ZIP branch does, then writes each file as a tar entry through a
     * TarOutputStream on base; counter is read only for the ratio. Each normal or cancelled return
     * closes base or the tar stream above it, and that close carries down to the file output.
     */
    private void createTarArchive(OutputStream base, CountingOutputStream counter,String srcPath, String name, String zip_name, ProgressScreen p) {
        try {
            System.out.println("Creating tar");
            Hashtable fileList = new Hashtable();
            int ratio = 0;

            p.updateProgress(0, "Creating file list", " --- ", " --- ", " --- ", zip_name, "ratio "+0+" %");
            long index = 0;
            long currentBytes = 0;

            long totalBytes = collectFiles(srcPath, name, fileList);
            if (cancelled) {
                // Nothing has been written and the tar writer does not exist yet, so base is
                // closed directly.
                base.close();
                return;
            }

            System.out.println(fileList);
            System.out.println("Creating archive");
            TarOutputStream out = new TarOutputStream(base);

            for (Enumeration e = fileList.keys(); e.hasMoreElements();) {

                if (cancelled) {
                    // Between entries the tar stream sits at an entry boundary, so closing it ends
                    // the archive with the entries written so far.
                    out.close();
                    return;
                }
                String key = (String) e.nextElement();
                String zip_entry_name = fileList.get(key).toString();
                System.out.println(key + " = " + zip_entry_name);

                FileConnection fc = (FileConnection) Connector.open(key, Connector.READ);
                InputStream in = fc.openInputStream();
                TarEntry t = new TarEntry(zip_entry_name);
                // A tar header carries the entry length ahead of the data, so the size is taken
                // from the file before copying; closeEntry then requires that many bytes to have
                // been written, which a cancelled copy does not supply.
                t.setSize(fc.fileSize());
                out.putNextEntry(t);

                long compressedSize = 0;
                while (!cancelled) {
                    int len;
                    if ((len = in.read(buffer)) == -1) {
                        break;
                    }
                    out.write(buffer, 0, len);
                    index += len;
                    // Same integer percentage as the ZIP branch; totalBytes covers every collected
                    // file, so the bar spans the whole archive rather than one entry.
                    currentBytes = index*100;
                    currentBytes = currentBytes/totalBytes;
                    // For gzip and bzip2 the ratio compares compressed output with the source
                    // bytes read, because counter lies below the compressor.
                    compressedSize = counter.getCount();
                    if(compressedSize > 0) {
                        ratio = (int) (compressedSize * 100 / index);
                    }
                    p.updateProgress((int) currentBytes, CREATING, (totalBytes / 1024) + " K", 
                            (index / 1024) + " K", 
                            zip_entry_name, zip_name, "ratio " + ratio+" %");
                }
                in.close();
                fc.close();
                // An entry cut short by a cancel cannot be closed, so the streams below are.
                if (cancelled) {
                    base.close();
                    return;
                }
                out.closeEntry();
            }
            // The final update reports 100 before close writes the tar end-of-archive records and
            // flushes any compressor.
            p.updateProgress(100, CREATING, (totalBytes / 1024) + " K", 
                            (index / 1024) + " K", 
                            zip_name, zip_name, "ratio " + ratio+" %");
            out.close();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Recurses depth-first from a file or directory URL, adding each regular file as a fileList
     * key with entry as its archive name, and returns the summed sizes of those files. Names from
     * FileConnection.list end in '/' for directories, so appending them to both filename and entry
     * builds child URLs and nested entry names, e.g. entry "docs/" plus "img/" gives "docs/img/";
     * a directory URL must itself end in '/'. The true argument includes hidden files, empty
     * directories add nothing, and a cancel returns 0 from the level that sees it.
     */
    private long collectFiles(String filename, String entry, Hashtable fileList) throws IOException {
        if (cancelled) {
            return 0;
        }

        long filecount = 0;

        FileConnection filec = (FileConnection) Connector.open(filename);

        if (filec.isDirectory()) {
            Enumeration e = filec.list("*", true);
            while (e.hasMoreElements()) {
                if (cancelled) {
                    filec.close();
                    return 0;
                }
                String filenameNext = e.nextElement().toString();

                String entryname2 = entry + filenameNext;
                filecount += collectFiles(filename + filenameNext, entryname2, fileList);
            }
        } else {
            fileList.put(filename, entry);
            filecount += filec.fileSize();
        }
        filec.close();
        return filecount;
    }

    /**
     * archivePath is the archive URL, path is the destination URL prefix that entry names are
     * appended to, and entryName is a progress label that also names the output of a single
     * compressed file. The archive's file size goes to every extractor as the progress total, so
     * percentages measure compressed bytes consumed.
     */
    public final void extractArchive(String archivePath, String path, ProgressScreen p, String entryName) {
        try {
            System.out.println("attempting to extract file: " + archivePath +" to "+path);
            FileConnection archive_fc = (FileConnection) Connector.open(archivePath, Connector.READ);
            // The wrapper supplies the mark and reset used by getArchiveType and getBytesRead, the
            // running count of archive bytes that drives progress in each extractor.
            ByteCountingStream archiveIn = new ByteCountingStream(archive_fc.openInputStream(), 4096);

            // Returns ZIP, GZIP, BZIP2 or -1 with the stream rewound to its first byte; -1 means
            // no known compression header, and the raw bytes are then tried as a plain tar.
            int archiveType = getArchiveType(archiveIn);
            if (archiveType == ZIP) {
                extractZipEntries(archiveIn, path, p, entryName, archive_fc.fileSize());
            } else {
                InputStream uncompressedstream = null;

                if (archiveType == GZIP) {
                    uncompressedstream = new GZIPInputStream(archiveIn);
                } else if (archiveType == BZIP2) {
                    // CBZip2InputStream reads from after the "BZ" magic, matching what CBZip2OutputStream
                    // writes.
                    archiveIn.skip(2);
                    uncompressedstream = new CBZip2InputStream(archiveIn);
                }

                if (uncompressedstream == null) {
                    uncompressedstream = archiveIn;
                }

                // isTarArchive reads and pushes back up to 512 bytes, one tar header block, so the
                // pushback capacity must be at least that for the header to reach the tar reader
                // intact.
                PushbackInputStream pushback = new PushbackInputStream(uncompressedstream, 512);
                if (isTarArchive(pushback)) {
                    extractTarEntries(pushback, archiveIn, path, p, entryName,archive_fc.fileSize());
                } else if (archiveType == GZIP || archiveType == BZIP2) {
                    extractSingleFile(pushback, archiveIn, path, p, entryName,archive_fc.fileSize());
                } else {
                    throw new IOException("Unkown or damaged archive");
                }
            }
            archive_fc.close();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Compares the first two bytes with the ZIP "PK", gzip and bzip2 "BZ" signatures; mark and
     * reset leave the stream at its start so the chosen decoder sees the full header. A stream
     * shorter than two bytes gives -1 from read, which matches no signature.
     */
    private static int getArchiveType(ByteCountingStream in) throws IOException {
        int result = -1;
        int start_byte, start_byte2;

        in.mark(10);
        start_byte = in.read();
        start_byte2 = in.read();
        in.reset();

        if (PK_ZIP1 == start_byte && PK_ZIP2 == start_byte2) {
            result = ZIP;
        } else if (GZIP_ID1 == start_byte && GZIP_ID2 == start_byte2) {
            result = GZIP;
        } else if (BZ_ID1 == start_byte && BZ_ID2 == start_byte2) {
            result = BZIP2;
        }

        return result;
    }

    /**
     * Returns the part of path before its last '/', ignoring one trailing slash: "a/b/c.txt" gives
     * "a/b", "a/b/" gives "a", and "c.txt" or "c/" gives null, meaning no parent directories need
     * creating.
     */
    private static String getParentPath(String path) {
        String parent_path = path;
        if (parent_path.endsWith("/")) {
            parent_path = parent_path.substring(0, parent_path.length() - 1);
        }
        if (parent_path.indexOf('/') < 0) {
            return null;
        }

        return parent_path.substring(0, parent_path.lastIndexOf('/'));
    }

    /**
     * Splits the name on either slash, raises depth for each real segment, lowers it for "..",
     * ignores ".", and rejects the name as soon as depth drops below zero, e.g. "a/../b" passes
     * (1, 0, 1) but "a/../../b" fails at the second "..".
     */
    private static boolean staysInsideBase(String entry_name) {
        int depth = 0;
        PathTokenizer tok = new PathTokenizer(entry_name, "/\\");
        while (tok.hasMoreTokens()) {
            String segment = tok.nextToken();
            if (segment.equals("..")) {
                if (--depth < 0) {
                    return false;
                }
            } else if (!segment.equals(".")) {
                depth++;
            }
        }
        return true;
    }

    /**
     * Creates each level of parent_path under path in turn, e.g. "a/b" opens path+"a/" and then
     * path+"a/b/". Each level's connection is closed.
     */
    private static void createDirectories(String path, String parent_path) throws IOException {

        System.out.println("DIR_URL " + path + " PARENT " + parent_path);
        PathTokenizer dir_url_tok = new PathTokenizer(parent_path, "/");
        String[] dirs = new String[dir_url_tok.countTokens()];
        int i = 0;
        while (dir_url_tok.hasMoreTokens()) {
            dirs[i++] = dir_url_tok.nextToken();
        }
        for (i = 0; i < dirs.length; i++) {
            // path gains one level per pass and keeps the trailing '/' that marks a directory URL
            // for Connector.open.
            path += dirs[i] + "/";
            FileConnection connpath = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            System.out.println("Reading dir: " + path);
            if (!connpath.exists()) {
                System.out.println("Creating dir: " + path);
                connpath.mkdir();
            }
            connpath.close();
        }
    }

    /**
     * Archive type codes returned by getArchiveType and accepted by createArchive, where any other
     * value builds an uncompressed tar.
     */
    private static final int ZIP = 0;
    private static final int GZIP = 1;
    private static final int BZIP2 = 3;
    /**
     * Two-byte signatures matched by getArchiveType; the bzip2 pair is also what createArchive
     * writes and what extractArchive skips.
     */
    private static final int PK_ZIP1 = 'P';
    private static final int PK_ZIP2 = 'K';
    private static final int GZIP_ID1 = 31;  /* gzip magic header */
    private static final int GZIP_ID2 = 139;
    private static final int BZ_ID2 = 'Z';
    private static final int BZ_ID1 = 'B';


	private static final String EXTRACTING = "Extracting files...";
	private static final String CREATING = "Compressing files...";
	private static final String WRITING_CENTRAL_DIRECTORY = "Writing central directory..";

    /**
     * Reads up to 512 bytes, pushes them back so the caller's stream is unchanged, then lets
     * TarEntry parse them as a header; an empty stream or any exception from the read, unread or
     * parse gives false.
     */
    private static boolean isTarArchive(PushbackInputStream pushback) {
        try {
            byte[] test_tar_buffer = new byte[512];
            int test_tar_len;
            if ((test_tar_len = pushback.read(test_tar_buffer)) == -1) {
                return false;
            } else {
                // The unread comes before the parse, so that when parsing fails the same bytes
                // still reach extractSingleFile.
                pushback.unread(test_tar_buffer, 0, test_tar_len);
                // parsing the header block throws if it is not a tar header
                TarEntry e = new TarEntry(test_tar_buffer);
                return true;
            }
        } catch (Exception e) {
            System.out.println("NOT A TAAAAR" + e);
            return false;
        }
    }

    /**
     * Streams through the ZIP entries in archive order and writes each one to path plus its name;
     * entries whose names climb above path are skipped. Failures while creating parent directories
     * are ignored, so a missing parent only shows when the file itself is opened or created.
     * Progress measures compressed archive bytes consumed, while the K figures set the archive
     * size against the bytes unpacked so far.
     */
    private void extractZipEntries(final ByteCountingStream archiveIn, final String path, final ProgressScreen p, final String entryName, long totalBytes) {
        try {
            long bytesReadFromArchive = 0;
            long index = 0;

            ZipInputStream unzip = new ZipInputStream(archiveIn);

            ZipEntry z;
            while (!cancelled && (z = unzip.getNextEntry()) != null) {
                String zip_entry_name = z.toString();
                if (!staysInsideBase(zip_entry_name)) {
                    continue;
                }
                String out_file = z.getName();
                String parent_path = getParentPath(zip_entry_name);
                try {
                    if (parent_path != null) {
                        createDirectories(path,parent_path);
                    }
                } catch (Exception e) {
                }

                // The directory check comes after opening: a directory entry is created with mkdir
                // and gets no output stream.
                FileConnection connpath = (FileConnection) Connector.open(path + zip_entry_name, Connector.READ_WRITE);
                if (z.isDirectory()) {
                    if (!connpath.exists()) {
                        connpath.mkdir();
                    }
                    connpath.close();
                    continue;
                }

                if (!connpath.exists()) {
                    connpath.create();
                }
                // Truncating overwrites any existing file of the same name from its start.
                connpath.truncate(0);

                OutputStream outFS = connpath.openOutputStream();

                int len;
                while (!cancelled && (len = unzip.read(buffer)) != -1) {
                    if (len == 0) {
                        System.out.println("ZERO");
                    }

                    outFS.write(buffer, 0, len);

                    int unpackProgress = 0;
                    // Uses the archive count from the previous pass, because it is refreshed
                    // below, so the first chunk of the extraction reports 0; e.g. 40960 of 102400
                    // archive bytes gives 40, and a totalBytes of 0 keeps the bar at 0.
                    if(totalBytes != 0){ 
                        unpackProgress = (int) ((bytesReadFromArchive * 100) / totalBytes); 
                    }

                    index += len;

                    bytesReadFromArchive = archiveIn.getBytesRead();

                    long unpackedFileSizeK = totalBytes / 1024;
                    long unpackedSizeK = index / 1024;

                    p.updateProgress(unpackProgress, EXTRACTING , 
                        (unpackedFileSizeK > 0) ? unpackedFileSizeK + " K" : " --- ", 
                        (unpackedSizeK > 0) ? unpackedSizeK + " K" : " --- ", 
                        out_file, entryName, null);
                }
                // On cancel the current output file is closed partly written.
                if (cancelled) {
                    outFS.close();
                    connpath.close();
                    break;
                }
                outFS.close();
                connpath.close();
            }
            unzip.close();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }


    /**
     * Writes the whole decompressed stream to one file named from entryName without its last
     * extension, e.g. "notes.txt.gz" gives "notes.txt". A name of one character, or one with no
     * dot after its first character, leaves out_file empty, so the output opens path itself; a
     * null entryName falls to "file" through the caught exception.
     */
    private void extractSingleFile(InputStream uncompressedstream, ByteCountingStream archiveIn, String path, ProgressScreen p, String entryName, long totalBytes) {
        try {
            byte[] buffer = new byte[4096];

            String out_file = "";
            try {
                if (out_file.length() < 1 && entryName.length() > 1 && entryName.indexOf(".") > 0) {
                    out_file = entryName.substring(0, entryName.lastIndexOf('.'));
                }
            } catch (Exception e) {
                out_file = "file";
            }

            System.out.println("Creating file: " + path + "xx");
            FileConnection connpath = (FileConnection) Connector.open(path + out_file, Connector.READ_WRITE);
            if (!connpath.exists()) {
                connpath.create();
            }
            connpath.truncate(0);

            OutputStream outFS = connpath.openOutputStream();
            int len;
            long bytesReadFromArchive = 0;
            while (!cancelled && (len = uncompressedstream.read(buffer)) != -1) {


                outFS.write(buffer, 0, len);

                bytesReadFromArchive = archiveIn.getBytesRead();

                // Percentage of the compressed archive consumed, e.g. 512000 of 1024000 bytes
                // gives 50.
                int unpackProgress = (int) ((bytesReadFromArchive * 100) / totalBytes);

                long unpackedFileSizeK = totalBytes / 1024;
                // Unlike the ZIP and tar loops, the second K figure counts archive bytes read, not
                // decompressed bytes written.
                long unpackedSizeK = bytesReadFromArchive / 1024;

                p.updateProgress(unpackProgress, EXTRACTING, 
                    (unpackedFileSizeK > 0) ? unpackedFileSizeK + " K" : " --- ", 
                    (unpackedSizeK > 0) ? unpackedSizeK + " K" : " --- ", 
                    out_file, entryName, null);
            }
            outFS.close();
            connpath.close();
            uncompressedstream.close();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Follows the same per-entry flow as extractZipEntries over a TarInputStream that reads the
     * already decompressed in, while archiveIn, beneath any decompressor, supplies the compressed
     * byte count for progress. Empty entry names are skipped, as are names that climb above path.
     */
    private void extractTarEntries(InputStream in, ByteCountingStream archiveIn, String path, ProgressScreen p, String entryName, long totalBytes) {
        try {
            long bytesReadFromArchive = 0;
            long index = 0;

            TarInputStream tin = new TarInputStream(in);

            TarEntry z;
            while (!cancelled && (z = tin.getNextEntry()) != null) {
                String zip_entry_name = z.getName();
                if (zip_entry_name.length() < 1 || !staysInsideBase(zip_entry_name)) {
                    continue;
                }
                String out_file = z.getName();

                String parent_path = getParentPath(zip_entry_name);
                try {
                    if (parent_path != null) {
                        createDirectories(path,parent_path);
                    }
                } catch (Exception e) {
                }

                System.out.println("Writing file " + path + zip_entry_name);
                FileConnection connpath = (FileConnection) Connector.open(path + zip_entry_name, Connector.READ_WRITE);
                System.out.println("Writing file " + path + zip_entry_name + " Connection poen");
                if (z.isDirectory()) {
                    if (!connpath.exists()) {
                        connpath.mkdir();
                    }
                    connpath.close();
                    continue;
                }

                if (!connpath.exists()) {
                    connpath.create();
                }
                connpath.truncate(0);
                System.out.println("Entry name: " + z.getName() + " isDirectory " + z.isDirectory());
                System.out.println("created " + path + zip_entry_name + connpath.exists());

                OutputStream outFS = connpath.openOutputStream();

                System.out.println("Writing bytes " + path + zip_entry_name);
                int len;
                while (!cancelled && (len = tin.read(buffer)) != -1) {
                    if (len == 0) {
                        System.out.println("ZERO");
                    }

                    outFS.write(buffer, 0, len);

                    int unpackProgress = 0;

                    // Same previous-pass archive count as the ZIP loop; a totalBytes of 0 keeps
                    // the bar at 0.
                    if(totalBytes != 0){ 
                        unpackProgress = (int) ((bytesReadFromArchive * 100) / totalBytes); 
                    }

                    index += len;

                    bytesReadFromArchive = archiveIn.getBytesRead();

                    long unpackedFileSizeK = totalBytes / 1024;
                    long unpackedSizeK = index / 1024;
                    System.out.println(p + " total " + bytesReadFromArchive + " sz " + totalBytes);
                    p.updateProgress(unpackProgress, EXTRACTING , 
                        (unpackedFileSizeK > 0) ? unpackedFileSizeK + " K" : " --- ", 
                        (unpackedSizeK > 0) ? unpackedSizeK + " K" : " --- ", 
                        out_file, entryName, null);
                }
                // A cancel closes the partly written file and stops before the next header is
                // read.
                if (cancelled) {
                    outFS.close();
                    connpath.close();
                    break;
                }
                System.out.println("Writing bytes " + path + zip_entry_name + " done1");
                outFS.close();
                connpath.close();
                System.out.println("Writing bytes " + path + zip_entry_name + " done2");
            }
            tin.close();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

	/**
	 * Opens the ZIP through ZipArchive only to collect its entry names, which are requested after
	 * close.
	 */
	public static String[] listEntries(String archivePath) {
        ZipArchive archive = new ZipArchive(archivePath);
        archive.open();
        archive.close();
		return archive.getEntryNames();
	}
	
	/**
	 * Extracts only the named entries, looked up through ZipArchive rather than streamed in order,
	 * and writes each one to path plus mZipMidlet.getName of the entry. The total is the sum of
	 * the selected sizes from archive.getSize, so progress counts bytes copied out, e.g. entries
	 * of 1000 and 3000 bytes with 2000 copied show 50.
	 */
	public void extractEntries(final String archivePath, Vector selectedEntries, final String path, final ProgressScreen p, final String entryName) {
        try {
            ZipArchive archive = new ZipArchive(archivePath);
            archive.open();

            long totalBytes = 0;
            for(int i = 0; i < selectedEntries.size(); i++) {
                totalBytes += archive.getSize(selectedEntries.elementAt(i).toString());
            }

            long bytesReadFromArchive = 0;

            byte buff[] = new byte[2048];

            // cancelled is checked for each entry as well as each chunk, so a cancel leaves the
            // current file partial and skips the rest.
            for(int i = 0; !cancelled && i < selectedEntries.size(); i++) {
                String file = selectedEntries.elementAt(i).toString();
                String out_file = mZipMidlet.getName(file);

                FileConnection connpath = (FileConnection) Connector.open(path + out_file, Connector.READ_WRITE);
                System.out.println("Writing file " + path + path + out_file + " Connection poen");

                if (!connpath.exists()) {
                    connpath.create();
                }
                connpath.truncate(0);

                InputStream in = archive.getInputStream(file);

                OutputStream outFS = connpath.openOutputStream();

                int read = -1;

                while(!cancelled && (read = in.read(buff)) != -1) {
                    outFS.write(buff,0,read);

                    bytesReadFromArchive += read;

                    int unpackProgress = 0;

                    if(totalBytes != 0){ 
                        unpackProgress = (int) ((bytesReadFromArchive * 100) / totalBytes); 
                    }

                    long unpackedFileSizeK = totalBytes / 1024;
                    long unpackedSizeK = bytesReadFromArchive / 1024;

                    p.updateProgress(unpackProgress, EXTRACTING, 
                        (unpackedFileSizeK > 0) ? unpackedFileSizeK + " K" : " --- ", 
                        (unpackedSizeK > 0) ? unpackedSizeK + " K" : " --- ", 
                        out_file, entryName, null);				
                }

                in.close();
                outFS.close();
                connpath.close();
            }

            archive.close();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
	}

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call, so the cast goes unchecked and any
        // Throwable leaves as thrown; the RuntimeException return type only lets callers write
        // throw sneakyThrow(t), so the compiler sees that path end.
        throw (T) thrown;
    }
}
