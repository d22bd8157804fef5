/*
 * Tests the WhatsApp broadcast screen opened from four drawer items. After voters are loaded and
 * ticked, Send starts one WhatsApp share per ticked voter and waits for each share's result before
 * starting the next. Digital Slip shares a generated JPEG slip, checked by size against the slip
 * drawable and the rendered text. Image, Audio and Video first ask for a file to be picked and
 * then share that same URI to every voter.
 */
package com.cybelio.etech.bjp17;

import static com.cybelio.etech.bjp17.SmsBroadcastTest.load;
import static com.cybelio.etech.bjp17.SmsBroadcastTest.tick;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


/** Drawer items Digital Slip, Image, Audio and Video: shares to each ticked voter through WhatsApp. */
public class WhatsappBroadcastTest extends AppTestBase {

    @Before
    public void setUpVoters() throws Exception {
        installDb();
        addVoter(1, "Patil", "Ram", 1, 1, "M", 40, "9876543210");
        addVoter(2, "Patil", "Sita", 1, 2, "F", 35, "9876543211");
    }

    /** The share started for the voter: WhatsApp's ACTION_SEND to the number. */
    private static Intent share(Activity a, String mobile, String type) {
        // Each share is started for a result with request code 2; reading the next one consumes
        // it, so calls must follow the voters' order.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(2, r.requestCode);
        assertEquals(Intent.ACTION_SEND, r.intent.getAction());
        assertEquals("com.whatsapp", r.intent.getPackage());
        assertEquals("91" + mobile + "@s.whatsapp.net", r.intent.getStringExtra("jid"));
        assertEquals(type, r.intent.getType());
        return r.intent;
    }

    private static void back(Activity a, Intent share) {
        // Returning RESULT_OK and idling the main looper lets the screen start the next voter's
        // share or finish.
        shadowOf(a).receiveResult(share, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shared slip: a JPEG of the slip picture with the voter's slip text under it. */
    private static void assertSlip(Activity a, Intent share, String text) throws Exception {
        Bitmap got = BitmapFactory.decodeStream(a.getContentResolver().openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)));
        Bitmap picture = BitmapFactory.decodeResource(a.getResources(), R.drawable.slip);
        Bitmap words = new Converter().textAsBitmap(text, 60, 0f, Color.BLACK, Typeface.DEFAULT_BOLD, 900);
        // The slip stacks the picture over the text bitmap, so heights add; the width is the wider
        // of the picture and the 900 px text width plus 20.
        assertEquals(picture.getHeight() + words.getHeight(), got.getHeight());
        assertEquals(Math.max(picture.getWidth(), 900 + 20), got.getWidth());
    }

    private static String slipText(String name, int serial) {
        return "Name: Patil " + name + "\nPrabhag No\nSerial No " + serial + "\nAddress: 12 Peth\nPolling Station: School\n";
    }

    @Test
    public void digitalSlipSharesEachVotersSlipImageToTheirNumber() throws Exception {
        WhatsappBroadcastActivity a = fromDrawer(R.id.nav_digitalSlip, WhatsappBroadcastActivity.class);
        load(a, "1", "1");
        tick(a, 0);
        tick(a, 1);
        a.findViewById(R.id.btnSend).performClick();
        Intent toRam = share(a, "9876543210", "image/jpeg");
        assertSlip(a, toRam, slipText("Ram", 1));
        // Sita's share starts only after Ram's returns, and after the last one the screen toasts
        // Operation Completed.
        back(a, toRam);
        Intent toSita = share(a, "9876543211", "image/jpeg");
        assertSlip(a, toSita, slipText("Sita", 2));
        back(a, toSita);
        assertEquals("Operation Completed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageAudioAndVideoShareTheChosenFileToEachVoter() throws Exception {
        int[] items = {R.id.nav_Image, R.id.nav_Audio, R.id.nav_Video};
        String[] types = {"image/*", "audio/*", "video/*"};
        for (int i = 0; i < items.length; i++) {
            WhatsappBroadcastActivity a = fromDrawer(items[i], WhatsappBroadcastActivity.class);
            load(a, "1", "1");
            tick(a, 0);
            tick(a, 1);
            a.findViewById(R.id.btnSend).performClick();
            ShadowActivity.IntentForResult choose = shadowOf(a).getNextStartedActivityForResult();
            // The picker opens once for all ticked voters, and its type follows the drawer item.
            assertEquals(Intent.ACTION_GET_CONTENT, choose.intent.getAction());
            assertEquals(types[i], choose.intent.getType());
            Uri file = Uri.parse("content://media/external/file/" + i);
            // The picked file comes back as the result's data URI, and each voter's share carries
            // that same URI.
            shadowOf(a).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().setData(file));
            shadowOf(Looper.getMainLooper()).idle();
            Intent toRam = share(a, "9876543210", types[i]);
            assertEquals(file, toRam.getParcelableExtra(Intent.EXTRA_STREAM));
            back(a, toRam);
            assertEquals(file, share(a, "9876543211", types[i]).getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }
}
