// Stand-in for blurredgridmenu's GridMenu: one menu item, a title and an icon drawable.
package com.goka.blurredgridmenu;

public class GridMenu {
    private final String title;
    final int drawable;

    public GridMenu(String title, int drawable) {
        this.title = title;
        this.drawable = drawable;
    }

    public String getTitle() {
        return title;
    }
}
