// Counts the folder chooser fragments that ChooseFolderActivity has open.
package com.cybelio.etech.bjp17;

public class FragmentCounter {
    private int count;

    public FragmentCounter(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void fragmentAdded() {
        count++;
    }

    public void fragmentRemoved() {
        count--;
    }
}
