/*
 * Turns a list of CollectData records into rows of the item_collect layout for a list view. A
 * caller builds the adapter with a Context and hands it the list through bindData. The list view
 * then calls getCount and getView for each visible position. getView inflates a row only when no
 * recycled view is offered, caches its text views in a ViewHolder stored as the view's tag, and
 * fills them from the record at that position, with the record's How value and ration name
 * deciding what is set and shown.
 */
package com.almelix.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almelix.bean.CollectData;
import com.almelix.kafeiji.R;

import java.util.ArrayList;

public class CollectAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until bindData runs, and getCount, getItem and getView all dereference it, so bindData
     * must come before the list view asks for rows.
     */
    private ArrayList<CollectData> datas;

    public CollectAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, and asks the view for no redraw, so the
     * caller must notify the view after binding or changing data.
     */
    public void bindData(ArrayList<CollectData> datas) {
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
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @SuppressLint("InflateParams") @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (null == convertView) {
            // Inflating with a null parent drops the layout root's own layout parameters, which is
            // why the InflateParams lint warning is suppressed.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_collect, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_cofeId = (TextView) convertView.findViewById(R.id.tv_cofeId);
            viewHolder.tv_CreateTime = (TextView) convertView.findViewById(R.id.tv_CreateTime);
            viewHolder.tv_rationName = (TextView) convertView.findViewById(R.id.tv_rationName);
            viewHolder.tv_beiliang = (TextView) convertView.findViewById(R.id.tv_beiliang);
            viewHolder.tv_hotwater = (TextView) convertView.findViewById(R.id.tv_hotwater);
            viewHolder.tv_powder = (TextView) convertView.findViewById(R.id.tv_powder);
            viewHolder.tv_water = (TextView) convertView.findViewById(R.id.tv_water);
            viewHolder.tv_temperature = (TextView) convertView.findViewById(R.id.tv_temperature);
            // The holder rides on the tag so a recycled view skips the eight findViewById lookups;
            // the else branch relies on every reused view having come from here.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CollectData collectData = datas.get(position);
        viewHolder.tv_cofeId.setText(collectData.getId());
        // Only How "1" fills the other fields, and How must not be null. For example, How "0"
        // shows just the id, the other fields of a reused row emptied.
        if (collectData.getHow().equals("1")) {
            // coffeeName must not be null here. An empty name or the literal "test" falls back to
            // the ration name, so coffeeName "" with rationName "拿铁" titles the row "拿铁",
            // replacing the id set above.
            if(collectData.getCoffeeName().equals("") || collectData.getCoffeeName().equals("test")){
                viewHolder.tv_cofeId.setText(collectData.getRationName());
            }else{
                viewHolder.tv_cofeId.setText(collectData.getCoffeeName());
            }
            viewHolder.tv_rationName.setText(collectData.getRationName());
            viewHolder.tv_CreateTime.setText(collectData.getCreateTime());
            // Each amount gets a fixed label and unit without parsing: beiliang "200" shows as
            // "杯量：200ml" and temperature "90" as "水温: 90℃", while hotwater carries the "咖啡" label
            // and powder the "牛奶" label.
            viewHolder.tv_beiliang.setText("杯量：" + collectData.getBeiliang() + "ml");
            viewHolder.tv_hotwater.setText("咖啡: " + collectData.getHotwater() + "ml");
            viewHolder.tv_powder.setText("牛奶: " + collectData.getPowder() + "ml");
            viewHolder.tv_water.setText("水量: " + collectData.getWater() + "ml");
            viewHolder.tv_temperature.setText("水温: " + collectData.getTemperature() + "℃");

            // These are separate ifs on distinct names, so at most one runs, and "热水", "温水" and
            // "高压冲泡" give the same layout. A name matching none of them leaves each field's
            // visibility as it already is on this view.
            if(collectData.getRationName().equals("意式咖啡")){
                viewHolder.tv_hotwater.setVisibility(View.VISIBLE);
                viewHolder.tv_powder.setVisibility(View.GONE);
                viewHolder.tv_water.setVisibility(View.GONE);
                viewHolder.tv_temperature.setVisibility(View.GONE);
            }
            if(collectData.getRationName().equals("美式咖啡")){
                viewHolder.tv_hotwater.setVisibility(View.VISIBLE);
                viewHolder.tv_powder.setVisibility(View.GONE);
                viewHolder.tv_water.setVisibility(View.VISIBLE);
                viewHolder.tv_temperature.setVisibility(View.VISIBLE);
            }
            if(collectData.getRationName().equals("拿铁")){
                viewHolder.tv_hotwater.setVisibility(View.VISIBLE);
                viewHolder.tv_powder.setVisibility(View.VISIBLE);
                viewHolder.tv_water.setVisibility(View.VISIBLE);
                viewHolder.tv_temperature.setVisibility(View.VISIBLE);
            }
            if(collectData.getRationName().equals("热水") || collectData.getRationName().equals("温水")){
                viewHolder.tv_hotwater.setVisibility(View.GONE);
                viewHolder.tv_powder.setVisibility(View.GONE);
                viewHolder.tv_water.setVisibility(View.VISIBLE);
                viewHolder.tv_temperature.setVisibility(View.VISIBLE);
            }
            if(collectData.getRationName().equals("高压冲泡")){
                viewHolder.tv_hotwater.setVisibility(View.GONE);
                viewHolder.tv_powder.setVisibility(View.GONE);
                viewHolder.tv_water.setVisibility(View.VISIBLE);
                viewHolder.tv_temperature.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.tv_rationName.setText("");
            viewHolder.tv_CreateTime.setText("");
            viewHolder.tv_beiliang.setText("");
            viewHolder.tv_hotwater.setText("");
            viewHolder.tv_powder.setText("");
            viewHolder.tv_water.setText("");
            viewHolder.tv_temperature.setText("");
        }
        return convertView;
    }

    /**
     * Holds one row's views so that a recycled row is bound without searching its view tree again;
     * getView sets its fields once, when the row is inflated.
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
    }
}
