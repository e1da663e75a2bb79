// Stand-in for the support library's notification compat under the name this
// app's build gave it: builds the Notification of an ag with the platform's builder.
package android.support.v4.app;

import android.app.Notification;

public final class ac {
    public static ac a() {
        return new ac();
    }

    @SuppressWarnings("deprecation")
    public Notification a(ag builder) {
        return new Notification.Builder(builder.a)
                .setSmallIcon(builder.r.icon)
                .setTicker(builder.r.tickerText)
                .setContentTitle(builder.b)
                .setContentText(builder.c)
                .setContentIntent(builder.d)
                .setAutoCancel((builder.r.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .build();
    }
}
