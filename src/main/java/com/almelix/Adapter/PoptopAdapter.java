/*
 * Shows a list of McottData as rows of item_top, each with the alias and an online label. bindData
 * only swaps the list reference, so nothing redraws until the caller calls notifyDataSetChanged.
 * getCount reports 0 while no list is bound.
 */
package com.almelix.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almelix.bean.McottData;
import com.almelix.kafeiji.R;

import java.util.ArrayList;

/**
 * The user's machines in the top popup: each row shows the alias and whether it is online.
 */
public class PoptopAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<McottData> datas;

	public PoptopAdapter(Context context) {
		this.context = context;
	}

	public void bindData(ArrayList<McottData> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions, so an item's id changes when the list changes.
		return position;
	}

	/**
	 * A recycled row keeps its ViewHolder as the tag, so findViewById runs only once per inflated
	 * row. Inflating with a null parent drops the layout's root parameters, which the annotation
	 * accepts.
	 */
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_top, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_alias = (TextView) convertView.findViewById(R.id.tv_alias);
			viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		McottData mcottData = datas.get(position);
		viewHolder.tv_alias.setText(mcottData.getAlias());
		// online "1" 在线, anything else 不在线, as the title shows it.
		viewHolder.tv_type.setText("1".equals(mcottData.getOnline()) ? "在线" : "不在线");
		return convertView;
	}

	public class ViewHolder {
		TextView tv_alias;
		TextView tv_type;
	}
}
