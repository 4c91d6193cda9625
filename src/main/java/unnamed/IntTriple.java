/*
 * Mutable holder of three ints whose fields are read and written directly within the package.
 */
package unnamed;

final class IntTriple
{
    int first;
    int second;
    int third;
    
    IntTriple() {
    }
}
