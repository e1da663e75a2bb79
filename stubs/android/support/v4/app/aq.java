// Stand-in for the support library's task stack builder under the name this
// app's build gave it: hands on to the platform's TaskStackBuilder.
package android.support.v4.app;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

public final class aq {
    private final TaskStackBuilder stack;

    private aq(Context context) {
        stack = TaskStackBuilder.create(context);
    }

    public static aq a(Context context) {
        return new aq(context);
    }

    public aq a(Class<?> activity) {
        stack.addParentStack(activity);
        return this;
    }

    public aq a(Intent intent) {
        stack.addNextIntent(intent);
        return this;
    }
}
