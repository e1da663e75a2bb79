// Stand-in for the support library's notification builder under the name this
// app's build gave it: r the Notification, b the title, c the text, d the content intent.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class ag {
    final Context a;
    public CharSequence b;
    public CharSequence c;
    public PendingIntent d;
    public Notification r = new Notification();

    public ag(Context context) {
        a = context;
    }
}
