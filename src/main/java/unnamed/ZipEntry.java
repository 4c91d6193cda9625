/*
 * Plain record of one central directory entry's name, local header offset and sizes, filled in by
 * ZipArchive.
 */
package unnamed;

final class ZipEntry {
	public String name;
	public long localHeaderOffset;
	public long compressedSize;
	public long uncompressedSize;

	public final String toString() {
		// Debug text that ends with a newline.
		return "Name: " + this.name + " LocOff: " + this.localHeaderOffset + " Size: " + this.uncompressedSize
				+ "\n";
	}
}
