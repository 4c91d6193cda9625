/*
 * Builds the DEFLATE length and distance base tables from their extra-bit counts when the class
 * loads, keeps the order in which code-length code lengths are sent, and turns per-symbol Huffman
 * code lengths into canonical codes, bit-reversed for a stream packed from the least significant
 * bit.
 */
package unnamed;

final class DeflateTables {
    static final int[] LENGTH_BASE = new int[29];
    static final int[] LENGTH_EXTRA_BITS = new int[] {
	0, 0, 0, 0, 0, 0, 0, 0, 
	1, 1, 
	1, 1, 
	2, 2, 
	2, 2, 
	3, 3, 3, 3, 
	4, 4, 4, 4, 
	5, 5, 5, 5, 
	0
    };
    
    static final int[] DIST_BASE;
    static final int[] DIST_EXTRA_BITS = new int[] {
	0, 0, 
	0, 0, 
	1, 1, 
	2, 2, 
	3, 3, 
	4, 4, 
	5, 5, 
	6, 6, 
	7, 7, 
	8, 8, 
	9, 9, 
	10, 10, 
	11, 11, 
	12, 12, 
	13, 13
    };
    
    static final int[] CODE_LENGTH_ORDER;
    
    static {
	LENGTH_BASE[0] = 3;
	int acc = 3;
	// Each base adds the span of the previous entry's extra bits, so index 9 is 11 + (1 << 1) =
	// 13.
	for (int idx = 1; idx < 28; idx++) {
	    acc += 1 << LENGTH_EXTRA_BITS[idx - 1];
	    LENGTH_BASE[idx] = acc;
	}
	
	LENGTH_BASE[28] = 258;
	DIST_BASE = new int[30];
	DIST_BASE[0] = 1;
	acc = 1;
	for (int idx = 1; idx < 30; idx++) {
	    acc += 1 << DIST_EXTRA_BITS[idx - 1];
	    DIST_BASE[idx] = acc;
	}
	
	CODE_LENGTH_ORDER = new int[] {
	    16, 17, 18, 0, 8, 7, 9, 6, 
	    10, 5, 11, 4, 12, 3, 
	    13, 2, 14, 1, 15
        };
    }
    
    static int[] buildHuffmanCodes(int[] lengths, int maxWidth) {
	int total = lengths.length;
	int maxCode = 0;
	int[] countByLen = new int[maxWidth + 1];
	for (int idx = 0; idx < total; idx++) {
	    int len;
	    if ((len = lengths[idx]) < 0 || len > maxWidth)
		return null; 
	    if (len > 0) {
		maxCode = idx + 1;
		countByLen[len] = countByLen[len] + 1;
	    } 
	} 
	
	int[] nextCode = new int[maxWidth + 1];
	int code = 0;
	for (int bits = 1; bits <= maxWidth; bits++) {
	    // Shift binds looser than plus, so this is (code + count) << 1; lengths {2,1,3,3} give
	    // first codes 0, 2 and 6 for widths 1 to 3.
	    code = code + countByLen[bits - 1] << 1;
	    nextCode[bits] = code;
	} 
	
	int[] codes = new int[maxCode];
	for (int idx = 0; idx < maxCode; idx++) {
	    int len;
	    if ((len = lengths[idx]) != 0) {
		int c;
		// A code that no longer fits in len bits means the lengths over-fill the code space.
		if ((c = nextCode[len]) >= 1 << len)
		    return null; 
		// store the code with its bits reversed
		int src = c;
		int dst = 0;
		int b = len;
		while (b-- > 0) {
		    dst <<= 1;
		    if ((src & 0x1) != 0)
			dst++; 
		    src >>>= 1;
		} 
		codes[idx] = dst;
		nextCode[len] = c + 1;
	    } 
	} 
	return codes;
    }
}
