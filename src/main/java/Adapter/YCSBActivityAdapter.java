/*
 * Renders PublicBean rows into the two-text device layout, and a fixed chain of status checks
 * chooses the state text. Defrost, Compressor, Light or Fan equal to "2" give a red generic
 * warning, and SBZXZT "3" and "4" each give their own red label. Otherwise the TempControl value
 * with a degree sign appears in black. The name comes from JiQiBieMing, with a placeholder when it
 * is empty. Unlike mode 1 of DianPuActivityAdapter, there is no switchStatus or SBZXZT "0" check,
 * and the value shown is TempControl instead of Temperature.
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

public class YCSBActivityAdapter extends BaseAdapter {
    private Context context;
    private List<PublicBean> list;
    /**
     * Swaps in a new list and triggers a redraw; getCount reads the replaced list on the next
     * layout pass.
     */
    public void updateListView(List<PublicBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    public YCSBActivityAdapter(Context context, List<PublicBean> list) {
        this.context = context;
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
        YCSBActivityAdapter.ViewHolder holder = null;
        // Inflates and looks up the views only for a new row view; recycled rows read their holder
        // back from the tag.
        if (convertView == null) {
            holder = new YCSBActivityAdapter.ViewHolder();
            // Uses dianpuactivityadapter_layout and its view IDs, the same layout that
            // DianPuActivityAdapter uses.
            convertView = LayoutInflater.from(context).inflate(R.layout.dianpuactivityadapter_layout, null);
            holder.DPAdapter_Name = convertView.findViewById(R.id.DPAdapter_Name);
            holder.DPAdapter_State = convertView.findViewById(R.id.DPAdapter_State);
            convertView.setTag(holder);
        } else {
            holder = (YCSBActivityAdapter.ViewHolder) convertView.getTag();
        }
        // First match wins. A bean with Light "2" and SBZXZT "3" shows the generic warning, not
        // the SBZXZT "3" label, because Light is tested earlier.
        if (list.get(position).getDefrost().equals("2")) {
            holder.DPAdapter_State.setText("设备异常");
            holder.DPAdapter_State.setTextColor(context.getResources().getColor(R.color.red));
        } else if (list.get(position).getCompressor().equals("2")) {
            holder.DPAdapter_State.setText("设备异常");
            holder.DPAdapter_State.setTextColor(context.getResources().getColor(R.color.red));
        } else if (list.get(position).getLight().equals("2")) {
            holder.DPAdapter_State.setText("设备异常");
            holder.DPAdapter_State.setTextColor(context.getResources().getColor(R.color.red));
        } else if (list.get(position).getFan().equals("2")) {
            holder.DPAdapter_State.setText("设备异常");
            holder.DPAdapter_State.setTextColor(context.getResources().getColor(R.color.red));
        } else if (list.get(position).getSBZXZT().equals("3")) {
            holder.DPAdapter_State.setText("温度上限报警");
            holder.DPAdapter_State.setTextColor(context.getResources().getColor(R.color.red));
        } else if (list.get(position).getSBZXZT().equals("4")) {
            holder.DPAdapter_State.setText("温度下限报警");
            holder.DPAdapter_State.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            // Black is set explicitly because a recycled row may still be red from a previous
            // abnormal binding.
            holder.DPAdapter_State.setText(list.get(position).getTempControl() + "℃");
            holder.DPAdapter_State.setTextColor(context.getResources().getColor(R.color.black));
        }
        // Only an empty JiQiBieMing gets the fixed placeholder name; any other value is shown
        // unchanged.
        if (list.get(position).getJiQiBieMing().equals("")) {
            holder.DPAdapter_Name.setText("未知名称");
        } else {
            holder.DPAdapter_Name.setText(list.get(position).getJiQiBieMing());
        }
        return convertView;
    }


    /**
     * Holds the two looked-up views of one row, kept in the row view's tag for reuse.
     */
    private class ViewHolder {
        private TextView DPAdapter_Name;
        private TextView DPAdapter_State;
    }
}
