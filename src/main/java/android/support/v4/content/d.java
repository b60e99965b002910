package android.support.v4.content;

import android.content.Context;
import android.os.Process;

/**
 * Permission check of the calling process; 0 (PERMISSION_GRANTED) or -1 (PERMISSION_DENIED).
 */
public class d {
    private d() {
    }

    public static int d(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
