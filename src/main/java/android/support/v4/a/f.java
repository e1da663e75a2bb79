/*
 * Keeps an integer id in a_2, at most one g listener in b and four boolean flags; a(g) releases
 * that listener and toString ends with the id.
 */
package android.support.v4.a;

public final class f {
    public int a_2;
    public g b;
    public boolean c;
    public boolean d;
    public boolean e;
    public boolean f;

    /**
     * The listener is matched by identity: a null b throws IllegalStateException, a different
     * instance throws IllegalArgumentException, and only the registered one is cleared.
     */
    public final void a(g listener) {
        if (this.b == null) {
            throw new IllegalStateException("No listener register");
        } else if (this.b != listener) {
            throw new IllegalArgumentException("Attempting to unregister the wrong listener");
        } else {
            this.b = null;
        }
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder(64);
        android.support.v4.c.a.a(this, stringBuilder);
        stringBuilder.append(" id=");
        stringBuilder.append(this.a_2);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
