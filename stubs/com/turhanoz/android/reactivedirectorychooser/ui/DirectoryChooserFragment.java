// Stand-in for reactivedirectorychooser's DirectoryChooserFragment: a dialog listing folders to go into, choose or cancel.
package com.turhanoz.android.reactivedirectorychooser.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.turhanoz.android.reactivedirectorychooser.event.OnDirectoryCancelEvent;
import com.turhanoz.android.reactivedirectorychooser.event.OnDirectoryChosenEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DirectoryChooserFragment extends DialogFragment {
    private File current;
    private TextView pathText;
    private ArrayAdapter<String> adapter;

    public static DirectoryChooserFragment newInstance(File root) {
        DirectoryChooserFragment fragment = new DirectoryChooserFragment();
        Bundle args = new Bundle();
        args.putSerializable("root", root != null ? root : Environment.getExternalStorageDirectory());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = inflater.getContext();
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        pathText = new TextView(ctx);
        root.addView(pathText);
        ListView list = new ListView(ctx);
        adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> show(new File(current, adapter.getItem(position))));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(ctx);
        Button cancel = new Button(ctx);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> getDialog().cancel());
        buttons.addView(cancel);
        Button choose = new Button(ctx);
        choose.setText("Choose");
        choose.setOnClickListener(v -> {
            dismiss();
            host().onEvent(new OnDirectoryChosenEvent(current));
        });
        buttons.addView(choose);
        root.addView(buttons);
        show((File) getArguments().getSerializable("root"));
        return root;
    }

    private void show(File dir) {
        current = dir;
        pathText.setText(dir.getAbsolutePath());
        List<String> names = new ArrayList<String>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File f : children) {
                if (f.isDirectory()) {
                    names.add(f.getName());
                }
            }
        }
        Collections.sort(names);
        adapter.clear();
        adapter.addAll(names);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        host().onEvent(new OnDirectoryCancelEvent());
    }

    private OnDirectoryChooserFragmentInteraction host() {
        return (OnDirectoryChooserFragmentInteraction) getActivity();
    }
}
