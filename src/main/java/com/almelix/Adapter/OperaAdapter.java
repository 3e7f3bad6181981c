/*
 * Binds a list of OperaData records to rows of the item_data layout, inflating each row once and
 * reusing it through a ViewHolder kept in the view's tag. bindData supplies the list. getView
 * fills eight text views from the record at the position, shows or hides an image by the record's
 * how value, and picks which amount fields show from the ration name. Every text field is set on
 * every call, so a reused row never keeps text from an earlier record.
 */
package com.almelix.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almelix.bean.OperaData;
import com.almelix.kafeiji.R;

import java.util.ArrayList;

public class OperaAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until bindData runs; getCount and getView dereference it, so binding must happen before
     * the list view asks for rows.
     */
    private ArrayList<OperaData> datas;

    public OperaAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the given list itself and does not notify the view, so the caller has to trigger the
     * redraw.
     */
    public void bindData(ArrayList<OperaData> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams") @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (null == convertView) {
            // A null parent means the root's layout parameters are dropped, hence the suppressed
            // InflateParams warning.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_data, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_cofeId = (TextView) convertView.findViewById(R.id.tv_cofeId);
            viewHolder.tv_CreateTime = (TextView) convertView.findViewById(R.id.tv_CreateTime);
            viewHolder.tv_rationName = (TextView) convertView.findViewById(R.id.tv_rationName);
            viewHolder.tv_beiliang = (TextView) convertView.findViewById(R.id.tv_beiliang);
            viewHolder.tv_hotwater = (TextView) convertView.findViewById(R.id.tv_hotwater);
            viewHolder.tv_powder = (TextView) convertView.findViewById(R.id.tv_powder);
            viewHolder.tv_water = (TextView) convertView.findViewById(R.id.tv_water);
            viewHolder.tv_temperature = (TextView) convertView.findViewById(R.id.tv_temperature);
            // The one view this holder caches beyond the eight text fields.
            viewHolder.iv_how = (ImageView) convertView.findViewById(R.id.iv_how);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OperaData operaData = datas.get(position);
        // Shows cofeId, not the record's Id.
        viewHolder.tv_cofeId.setText(operaData.getCofeId());
        viewHolder.tv_CreateTime.setText(operaData.getCreateTime());
        viewHolder.tv_rationName.setText(operaData.getRationName());
        // Only beiliang is shown without a label, so "250" becomes "250ml" while hotwater "30"
        // becomes "咖啡: 30ml".
        viewHolder.tv_beiliang.setText(operaData.getBeiliang() + "ml");
        viewHolder.tv_hotwater.setText("咖啡: " + operaData.getHotwater() + "ml");
        viewHolder.tv_powder.setText("牛奶: " + operaData.getPowder() + "ml");
        viewHolder.tv_water.setText("水量: " + operaData.getWater() + "ml");
        viewHolder.tv_temperature.setText("水温: " + operaData.getTemperature() + "℃");
        // how must not be null. Only the exact string "0" hides the image, and "1", "" or any
        // other value shows it; both branches set the visibility, so a reused row never keeps an
        // old state.
        if(operaData.getHow().equals("0")){
            viewHolder.iv_how.setVisibility(View.GONE);
        }else {
            viewHolder.iv_how.setVisibility(View.VISIBLE);
        }
        // Separate ifs on distinct names, so at most one matches, and rationName must not be null.
        // A name outside these leaves the four amount fields as they were on the reused view.
        if(operaData.getRationName().equals("意式咖啡")){
            viewHolder.tv_hotwater.setVisibility(View.VISIBLE);
            viewHolder.tv_powder.setVisibility(View.GONE);
            viewHolder.tv_water.setVisibility(View.GONE);
            viewHolder.tv_temperature.setVisibility(View.GONE);
        }
        if(operaData.getRationName().equals("美式咖啡")){
            viewHolder.tv_hotwater.setVisibility(View.VISIBLE);
            viewHolder.tv_powder.setVisibility(View.GONE);
            viewHolder.tv_water.setVisibility(View.VISIBLE);
            viewHolder.tv_temperature.setVisibility(View.VISIBLE);
        }
        if(operaData.getRationName().equals("拿铁")){
            viewHolder.tv_hotwater.setVisibility(View.VISIBLE);
            viewHolder.tv_powder.setVisibility(View.VISIBLE);
            viewHolder.tv_water.setVisibility(View.VISIBLE);
            viewHolder.tv_temperature.setVisibility(View.VISIBLE);
        }
        if(operaData.getRationName().equals("热水") || operaData.getRationName().equals("温水")){
            viewHolder.tv_hotwater.setVisibility(View.GONE);
            viewHolder.tv_powder.setVisibility(View.GONE);
            viewHolder.tv_water.setVisibility(View.VISIBLE);
            viewHolder.tv_temperature.setVisibility(View.VISIBLE);
        }
        if(operaData.getRationName().equals("高压冲泡")){
            viewHolder.tv_hotwater.setVisibility(View.GONE);
            viewHolder.tv_powder.setVisibility(View.GONE);
            viewHolder.tv_water.setVisibility(View.VISIBLE);
            viewHolder.tv_temperature.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Filled once when its row is inflated, then found again through the row's tag on every reuse.
     */
    public class ViewHolder{
        TextView tv_cofeId;
        TextView tv_CreateTime;
        TextView tv_rationName;
        TextView tv_beiliang;
        TextView tv_hotwater;
        TextView tv_powder;
        TextView tv_water;
        TextView tv_temperature;
        ImageView iv_how;
    }
}
