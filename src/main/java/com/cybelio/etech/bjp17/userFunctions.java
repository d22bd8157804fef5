/*
 * Checks and requests Android runtime permissions. Permission requests go to the activity given at
 * construction.
 */
package com.cybelio.etech.bjp17;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class userFunctions {
    Context ctx;
    Activity activity;

    public userFunctions(Context context, Activity ac){
        ctx = context;
        activity = ac;
    }

   /**
    * Returns true below Android 6.0, or when context or permissions is null or empty; otherwise it
    * returns false at the first permission that is not granted.
    */
   public static boolean hasPermissions(Context context, String... permissions){
       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context!= null && permissions!= null) {
           for (String permission : permissions) {
               if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                   return false;
               }
           }
       }
       return true;
   }

   public void requestUserPermission(String permission, int requestCode){
        // Asks only when the permission is not granted yet; the answer comes back in the
        // activity's onRequestPermissionsResult with requestCode. The same request is made whether
        // or not a rationale should be shown.
        if(ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED){
            if(ActivityCompat.shouldShowRequestPermissionRationale(this.activity, permission)){
                ActivityCompat.requestPermissions(this.activity,new String[]{permission},
                        requestCode);
            }else {
                ActivityCompat.requestPermissions(this.activity,new String[]{permission},
                        requestCode);
            }
        }
    }

}
