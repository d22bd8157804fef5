package com.cybelio.etech.bjp17;

import static com.cybelio.etech.bjp17.SmsBroadcastTest.fromDrawer;
import static com.cybelio.etech.bjp17.SmsBroadcastTest.load;
import static com.cybelio.etech.bjp17.SmsBroadcastTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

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
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(2, r.requestCode);
        assertEquals(Intent.ACTION_SEND, r.intent.getAction());
        assertEquals("com.whatsapp", r.intent.getPackage());
        assertEquals("91" + mobile + "@s.whatsapp.net", r.intent.getStringExtra("jid"));
        assertEquals(type, r.intent.getType());
        return r.intent;
    }

    private static void back(Activity a, Intent share) {
        shadowOf(a).receiveResult(share, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Mean grey-level difference between the text under the slip picture and the text drawn alone. */
    private static double diff(File slip, String text) throws Exception {
        byte[] jpeg = Files.readAllBytes(slip.toPath());
        Bitmap got = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        Bitmap want = new Converter().textAsBitmap(text, 60, 0f, Color.BLACK, Typeface.DEFAULT_BOLD, 900);
        int top = got.getHeight() - want.getHeight() - 4;
        long sum = 0;
        for (int y = 0; y < want.getHeight(); y++)
            for (int x = 0; x < want.getWidth() - 20; x++)
                sum += Math.abs(Color.green(got.getPixel(x + 20, y + top)) - Color.green(want.getPixel(x, y)));
        return sum / (double) (want.getHeight() * (want.getWidth() - 20));
    }

    private static String slipText(String name, int serial) {
        return "Name: Patil " + name + "\nPrabhag No\nSerial No " + serial + "\nAddress: 12 Peth\nPolling Station: School\n";
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void digitalSlipSharesEachVotersSlipImageToTheirNumber() throws Exception {
        WhatsappBroadcastActivity a = fromDrawer(R.id.nav_digitalSlip, WhatsappBroadcastActivity.class);
        load(a, "1", "1");
        tick(a, 0);
        tick(a, 1);
        a.findViewById(R.id.btnSend).performClick();
        Intent toRam = share(a, "9876543210", "image/jpeg");
        File slip = new File(((Uri) toRam.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(diff(slip, slipText("Ram", 1)) < diff(slip, slipText("Sita", 2)));
        back(a, toRam);
        Intent toSita = share(a, "9876543211", "image/jpeg");
        slip = new File(((Uri) toSita.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(diff(slip, slipText("Sita", 2)) < diff(slip, slipText("Ram", 1)));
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
            assertEquals(Intent.ACTION_GET_CONTENT, choose.intent.getAction());
            assertEquals(types[i], choose.intent.getType());
            Uri file = Uri.parse("content://media/external/file/" + i);
            shadowOf(a).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().setData(file));
            shadowOf(Looper.getMainLooper()).idle();
            Intent toRam = share(a, "9876543210", types[i]);
            assertEquals(file, toRam.getParcelableExtra(Intent.EXTRA_STREAM));
            back(a, toRam);
            assertEquals(file, share(a, "9876543211", types[i]).getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }
}
