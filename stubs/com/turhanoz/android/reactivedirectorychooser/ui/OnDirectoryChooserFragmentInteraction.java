// Stand-in for reactivedirectorychooser's OnDirectoryChooserFragmentInteraction: the host activity receives the chooser's events.
package com.turhanoz.android.reactivedirectorychooser.ui;

import com.turhanoz.android.reactivedirectorychooser.event.OnDirectoryCancelEvent;
import com.turhanoz.android.reactivedirectorychooser.event.OnDirectoryChosenEvent;

public interface OnDirectoryChooserFragmentInteraction {
    void onEvent(OnDirectoryChosenEvent event);

    void onEvent(OnDirectoryCancelEvent event);
}
