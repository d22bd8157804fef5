// Stand-in for reactivedirectorychooser's OnDirectoryCancelEvent: the user closed the chooser without choosing.
package com.turhanoz.android.reactivedirectorychooser.event;

public class OnDirectoryCancelEvent {
}
