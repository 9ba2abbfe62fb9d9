/*
 * Holds the listener and the names from construction. onCreate lays out the window, binds the
 * names to a plain list, and wires up the item taps and the cancel row.
 */
package esri.com.lenglian;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Choice list at the bottom of the screen with a 取消 row under it. A tap reports the index in
 * the names list and closes the dialog.
 */
public class SelectDialog extends Dialog {
    private SelectDialogListener mListener;
    private List<String> mName;

    /**
     * theme goes straight to Dialog. names is shown in its given order, so a reported position
     * indexes into it.
     */
    public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> names) {
        super(activity, theme);
        this.mListener = listener;
        this.mName = names;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectdialog_layout);
        // The window settings come after setContentView. The dialog sits at the bottom, spans the
        // full width and is as tall as its content.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A tap outside closes the dialog without calling the listener, just as the cancel row
        // does.
        setCanceledOnTouchOutside(true);
        ListView SelectDialog_list = findViewById(R.id.SelectDialog_list);
        SelectDialog_list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, mName));
        SelectDialog_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before dismiss, so it still sees the dialog open.
                mListener.onItemClick(parent, view, position, id);
                dismiss();
            }
        });
        TextView SelectDialog_cancel = findViewById(R.id.SelectDialog_cancel);
        SelectDialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
