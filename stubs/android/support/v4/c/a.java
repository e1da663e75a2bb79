// Stand-in for the support library's debug helper under the name this app's build gave it.
package android.support.v4.c;

public final class a {
    //writes SimpleName{identityHashHex of the object
    public static void a(Object object, StringBuilder out) {
        out.append(object.getClass().getSimpleName());
        out.append('{');
        out.append(Integer.toHexString(System.identityHashCode(object)));
    }
}
