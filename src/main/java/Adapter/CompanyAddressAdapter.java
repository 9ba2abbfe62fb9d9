/*
 * Fills each visible row of a region tree list from its Node. getConvertView inflates a row once
 * and keeps its icon and label in a ViewHolder stored as the view's tag. On every call it resets
 * the indent, arrow and text, so a recycled row never keeps a previous node's state. The inflater
 * and context come from the TreeListViewAdapter base.
 */
package Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import esri.com.lenglian.R;

import renrovia.utils.Node;
import renrovia.utils.adapter.TreeListViewAdapter;

import java.util.List;

/**
 * Region tree rows: indented by level, with an arrow on nodes that have or can still load
 * children (province and city rows not loaded yet), then the region name.
 */
public class CompanyAddressAdapter<T> extends TreeListViewAdapter<T> {

    public CompanyAddressAdapter(Context context, ListView listView, List<?> datas, int defaultExpandLevel) throws IllegalAccessException {
        super(context, listView, datas, defaultExpandLevel);
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        CompanyAddressAdapter.ViewHolder holder = null;
        if (convertView == null) {
            holder = new CompanyAddressAdapter.ViewHolder();
            convertView = mInflater.inflate(R.layout.companyaddressadapter_layout, parent, false);
            holder.CompanyAddressAdapter_icon = convertView.findViewById(R.id.CompanyAddressAdapter_icon);
            holder.CompanyAddressAdapter_label = convertView.findViewById(R.id.CompanyAddressAdapter_label);
            convertView.setTag(holder);
        } else {
            // Recycled rows reuse the holder set up when they were inflated, which avoids calling
            // findViewById on each bind.
            holder = (CompanyAddressAdapter.ViewHolder) convertView.getTag();
        }
        float density = mContext.getResources().getDisplayMetrics().density;
        // The indent is 16dp plus 24dp per level, converted to pixels. For example, a level 2 node
        // at density 2 gets (16 + 48) * 2 = 128 px.
        convertView.setPadding((int) ((16 + 24 * node.getLevel()) * density), 0, 0, 0);
        if (!node.isLeaf() || ("false".equals(node.getAddChild()) && node.getLevel() < 2)) {
            holder.CompanyAddressAdapter_icon.setVisibility(View.VISIBLE);
            holder.CompanyAddressAdapter_icon.setImageResource(node.isExpand()
                    ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the labels of leaves line up
            // with those of parents.
            holder.CompanyAddressAdapter_icon.setVisibility(View.INVISIBLE);
        }
        holder.CompanyAddressAdapter_label.setText(node.getLabel());
        return convertView;
    }

    private class ViewHolder {
        private ImageView CompanyAddressAdapter_icon;
        private TextView CompanyAddressAdapter_label;
    }
}
