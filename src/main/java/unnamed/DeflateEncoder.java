package unnamed;

/**
 * The Huffman codes of one deflate block, built from its literal/length counts (286) and distance
 * counts (30), and the block's size in bits with dynamic and with fixed codes, header and
 * end-of-block included. Codes are bit-reversed, as writeBits sends them.
 */
final class DeflateEncoder {
    private int[] literalLengths;
    private int[] literalCodes;
    private int[] distanceLengths;
    private int[] distanceCodes;
    private int[] codeLengthSymbols;
    private int[] codeLengthBits;
    private int[] codeLengthCodes;
    private int[] codeLengthOrderBits;
    private int treeCost;
    private int fixedCost;

    DeflateEncoder(int[] lcount, int[] dcount) {
        literalLengths = DeflateEngine.buildCodeLengths(lcount, 15);
        distanceLengths = DeflateEngine.buildCodeLengths(dcount, 15);
        // A block with no match still sends one distance code.
        int i;
        for (i = 0; i < distanceLengths.length && distanceLengths[i] == 0; i++) {
        }
        if (i == distanceLengths.length) {
            distanceLengths[0] = 1;
        }
        // The code arrays end at the last symbol in use, which gives HLIT and HDIST.
        literalCodes = DeflateTables.buildHuffmanCodes(literalLengths, 15);
        distanceCodes = DeflateTables.buildHuffmanCodes(distanceLengths, 15);

        int[] freqs = new int[19];
        codeLengthSymbols = DeflateEngine.runLengthEncode(literalLengths, literalCodes.length,
                distanceLengths, distanceCodes.length, freqs);
        codeLengthBits = DeflateEngine.buildCodeLengths(freqs, 7);
        // zlib refuses an incomplete code-length code, so a lone symbol gets a 1-bit partner.
        int used = 0, unused = -1;
        for (i = 0; i < codeLengthBits.length; i++) {
            if (codeLengthBits[i] > 0) {
                used++;
            } else if (unused < 0) {
                unused = i;
            }
        }
        if (used == 1) {
            codeLengthBits[unused] = 1;
        }
        codeLengthCodes = DeflateTables.buildHuffmanCodes(codeLengthBits, 7);

        int[] order = DeflateEngine.getCodeLengthOrder();
        int n = order.length;
        while (n > 4 && codeLengthBits[order[n - 1]] == 0) {
            n--;
        }
        codeLengthOrderBits = new int[n];
        for (i = 0; i < n; i++) {
            codeLengthOrderBits[i] = codeLengthBits[order[i]];
        }

        int[] lengthExtra = DeflateEngine.getLengthExtraBits();
        int[] distExtra = DeflateEngine.getDistExtraBits();
        // 3 header bits, then HLIT, HDIST, HCLEN and the code-length code's lengths
        treeCost = 3 + 5 + 5 + 4 + 3 * n;
        fixedCost = 3;
        for (int sym = 0; sym < lcount.length; sym++) {
            int extra = (sym > 256) ? lengthExtra[sym - 257] : 0;
            int fixedBits = (sym < 144) ? 8 : (sym < 256) ? 9 : (sym < 280) ? 7 : 8;
            treeCost += lcount[sym] * (literalLengths[sym] + extra);
            fixedCost += lcount[sym] * (fixedBits + extra);
        }
        for (i = 0; i < dcount.length; i++) {
            treeCost += dcount[i] * (distanceLengths[i] + distExtra[i]);
            fixedCost += dcount[i] * (5 + distExtra[i]);
        }
        for (i = 0; i < codeLengthSymbols.length; i++) {
            int c = codeLengthSymbols[i] & 31;
            treeCost += codeLengthBits[c] + ((c == 16) ? 2 : (c == 17) ? 3 : (c == 18) ? 7 : 0);
        }
    }

    static int treeCost(DeflateEncoder t) {
        return t.treeCost;
    }

    static int fixedCost(DeflateEncoder t) {
        return t.fixedCost;
    }

    static int[] literalCodes(DeflateEncoder t) {
        return t.literalCodes;
    }

    static int[] literalLengths(DeflateEncoder t) {
        return t.literalLengths;
    }

    static int[] distanceCodes(DeflateEncoder t) {
        return t.distanceCodes;
    }

    static int[] distanceLengths(DeflateEncoder t) {
        return t.distanceLengths;
    }

    static int[] codeLengthSymbols(DeflateEncoder t) {
        return t.codeLengthSymbols;
    }

    static int[] codeLengthCodes(DeflateEncoder t) {
        return t.codeLengthCodes;
    }

    static int[] codeLengthBits(DeflateEncoder t) {
        return t.codeLengthBits;
    }

    static int[] codeLengthOrderBits(DeflateEncoder t) {
        return t.codeLengthOrderBits;
    }
}
