/*
 * Table-driven CRC-32 using the reflected polynomial 0xEDB88320. Callers start from -1 and invert
 * the final value themselves, as CrcInputStream does.
 */
package unnamed;

public final class Crc32 {
    private static final int[] crcTable = new int[256];
    
    static {
        for (int i = 0; i < 256; ++i) {
            // Each slot holds the CRC of one byte value after eight shift-and-xor steps.
            int crc = i;
            for (int j = 0; j < 8; ++j) {
                if ((crc & 0x1) != 0x0) {
                    crc = (crc >>> 1 ^ 0xEDB88320);
                }
                else {
                    crc >>>= 1;
                }
            }
            Crc32.crcTable[i] = crc;
        }
    }
    
    private Crc32() {
    }
    
    public static int updateByte(final int crc, final int b) {
        // The low byte of crc xor b selects a table entry, which is xored with crc shifted right
        // by eight bits.
        return Crc32.crcTable[(crc ^ b) & 0xFF] ^ crc >>> 8;
    }
    
    public static int updateBytes(int crc, final byte[] buf, final int off, int len) {
        int offset = off;
        while (len-- > 0) {
            crc = updateByte(crc, buf[offset++] & 0xFF);
        }
        return crc;
    }
}
