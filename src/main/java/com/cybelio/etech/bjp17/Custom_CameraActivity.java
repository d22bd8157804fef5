/*
 * Takes one photo through the system camera app and stores it as a JPEG under the name given in
 * the imgName extra. onCreate launches the capture intent only on first creation, so a recreated
 * activity waits for the pending result instead of opening the camera again. onActivityResult
 * picks the folder, writes the bitmap from the result extras and sets RESULT_OK only when the file
 * was written. Every path, success or failure, ends in finish().
 */
package com.cybelio.etech.bjp17;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public class Custom_CameraActivity extends AppCompatActivity {

    private static final int REQUEST_IMAGE_CAPTURE = 1;
    String imgName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_camera);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Callers must supply imgName; it is used unchecked as the file name and in the folder
        // test below.
        imgName = getIntent().getStringExtra("imgName");
        if (savedInstanceState == null) {
            try {
                // Without EXTRA_OUTPUT the camera app returns only a small bitmap in the "data"
                // extra, which is what gets saved.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
            } catch (Exception e) {
                // When no camera app can take the intent, the activity closes instead of showing
                // an empty screen.
                Toast.makeText(getApplicationContext(), "Cannot Open Camera Please try Again", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or missing extras skips saving, and the result stays at the default
        // RESULT_CANCELED.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            // The voter screens look for <app_id>_<ward>_<serial>.jpg in Pictures/VotersDB and for
            // voter<serial>.jpg in the MyConstants.voterPhotos folder.
            File dir;
            // A name such as voter42 goes to the voterPhotos folder when one is chosen; a name
            // starting with the app id and an underscore, or any name when no folder is set, goes
            // to Pictures/VotersDB.
            if (!imgName.startsWith(getResources().getString(R.string.app_id) + "_") && !MyConstants.voterPhotos.isEmpty())
                dir = new File(MyConstants.voterPhotos);
            else
                dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VotersDB");
            try {
                // The mkdirs result is ignored; if the folder cannot be made, FileOutputStream
                // throws and the catch below reports it.
                dir.mkdirs();
                FileOutputStream out = new FileOutputStream(new File(dir, imgName + ".jpg"));
                try {
                    // Quality 100 is the highest JPEG setting; the finally closes the stream even
                    // when compress or flush throws.
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
                Toast.makeText(getApplicationContext(), "Photo Saved", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Photo not saved: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }
}
