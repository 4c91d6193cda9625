/*
 * Compresses bytes into a raw DEFLATE stream. write hashes each three-byte group into a ring of
 * 32768 entries and follows hash chains to start, extend or shift LZ77 matches. It packs literals
 * and matches into a symbol buffer, and copies the raw input into slidingWindow for stored blocks.
 * When that buffer fills, and on flush or finish, flushBlock costs the symbols as a stored, fixed
 * or dynamic block and writes the cheapest through a bit buffer and a byte buffer. An output
 * stream must be set before any block is written or reset is called; flush adds a sync marker,
 * finish closes the stream, and reset allows reuse.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * DEFLATE 压缩引擎。管理滑动窗口、LZ77 匹配、哈希表和 Huffman 编码。
 * 负责将输入数据压缩为 DEFLATE 格式。
 *
 * 压缩流程：
 * 1. 输入数据填入滑动窗口
 * 2. 在窗口上做 LZ77 滑动匹配，找到重复字符串
 * 3. 将匹配结果编码为符号流 (包含字面量和长度-距离对)
 * 4. 对符号流构建 Huffman 编码树
 * 5. 将编码后的数据写出为 DEFLATE 块
 */
public final class DeflateEngine {

    // LZ77 滑动窗口和哈希表
    private int[] codeWindow;            // 每个位置记录以该位置结尾的 3 个字节
    /**
     * Wraps with the window mask, so after 32768 bytes the oldest entries in codeWindow and
     * chainPrev are overwritten.
     */
    private int insertPos;              // 窗口中下一个字符的插入位置
    /**
     * write hashes only once this reaches 2, because each entry needs the two bytes before it; it
     * stays 2 until reset.
     */
    private int headerState;            // 头部读取状态 (0: 未读, 1: 已读入第一个字节, 2: 已读入前两个字节)
    /**
     * Kept between write calls so a three-byte group can span two calls; flushSymbol reads the
     * pending one or two bytes from its low bits.
     */
    private int hashValue;              // 最近读入的两个字节
    /**
     * Links are taken modulo the 32768-entry ring, so they fit in a char; a 0 link ends the chain.
     */
    private char[] chainPrev;           // 哈希链: pos -> 到上一个同哈希位置的距离
    /**
     * Storing position plus one lets 0 mean an empty bucket.
     */
    private char[] hashHead;            // 哈希表: hash值 -> 最近插入位置 + 1
    /**
     * Raw input not yet written out; flushBlock reads stored-block data from offset 0 and then
     * moves the still-pending tail back to offset 0.
     */
    private byte[] slidingWindow;       // 滑动窗口原始数据缓冲区 (环形)

    // 压缩引擎状态
    private int windowOffset;           // 滑动窗口缓冲区中的写入位置
    /**
     * At the start of each loop step, 0 or 1 means bytes are still being gathered before a search,
     * 2 means two trailing bytes are pending with no match, and 3 or more is the length of a
     * candidate match ending at the previous byte.
     */
    private int matchLength;            // 当前候选匹配的长度 (或待处理的字节数)
    /**
     * Ring index of the source entry that holds the match's first three bytes; when it equals
     * insertPos, the next insert would overwrite it.
     */
    private int matchStart;             // 候选匹配在窗口中的起始位置
    /**
     * Byte distance from the current data back to the source, as encoded in the emitted symbol.
     */
    private int matchDistance;          // 候选匹配的距离

    // 压缩级别参数
    private int maxChain;              // 哈希链最大搜索深度
    /**
     * The three distance limits are set to one value for every level; the depths and lengths come
     * from the level switch, and level 1 leaves them at zero.
     */
    private int maxChainDistance;      // 初次查找匹配时允许的最大距离
    private int extendChain;           // 延长匹配时的搜索深度
    private int maxExtendDistance;     // 延长匹配时允许的最大距离
    private int longMatch;             // 超过此匹配长度时搜索深度降为四分之一
    private int maxRetryLength;        // 短匹配尝试错位重新匹配的长度阈值
    private int retryChain;            // 错位重新匹配的搜索深度
    private int maxRetryDistance;      // 错位重新匹配允许的最大距离

    // Deflate 块编码
    private boolean literalsOnly;      // level 1: 不搜索匹配，仅记录字面量
    /**
     * Literal symbols are below 256 and match symbols carry a length code of 257 to 285 in their
     * low 9 bits, so flushBlock tells them apart with & 511.
     */
    private int[] symbolBuffer;             // 当前块的符号流 (字面量: 0-255, 匹配: encodeMatch 打包值)
    /**
     * Also the next free slot; reaching the buffer length triggers flushBlock.
     */
    private int symbolCount;             // 已生成的符号数量

    // 输出
    private CountingOutputStream out;            // 输出流 (计数字节)
    /**
     * Bits are packed least significant first, as DEFLATE requires.
     */
    private int bitBuf;                 // 位缓冲区: 当前积累的未写出的位
    private int bitCount;               // 位缓冲区中已积累的位数 (0-7)
    /**
     * Filled by writeBits and written whole when it reaches 4096 bytes; flushBuffer must run
     * before any direct write to out so that byte order holds.
     */
    private byte[] outBuf;               // 输出缓冲区 (减少 IO 调用次数)
    private int outCount;              // 输出缓冲区中已写入的字节数
    private boolean finished;

    /** Deflate 长度码表 (来自共享常量) */
    private static final int[] lengthBase = DeflateTables.LENGTH_BASE;

    /** Deflate 长度码额外位数 */
    private static final int[] lengthExtra = DeflateTables.LENGTH_EXTRA_BITS;

    /** Deflate 距离码表 (来自共享常量) */
    private static final int[] distBase = DeflateTables.DIST_BASE;

    /** Deflate 距离码额外位数 */
    private static final int[] distExtra = DeflateTables.DIST_EXTRA_BITS;

    /** 固定 Huffman 字面量/长度码 (在静态块中构建) */
    private static final int[] fixedLitCodes;

    /** 固定 Huffman 距离码 (在静态块中构建) */
    private static final int[] fixedDistCodes;

    /** Code Length 码顺序 (来自共享常量) */
    private static final int[] codeLengthOrder;

    static {
        // 构建固定 Huffman 码表
        int[] litLenBits = new int[288]; // 文字长度编码 (288个符号: 0-287)

        // [0,143] -> 8位
        for (int i = 0; i < 144; i++) litLenBits[i] = 8;
        // [144,255] -> 9位
        for (int i = 144; i < 256; i++) litLenBits[i] = 9;
        // [256,279] -> 7位 (块结束码+长度码)
        for (int i = 256; i < 280; i++) litLenBits[i] = 7;
        // [280,287] -> 8位 (额外长度码)
        for (int i = 280; i < 288; i++) litLenBits[i] = 8;

        // Literal/length code lengths follow the fixed DEFLATE table: 8, 9, 7 and 8 bits for the
        // four ranges, which flushBlock repeats as widths when it writes fixed codes.
        fixedLitCodes = DeflateTables.buildHuffmanCodes(litLenBits, 15);
        // All 32 fixed distance codes are 5 bits, although encodeMatch produces only codes 0 to
        // 29.
        int[] distBits = new int[32]; // 固定距离码 (全部5位)
        for (int i = 0; i < 32; i++) distBits[i] = 5;
        fixedDistCodes = DeflateTables.buildHuffmanCodes(distBits, 15);

        codeLengthOrder = DeflateTables.CODE_LENGTH_ORDER;
    }

    /**
     * Level 0 is mapped to 3 by the private constructor, and the window is always 15 bits.
     */
    public DeflateEngine() {
        this(0, 15);
    }

    /**
     * Level must be 0 to 4; any other value throws IllegalArgumentException.
     */
    public DeflateEngine(int level) {
        this(level, 15);
    }

    /**
     * 创建引擎 (内部构造函数)。
     * @param level 压缩级别 (0=默认即3, 1=Fast, 2=Fast+, 3=Default, 4=Default+)
     * @param windowBits 窗口大小位数 (两个公开构造函数都传 15，即 32KB)
     */
    private DeflateEngine(int level, int windowBits) {
        // The per-position arrays share this size, which must be a power of two because indexes
        // are wrapped with size - 1 masks.
        int windowSize = 1 << windowBits; // 窗口大小 (32768)

        codeWindow = new int[windowSize];      // 滑动窗口编码数组
        chainPrev = new char[windowSize];               // 哈希链前驱数组
        hashHead = new char[windowSize];                // 哈希头数组

        // The same distance cap applies to the initial, extending and retry searches.
        maxChainDistance = 32507;
        maxExtendDistance = 32507;
        maxRetryDistance = 32507;

        if (level == 0) level = 3;

        // 根据压缩级别配置搜索参数
        switch (level) {
            case 1: // Fast: 仅记录字面量，不搜索匹配
                // Only write's literal path reads this flag; the chain parameters stay 0.
                literalsOnly = true;
                break;
            case 2: // Fast+: 较浅的搜索深度
                maxChain = 16;
                extendChain = 8;
                longMatch = 8;
                maxRetryLength = 4;
                retryChain = 4;
                break;
            case 3: // Default: 中等搜索深度
                maxChain = 128;
                extendChain = 128;
                longMatch = 64;
                maxRetryLength = 64;
                retryChain = 32;
                break;
            case 4: // Default+: 深度搜索
                maxChain = 1024;
                extendChain = 1024;
                longMatch = 258;
                maxRetryLength = 258;
                retryChain = 1024;
                break;
            default:
                throw new IllegalArgumentException("unknown compression level: " + level);
        }

        // Each symbol covers at least one input byte: a full buffer of literals is 16384 bytes,
        // while each match can cover up to 258.
        symbolBuffer = new int[1 << 14];              // 符号流缓冲区 (16384)
        // Twice the window plus one longest match; fillWindow copies in chunks of at most half
        // this size and wraps at its end.
        slidingWindow = new byte[(windowSize << 1) + 258]; // 滑动窗口缓冲区 (65794)
        outBuf = new byte[4096];          // 输出字节缓冲区
    }

    /**
     * 重置引擎状态，复用内部缓冲区。
     */
    public final void reset() {
        // Buffers and the level are kept. codeWindow is not cleared, because write links a head
        // entry only if it still hashes to its bucket.
        insertPos = 0;
        headerState = 0;
        hashValue = 0;

        // 清空哈希表
        int i = codeWindow.length;
        while (i-- != 0) chainPrev[i] = 0;
        i = hashHead.length;
        while (i-- != 0) hashHead[i] = 0;

        windowOffset = 0;
        matchLength = 0;
        symbolCount = 0;
        bitBuf = 0;
        bitCount = 0;
        outCount = 0;
        finished = false;
        // out must already be set by setOutputStream, since it is dereferenced here; bytes still
        // in outBuf or bitBuf are dropped.
        out.bytesWritten = 0; // 重置输出字节计数
    }

    public final OutputStream getOutputStream() {
        return out;
    }

    public final void setOutputStream(OutputStream str) {
        // Wraps the given stream, so getOutputStream returns the wrapper, not str.
        out = new CountingOutputStream(str);
    }

    /**
     * 将匹配的长度和距离编码为单个 int 符号。
     * 编码格式: [0-8]=长度码, [9-13]=长度额外位值, [14-18]=距离码, [19+]=距离额外位值
     *
     * @param length 匹配长度 [3, 258]
     * @param distance 匹配距离 [1, window)
     * @return 打包后的符号
     */
    private static int encodeMatch(int length, int distance) {
        // The packed result always keeps a code of at least 257 in its low 9 bits, which separates
        // it from a literal symbol.
        int lenCode, lenExtra, distCode, dstExtra;

        if (length <= 10) {
            // 长度 3-10: 长度码 257-264, 无额外位
            lenCode = length + 254;
            lenExtra = 0;
        } else if (length == 258) {
            // 长度 258: 长度码 285, 无额外位
            lenCode = 285;
            lenExtra = 0;
        } else {
            // Lengths up to 10 are handled above, so the scan starts at index 9. With the DEFLATE
            // bases 11 and 13 at indexes 8 and 9, length 12 stops at ind 9, giving code 265 and
            // extra 1.
            int ind = 9;
            // 从长度码 265 起查找长度范围
            while (ind < 29 && lengthBase[ind] <= length) ind++;
            lenCode = 256 + ind;
            lenExtra = length - lengthBase[ind - 1];
        }

        if (distance <= 4) {
            // 距离 1-4: 距离码 0-3, 无额外位
            distCode = distance - 1;
            dstExtra = 0;
        } else {
            // Same scan over distance bases: distance 100 passes bases 65 and 97 and stops at 129,
            // so ind is 14, code 13 and extra 3.
            int ind = 5;
            while (ind < 30 && distBase[ind] <= distance) ind++;
            distCode = ind - 1;
            // With up to 13 extra bits shifted to bit 19, the packed value can be negative, which
            // is why flushBlock extracts it with >>> 19.
            dstExtra = distance - distBase[ind - 1];
        }

        // 打包: 长度码(9bit) + 长度额外位(5bit) + 距离码(5bit) + 距离额外位(13bit) = 32bit
        return lenCode //0-8
                + (lenExtra << 9) //9-13
                + (distCode << 14) //14-18
                + (dstExtra << 19); //19
    }

    /**
     * 沿哈希链搜索能与当前匹配内容一致并延续到当前字节的位置。
     *
     * @param win 滑动窗口数据数组
     * @param winSizeMask 窗口大小掩码 (winSize - 1)
     * @param prev 哈希链前驱数组
     * @param start 当前匹配的起始位置
     * @param distance 当前链距离累计值
     * @param length 需要比较的已匹配长度
     * @param target 以当前位置结尾的 3 个字节
     * @param max_chain 最大搜索深度
     * @param max_distance 允许的最大距离
     * @return 匹配距离 (0=无有效匹配)
     */
    private static int longestMatch(final int[] win, final int winSizeMask, final char[] prev,
                                    final int start, int distance, final int length, final int target,
                                    final int max_chain, final int max_distance) {
        // The walk starts from the source of the current match rather than from the current data;
        // the two hold the same bytes, so a candidate that matches the source matches the data
        // too. Each link is added to the starting distance, so the returned value is directly the
        // new match distance.
        int pos = start;
        int chainlen = max_chain;
        chainLoop:
        while (chainlen-- > 0) {
            // A zero link ends the chain, and a total above max_distance stops the whole walk;
            // both return 0.
            char offset;

            // 沿哈希链后退一步
            if ((offset = prev[pos]) == 0) return 0;
            distance += offset;
            if (distance > max_distance) return 0;
            pos = (pos - offset) & winSizeMask;

            int lenbase = length;
            int checkbase = start;
            int check = pos;

            // length counts entries, not bytes, and entries are compared three apart because each
            // covers three bytes. In every branch, check ends at pos + length, the candidate entry
            // aligned with the current three bytes, which is then compared with target.
            if (lenbase >= 3) {
                // 每个窗口项含 3 个字节，按 3 字节一组比较
                while (lenbase >= 3) {
                    if (win[checkbase] != win[check]) continue chainLoop;
                    lenbase -= 3;
                    checkbase = (checkbase + 3) & winSizeMask;
                    check = (check + 3) & winSizeMask;
                }

                // 剩余 1-2 字节: 用前面重叠的窗口项比较
                switch (lenbase) {
                    // For the one or two leftover entries, an earlier entry that overlaps bytes
                    // already compared is tested here, and the target comparison below covers the
                    // rest.
                    case 1: {
                        int ck = (checkbase - 2) & winSizeMask;
                        int cc = (check - 2) & winSizeMask;
                        if (win[ck] == win[cc]) {
                            check = (cc + 3) & winSizeMask;
                            break;
                        }
                        continue chainLoop;
                    }
                    case 2: {
                        int ck = (checkbase - 1) & winSizeMask;
                        int cc = (check - 1) & winSizeMask;
                        if (win[ck] == win[cc]) {
                            check = (cc + 3) & winSizeMask;
                            break;
                        }
                        continue chainLoop;
                    }
                    default:
                        break;
                }
            } else {
                // With fewer than three entries, one comparison at start plus the overlapping
                // target comparison covers every matched byte.
                if (win[checkbase] != win[check]) continue;
                check = (check + lenbase) & winSizeMask;
            }

            // 比较以当前位置结尾的 3 个字节
            if (win[check] == target) return distance;
        }
        return 0;
    }

    /**
     * 填充滑动窗口缓冲区。
     * 将输入数据追加到窗口，写满时回绕到缓冲区头部 (环形缓冲区)。
     */
    private void fillWindow(byte[] b, int start, int end) {
        // Example: with windowOffset 65790 and 10 bytes, 4 go to the tail and 6 to the front,
        // leaving windowOffset 6; bytes older than the buffer size are overwritten.
        int size = slidingWindow.length, e = size >>> 1, n, more;

        // 分块填充窗口
        while (start < end) {
            more = size - windowOffset;
            n = end - start;
            if (n > e) n = e;
            if (n > more) {

                // 缓冲区尾部空间不足，回绕到缓冲区头部
                System.arraycopy(b, start, slidingWindow, windowOffset, more);
                System.arraycopy(b, start + more, slidingWindow, 0, n - more);
                windowOffset = n - more;
            } else {

                // 直接追加到缓冲区
                System.arraycopy(b, start, slidingWindow, windowOffset, n);
                windowOffset += n;
            }
            start += n;
        }
    }

    /**
     * 核心压缩方法：将输入数据进行 LZ77 压缩编码。
     * 这是性能关键路径，使用局部变量缓存所有状态以避免字段访问开销。
     *
     * 算法流程：
     * 1. 逐字节读取输入到哈希表
     * 2. 哈希表找到候选匹配后尝试更长的匹配
     * 3. 如果找到能延续的更远匹配，更新候选
     * 4. 否则尝试从下一个字节开始的匹配
     * 5. 最终输出匹配或字面量
     */
    public final void write(byte[] b, int start, int len) throws IOException {
        if (len == 0) return;
        // copyStart trails start. Before each flushBlock and on return, input up to start is
        // copied to slidingWindow, so a stored block finds every byte its symbols cover.
        int copyStart = start; // 尚未复制到滑动窗口的输入起点
        // Level 1 never hashes or touches headerState; each byte becomes a literal symbol.
        if (literalsOnly) {

            // 快速模式 (level 1): 不编码匹配，仅缓冲字面量
            int[] symbolBuffer = this.symbolBuffer;
            int symbolCount = this.symbolCount;
            int capacity = symbolBuffer.length;
            while (len-- > 0) {
                symbolBuffer[symbolCount++] = b[start++] & 0xff;
                if (symbolCount == capacity) {
                    fillWindow(b, copyStart, start);
                    copyStart = start;
                    flushBlock(false, symbolCount);
                    symbolCount = 0;
                }
            }
            this.symbolCount = symbolCount;
            fillWindow(b, copyStart, start);
            return;
        }
        // 初始化: 先读入前两个字节
        if (headerState < 2) {
            // The first two bytes only seed hashValue, since no three-byte entry can be formed
            // yet; they stay pending as matchLength 1 and then 2.
            int coded = b[start++] & 0xff;
            len--;
            if (headerState == 0) {
                this.hashValue = coded;
                this.matchLength = 1;
                headerState = 1;
                if (len == 0) {
                    fillWindow(b, copyStart, start);
                    return;
                }

                coded = b[start++] & 0xff;
                len--;
            }
            this.hashValue = (this.hashValue << 8) | coded;
            headerState = 2;
            // Counts the bytes not yet emitted; a flush after the first byte has emitted it.
            this.matchLength++;
            if (len == 0) {
                fillWindow(b, copyStart, start);
                return;
            }
        }
        // 使用局部变量加速 (避免频繁字段访问)
        int[] win;
        final int winSizeMask = (win = codeWindow).length - 1;
        // Fields are copied to locals and written back at the end. flushBlock inside the loop only
        // reads symbolBuffer and slidingWindow and clears symbolCount, which the local copy
        // mirrors by resetting to 0.
        int strstart = this.insertPos;
        int hashValue = this.hashValue;
        char[] prev = chainPrev;
        char[] head;
        final int hashmask = (head = hashHead).length - 1;
        int matchLength = this.matchLength;
        int matchStart = this.matchStart;
        int matchDistance = this.matchDistance;
        int[] symbolBuffer = this.symbolBuffer;
        int symbolCount = this.symbolCount;
        final int capacity = symbolBuffer.length;
        final int maxChain = this.maxChain;
        final int maxChainDistance = this.maxChainDistance;
        final int extendChain = this.extendChain;
        final int maxExtendDistance = this.maxExtendDistance;
        final int longMatch = this.longMatch;
        final int maxRetryLength = this.maxRetryLength;
        final int retryChain = this.retryChain;
        final int maxRetryDistance = this.maxRetryDistance;
        while (len-- > 0) {
            int current;
            // current holds the previous two bytes above the new one: bytes 0x41, 0x42 and then
            // 0x43 give current 0x414243 and leave hashValue 0x4243 for the next byte.
            hashValue = (current = (hashValue << 8) | (b[start++] & 0xff)) & 0xffff;

            // 记录以当前位置结尾的 3 个字节
            win[strstart] = current;

            // Mixes the three bytes into a 15-bit bucket; different groups can share a bucket, so
            // matches are confirmed later by comparing whole entries.
            int hash = (current + (current >>> 4) + (current >>> 8) + (current >>> 9)
                    - (current >>> 16)) & hashmask;

            // 查找同哈希的上一位置，并确认它属于同一个哈希桶
            int prevstrstart;
            int prevValue;
            int distance;
            // The head position may have been overwritten since it was stored, so it is linked
            // only if its entry still hashes to this bucket; otherwise the chain starts with link
            // 0.
            if ((prevstrstart = head[hash] - 1) >= 0
                    && (((prevValue = win[prevstrstart]) + (prevValue >>> 4) + (prevValue >>> 8) + (prevValue >>> 9)
                    - (prevValue >>> 16)) & hashmask) == hash) {
                // The distance is taken modulo the ring: a head at 32760 with strstart 5 gives 13.
                distance = (strstart - prevstrstart) & winSizeMask;
            } else {
                distance = 0;
            }

            // 更新哈希链: 将当前位置加入哈希链
            head[hash] = (char) (strstart + 1);
            prev[strstart] = (char) distance;
            int oldStrstart = strstart;

            strstart = (strstart + 1) & winSizeMask;

            // After a match is emitted matchLength is 0, so two more bytes pass here before the
            // next search, though their entries still join the hash chain above.
            if (matchLength < 2) {

                // 数据不足: 至少需要 3 个字节开始匹配搜索
                matchLength++;
                continue;
            }
            // No match is pending, so the oldest of the three bytes either leaves as a literal or
            // starts a new three-byte match.
            if (matchLength == 2) {
                // An empty chain means current >>> 16, the oldest byte, is emitted and the two
                // newer bytes stay pending at matchLength 2.
                if (distance == 0) {
                    symbolBuffer[symbolCount++] = current >>> 16;
                    if (symbolCount == capacity) {
                        fillWindow(b, copyStart, start);
                        copyStart = start;
                        flushBlock(false, symbolCount);
                        symbolCount = 0;
                    }
                    continue;
                }

                // 沿哈希链查找与当前 3 字节完全相同的位置
                matchDistance = distance;
                // The chain is walked for an entry equal to all three bytes, because different
                // groups can share a bucket. The walk stops at the chain end, beyond
                // maxChainDistance, or after maxChain steps; matchDistance 0 then means no match.
                int chainPos = prevstrstart;
                int chainlen = maxChain;
                while (true) {
                    if (chainlen-- > 0) {
                        if (win[chainPos] == current) break;
                        char offset;
                        if ((offset = prev[chainPos]) != 0 && (matchDistance += offset) <= maxChainDistance) {
                            chainPos = (chainPos - offset) & winSizeMask;
                            continue;
                        }
                    }
                    matchDistance = 0;
                    break;
                }

                if (matchDistance == 0) {
                    symbolBuffer[symbolCount++] = current >>> 16;
                    if (symbolCount == capacity) {
                        fillWindow(b, copyStart, start);
                        copyStart = start;
                        flushBlock(false, symbolCount);
                        symbolCount = 0;
                    }
                    continue;
                }

                // 计算当前匹配的绝对位置
                matchStart = (oldStrstart - matchDistance) & winSizeMask;
                // matchStart is the source entry holding the same three bytes as current; later
                // steps read its first byte and extend from it.
                matchLength = 3;

                // 匹配起点已追上写入位置时立即输出
                if (matchStart == strstart) {
                    // The next insert would overwrite the source entry that later extensions and
                    // retries read, so the three-byte match is emitted at once and gathering
                    // restarts.
                    symbolBuffer[symbolCount++] = encodeMatch(3, matchDistance);
                    if (symbolCount == capacity) {
                        fillWindow(b, copyStart, start);
                        copyStart = start;
                        flushBlock(false, symbolCount);
                        symbolCount = 0;
                    }
                    matchLength = 0;
                }
                continue;
            }

            // 当前候选匹配正在被延伸
            if (win[(oldStrstart - matchDistance) & winSizeMask] == current) {
                // The source entry aligned with the current position equals current, and its first
                // two bytes are already part of the match, so in effect only the new byte is
                // tested.
                matchLength++;

                // 匹配起点追上写入位置或匹配已达到最大长度 (258) 时输出
                if (matchStart != strstart && matchLength != 258) continue;

                // 258 is the longest length DEFLATE can encode, so the match is closed there.
                symbolBuffer[symbolCount++] = encodeMatch(matchLength, matchDistance);
                if (symbolCount == capacity) {
                    fillWindow(b, copyStart, start);
                    copyStart = start;
                    flushBlock(false, symbolCount);
                    symbolCount = 0;
                }
                matchLength = 0;
                continue;
            }

            // 在哈希链上寻找能延续当前匹配的更远位置
            int found;
            // This looks further back along the chain for a source matching all matchLength bytes
            // plus the current byte. Beyond longMatch the depth drops to a quarter: at level 3
            // a 70-byte match searches 32 links instead of 128.
            if ((found = longestMatch(win, winSizeMask, prev, matchStart, matchDistance, matchLength - 2, current,
                    matchLength > longMatch ? extendChain >>> 2 : extendChain, maxExtendDistance)) > 0) {
                // found is already the full distance from the current data. The new source start
                // follows from the entry count: with matchLength 5 at ring position 100 and found
                // 40, matchStart is 100 - 3 - 40 = 57.
                matchDistance = found;
                matchStart = (oldStrstart - (matchLength - 2) - found) & winSizeMask;
                matchLength++;

                // 匹配起点追上写入位置或匹配已达到最大长度 (258) 时输出
                if (matchStart != strstart && matchLength != 258) continue;

                symbolBuffer[symbolCount++] = encodeMatch(matchLength, matchDistance);
                if (symbolCount == capacity) {
                    fillWindow(b, copyStart, start);
                    copyStart = start;
                    flushBlock(false, symbolCount);
                    symbolCount = 0;
                }
                matchLength = 0;
                continue;
            }

            // 当前匹配无法延长: 尝试从当前匹配后的一个字节开始新的匹配 (延迟匹配策略)
            if (matchLength <= maxRetryLength) {
                // Otherwise a source starting one byte later that also covers the current byte is
                // tried. If one is found, the first pending byte becomes a literal and the new
                // match keeps the same length. Its distance is capped at the smaller of
                // maxRetryDistance and the current distance.
                int startMatch = (oldStrstart - (matchLength - 2) + 1) & winSizeMask;
                int maxDistance = maxRetryDistance;
                if (maxRetryDistance > matchDistance) maxDistance = matchDistance;

                int retry;
                // startMatch is in the current data, not the source, so the walk starts with
                // distance 0 and compares matchLength - 3 entries, one fewer because the first
                // byte is dropped.
                if ((retry = longestMatch(win, winSizeMask, prev, startMatch, 0, matchLength - 3, current,
                        retryChain, maxDistance)) > 0) {

                    // 第一个字节作为字面量输出，其余部分成为新的匹配
                    symbolBuffer[symbolCount++] = win[matchStart] >>> 16;
                    if (symbolCount == capacity) {
                        fillWindow(b, copyStart, start);
                        copyStart = start;
                        flushBlock(false, symbolCount);
                        symbolCount = 0;
                    }
                    matchDistance = retry;

                    // 匹配起点已追上写入位置时立即输出
                    if ((matchStart = (startMatch - retry) & winSizeMask) == strstart) {
                        symbolBuffer[symbolCount++] = encodeMatch(matchLength, matchDistance);
                        if (symbolCount == capacity) {
                            fillWindow(b, copyStart, start);
                            copyStart = start;
                            flushBlock(false, symbolCount);
                            symbolCount = 0;
                        }
                        matchLength = 0;
                    }
                    continue;
                }
            }

            // Neither extension nor retry worked, so the pending match is closed at its current
            // length. A three-byte match beyond 6144 is instead emitted as its three bytes, read
            // from the source entry, highest byte first.
            if (matchLength == 3 && matchDistance > 6144) {

                // 距离较远的 3 字节匹配按 3 个字面量输出
                int bytes = win[matchStart];
                for (int sift = 16; sift >= 0; sift -= 8) {
                    symbolBuffer[symbolCount++] = (bytes >>> sift) & 0xff;
                    if (symbolCount == capacity) {
                        fillWindow(b, copyStart, start);
                        copyStart = start;
                        flushBlock(false, symbolCount);
                        symbolCount = 0;
                    }
                }
            } else {
                symbolBuffer[symbolCount++] = encodeMatch(matchLength, matchDistance);
                if (symbolCount == capacity) {
                    fillWindow(b, copyStart, start);
                    copyStart = start;
                    flushBlock(false, symbolCount);
                    symbolCount = 0;
                }
            }
            // The match ended at the previous byte, so only the current byte is pending; at
            // matchLength 1 it waits for one more byte before the next search.
            matchLength = 1;
        }

        // 保存局部变量到实例字段
        this.insertPos = strstart;
        this.hashValue = hashValue;
        this.matchLength = matchLength;
        this.matchStart = matchStart;
        this.matchDistance = matchDistance;
        this.symbolCount = symbolCount;

        // 填充剩余窗口数据
        fillWindow(b, copyStart, start);
    }

    /**
     * 刷出当前待处理的匹配状态。
     * 根据当前 matchLength 发射字面量或匹配。
     */
    private void flushSymbol() throws IOException {
        // Closes what write left pending: one or two raw bytes read back from hashValue, or the
        // open match. Its flushBlock calls skip fillWindow, because write already copied all of
        // its input.
        switch (matchLength) {
            case 0:
                break;
            case 1:
                symbolBuffer[symbolCount++] = hashValue & 0xff;
                if (symbolCount == symbolBuffer.length) flushBlock(false, symbolCount);
                break;
            case 2:
                symbolBuffer[symbolCount++] = (hashValue >>> 8) & 0xff;
                if (symbolCount == symbolBuffer.length) flushBlock(false, symbolCount);
                symbolBuffer[symbolCount++] = hashValue & 0xff;
                if (symbolCount == symbolBuffer.length) flushBlock(false, symbolCount);
                break;
            default:
                symbolBuffer[symbolCount++] = encodeMatch(matchLength, matchDistance);
                if (symbolCount == symbolBuffer.length) flushBlock(false, symbolCount);
                break;
        }
        // The next write then gathers two fresh bytes before searching, while hashValue and the
        // hash chains keep their history.
        matchLength = 0;
    }

    /**
     * 统计 Huffman 树中各深度的叶子数量。
     * 节点值带 0x200 标记时为叶子，否则为内部节点索引。
     *
     * @param e 内部节点数组 (低 10 位: 左子节点, 次 10 位: 右子节点)
     * @param root 当前节点
     * @param depth 当前深度 (初始调用传入 0)
     * @param nc 输出: 各深度的叶子数量
     * @param maxBits 最大码长限制
     * @return 超出 maxBits 的叶子数，减去位于 maxBits 层的内部节点数
     */
    private static int countBitLengths(int[] e, int root, int depth, int[] nc, int maxBits) {
        // Leaves are tagged 0x200 plus their symbol; internal nodes are indexes into e, which must
        // stay below 0x200 for this test to hold.
        if ((root & 0x200) != 0) {
            if (depth > maxBits) return 1;
            nc[depth]++;
            return 0;
        }
        int c = 0;
        // An internal node at maxBits counts as one leaf there and adds -1, so a subtree with k
        // leaves too deep returns k - 1, the codes that still need room. Two leaves under a node
        // at maxBits give 1 + 1 - 1 = 1.
        if (depth == maxBits) {
            nc[maxBits]++;
            c = -1;
        }
        int node = e[root];
        c += countBitLengths(e, node & 0x3ff, depth + 1, nc, maxBits);
        return c + countBitLengths(e, (node >>> 10) & 0x3ff, depth + 1, nc, maxBits);
    }

    /**
     * 将值写入输出位流。
     * 位缓冲区积累到一个字节后写入输出缓冲区。
     *
     * @param value 要写出的值 (低位优先)
     * @param bits 要写出的位数
     */
    private void writeBits(int value, int bits) throws IOException {
        // value must have no set bits at or above bits, because it is ORed into bitBuf unmasked;
        // up to 32 bits may span several bytes.
        if (bits == 0) return;
        int dt;

        for (;;) {

            // 剩余空间
            if ((dt = 8 - bitCount) > bits) {
                // 还有足够的空间: 积累但不写出
                bitBuf = (value << bitCount) | bitBuf;
                bitCount += bits;
                return;
            }

            // 恰好填满一个字节
            if (dt == bits) {
                outBuf[outCount++] = (byte) ((value << bitCount) | bitBuf);
                // outBuf is written whole only when exactly full; a partial tail waits for
                // flushBuffer.
                if (outCount == outBuf.length) {
                    out.write(outBuf);
                    outCount = 0;
                }
                bitBuf = 0;
                bitCount = 0;
                return;
            }
            // 写入当前字节的剩余位并写出

            outBuf[outCount++] = (byte) ((value << bitCount) | bitBuf);
            if (outCount == outBuf.length) {
                out.write(outBuf);
                outCount = 0;
            }

            // Example: with bitCount 6, writing 5 bits puts the low 2 into the finished byte and
            // leaves the other 3 in bitBuf.
            value >>>= dt;
            bits -= dt;

            bitBuf = 0;
            bitCount = 0;
        }
    }

    /**
     * 将缓冲的字节写入底层输出流。
     */
    private void flushBuffer() throws IOException {
        if (outCount > 0) {
            out.write(outBuf, 0, outCount);
            outCount = 0;
        }
    }

    /**
     * 将当前符号流编码为一个 Deflate 块。
     * 比较三种编码方式的开销，选择最小的：
     * 1. 存储块 (stored): 不压缩
     * 2. 固定 Huffman 块: 使用预定义码表
     * 3. 动态 Huffman 块: 根据数据动态构建码表
     *
     * @param eof 是否为最后一个块 (eof=true 标记流结束)
     * @param length 符号数量
     */
    private void flushBlock(boolean eof, int length) throws IOException {
        // Counts the symbol frequencies for DeflateEncoder and, alongside them, the raw bits the
        // symbols cover, so the stored cost can be compared with the coded ones.
        int[] lcount = new int[286];
        int[] dcount = new int[30];
        lcount[256] = 1; // 块结束符
        int count = 0, c, sym, extra_bits;
        // 统计符号频率和原始数据位数
        for (int i = 0; i < length; i++) {
            sym = (c = symbolBuffer[i]) & 511;
            lcount[sym]++;
            if (sym < 256) {
                count += 8;
            } else {
                // A match covers lengthBase[code - 257] plus its extra value in bytes: code 265
                // with extra 1 covers 12 bytes, 96 bits.
                count += 8 * (lengthBase[sym - 257] + ((c >>> 9) & 31));
                dcount[(c >>> 14) & 31]++;
            }
        }

        // 存储块额外开销 (块头与字节对齐)
        int overhead = 0;
        // Each 65535 bytes needs its own stored header. The first header's 3 bits, padding and 32
        // bits of LEN and NLEN cost 40 - bitCount bits when the 3 bits fit in the current byte, or
        // 48 - bitCount when bitCount is 6 or 7; bitCount 6 gives 42.
        for (int i = 0; i < count; i += 65535) {
            if (i == 0) {
                if (bitCount > 5) overhead = 48 - bitCount;
                else overhead = 40 - bitCount;
            } else overhead += 40;
        }

        // The number of raw bytes the block covers; they are later written from slidingWindow and
        // removed from it.
        int dataLen = count >>> 3;
        int storedCost = count + overhead;

        // DeflateEncoder is built from the counts and supplies both coded costs and the dynamic
        // tables used below.
        DeflateEncoder t = new DeflateEncoder(lcount, dcount);

        int dynamicCost = DeflateEncoder.treeCost(t);
        int fixedCost = DeflateEncoder.fixedCost(t);

        // On a tie, stored wins over fixed and fixed over dynamic.
        if ((storedCost <= fixedCost) && (storedCost <= dynamicCost)) {

            // 存储块
            writeBits((eof ? 1 : 0), 3);
            // Stored data starts on a byte boundary, so the 3 header bits are followed by zero
            // padding.
            if (bitCount > 0) writeBits(0, 8 - bitCount);
            // LEN fills the low 16 bits and its ones' complement, NLEN, the high 16, written least
            // significant byte first.
            writeBits(dataLen | (~dataLen << 16), 32);
            // outBuf is emptied before the raw bytes go straight to out, or they would come before
            // header bytes still buffered.
            flushBuffer();
            // The block's bytes begin at slidingWindow offset 0, which the shift at the end of
            // each flushBlock maintains.
            out.write(slidingWindow, 0, dataLen);

        } else if (fixedCost <= dynamicCost) {

            // 固定 Huffman 编码
            writeBits((eof ? 3 : 2), 3);

            // 编码符号流
            for (int i = 0; i < length; i++) {
                // Literals 0 to 143 take 8 bits and 144 to 255 take 9; length codes below 280 take
                // 7 and the rest 8, matching the table built in the static block.
                sym = (c = symbolBuffer[i]) & 511;
                if (sym < 256) {

                    // 字面量
                    writeBits(fixedLitCodes[sym], sym < 144 ? 8 : 9);
                } else {

                    // 长度码
                    writeBits(fixedLitCodes[sym], sym < 280 ? 7 : 8);

                    // 额外长度位
                    if ((extra_bits = lengthExtra[sym - 257]) > 0) {
                        // The length extra value sits in bits 9 to 13 of the packed symbol; the
                        // table gives how many of those bits are written.
                        writeBits(((c >>> 9) & 31), extra_bits);
                    }

                    // 距离编码
                    int dcode = (c >>> 14) & 31;
                    writeBits(fixedDistCodes[dcode], 5);

                    // 额外距离位
                    if ((extra_bits = distExtra[dcode]) > 0) {
                        writeBits((c >>> 19), extra_bits);
                    }
                }
            }

            // 写入块结束标记
            writeBits(fixedLitCodes[256], 7);

        } else {

            // 动态 Huffman 编码: 获取 Huffman 码表
            int[] ldc = DeflateEncoder.literalCodes(t), llc = DeflateEncoder.literalLengths(t),
                    ddc = DeflateEncoder.distanceCodes(t), dlc = DeflateEncoder.distanceLengths(t);

            // 运行长度编码后的码长序列
            int[] bl2 = DeflateEncoder.codeLengthSymbols(t);
            // Each entry is read as a code-length symbol in its low 5 bits and a repeat value
            // above them.
            int blCount = bl2.length;

            // 码长序列使用的码表
            int[] blc = DeflateEncoder.codeLengthCodes(t), bllc = DeflateEncoder.codeLengthBits(t);
            int[] orderBits = DeflateEncoder.codeLengthOrderBits(t);
            int orderCount = orderBits.length;

            // 块头部
            writeBits((eof ? 5 : 4), 3);
            // Counts are stored above their minimums: literal/length codes beyond 257, distance
            // codes beyond 1 and code-length codes beyond 4, then each code-length code's length
            // in 3 bits.
            writeBits(ldc.length - 257, 5);
            writeBits(ddc.length - 1, 5);

            writeBits(orderCount - 4, 4);
            for (int i = 0; i < orderCount; i++) writeBits(orderBits[i], 3);

            // 码长数组
            int repeatBits;
            for (int i = 0; i < blCount; i++) {
                // Symbols 16, 17 and 18 are followed by 2, 3 or 7 repeat bits; 0 to 15 are plain
                // lengths and go straight to the next entry.
                writeBits(blc[c = (bl2[i] & 31)], bllc[c]);
                switch (c) {
                    case 16:
                        repeatBits = 2;
                        break;
                    case 17:
                        repeatBits = 3;
                        break;
                    case 18:
                        repeatBits = 7;
                        break;
                    default:
                        continue;
                }
                writeBits((bl2[i] >>> 5), repeatBits);
            }

            // 编码符号流
            for (int i = 0; i < length; i++) {
                // Same layout as the fixed branch, but every code and width comes from the dynamic
                // tables.
                sym = (c = symbolBuffer[i]) & 511;
                writeBits(ldc[sym], llc[sym]);
                if (sym >= 256) {
                    if ((extra_bits = lengthExtra[sym - 257]) > 0) {
                        writeBits(((c >>> 9) & 31), extra_bits);
                    }
                    int dcode = (c >>> 14) & 31;
                    writeBits(ddc[dcode], dlc[dcode]);
                    if ((extra_bits = distExtra[dcode]) > 0)
                        writeBits((c >>> 19), extra_bits);
                }
            }

            // 写入块结束标记
            writeBits(ldc[256], llc[256]);
        }

        // Bits of a partial byte stay in bitBuf, so the next block continues in the same byte.
        flushBuffer();

        symbolCount = 0;

        // 将尚未编码的数据移到滑动窗口缓冲区开头
        int size = slidingWindow.length;
        int e;
        // e becomes windowOffset plus one buffer size per wrap, until it reaches dataLen. rest
        // counts the bytes beyond the block, pending for symbols not yet emitted, and these move
        // to the front. With windowOffset 500 and dataLen 497, the bytes at 497 to 499 move to 0
        // and windowOffset becomes 3.
        for (e = windowOffset; e < dataLen; e += size) {
        }
        if (dataLen < e) {
            int rest;
            // More than 258 pending bytes is treated as an internal error.
            if ((rest = e - dataLen) > 258) throw new Error("too much data: " + rest);

            if (rest <= windowOffset) {
                System.arraycopy(slidingWindow, windowOffset - rest, slidingWindow, 0, rest);
            } else {
                // The pending bytes straddle the buffer end: the part at the front is shifted
                // right by wrapped first, then the older tail part is copied in before it, keeping
                // byte order.
                int wrapped = rest - windowOffset;
                System.arraycopy(slidingWindow, 0, slidingWindow, wrapped, windowOffset);
                System.arraycopy(slidingWindow, size - wrapped, slidingWindow, 0, wrapped);
            }
        }
        windowOffset = e - dataLen;
    }

    /**
     * 完成压缩，刷出所有待处理数据并写入流结束标记。
     * 必须在所有数据写入后调用。
     */
    public final void finish() throws IOException {
        // Pending bytes and any open match go out first, then the buffered symbols as a final
        // block. With no symbols, value 3 in 10 bits sets BFINAL, gives BTYPE 01 and leaves seven
        // zero bits, the fixed end-of-block code. Nothing is reset afterward; reuse goes through
        // reset.
        flushSymbol();
        if (symbolCount == 0) writeBits(3, 10); // 空的最终固定 Huffman 块 (含块结束码)
        else // 写入最后一个块
            flushBlock(true, symbolCount);

        // 刷出位缓冲区的剩余位
        if (bitCount > 0) writeBits(0, 8 - bitCount);
        flushBuffer();
    }

    /**
     * 刷出当前待处理的压缩数据并写入一个同步标记。
     */
    public final void flush(boolean do_empty) throws IOException {
        // Emits everything pending as a non-final block, then an empty stored block whose LEN and
        // NLEN bytes are 00 00 FF FF, so the output ends on a byte boundary with all input so far
        // encoded.
        flushSymbol();
        if (symbolCount != 0) flushBlock(false, symbolCount);

        // 写入一个空存储块作为同步标记
        writeBits(0, 3);

        // 对齐字节边界
        if (bitCount > 0) writeBits(0, 8 - bitCount);

        // 写入4字节同步标记: 00 00 FF FF
        writeBits(-65536, 32);
        flushBuffer();
    }

    /**
     * Read from the counting wrapper, so bytes still in outBuf or bitBuf are not included yet.
     */
    public final long getBytesWritten() {
        return out.bytesWritten;
    }

    /**
     * 根据频率为每个符号构建长度受限的 Huffman 码长。
     * 先按频率堆排序，再用两个队列合并最小节点建树，超出最大码长时调整各码长的码数量。
     *
     * @param v 各符号的出现频率
     * @param mbl 最大码长
     * @return 各符号的码长数组
     */
    static int[] buildCodeLengths(int[] v, int mbl) {
        // Returns one length per entry of v: 0 for unused symbols, and none longer than mbl.
        // Frequencies are shifted above bit 10, so they must stay below 2^21 for the packed values
        // to sort correctly.
        int s = v.length;

        // 节点: 低 10 位为符号 + 0x200 叶子标记，高位为频率
        int[] sl = new int[s];
        // Packing frequency above the tagged symbol makes one int comparison order by frequency,
        // then by symbol.
        for (int j = 0; j < s; j++) sl[j] = j + 512 + (v[j] << 10);

        // 按频率堆排序 (升序)
        if (s > 1) {
            // Sifts each element up to build a max-heap with 1-based indexes.
            for (int j = 2; j <= s; j++) {
                int m = j;
                int te = sl[m - 1];
                int qj;
                for (; m > 1; m = qj) {
                    qj = m >>> 1;
                    int parent;
                    if ((parent = sl[qj - 1]) > te) break;
                    sl[m - 1] = parent;
                    sl[qj - 1] = te;
                }
            }

            // Each round swaps the maximum into the last heap slot and sifts the moved element
            // down toward the larger child, shrinking the heap by one, so sl ends ascending.
            int qj = s;
            while (qj > 1) {
                int te = sl[qj - 1];
                sl[qj - 1] = sl[0];
                sl[0] = te;

                int m = 1;
                while (true) {
                    int left;
                    int right = (left = m << 1) + 1;
                    if (left < qj) {
                        int child;
                        int childValue;
                        if (right >= qj) {
                            child = left;
                            childValue = sl[left - 1];
                        } else {
                            int leftValue = sl[left - 1];
                            int rightValue = sl[right - 1];
                            if (leftValue > rightValue) {
                                child = left;
                                childValue = leftValue;
                            } else {
                                child = right;
                                childValue = rightValue;
                            }
                        }
                        if (te <= childValue) {
                            sl[m - 1] = childValue;
                            sl[child - 1] = te;
                            m = child;
                            continue;
                        }
                    }
                    qj--;
                    break;
                }
            }
        }

        // 跳过频率为零的符号
        int j;
        // Ascending order puts zero-frequency symbols first; j stops at the first used one.
        for (j = 0; j < s && sl[j] >>> 10 == 0; j++) {
        }

        // With no used symbol every length is 0; a single used symbol gets length 1, since a
        // Huffman code needs at least one bit.
        if (j == s) return new int[s];

        // 只有一个符号
        if (j == s - 1) {
            int[] res = new int[s];
            res[sl[j] & 0x1ff] = 1;
            return res;
        }

        // 合并后的节点队列
        int[] merged = new int[s - 1];
        // Two queues: the sorted leaves from j, and merged nodes from ps to pe. Merged weights
        // never decrease, so the two smallest nodes are always at the heads.
        int ps = 0, pe = 0;

        // 内部节点的子节点 (低 10 位: 左, 次 10 位: 右)
        int[] children = new int[s - 1];
        int index = 0;

        // 合并两个最小节点构建树
        while (true) {
            // The loop ends when every leaf is used and one merged node remains, the root; its low
            // bits are its index in children.
            if (j == s && pe == ps + 1) {
                int root = merged[ps] & 0x1ff;
                int[] nc = new int[mbl + 1];
                int overflow = countBitLengths(children, root, 0, nc, mbl);

                // 将超出最大码长的码移到较短的码长
                int bits = mbl;
                while (overflow-- > 0) {
                    if (bits == mbl) {
                        do {
                            bits--;
                        } while (nc[bits] == 0);
                    }
                    nc[bits]--;
                    bits++;
                    nc[bits] += 2;
                }

                // 按频率从高到低分配从短到长的码长
                int[] bl2 = new int[s];
                // Only the per-length counts from the tree are kept. Leaves are assigned again in
                // ascending frequency order from the longest length down, so the rarest symbols
                // get the longest codes.
                int leaf;
                for (leaf = 0; sl[leaf] >>> 10 == 0; leaf++) {
                }
                for (int len = mbl; len > 0; len--) {
                    for (int n = nc[len]; n > 0; n--) {
                        bl2[sl[leaf++] & 0x1ff] = len;
                    }
                }
                return bl2;
            }

            // 在两个队列中选择最小的两个节点
            int x, y;
            // Nodes are taken from the queue heads; a merged node wins only if strictly smaller,
            // so ties take the leaf.
            if (pe == ps) {
                x = sl[j++];
                y = sl[j++];
            } else if (j == s) {
                x = merged[ps++];
                y = merged[ps++];
            } else {
                int mv = merged[ps];
                int lv = sl[j];
                if (mv < lv) {
                    x = mv;
                    ps++;
                } else {
                    x = lv;
                    j++;
                }

                if (ps == pe) y = sl[j++];
                else if (j == s) y = merged[ps++];
                else {
                    int mv2 = merged[ps];
                    int lv2 = sl[j];
                    if (mv2 < lv2) {
                        y = mv2;
                        ps++;
                    } else {
                        y = lv2;
                        j++;
                    }
                }
            }

            // 合并两个节点: 频率相加，低位记录内部节点索引
            merged[pe++] = (x & ~0x3ff) + (y & ~0x3ff) + index;
            // children keeps each child's low 10 bits, either a tagged symbol or an internal
            // index, for countBitLengths to walk.
            children[index++] = (x & 0x3ff) + ((y & 0x3ff) << 10);
        }
    }

    /**
     * Returns the array used for encoding here, not a copy, so callers must not modify it; the
     * same holds for the other two getters.
     */
    static int[] getLengthExtraBits() {
        return lengthExtra;
    }

    static int[] getDistExtraBits() {
        return distExtra;
    }

    /**
     * 对字面量/长度码长和距离码长做运行长度编码。
     * 结果中每项低 5 位为码长符号，其余位为重复次数的额外值。
     *
     * @param litLengths 字面量/长度码长
     * @param litCount 字面量/长度码数量
     * @param distLengths 距离码长
     * @param distCount 距离码数量
     * @param freqs 输出: 各码长符号的出现次数
     * @return 编码后的码长符号序列
     */
    static int[] runLengthEncode(int[] litLengths, int litCount, int[] distLengths, int distCount, int[] freqs) {
        // Literal and distance lengths are joined into one sequence, so a run may cross from the
        // last literal length into the distance lengths. freqs must have room for symbols 0 to 18.
        int total;
        int[] all = new int[total = litCount + distCount];
        System.arraycopy(litLengths, 0, all, 0, litCount);
        System.arraycopy(distLengths, 0, all, litCount, distCount);
        int pos = 0;
        int[] symbols = new int[total];
        int n = 0;
        while (pos < total) {
            int value;
            if ((value = all[pos++]) == 0) {

                // 连续的零码长
                int run;
                // A run of 1 or 2 zeros is written as plain 0s, 3 to 10 as symbol 17 with run - 3
                // above bit 5, and 11 to 138 as 18 with run - 11; a run of 20 zeros gives 18 with
                // extra 9.
                for (run = 1; run < 138 && pos < total && all[pos] == 0; run++, pos++) {
                }
                switch (run) {
                    case 1:
                        symbols[n++] = 0;
                        freqs[0]++;
                        continue;
                    case 2:
                        symbols[n++] = 0;
                        symbols[n++] = 0;
                        freqs[0] += 2;
                        continue;
                    default:
                        if (run <= 10) {
                            symbols[n++] = 17 + (run - 3 << 5);
                            freqs[17]++;
                            continue;
                        }
                        symbols[n++] = 18 + (run - 11 << 5);
                        freqs[18]++;
                        continue;
                }
            }

            // 重复前一个码长
            int run;
            // A nonzero length is written once, then up to 6 following copies: 1 or 2 copies are
            // written plainly, and 3 to 6 become symbol 16 with run - 3. Eight 8s give 8, then 16
            // with extra 3, then a lone 8 on the next pass.
            for (run = 0; run < 6 && pos < total && all[pos] == value; run++, pos++) {
            }
            symbols[n++] = value;
            freqs[value]++;
            switch (run) {
                case 0:
                    continue;
                case 1:
                    symbols[n++] = value;
                    freqs[value]++;
                    continue;
                case 2:
                    symbols[n++] = value;
                    symbols[n++] = value;
                    freqs[value] += 2;
                    continue;
                default:
                    symbols[n++] = 16 + (run - 3 << 5);
                    freqs[16]++;
                    continue;
            }
        }
        // symbols is sized for the worst case of one symbol per length, then trimmed to n.
        int[] result = new int[n];
        System.arraycopy(symbols, 0, result, 0, n);
        return result;
    }

    static int[] getCodeLengthOrder() {
        return codeLengthOrder;
    }
}
