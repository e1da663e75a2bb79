// Stand-in for the support library's loader listener type under the name this app's build gave it.
package android.support.v4.a;

public interface g {
}
