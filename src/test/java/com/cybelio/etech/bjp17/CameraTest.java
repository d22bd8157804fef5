/*
 * Checks the voter photo round trip. Tapping the voter's photo starts Custom_CameraActivity, which
 * starts the system capture intent. The test answers that intent with a red bitmap, then reopens
 * the voter and checks that the same picture is shown. A second test sets a photo folder and
 * checks where the survey screen's photo lands. The shared static MyConstants.voterPhotos decides
 * the file name and place, so it is cleared after each test.
 */
package com.cybelio.etech.bjp17;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** A photo taken from a voter's screen is shown on that screen afterwards. */
public class CameraTest extends AppTestBase {

    /**
     * MyConstants.voterPhotos is static and outlives a test, so the folder set by the second test
     * would otherwise change the name expected by the first.
     */
    @After
    public void resetPhotoFolder() {
        MyConstants.voterPhotos = "";
    }

    /** Taps the voter's photo and answers the camera with a red picture. */
    private void takePhoto(Activity voter, String expectedName) {
        voter.findViewById(R.id.imgVoter).performClick();
        // The tap must start the camera screen with an imgName and a voterID extra, and both are
        // checked before the camera runs.
        Intent camera = shadowOf(voter).getNextStartedActivity();
        assertEquals(Custom_CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(expectedName, camera.getStringExtra("imgName"));
        assertEquals(5, camera.getIntExtra("voterID", 0));
        // Setting up the camera screen makes it fire ACTION_IMAGE_CAPTURE for a result at once,
        // which the next line collects.
        Custom_CameraActivity c = Robolectric.buildActivity(Custom_CameraActivity.class, camera).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The picture is handed back as the "data" extra, the bitmap form a capture result can
        // carry. Saving it must make the camera screen finish.
        shadowOf(c).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(c.isFinishing());
    }

    @Test
    public void aPhotoTakenOnTheVoterScreenIsShownWhenItIsOpenedAgain() throws Exception {
        installDb();
        addVoter(5, "Patil", "Ram", 3, 7, "पुरुष", 40, "");
        // With no folder set, the expected name joins the app_id string with the voter's 3 and 7
        // using underscores.
        takePhoto(openVoter(null), app.getString(R.string.app_id) + "_3_7");

        final ViewVoterActivity again = (ViewVoterActivity) openVoter(null);
        final ImageView img = (ImageView) again.findViewById(R.id.imgVoter);
        // The photo is loaded after the screen opens, so the test waits until the view's rotation
        // reaches 90 instead of reading the drawable at once.
        waitFor(() -> img.getRotation() == 90);
        Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
        assertEquals(120, shown.getWidth());
        assertEquals(160, shown.getHeight());
        // The centre pixel (60, 80) is checked against a range rather than exact red, which leaves
        // room for colour drift from storing the image.
        int px = shown.getPixel(60, 80);
        assertTrue(Color.red(px) > 200 && Color.green(px) < 60 && Color.blue(px) < 60);
    }

    @Test
    public void withAPhotoFolderChosenTheSurveyScreensPhotoGoesThere() throws Exception {
        installDb();
        addVoter(5, "Patil", "Ram", 3, 7, "पुरुष", 40, "");
        File folder = new File(Environment.getExternalStorageDirectory(), "VoterPhotos");
        folder.mkdirs();
        MyConstants.voterPhotos = folder.getPath();
        // With a folder chosen, the survey screen names the photo "voter7" instead, and the file
        // is expected as voter7.jpg in that folder.
        takePhoto(openVoter("Survey"), "voter7");
        assertTrue(new File(folder, "voter7.jpg").exists());
    }
}
