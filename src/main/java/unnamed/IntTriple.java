package unnamed;

/**
 * Three package-visible ints, all zero until set by callers.
 */
final class IntTriple
{
    int first;
    int second;
    int third;
    
    private IntTriple(final byte b) {
    }
    
    IntTriple() {
        this((byte) 0);
    }
}
