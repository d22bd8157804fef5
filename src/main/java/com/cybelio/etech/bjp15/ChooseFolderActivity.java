/*
 * Lets the user pick a folder with a floating directory-chooser fragment and saves its path as the
 * voter photo folder. onCreate restores the chosen directory and a count of open chooser fragments
 * from saved state. It shows the chooser only on a fresh start and hides the activity's own
 * controls while that count is above zero. Choosing a directory pops the chooser, stores the file
 * and updates the label. The save button writes the label text to the default shared preferences
 * under "photoPath", copies it to MyConstants.voterPhotos and closes the activity.
 */
package com.cybelio.etech.bjp15;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.turhanoz.android.reactivedirectorychooser.event.OnDirectoryCancelEvent;
import com.turhanoz.android.reactivedirectorychooser.event.OnDirectoryChosenEvent;
import com.turhanoz.android.reactivedirectorychooser.ui.DirectoryChooserFragment;
import com.turhanoz.android.reactivedirectorychooser.ui.OnDirectoryChooserFragmentInteraction;

import java.io.File;

public class ChooseFolderActivity extends AppCompatActivity implements OnDirectoryChooserFragmentInteraction {

    /**
     * Null until a directory is chosen or restored; while it is null the save button only shows a
     * toast.
     */
    File currentRootDirectory;
    LinearLayout activityUiHost;
    FrameLayout fragmentHost;
    TextView infoText;
    Button btnSave;
    /**
     * Counts chooser fragments on screen; it decides both the visibility of the activity UI and
     * whether back closes the activity or only a fragment.
     */
    FragmentCounter fragmentCounter;
    Context ctx;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_folder);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ctx=this;

        activityUiHost = (LinearLayout) findViewById(R.id.activity_ui_host);
        fragmentHost = (FrameLayout) findViewById(R.id.fragment_host);
        infoText = (TextView) findViewById(R.id.info_text);
        btnSave= (Button) findViewById(R.id.saveFolder);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentRootDirectory == null) {
                    Toast.makeText(getApplicationContext(), "Please select Path", Toast.LENGTH_LONG).show();
                    return;
                }
                //get the shared preferences
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
                // Saves the displayed path, which updateInfoText set from currentRootDirectory;
                // commit writes synchronously, before finish runs.
                preferences.edit().putString("photoPath", infoText.getText().toString()).commit();
                MyConstants.voterPhotos=infoText.getText().toString();
                finish();
            }
        });
        // State is restored before the visibility and label updates that read it, and the chooser
        // is added last so it opens at the restored directory.
        initCurrentRootDirectory(savedInstanceState);
        initFragmentCounter(savedInstanceState);
        showOrHideActivityUiHost();
        updateInfoText();
        addDirectoryChooserAsFloatingFragment(savedInstanceState);
    }

    // Saved Instance State Methods
    private void initCurrentRootDirectory(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentRootDirectory = (File)savedInstanceState.getSerializable("currentRootDirectory");
        }
    }
    private void initFragmentCounter(Bundle savedInstanceState) {
        int startingCount = 0;
        if (savedInstanceState != null) {
            // Restores how many choosers were open, so the visibility rule still holds after
            // rotation.
            startingCount = savedInstanceState.getInt("fragmentCount");
        }
        fragmentCounter = new FragmentCounter(startingCount);
    }
    private void showOrHideActivityUiHost() {
        if (fragmentCounter.getCount() == 0) {
            activityUiHost.setVisibility(View.VISIBLE);
        } else {
            activityUiHost.setVisibility(View.GONE);
        }
    }
    private void updateInfoText() {
        infoText.setText(currentRootDirectory == null ? "no folder selected" : currentRootDirectory.getAbsolutePath());
    }

    // Handle Orientation Change
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both values are read back by the init methods when the activity is recreated.
        outState.putInt("fragmentCount",fragmentCounter.getCount());
        outState.putSerializable("currentRootDirectory", currentRootDirectory);
        super.onSaveInstanceState(outState);
    }

    // Directory Chooser Fragment
    private void addDirectoryChooserAsFloatingFragment(Bundle savedInstanceState) {
        // After recreation the fragment manager restores the chooser itself, so adding it again
        // would open a second one.
        if (savedInstanceState == null) {
            DirectoryChooserFragment directoryChooserFragment = DirectoryChooserFragment.newInstance(currentRootDirectory);
            directoryChooserFragment.show(getSupportFragmentManager().beginTransaction(), "RDC");
            fragmentCounter.fragmentAdded();
        }
    }
    @Override
    public void onEvent(OnDirectoryChosenEvent event) {
        this.currentRootDirectory = event.getFile();
        // Closing the chooser and decrementing the counter brings the count back to 0, which makes
        // the activity UI visible again.
        getSupportFragmentManager().popBackStack();
        fragmentCounter.fragmentRemoved();
        showOrHideActivityUiHost();
        updateInfoText();
    }
    @Override
    public void onEvent(OnDirectoryCancelEvent event) {
        // Cancelling behaves like back: with a chooser open it pops it, otherwise it closes the
        // activity.
        this.onBackPressed();
    }
    @Override
    public void onBackPressed() {
        if (fragmentCounter.getCount() == 0) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
            fragmentCounter.fragmentRemoved();
            showOrHideActivityUiHost();
        }
    }
}
