package Adapter;

import android.content.Context;
import android.widget.TextView;

import mimelin.PublicBean;

import java.util.List;

/**
 * Device list whose rows each have a remove control: DianYuanLBAdapter's rows and viewControl
 * callback, showing a device's alias (or "未知名称") and code.
 */
public class DevLieBiaoAdapter extends DianYuanLBAdapter {
    public DevLieBiaoAdapter(Context context, List<PublicBean> list, DianYuanLBAdapter.viewControl dialogControl) {
        super(context, list, dialogControl);
    }
    @Override
    protected void bindRow(TextView name, TextView zw, PublicBean bean) {
        if (bean.getJiQiBieMing().equals("")) {
            name.setText("未知名称");
        } else {
            name.setText(bean.getJiQiBieMing());
        }
        zw.setText(bean.getJiQiBianMa());
    }
}
