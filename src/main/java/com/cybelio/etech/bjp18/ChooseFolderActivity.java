/*
 * Lets the user pick a folder for voter photos and saves its path. onCreate restores the chosen
 * directory and an open-fragment count from saved state, and on a fresh start opens the library's
 * DirectoryChooserFragment. The chooser's chosen and cancel events come back through the two
 * onEvent methods. FragmentCounter tracks how many chooser fragments are open, and
 * showOrHideActivityUiHost shows the activity's own controls only when that count is 0. The save
 * button writes the displayed path to default shared preferences under photoPath and to
 * MyConstants.voterPhotos, then finishes.
 */
package com.cybelio.etech.bjp18;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
    File currentRootDirectory;
    LinearLayout activityUiHost;
    FrameLayout fragmentHost;
    TextView infoText;
    Button btnSave;
    FragmentCounter fragmentCounter;
    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_folder);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ctx = this;

        activityUiHost = (LinearLayout) findViewById(R.id.activity_ui_host);
        fragmentHost = (FrameLayout) findViewById(R.id.fragment_host);
        infoText = (TextView) findViewById(R.id.info_text);
        btnSave = (Button) findViewById(R.id.saveFolder);
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (currentRootDirectory == null) {
                    Toast.makeText(getApplicationContext(), "Please select Path", Toast.LENGTH_LONG).show();
                } else {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
                    // infoText holds an absolute path at this point, because currentRootDirectory
                    // is non-null and updateInfoText wrote its path. commit writes synchronously,
                    // so the value is stored before finish.
                    pref.edit().putString("photoPath", infoText.getText().toString()).commit();
                    MyConstants.voterPhotos = infoText.getText().toString();
                    finish();
                }
            }
        });

        // Order matters here: the directory and the counter must be restored before the UI reads
        // them, and the counter must exist before the chooser is added and counted.
        initCurrentRootDirectory(savedInstanceState);
        initFragmentCounter(savedInstanceState);
        showOrHideActivityUiHost();
        updateInfoText();
        addDirectoryChooserAsFloatingFragment(savedInstanceState);
    }

    private void initCurrentRootDirectory(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            currentRootDirectory = (File) savedInstanceState.getSerializable("currentRootDirectory");
    }

    private void initFragmentCounter(Bundle savedInstanceState) {
        // A fresh start begins at 0, and the chooser added afterwards raises the count to 1.
        int savedFragmentCount = (savedInstanceState != null) ? savedInstanceState.getInt("fragmentCount") : 0;
        fragmentCounter = new FragmentCounter(savedFragmentCount);
    }

    private void showOrHideActivityUiHost() {
        if (fragmentCounter.getCount() == 0)
            activityUiHost.setVisibility(View.VISIBLE);
        else
            activityUiHost.setVisibility(View.GONE);
    }

    private void updateInfoText() {
        String rootDirectoryInfo = (currentRootDirectory == null) ? "no folder selected" : currentRootDirectory.getAbsolutePath();
        infoText.setText(rootDirectoryInfo);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both values are saved so that a recreated activity restores the count and the path
        // instead of opening a second chooser.
        outState.putInt("fragmentCount", fragmentCounter.getCount());
        outState.putSerializable("currentRootDirectory", currentRootDirectory);
        super.onSaveInstanceState(outState);
    }

    private void addDirectoryChooserAsFloatingFragment(Bundle savedInstanceState) {
        // This runs only on a fresh start. After recreation, the fragment manager restores the
        // existing chooser, so adding another would open a second one.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The chooser opens at currentRootDirectory, which is null on a fresh start.
            DirectoryChooserFragment directoryChooserFragment = DirectoryChooserFragment.newInstance(currentRootDirectory);
            directoryChooserFragment.show(fragmentTransaction, "RDC");
            fragmentCounter.fragmentAdded();
        }
    }

    @Override
    public void onEvent(OnDirectoryChosenEvent event) {
        // The chosen directory replaces any earlier one. The chooser is then popped and uncounted,
        // which brings back the activity controls showing the new path.
        currentRootDirectory = event.getFile();
        getSupportFragmentManager().popBackStack();
        fragmentCounter.fragmentRemoved();
        showOrHideActivityUiHost();
        updateInfoText();
    }

    @Override
    public void onEvent(OnDirectoryCancelEvent event) {
        // Cancelling is handled like Back: it closes the open chooser, or finishes the activity
        // when no chooser is counted.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With no chooser counted, Back leaves without saving; otherwise it only closes the
        // chooser and shows the activity controls again.
        if (fragmentCounter.getCount() == 0)
            finish();
        else {
            getSupportFragmentManager().popBackStack();
            fragmentCounter.fragmentRemoved();
            showOrHideActivityUiHost();
        }
    }
}
