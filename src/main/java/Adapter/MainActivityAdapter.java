/*
 * Lists shops from list, and each row shows the DianPuMingCheng name, a status icon, a device
 * count and a remove control. For each row it scans list_dev to pick the icon and scans
 * list1_ALLdev to count devices, matching each entry's QiYeDianPuID against the row's ID. Remove
 * taps go to the caller's viewControl, with onShowDialog first and then getPosition carrying the
 * row position. The three lists are replaced together through updateListView.
 */
package Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import esri.com.lenglian.R;

import mimelin.PublicBean;

import java.util.List;

public class MainActivityAdapter extends BaseAdapter {
    private Context context;
    private List<PublicBean> list;
    private List<PublicBean> list_dev;
    private List<PublicBean> list1_ALLdev;
    private MainActivityAdapter.viewControl dialogControl;
    /**
     * Replaces all three lists at once before the redraw, so each icon and count is recomputed
     * against device lists that match the new shop list.
     */
    public void updateListView(List<PublicBean> list, List<PublicBean> list_dev,List<PublicBean> list1_ALLdev) {
        this.list = list;
        this.list_dev = list_dev;
        this.list1_ALLdev = list1_ALLdev;
        notifyDataSetChanged();
    }
    public MainActivityAdapter(Context context, List<PublicBean> list, MainActivityAdapter.viewControl dialogControl, List<PublicBean> list_dev,List<PublicBean> list1_ALLdev) {
        this.context = context;
        this.list = list;
        this.dialogControl = dialogControl;
        this.list_dev = list_dev;
        this.list1_ALLdev = list1_ALLdev;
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
        MainActivityAdapter.ViewHolder holder = null;
        if (convertView == null) {
            holder = new MainActivityAdapter.ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.mainactivityadapter_layout, null);
            holder.Main_DianPuName = convertView.findViewById(R.id.Main_DianPuName);
            holder.Main_DianPuDevNum = convertView.findViewById(R.id.Main_DianPuDevNum);
            holder.Main_DianPuDevNormal = convertView.findViewById(R.id.Main_DianPuDevNormal);
            holder.MainAdapter_remove = convertView.findViewById(R.id.MainAdapter_remove);
            convertView.setTag(holder);
        } else {
            holder = (MainActivityAdapter.ViewHolder) convertView.getTag();
        }
        // Logs each shop name as its row is bound.
        Log.e("warn",list.get(position).getDianPuMingCheng());
        holder.Main_DianPuName.setText(list.get(position).getDianPuMingCheng());
        // A new listener is set on every bind so a recycled row reports its current position, not
        // the one it was first bound with.
        holder.MainAdapter_remove.setOnClickListener(new MainActivityAdapter.MyListen(position));

        // isEq becomes true when any entry in list_dev carries this shop's ID. The loop keeps
        // scanning after a match, which leaves the result unchanged, so every row costs a full
        // pass over list_dev.
        boolean isEq = false;
        for (int i = 0; i < list_dev.size(); i++) {
            if (list_dev.get(i).getQiYeDianPuID().equals(list.get(position).getID())) {
                isEq = true;
            }
        }
        // A match in list_dev selects the yichang image and no match selects zhengchang; both
        // cases set the image, so a recycled row never keeps a stale icon.
        if (isEq) {
            holder.Main_DianPuDevNormal.setImageResource(R.mipmap.yichang);
        } else {
            holder.Main_DianPuDevNormal.setImageResource(R.mipmap.zhengchang);
        }
        // Counts every entry in list1_ALLdev whose QiYeDianPuID equals the row's ID. For example,
        // three matches out of ten entries show 3 after the fixed prefix, and no matches show 0.
        int num = 0;
        for (int i = 0; i < list1_ALLdev.size(); i++) {
            if (list1_ALLdev.get(i).getQiYeDianPuID().equals(list.get(position).getID())) {
                num = num + 1;
            }
        }
        holder.Main_DianPuDevNum.setText("拥有设备:  " + num);
        return convertView;
    }
    private class MyListen implements View.OnClickListener {
        /**
         * Position captured at bind time for the click callback.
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
     * Implemented by the caller; each remove tap calls onShowDialog before getPosition.
     */
    public interface viewControl {
        void onShowDialog();
        void getPosition(View v, int p);
    }
    private class ViewHolder {
        private TextView Main_DianPuName;
        private TextView Main_DianPuDevNum;
        private ImageView Main_DianPuDevNormal;
        private TextView MainAdapter_remove;
    }
}
