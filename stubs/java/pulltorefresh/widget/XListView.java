// Stand-in for the XListView widget: a ListView with one pull-to-refresh header row.
package pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Exactly one header view (a TextView reading 下拉刷新) is added at construction, so adapter
 * rows start at position 1. Touching down, dragging down further than PULL_DP while the list
 * shows its top, then lifting calls onRefresh() once, until stopRefresh().
 */
public class XListView extends ListView {

    private static final int PULL_DP = 60;
    private static final String PULL = "下拉刷新";
    private static final String RELEASE = "松开刷新";
    private static final String REFRESHING = "正在刷新...";

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private TextView header;
    private IXListViewListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean refreshing;
    private boolean pulledFarEnough;
    private float downY = -1;
    private String refreshTime;

    public XListView(Context context) {
        super(context);
        addHeader(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addHeader(context);
    }

    private void addHeader(Context context) {
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad, pad, pad);
        showState(PULL);
        addHeaderView(header, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
    }

    /** No effect: this stand-in has no load-more footer (every caller turns it off). */
    public void setPullLoadEnable(boolean enable) {
    }

    /** No effect: this stand-in has no load-more footer. */
    public void setAutoLoadEnable(boolean enable) {
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /** Shown under the header's state text. */
    public void setRefreshTime(String time) {
        refreshTime = time;
        if (!refreshing) {
            showState(PULL);
        }
    }

    public void stopRefresh() {
        refreshing = false;
        showState(PULL);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulledFarEnough = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0) {
                    float pull = ev.getY() - downY;
                    pulledFarEnough = pull > PULL_DP * getResources().getDisplayMetrics().density;
                    showState(pulledFarEnough ? RELEASE : PULL);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pulledFarEnough && pullRefreshEnabled && !refreshing) {
                    refreshing = true;
                    showState(REFRESHING);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                downY = -1;
                pulledFarEnough = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                pulledFarEnough = false;
                if (!refreshing) {
                    showState(PULL);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showState(String state) {
        header.setText(refreshTime == null ? state : state + "\n" + refreshTime);
    }
}
