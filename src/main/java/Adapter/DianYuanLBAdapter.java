/*
 * Shows PublicBean entries as rows with a name, a role label and a remove control, and passes taps
 * on that control to a viewControl supplied by the caller. getView recycles rows through a
 * ViewHolder tag, fills the texts through bindRow, and attaches a new listener holding the row
 * position on each bind. On a tap the listener calls onShowDialog first and then getPosition, so
 * the callback learns the position after the dialog request.
 */
package Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import esri.com.lenglian.R;

import mimelin.PublicBean;

import java.util.List;

public class DianYuanLBAdapter extends BaseAdapter {
    private Context context;
    private List<PublicBean> list;
    private DianYuanLBAdapter.viewControl dialogControl;
    /**
     * Swaps in a new list and asks the list view to redraw; listeners already attached keep their
     * old positions until their rows are bound again.
     */
    public void updateListView(List<PublicBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    public DianYuanLBAdapter(Context context, List<PublicBean> list, DianYuanLBAdapter.viewControl dialogControl) {
        this.context = context;
        this.dialogControl = dialogControl;
        this.list = list;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DianYuanLBAdapter.ViewHolder holder = null;
        if (convertView == null) {
            holder = new DianYuanLBAdapter.ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.dianyuanlbadapter_layout, null);
            holder.DianYuanLBAdapter_Name = convertView.findViewById(R.id.DianYuanLBAdapter_Name);
            holder.DianYuanLBAdapter_ZW = convertView.findViewById(R.id.DianYuanLBAdapter_ZW);
            holder.DianYuanLBAdapter_remove = convertView.findViewById(R.id.DianYuanLBAdapter_remove);
            convertView.setTag(holder);
        } else {
            holder = (DianYuanLBAdapter.ViewHolder) convertView.getTag();
        }
        bindRow(holder.DianYuanLBAdapter_Name, holder.DianYuanLBAdapter_ZW, list.get(position));
        // A fresh listener is set on every bind because a recycled view would otherwise report the
        // position it was first bound to.
        holder.DianYuanLBAdapter_remove.setOnClickListener(new DianYuanLBAdapter.MyListen(position));
        return convertView;
    }
    /**
     * Protected so a subclass can change how a row's texts are filled. QuanXianDaiMa "2" selects
     * one role label, and any other value, including an empty one, selects the other.
     */
    protected void bindRow(TextView name, TextView zw, PublicBean bean) {
        name.setText(bean.getName());
        if (bean.getQuanXianDaiMa().equals("2")) {
            zw.setText("店长");
        } else {
            zw.setText("店员");
        }
    }
    private class MyListen implements View.OnClickListener {
        /**
         * Position captured at bind time and handed to getPosition on click.
         */
        int p;
        public MyListen(int p) {
            this.p = p;
        }
        @Override
        public void onClick(View v) {
            dialogControl.onShowDialog();
            dialogControl.getPosition(v,p);
        }
    }
    /**
     * Implemented by the caller, which receives onShowDialog before getPosition on each remove
     * tap.
     */
    public interface viewControl {
        void onShowDialog();
        void getPosition(View v, int p);
    }
    private class ViewHolder {
        private TextView DianYuanLBAdapter_Name;
        private TextView DianYuanLBAdapter_ZW;
        private TextView DianYuanLBAdapter_remove;
    }
}
