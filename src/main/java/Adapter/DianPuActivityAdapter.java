/*
 * Binds a list of PublicBean rows to a two-text row layout, and the mode flag DYorSB decides what
 * each row shows. In mode 1 the state text turns red with a fixed warning label when any of
 * several status fields holds a trigger value; otherwise it shows the temperature in black. Mode 0
 * shows Name and GongHao, and any other mode blanks the row. The caller sets the list and the mode
 * in the constructor and can replace both together through updateListView, which triggers a
 * redraw.
 */
package Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import esri.com.lenglian.R;

import mimelin.PublicBean;

import java.util.List;

public class DianPuActivityAdapter extends BaseAdapter {
    private Context context;
    private List<PublicBean> list;
    /**
     * Starts at -1, which would fall into the blanking branch of getView, but the constructor
     * always overwrites it with the caller's value.
     */
    private int DYorSB = -1;
    public DianPuActivityAdapter(Context context, List<PublicBean> list, int DYorSB) {
        this.context = context;
        this.list = list;
        this.DYorSB = DYorSB;
        Log.e("warn", DYorSB + "DYorSB1");
    }
    /**
     * Replaces list and mode in one step, so a redraw never pairs the new rows with the old mode;
     * notifyDataSetChanged makes the list view call getView again for visible rows.
     */
    public void updateListView(List<PublicBean> list, int DYorSB) {
        this.list = list;
        this.DYorSB = DYorSB;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // The list is read on every call, so a list swapped in by updateListView is counted on the
        // next layout pass.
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
        // ViewHolder pattern: the two views are inflated and looked up once per row view and kept
        // in its tag, so a recycled row skips findViewById.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.dianpuactivityadapter_layout, null);
            holder.DPAdapter_Name = convertView.findViewById(R.id.DPAdapter_Name);
            holder.DPAdapter_State = convertView.findViewById(R.id.DPAdapter_State);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Log.e("warn", DYorSB + "DYorSB2");
        // Checks run in order and the first match wins: switchStatus, Defrost, Compressor, Light
        // or Fan equal to "2", then SBZXZT equal to "3", "4" or "0". For example, Fan "2" with
        // SBZXZT "1" gives the red warning, while all fields clear with Temperature "4.5" gives
        // "4.5℃" in black.
        if (DYorSB == 1) {
            if (list.get(position).getSwitchStatus().equals("2")) {
                holder.DPAdapter_State.setText("设备异常");
                holder.DPAdapter_State.setTextColor(context.getResources().getColor(R.color.red));
            } else if (list.get(position).getDefrost().equals("2")) {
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
                holder.DPAdapter_State.setText("设备异常");
                holder.DPAdapter_State.setTextColor(context.getResources().getColor(R.color.red));
            }  else if (list.get(position).getSBZXZT().equals("4")) {
                holder.DPAdapter_State.setText("设备异常");
                holder.DPAdapter_State.setTextColor(context.getResources().getColor(R.color.red));
            } else if (list.get(position).getSBZXZT().equals("0")) {
                holder.DPAdapter_State.setText("设备异常");
                holder.DPAdapter_State.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                holder.DPAdapter_State.setText(list.get(position).getTemperature() + "℃");
                // Black is set explicitly because a recycled row may still carry red from an
                // earlier abnormal binding.
                holder.DPAdapter_State.setTextColor(context.getResources().getColor(R.color.black));
            }
            // Only an empty JiQiBieMing falls back to the fixed placeholder name; any other value
            // is shown as is.
            if (list.get(position).getJiQiBieMing().equals("")) {
                holder.DPAdapter_Name.setText("未知名称");
            } else {
                holder.DPAdapter_Name.setText(list.get(position).getJiQiBieMing());
            }
        } else if (DYorSB == 0){
            holder.DPAdapter_Name.setText(list.get(position).getName());
            holder.DPAdapter_State.setText(list.get(position).getGongHao());
            holder.DPAdapter_State.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.DPAdapter_Name.setText("");
            holder.DPAdapter_State.setText("");
            holder.DPAdapter_State.setTextColor(context.getResources().getColor(R.color.black));
        }
        return convertView;

    }
    /**
     * Holds the looked-up views of one inflated row; it is stored as that row's tag and read back
     * on reuse.
     */
    private class ViewHolder {
        private TextView DPAdapter_Name;
        private TextView DPAdapter_State;
    }
}
