/*
 * Supplies list rows for PicViewActivity's static pics array. Each row inflates the picture layout
 * once and caches its child views in a PageViewHolder kept as the view's tag. Every call resets
 * the row's title, background and number, then lets the activity bind the picture. The constructor
 * sets the activity's inflater, which getView needs.
 */
package com.calvolia.adapter.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvolia.display.Strings;
import com.calvolia.mscapp.ResourceIds;

public class PicViewAdapter extends BaseAdapter {
	final PicViewActivity activity;
	private Context context;

	public PicViewAdapter(PicViewActivity activity, Context context) {
		super();
		this.activity = activity;
		this.context = context;
		activity.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// Row count and items both come from the static array, so they change only when that array
		// is replaced.
		return PicViewActivity.pics.length;
	}

	public Object getItem(int position) {
		return PicViewActivity.pics[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		String imgRes = String.valueOf(position + 1);
		View view = null;
		PageViewHolder holder;
		if (convertView == null) {
			view = activity.inflater.inflate(ResourceIds.picItemLayout, null);
			holder = new PageViewHolder(activity);
			holder.overlayView = view;
			holder.imageView = (DHImageView) holder.overlayView
					.findViewById(ResourceIds.picImageId);
			holder.progressBar = (ProgressBar) holder.overlayView
					.findViewById(ResourceIds.picProgressId);
			holder.titleView = (TextView) holder.overlayView
					.findViewById(ResourceIds.picTitleId);
			holder.titleView.setText(Strings.picTitleText);
			holder.imageView.setBackgroundColor(ResourceIds.picBackgroundColor);
			holder.infoView = (TextView) holder.overlayView
					.findViewById(ResourceIds.picIndexId);
			holder.infoView.setText(String.valueOf(position + 1));
			// The index is set only when the view is first built, so a recycled view keeps the
			// position it was created for.
			holder.index = position;
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (PageViewHolder) convertView.getTag();
		}
		// Any child reference left null in the holder is looked up again in the current view
		// before it is used.
		if(holder.imageView==null)
			holder.imageView = (DHImageView) view.findViewById(ResourceIds.picImageId);
		if(holder.progressBar==null)
			holder.progressBar = (ProgressBar) view.findViewById(ResourceIds.picProgressId);
		if(holder.titleView==null)
			holder.titleView = (TextView) view.findViewById(ResourceIds.picTitleId);
		holder.titleView.setText(Strings.picTitleText);
		holder.imageView.setBackgroundColor(ResourceIds.picBackgroundColor);
		holder.overlayView = view;
		holder.infoView = (TextView) holder.overlayView
				.findViewById(ResourceIds.picIndexId);
		// The number shown is one-based, so position 0 is labelled 1.
		holder.infoView.setText(String.valueOf(position + 1));
		// The activity binds the picture after the text and background are reset, so a recycled
		// row does not keep the labels of its old position.
		activity.bindPicView(position, holder);
		return view;
	}

}
