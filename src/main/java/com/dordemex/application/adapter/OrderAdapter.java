/*
 * Fills each row of the order list from an OrderData: the order id, the creation time, the price,
 * and a status label with its colour. A phone line either shows waiting text or shows a number
 * that is dialled when tapped. Rows are looked up by position in the list passed to the
 * constructor.
 */
package com.dordemex.application.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordemex.application.R;
import com.dordemex.application.data.OrderData;
import com.dordemex.application.util.TimeUtils;
import com.dordemex.application.view.ViewHolder;

import java.util.List;

public class OrderAdapter extends BaseAdapter
{
	private Context context;
	private List<OrderData> list;
	
	
	public OrderAdapter(Context context, List<OrderData> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list!=null?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderData order = list.get(position);
		// Reuses a recycled row when one is given. Every field below is set again for the current
		// order.
		convertView = convertView == null ? View.inflate(context, R.layout.myorder_item, null) : convertView;
		TextView txt_id = ViewHolder.get(convertView, R.id.txt_myorder_id);
		TextView txt_time = ViewHolder.get(convertView, R.id.txt_myorder_time);
		TextView txt_price = ViewHolder.get(convertView, R.id.txt_myorder_price);
		TextView txt_status = ViewHolder.get(convertView, R.id.txt_myorder_status);
		TextView tel = ViewHolder.get(convertView, R.id.tel);
		// A phone value equal to the literal string "null" means no number is set. The row then
		// shows "waiting for the order to be accepted" instead of a number.
		if (order.getPtel().equals("null"))
		{
			tel.setText("等待接单中");
		} else {
			tel.setText("电话："+order.getPtel());
		}
		
		// Set on every call, so a recycled row dials the number of the order it now shows.
		tel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials at once instead of opening the dialer, so the app needs the
				// CALL_PHONE permission. No number yet: nothing to dial.
				if (order.getPtel().equals("null")) {
					return;
				}
				Intent intent = new Intent(Intent.ACTION_CALL,  
        				Uri.parse("tel:"+order.getPtel()));  
        		context.startActivity(intent);  
			}
		});

		// Appending "" turns the int into text. setText(int) would treat the number as a resource
		// id.
		txt_id.setText(order.getOid()+"");
		// order_ctime holds seconds as a string, and TimeUtils.getTime takes milliseconds. For
		// example, "60" becomes 60000. Long.valueOf throws on text that is not a number.
		long orderTime = Long.valueOf(order.getOrder_ctime())*1000;
		txt_time.setText(TimeUtils.getTime(orderTime));
		// Appending "" makes the float into text, for example 12.5f shows as "12.5".
		txt_price.setText(order.getOrderprice()+"");
		// Only codes 0 and 2–6 have labels. Any other code clears the text a recycled row had.
		switch (order.getOrderstatus()) {
		case 0:
			txt_status.setText("新订单");
			// Colours are ARGB ints with full alpha (ff).
			txt_status.setTextColor(0xffffa07a);
			break;
		case 2:
			txt_status.setText("订单已确认");
			txt_status.setTextColor(0xff1e90ff);
			break;
		case 3:
			txt_status.setText("配送中");
			txt_status.setTextColor(0xff3cb371);
			break;
		case 4:
			txt_status.setText("已完成");
			txt_status.setTextColor(0xfffdf5e6);
			break;
		case 5:
			txt_status.setText("无效订单");
			txt_status.setTextColor(0xffbc8f8f);
			break;
		case 6:
			txt_status.setText("退单中");
			txt_status.setTextColor(0xffffa07a);
			break;
		default:
			txt_status.setText("");
			break;
		}
		return convertView;
	}

}
