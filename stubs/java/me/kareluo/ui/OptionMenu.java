// Stand-in for kareluo's OptionMenu: one titled entry of a PopupMenuView.
package me.kareluo.ui;

public class OptionMenu {

    private final String title;

    public OptionMenu(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
