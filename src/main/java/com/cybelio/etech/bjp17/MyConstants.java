// Shared settings and state of the app, with the server addresses, the request key/iv and the sync alarm.
package com.cybelio.etech.bjp17;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;

import java.security.SecureRandom;

/**
 * The static fields act as app-wide state that many screens read and write. Nothing here is saved
 * to storage, so values such as srHint and curLang return to these defaults on each process start
 * unless a screen reloads them.
 */
public class MyConstants {
    public static String curLang = "en-US";
    public static String btMAC = "";
    /**
     * The serverUrl and loginUrl system properties override these defaults.
     */
    public static String serverUrl = System.getProperty("serverUrl", "http://127.0.0.1:8088/");
    public static String loginUrl = System.getProperty("loginUrl", "http://127.0.0.1:8088/");
    public static String imeiNumber = "";
    public static LocationManager locationManager;
    public static user loggedUser;
    public static String srHint = "Boothwise";
    public static boolean forMachine = false;
    public static boolean firstRun = true;
    public static boolean useKey = true;
    public static boolean enableAutoSync = true;
    public static boolean synchInProgress = false;
    public static boolean useAssembly = false;
    public static boolean useGaonFilter = false;
    public static int voterCntr = 0;
    public static String voterPhotos = "";
    public static boolean blockedApp = true;

    /**
     * Generated once per process. Sixteen single-byte characters give 16 UTF-8 bytes, an AES-128
     * key and an IV of one block as MCrypt needs.
     */
    private static final String key = randomText();
    private static final String iv = randomText();

    public static String getKey() {
        return key;
    }

    public static String getIv() {
        return iv;
    }

    /**
     * Each of the 16 characters is drawn uniformly by SecureRandom from the 62 letters and digits.
     */
    private static String randomText() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    // The same PendingIntent replaces the alarm set at an earlier launch.
    public static void registerAlarm(Context context) {
        Intent intent = new Intent(context, appCritics.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first alarm fires right away, then roughly every hour. ELAPSED_REALTIME does not
        // wake the device, so an alarm due during sleep waits until the device wakes.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                AlarmManager.INTERVAL_HOUR, pending);
    }
}
