/*
 * Holds two public compile-time int constants, which the compiler inlines at each use.
 */
package app.resources.pairs;

public abstract class ResourceIdPair {
    public static final int firstResourceId = 0x7f090219;
    public static final int secondResourceId = 0x7f0902a9;
}
