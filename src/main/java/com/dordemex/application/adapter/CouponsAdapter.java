/*
 * Binds a list of BonusCardData to rows of the mybonuscard_item layout, one row per entry.
 */
package com.dordemex.application.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordemex.application.R;
import com.dordemex.application.data.BonusCardData;
import com.dordemex.application.view.ViewHolder;

import java.util.List;

public class CouponsAdapter extends BaseAdapter {
	private Context context;
	private List<BonusCardData> list;
	public CouponsAdapter(Context context , List<BonusCardData> list ){
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows and getView's unchecked
		// list.get is not reached.
		int count = 0;
		if(list != null ){
			count = list.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if(list != null ){
			obj = list.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		BonusCardData coupon = list.get(position);
		// A recycled row is refilled in place; a new one is inflated only when the list view
		// offers none.
		View rowView = convertView;
		if(rowView == null){
			rowView = View.inflate(context, R.layout.mybonuscard_item, null);
		}
		TextView txt_number = ViewHolder.get(rowView, R.id.txt_mycoupon_number);
		TextView txt_name = ViewHolder.get(rowView, R.id.txt_mycoupon_name);
		TextView txt_price = ViewHolder.get(rowView, R.id.txt_mycoupon_price);
		TextView txt_dateline = ViewHolder.get(rowView, R.id.txt_mycoupon_dateline);
		// Appending "" turns the id and the amount into strings before they reach setText; the
		// code field fills the dateline view.
		txt_number.setText(coupon.getBcid()+"");
		txt_name.setText(coupon.getBcname());
		txt_price.setText(coupon.getMoney()+"");
		txt_dateline.setText(coupon.getCode());
		return rowView;
	}

}
