package unnamed;

/**
 * Filled field by field by ZipArchive from a central directory record.
 */
final class ZipEntry {
	public String name;
	public long localHeaderOffset;
	public long compressedSize;
	public long uncompressedSize;

	public final String toString() {
		return new StringBuffer().append("Name: ").append(this.name).append(" LocOff: ").append(this.localHeaderOffset).append(" Size: ").append(this.uncompressedSize)
				.append("\n").toString();
	}
}
