/*
 * Four JUnit tests, each on a new instance, set field b directly and then call a with a listener.
 * They expect a to clear b when given the same listener, IllegalStateException when b is unset,
 * and IllegalArgumentException for a different listener. They also expect toString to give the
 * class name, the hex identity hash and the id set in a_2.
 */
package android.support.v4.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LoaderListenerTest {
    private final f loader = new f();
    private final g listener = new g() { };

    @Test
    public void unregistersTheRegisteredListener() {
        loader.b = listener;
        loader.a(listener);
        assertNull(loader.b);
    }

    @Test(expected = IllegalStateException.class)
    public void refusesWhenNoListenerIsRegistered() {
        loader.a(listener);
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesTheWrongListener() {
        loader.b = listener;
        loader.a(new g() { });
    }

    @Test
    public void toStringNamesClassHashAndId() {
        loader.a_2 = 7;
        assertEquals("f{" + Integer.toHexString(System.identityHashCode(loader)) + " id=7}", loader.toString());
    }
}
