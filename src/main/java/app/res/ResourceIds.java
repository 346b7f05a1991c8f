/*
 * Holds one integer constant, MainLayoutId, fixed at compile time.
 */
package app.res;

public final class ResourceIds {
    public static final int MainLayoutId = 2131755175;
}
