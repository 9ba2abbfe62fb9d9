package mimelin;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Loading dialog that shows itself as soon as it is built; callers only ever call dismiss().
 */
public class MyProgressDialog extends ProgressDialog {
    public MyProgressDialog(Context context, boolean cancelable, String msg) {
        super(context);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        setMessage(msg);
        show();
    }

    @Override
    public void dismiss() {
        // Some screens finish before the dialog is closed, so its window may already be gone.
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
