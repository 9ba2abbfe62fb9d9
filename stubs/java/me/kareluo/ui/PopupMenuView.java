// Stand-in for kareluo's PopupMenuView: a PopupWindow listing OptionMenu titles as tappable rows.
package me.kareluo.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The content view is a LinearLayout holding one clickable TextView per menu item, in order;
 * tapping row i calls the listener with (i, item) and closes the popup when it returns true.
 */
public class PopupMenuView extends PopupWindow {

    private final Context context;
    private final LinearLayout rows;
    private final List<OptionMenu> items = new ArrayList<OptionMenu>();
    private OptionMenuView.OnOptionMenuClickListener listener;
    private int[] sites = new int[0];

    public PopupMenuView(Context context) {
        super(context);
        this.context = context;
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        setContentView(rows);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setOnMenuClickListener(OptionMenuView.OnOptionMenuClickListener listener) {
        this.listener = listener;
    }

    public void setMenuItems(List<OptionMenu> menus) {
        items.clear();
        items.addAll(menus);
        rows.removeAllViews();
        float density = context.getResources().getDisplayMetrics().density;
        int padH = Math.round(20 * density);
        int padV = Math.round(12 * density);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView row = new TextView(context);
            row.setText(items.get(i).getTitle());
            row.setTextColor(Color.BLACK);
            row.setTextSize(16);
            row.setPadding(padH, padV, padH, padV);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && listener.onOptionMenuClick(position, items.get(position))) {
                        dismiss();
                    }
                }
            });
            rows.addView(row);
        }
    }

    /** Preferred sides around the anchor; kept only: the menu always drops below its anchor. */
    public void setSites(int... sites) {
        this.sites = sites.clone();
    }

    /** LinearLayout.VERTICAL (1) stacks the rows, HORIZONTAL (0) lines them up. */
    public void setOrientation(int orientation) {
        rows.setOrientation(orientation);
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
