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

/**
 * Device list whose rows each have a remove control; the device twin of DianYuanLBAdapter, using
 * its row layout and its viewControl callback.
 */
public class DevLieBiaoAdapter extends BaseAdapter {
    private Context context;
    private List<PublicBean> list;
    private DianYuanLBAdapter.viewControl dialogControl;
    public void updateListView(List<PublicBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    public DevLieBiaoAdapter(Context context, List<PublicBean> list, DianYuanLBAdapter.viewControl dialogControl) {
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
        DevLieBiaoAdapter.ViewHolder holder = null;
        if (convertView == null) {
            holder = new DevLieBiaoAdapter.ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.dianyuanlbadapter_layout, null);
            holder.DianYuanLBAdapter_Name = convertView.findViewById(R.id.DianYuanLBAdapter_Name);
            holder.DianYuanLBAdapter_ZW = convertView.findViewById(R.id.DianYuanLBAdapter_ZW);
            holder.DianYuanLBAdapter_remove = convertView.findViewById(R.id.DianYuanLBAdapter_remove);
            convertView.setTag(holder);
        } else {
            holder = (DevLieBiaoAdapter.ViewHolder) convertView.getTag();
        }
        if (list.get(position).getJiQiBieMing().equals("")) {
            holder.DianYuanLBAdapter_Name.setText("未知名称");
        } else {
            holder.DianYuanLBAdapter_Name.setText(list.get(position).getJiQiBieMing());
        }
        holder.DianYuanLBAdapter_ZW.setText(list.get(position).getJiQiBianMa());
        holder.DianYuanLBAdapter_remove.setOnClickListener(new DevLieBiaoAdapter.MyListen(position));
        return convertView;
    }
    private class MyListen implements View.OnClickListener {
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
    private class ViewHolder {
        private TextView DianYuanLBAdapter_Name;
        private TextView DianYuanLBAdapter_ZW;
        private TextView DianYuanLBAdapter_remove;
    }
}
