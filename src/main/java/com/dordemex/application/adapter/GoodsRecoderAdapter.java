/*
 * Lists cart goods with their quantity and line price, and lets the user raise or lower each
 * quantity. Quantities are shared with DordeMexApplication.list. Once the cart's total count
 * reaches groupNum, lines with a nonzero group-buy price are priced with it. Each tap broadcasts
 * Content.FINISHACTION and Content.ACTION, and add sends ACTION once more beforehand.
 */
package com.dordemex.application.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dordemex.application.DordeMexApplication;
import com.dordemex.application.R;
import com.dordemex.application.common.Content;
import com.dordemex.application.data.Goods;
import com.dordemex.application.view.ViewHolder;

import java.util.List;

/**
 * 购买记录adapter
 */
public class GoodsRecoderAdapter extends BaseAdapter {
	private Context context;
	private List<Goods> list;
	/**
	 * Total-count threshold for group-buy pricing; a negative value turns group pricing off.
	 */
	private int groupNum;
	public GoodsRecoderAdapter(Context context ,List<Goods> list ,int groupnum){
		this.context = context;
		this.list = list;
		this.groupNum = groupnum;
	}
	@Override
	public int getCount() {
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		final Goods good = list.get(position);
		View rowView = convertView;
		if(rowView == null){
			rowView = View.inflate(context, R.layout.goodsrecoderadapter, null);
		}
		TextView txt_name = ViewHolder.get(rowView, R.id.txt_goodsname);
		final TextView txt_num = ViewHolder.get(rowView, R.id.txt_goodsnum);
		Button btn_cut = ViewHolder.get(rowView, R.id.btn_cut);
		Button btn_add = ViewHolder.get(rowView, R.id.btn_add);
		final TextView txt_price = ViewHolder.get(rowView, R.id.txt_price);
		txt_name.setText(good.getFname());
		txt_num.setText("X"+good.getDbcount());
		if(groupNum>=0){
			// Example: with groupNum 3, cart counts of 2 and 1 make a total of 3, so a line with
			// ftprice set is priced at ftprice times its count. With a total of 2, the regular
			// fprice is used. A groupNum of 0 picks the group price whenever one is set.
			if(getOrderCount()>=groupNum&&good.getFtprice() !=0){
				txt_price.setText("￥"+good.getFtprice()*100*good.getDbcount()/100+"元");
			}else{
				txt_price.setText("￥"+good.getFprice()*100*good.getDbcount()/100+"元");
			}
		}else{
			txt_price.setText("￥"+good.getFprice()*100*good.getDbcount()/100+"元");
		}
		btn_cut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// At count 1, the tap drops the item from both the cart and this list and rebinds
				// every row; above 1, it updates only this row.
				if(good.getDbcount() > 0 ){
					good.setDbcount(good.getDbcount()-1);
					if(good.getDbcount()==0){
						DordeMexApplication.list.remove(good);
						list.remove(good);
						notifyDataSetChanged();
					}else{
						txt_num.setText("X"+good.getDbcount());
						addList(good);
						if(groupNum>=0){
							if(getOrderCount()>=groupNum){
								if(good.getFtprice()!=0){
									txt_price.setText("￥"+good.getFtprice()*100*good.getDbcount()/100+"元");
								}else{
									txt_price.setText("￥"+good.getFprice()*100*good.getDbcount()/100+"元");
								}
							}else{
								txt_price.setText("￥"+good.getFprice()*100*good.getDbcount()/100+"元");
							}
						}else{
							txt_price.setText("￥"+good.getFprice()*100*good.getDbcount()/100+"元");
						}
					}
				}else{
					// A count already at 0 or below removes the item without changing its count.
					DordeMexApplication.list.remove(good);
					list.remove(good);
					notifyDataSetChanged();
				}
				context.sendBroadcast(new Intent(Content.FINISHACTION));
				context.sendBroadcast(new Intent(Content.ACTION));
			}
		});
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				good.setDbcount(good.getDbcount()+1);
				txt_num.setText("X"+good.getDbcount());
				// Replaces the cart entry of this fid by this object; nothing is inserted if the
				// cart lacks this fid.
				addList(good);
				context.sendBroadcast(new Intent(Content.ACTION));
				if(groupNum>=0){
					if(getOrderCount()>=groupNum){
						if(good.getFtprice()!=0){
							txt_price.setText("￥"+good.getFtprice()*100*good.getDbcount()/100+"元");
						}else{
							txt_price.setText("￥"+good.getFprice()*100*good.getDbcount()/100+"元");
						}
					}else{
						txt_price.setText("￥"+good.getFprice()*100*good.getDbcount()/100+"元");
					}
				}else{
					txt_price.setText("￥"+good.getFprice()*100*good.getDbcount()/100+"元");
				}
				context.sendBroadcast(new Intent(Content.FINISHACTION));
				context.sendBroadcast(new Intent(Content.ACTION));
			}
		});
		return rowView;
	}
	/**
	 * The matching cart entry is swapped for this object and moved to the end; with no match, the
	 * cart is unchanged.
	 */
	private void addList(Goods good){
		for(int i = 0 ; i < DordeMexApplication.list.size() ; i++ ){
			if(DordeMexApplication.list.get(i).getFid() == good.getFid()){
				DordeMexApplication.list.remove(i);
				DordeMexApplication.list.add(good);
			}
		}
	}
	private void getGood(Goods good) {
		for(int i = 0 ; i < DordeMexApplication.list.size() ; i++ ){
			if(DordeMexApplication.list.get(i).getFid() == good.getFid()){
				good.setDbcount(DordeMexApplication.list.get(i).getDbcount());
			}
		}
	}
	/**
	 * Sums dbcount over every cart entry, so the threshold compares total portions, not distinct
	 * dishes; an empty cart gives 0.
	 */
	private int getOrderCount(){
		int ordercount = 0 ;
		for(Goods g : DordeMexApplication.list){
			ordercount+=g.getDbcount();
		}
		return ordercount ;
	}
}
