/*
 * Wraps Android runtime-permission checks and requests. hasPermissions is static and needs no
 * instance, while requestUserPermission uses the activity given to the constructor.
 */
package com.cybelio.etech.bjp18;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class userFunctions {
    Context ctx;
    Activity activity;
    public userFunctions(Context ctx,Activity activity)
    {
        this.ctx=ctx;
        this.activity=activity;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Before Android 6.0, or when context or permissions is null, the check is skipped and
        // true is returned; otherwise the first permission not granted yields false.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void requestUserPermission(String whichPemission,int intResID)
    {
        // A request is sent only when the permission is not yet granted. Both branches send the
        // same request, and intResID returns as the request code in the activity's permission
        // result callback.
        if (ContextCompat.checkSelfPermission(activity, whichPemission) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, whichPemission))
            {
                ActivityCompat.requestPermissions(activity, new String[]{whichPemission},intResID);
            }
            else
            {
                ActivityCompat.requestPermissions(activity, new String[]{whichPemission},intResID);
            }
        }
    }


}
