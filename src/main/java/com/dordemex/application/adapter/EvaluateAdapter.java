/*
 * Binds Evaluate entries (rating, author, message, date and reply) to rows of evaluate_list_item.
 */
package com.dordemex.application.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dordemex.application.R;
import com.dordemex.application.data.Evaluate;

import java.util.List;

public class EvaluateAdapter extends BaseAdapter{
	private List<Evaluate> evaList;
	private Activity context;
	/**
	 * These five view fields belong to the whole adapter, not to a row, and the setters in getView
	 * write through them to the views found at the most recent inflation.
	 */
	private RatingBar rt_rating ;
	private TextView tv_author ;
	private TextView tv_message ;
	private TextView tv_date ;
	private TextView tv_reply ;
	public EvaluateAdapter(Activity context ,List<Evaluate> evaList) {
		this.context = context ;
		this.evaList = evaList ;
	}
	@Override
	public int getCount() {
		// Null and empty lists both give 0, so getView, which reads evaList without a check, runs
		// only when at least one entry exists.
		int count = 0;
		if( evaList != null && evaList.size() != 0 ){
			count = evaList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object o = null ;
		if( evaList != null && evaList.size() != 0 ){
			o = evaList.get(position);
		}
		return o ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Evaluate data = evaList.get(position);
		View rowView = convertView;
		// A row is reused only if it carries a tag; otherwise a new row is inflated and its five
		// views are looked up again into the fields.
		if (rowView == null || rowView.getTag() == null) {
			rowView = context.getLayoutInflater().inflate(R.layout.evaluate_list_item, null);
			rt_rating = (RatingBar) rowView.findViewById(R.id.ratingbar_Indicator);
			tv_author = (TextView)rowView.findViewById(R.id.tv_author);
			tv_message = (TextView)rowView.findViewById(R.id.tv_evamessage);
			tv_date = (TextView)rowView.findViewById(R.id.tv_date);
			tv_reply = (TextView)rowView.findViewById(R.id.tv_repley);
		}
		rt_rating.setProgress(data.getRating());
		tv_author.setText(data.getAuthor());
		tv_message.setText(data.getMessage());
		tv_date.setText(data.getDate());
		tv_reply.setText(data.getReply());
		return rowView;
	}

}
