/*
 * Feeds a grid of emoji images from the list given to setData, which is kept by reference; until
 * then the count is 0. getView reuses rows through a ViewHolder stored as the view's tag, starts
 * an xUtils image load into the row's ImageView, and attaches a new click listener on each bind.
 * Taps are ignored until setOnImageClickLinstener has been called.
 */
package com.almelix.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.almelix.bean.BrowData;
import com.almelix.kafeiji.R;
import com.almelix.utils.HttpUrl;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * One page of emoji pictures. Each shows its img (a path relative to
 * HttpUrl.ALMELIX_SERVER_URL); a tap goes to the OnViewClickLinstener with this page's list.
 */
public class FaceAdapter extends BaseAdapter {
	private Context context;
	private List<BrowData> datas;
	private OnViewClickLinstener linstener;
	/**
	 * The same options expression uses when it swaps a picture, so both look alike.
	 */
	private ImageOptions options = new ImageOptions.Builder()
			.setCrop(true)
			.setImageScaleType(ImageView.ScaleType.CENTER)
			.build();

	public FaceAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<BrowData> datas) {
		this.datas = datas;
	}

	public void setOnImageClickLinstener(OnViewClickLinstener linstener) {
		this.linstener = linstener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setData.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id; items have no stable id of their own.
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when there is no recycled view; otherwise the holder saved in
		// its tag spares another findViewById.
		if (null == convertView) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_face, null);
			viewHolder = new ViewHolder();
			viewHolder.item_iv_face = (ImageView) convertView.findViewById(R.id.item_iv_face);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ImageView iv_face = viewHolder.item_iv_face;
		// The load finishes later, and a recycled row is bound again with its new position's
		// picture.
		x.image().bind(iv_face, HttpUrl.ALMELIX_SERVER_URL + datas.get(position).getImg(), options);
		// The listener is replaced on every bind, so a recycled row reports the position it now
		// shows, not its old one.
		iv_face.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps made before a listener is set do nothing.
				if (linstener != null) {
					linstener.onImageClick(iv_face, position, datas);
				}
			}
		});
		return convertView;
	}

	public class ViewHolder {
		ImageView item_iv_face;
	}

	/**
	 * 表情点击
	 */
	public interface OnViewClickLinstener {
		void onImageClick(ImageView iv_face, int position, List<BrowData> data);
	}
}
