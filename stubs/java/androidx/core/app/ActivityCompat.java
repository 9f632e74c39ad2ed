// Stand-in for androidx.core (not served by the registries here): only the member the app calls,
// handed on to the platform.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
