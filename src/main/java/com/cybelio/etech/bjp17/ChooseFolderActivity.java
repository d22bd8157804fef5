package com.cybelio.etech.bjp17;

import android.content.Context;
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

    File currentRootDirectory;
    FragmentCounter fragmentCounter;
    Button btnSave;
    LinearLayout activityUiHost;
    FrameLayout fragmentHost;
    Context ctx;
    TextView infoText;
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
        btnSave =(Button)findViewById(R.id.saveFolder);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentRootDirectory == null){
                    Toast.makeText(getApplicationContext(), "Please select Path",
                            Toast.LENGTH_LONG).show();
                }else{
                    PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext())
                            .edit().putString("photoPath", infoText.getText().toString()).commit();

                    MyConstants.voterPhotos = infoText.getText().toString();
                    ChooseFolderActivity.this.finish();
                }
            }
        });


        initCurrentRootDirectory(savedInstanceState);

        //We keep track of the number of fragments in the backstack since this informs the UI state.
        initFragmentCounter(savedInstanceState);

        showOrHideActivityUiHost();
        updateInfoText();

        addDirectoryChooserAsFloatingFragment(savedInstanceState);
    }

    // if we are recreating from a savedInstanceState then we load the saved folder.
    private void initCurrentRootDirectory(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.currentRootDirectory = (File) savedInstanceState.getSerializable("currentRootDirectory");
        }
    }

    private void initFragmentCounter(Bundle savedInstanceState) {
        int previouslyAddedFragmentCount = (savedInstanceState != null) ? savedInstanceState.getInt("fragmentCount") : 0;
        fragmentCounter = new FragmentCounter(previouslyAddedFragmentCount);
    }

    // Show the activity ui only when no chooser fragment is open.
    private void showOrHideActivityUiHost() {
        if (fragmentCounter.getCount() == 0) {
            activityUiHost.setVisibility(View.VISIBLE);
        } else {
            activityUiHost.setVisibility(View.GONE);
        }
    }

    // show the selected directory in the info text field
    private void updateInfoText() {
        infoText.setText(currentRootDirectory == null ? "no folder selected" : currentRootDirectory.getAbsolutePath());
    }

    // whenever the activity's state is saved we need to also save the fragmentCounter and the selected folder.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("fragmentCount", fragmentCounter.getCount());
        outState.putSerializable("currentRootDirectory", currentRootDirectory);
        super.onSaveInstanceState(outState);
    }

    // A new instance of the Folder chooser is created. The currently selected folder is passed in
    private void addDirectoryChooserAsFloatingFragment(Bundle savedInstanceState) {

        if (savedInstanceState == null) { //need to check for this, otherwise you get multiple fragments added
            DirectoryChooserFragment fragment = DirectoryChooserFragment.newInstance(currentRootDirectory);

            // shown as a dialog fragment
            fragment.show(getSupportFragmentManager().beginTransaction(), "RDC");

            fragmentCounter.fragmentAdded();
        }


    }

    // This library sends events back to the activity, so implement the interface
    @Override
    public void onEvent(OnDirectoryChosenEvent directoryChosenEvent) {
        currentRootDirectory = directoryChosenEvent.getFile();
        getSupportFragmentManager().popBackStack();
        fragmentCounter.fragmentRemoved();
        showOrHideActivityUiHost();
        updateInfoText();
    }

    @Override
    public void onEvent(OnDirectoryCancelEvent event) {
        onBackPressed();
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
