/*
 * Holds one int identifier, set in a static block, so not inlined.
 */
package app.res.ids;

public abstract class ResourceIdGroupA {
    public static final int resId;

    static {
        resId = 2131230847;
    }
}
