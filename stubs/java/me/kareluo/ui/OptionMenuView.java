// Stand-in for kareluo's OptionMenuView: only its click-listener interface is used.
package me.kareluo.ui;

public class OptionMenuView {

    public interface OnOptionMenuClickListener {
        /** Return true to close the menu. */
        boolean onOptionMenuClick(int position, OptionMenu menu);
    }
}
