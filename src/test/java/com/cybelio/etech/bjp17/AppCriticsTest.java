/*
 * Checks the status alarm end to end. Registering twice leaves one broadcast alarm aimed at
 * appCritics. Firing it makes appCritics store the server's answer in tbl_settings row 3 and set
 * the FirstRun, isMachine and AllowedPrinters preferences. The second test fakes a Sunmi device
 * and has the server answer Inactive, then Active. It expects isMachine and MyConstants.forMachine
 * to be set once the Active answer arrives.
 */
package com.cybelio.etech.bjp17;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPendingIntent;

public class AppCriticsTest extends AppTestBase {
    private SharedPreferences pref;
    private ShadowAlarmManager alarms;

    @Before
    public void setUpCritics() throws Exception {
        installDb();
        MyConstants.firstRun = true;
        MyConstants.imeiNumber = "IMEI-A";
        pref = PreferenceManager.getDefaultSharedPreferences(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void theAlarmReachesAppCriticsWhichRecordsAnActiveApp() throws Exception {
        MyConstants.registerAlarm(app);
        // A second registration must not add a second alarm.
        MyConstants.registerAlarm(app);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowPendingIntent operation = shadowOf(alarms.getScheduledAlarms().get(0).operation);
        assertTrue(operation.isBroadcastIntent());
        assertEquals(appCritics.class.getName(), operation.getSavedIntent().getComponent().getClassName());

        // The row starts Inactive, so reading Active afterwards shows the alarm rewrote it.
        sql("UPDATE tbl_settings SET vale='Inactive' WHERE _id=3");
        fireAlarm();
        // Pumps the main looper until the reply has been handled and FirstRun written.
        waitFor(() -> pref.contains("FirstRun"));
        assertEquals("Active", query("SELECT vale FROM tbl_settings WHERE _id=3"));
        assertFalse(pref.getBoolean("FirstRun", true));
        assertFalse(pref.getBoolean("isMachine", true));
        // Matches the printer count 1 that the base set-up gives server.setApp.
        assertEquals(1, pref.getInt("AllowedPrinters", 0));
    }

    @Test
    public void recordsAnInactiveAppAndLaterMarksASunmiMachine() throws Exception {
        ShadowBuild.setManufacturer("Sunmi");
        server.setApp(app.getString(R.string.app_id), "Inactive", 1);
        MyConstants.registerAlarm(app);
        fireAlarm();
        // Waits on the row, because isMachine stays false after an Inactive answer.
        waitFor(() -> "Inactive".equals(query("SELECT vale FROM tbl_settings WHERE _id=3")));
        assertFalse(pref.getBoolean("isMachine", true));
        assertFalse(pref.getBoolean("FirstRun", true));

        server.setApp(app.getString(R.string.app_id), "Active", 1);
        fireAlarm();
        // The same alarm fires again, now with an Active answer; waiting stops once isMachine
        // turns true.
        waitFor(() -> pref.getBoolean("isMachine", false));
        assertEquals("Active", query("SELECT vale FROM tbl_settings WHERE _id=3"));
        assertTrue(MyConstants.forMachine);
    }

    private void fireAlarm() {
        // Only one alarm is registered in these tests, so the first scheduled alarm is the status
        // alarm.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
    }
}
