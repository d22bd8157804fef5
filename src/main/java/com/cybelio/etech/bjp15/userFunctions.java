/*
 * Runtime permission helpers: a static check over several permissions, and an instance method that
 * asks the stored Activity for one permission. The result of a request comes back with
 * iRequestCode through the Activity's permission callback.
 */
package com.cybelio.etech.bjp15;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class userFunctions {
    Context ctx;
    Activity activity;
    public userFunctions(Context ctx1,Activity activity1){
        ctx=ctx1;
        activity=activity1;
    }
    public static boolean hasPermissions(Context context, String... permissions) {
        // Before Android 6.0 permissions are granted at install, so this returns true; a null
        // context, a null array or an empty array also gives true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                // Stops at the first permission not granted, so one denial makes the whole check
                // false.
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void requestUserPermission(String reqPermission,int iRequestCode){
        // If the permission is already granted, nothing is requested and no callback follows.
        if (ContextCompat.checkSelfPermission(activity,
                reqPermission)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    reqPermission)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{reqPermission},
                        iRequestCode);
            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(activity,
                        new String[]{reqPermission},
                        iRequestCode);
            }
        }
    }
}
