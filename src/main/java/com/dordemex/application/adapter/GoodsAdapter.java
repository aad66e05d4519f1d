/*
 * Renders menu rows for Goods and edits the shared cart, DordeMexApplication.list, as the user
 * taps add and cut. Each getView first copies the cart quantity for the row's fid into its Goods,
 * then shows the prices, stock and like count and wires up the buttons. Add puts a new item into
 * the cart or raises its count. Cut lowers the count, drops the item at zero and broadcasts
 * Content.ACTION. Images and like requests both go through the app-wide Volley queue.
 */
package com.dordemex.application.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dordemex.application.DordeMexApplication;
import com.dordemex.application.R;
import com.dordemex.application.common.Content;
import com.dordemex.application.data.Goods;
import com.dordemex.application.net.NetAddress;
import com.dordemex.application.util.BitmapCache;
import com.dordemex.application.util.PreferencesUtils;
import com.dordemex.application.util.ToastUtils;
import com.dordemex.application.view.ViewHolder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Menu rows with cart buttons. Cart state lives in DordeMexApplication.list and is matched by
 * fid. A good's dbcount is the quantity ordered.
 */
public class GoodsAdapter extends BaseAdapter {
	private Context context;
	private List<Goods> list;
	private ImageView buyImg;
	private final RequestQueue requestQueue;
	/**
	 * Built once per adapter with a new BitmapCache and shared by every row's image load.
	 */
	private final ImageLoader imageLoader;
	//回调接口
	private HolderClickListener mHolderClickListener;
	@SuppressWarnings("deprecation")
	public GoodsAdapter(Context context , List<Goods> list ){
		this.context = context;
		this.list = list;
		//初始化每个item图片缓存
		requestQueue = DordeMexApplication.mQueue;
		imageLoader = new ImageLoader(requestQueue, new BitmapCache());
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
		final TextView txt_dbcount ;
		if(rowView == null){
			rowView = View.inflate(context, R.layout.shopping_item, null);
		}
		//加载图片
		ImageView img_goods = ViewHolder.get(rowView, R.id.img_goods);
		// A row without a picture path shows default_image, and so does a row whose image is still
		// loading or failed to load.
		if(good.getFpic()!=null){
			String url = "http://shop.example" + good.getFpic();
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					img_goods, R.drawable.default_image,
					R.drawable.default_image);
			imageLoader.get(url, listener);
		}else{
			img_goods.setImageResource(R.drawable.default_image);
		}
		//加载数据
		TextView style = ViewHolder.get(rowView, R.id.style);
		style.setText(good.getFaname());
		TextView txt_name = ViewHolder.get(rowView, R.id.txt_goodname);
		final TextView txt_zancount = ViewHolder.get(rowView, R.id.zancount);
		txt_zancount.setText("("+good.getFtop()+")");
		txt_name.setText(good.getFname());
		TextView txt_price = ViewHolder.get(rowView, R.id.txt_sellprice);
		txt_dbcount = ViewHolder.get(rowView, R.id.txt_dbcount);
		RelativeLayout stockview = ViewHolder.get(rowView, R.id.saleout_layout);
		stockview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		// The sold-out overlay shows at stock 0 or below. Its empty click listener makes it
		// clickable, so taps on it are consumed there.
		if(good.getStock()>0){
			stockview.setVisibility(View.GONE);
		}else{
			stockview.setVisibility(View.VISIBLE);
		}
		TextView txt_tuangou = ViewHolder.get(rowView, R.id.txt_tuangou);
		if(good.getFtprice()==0){
			txt_tuangou.setText("此菜品无团购活动");
		}else{
			txt_tuangou.setText("(团购：￥"+good.getFtprice()+"/份)");
		}
		// Must run before the count is shown: it overwrites this Goods' dbcount with the count of
		// the cart entry with the same fid, so rows rebuilt from fresh objects still show the
		// cart.
		getGood(good);
		txt_dbcount.setText(good.getDbcount()+"");
		txt_price.setText("￥"+good.getFprice() + "/份");
		Button btn_add = ViewHolder.get(rowView, R.id.btn_add);
		final Button btn_cut =  ViewHolder.get(rowView, R.id.btn_cut);
		if(good.getDbcount()>0){
			btn_cut.setVisibility(View.VISIBLE);
			txt_dbcount.setVisibility(View.VISIBLE);
		}else{
			btn_cut.setVisibility(View.GONE);
			txt_dbcount.setVisibility(View.GONE);
		}
		// When isonline is false, the add button is hidden and no listeners are set; the cut
		// button still follows the count.
		if(PreferencesUtils.getBoolean(context, "isonline")){
			btn_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first tap sets the count to 1 and appends this object to the cart. Later
					// taps go through add, which raises the count and swaps the cart entry.
					// Neither path sends Content.ACTION.
					if(good.getDbcount()==0){
						good.setDbcount(1);
						txt_dbcount.setText(good.getDbcount()+"");
						DordeMexApplication.list.add(good);
					}else{
						add(good,txt_dbcount);
					}
					if(mHolderClickListener!=null){
						int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
						v.getLocationInWindow(start_location);// 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
						buyImg = new ImageView(context);// buyImg是动画的图片
						buyImg.setImageResource(R.drawable.sign);// 设置buyImg的图片
						mHolderClickListener.onHolderClick(buyImg,start_location);// 触发点击回调
					}
					btn_cut.setVisibility(View.VISIBLE);
					txt_dbcount.setVisibility(View.VISIBLE);
				}
			});
			btn_cut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Example: a count of 1 becomes 0 and the item leaves the cart, so addList
					// finds no match and does nothing. A count of 3 becomes 2, and the cart entry
					// is replaced by this object.
					if(good.getDbcount() > 0 ){
						good.setDbcount(good.getDbcount()-1);
						txt_dbcount.setText(good.getDbcount() + "");
						if(good.getDbcount()==0){
							DordeMexApplication.list.remove(good);
						}
						addList(good);
					}else{
						DordeMexApplication.list.remove(good);
						ToastUtils.show(context, "数量不能小于0");
						txt_dbcount.setText(good.getDbcount() + "");
					}
					// Sends the Content.ACTION broadcast after every cut, even one that
					// changed nothing.
					cut(good,txt_dbcount);
				}
			});
		}else{
			btn_add.setVisibility(View.GONE);
		}
		ImageView btn_zan = ViewHolder.get(rowView, R.id.btn_zan);
		btn_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//请求网络
				String url = NetAddress.getZanpath(new String[][]{
					{"fid",good.getFid()+""}	
				});
				// When flag is true, the new like count under data is shown and stored on the
				// Goods, so a rebind keeps it. A false flag and an error response both toast, and
				// a missing key only prints the trace.
				JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET, url, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									if(response.getBoolean("flag")){
										txt_zancount.setText("("+response.getInt("data")+")");
										good.setFtop(response.getInt("data"));
									}else{
										ToastUtils.show(context,"点赞失败");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								ToastUtils.show(context,"点赞失败");
							}
						}){
					public RetryPolicy getRetryPolicy() {
						// 2000 ms timeout, 10 retries and a 1.0 multiplier, which doubles the
						// timeout after each failed try: 2 s, 4 s, 8 s … before the error toast.
						return new DefaultRetryPolicy(2000, 10, 1.0f);
					}
				};
				jrequest.setShouldCache(true);
				requestQueue.add(jrequest);
			}
		});
		
		return rowView;
	}
	
	
	/**
	 * Raises the count, shows it and swaps the cart entry. It never inserts into the cart.
	 */
	private void add(Goods good, TextView txt_dbcount) {
		good.setDbcount(good.getDbcount()+1);
		txt_dbcount.setText(good.getDbcount()+"");
		addList(good);
	}
	
	/**
	 * Only broadcasts Content.ACTION; both arguments go unused.
	 */
	private void cut(Goods good, TextView txt_dbcount) {
		context.sendBroadcast(new Intent(Content.ACTION));
	}
	
	/**
	 * Replaces the cart entry with a matching fid by this object, at the end of the list. Example:
	 * with cart [A, B] and a good A' that has A's fid, index 0 matches and the cart becomes [B,
	 * A']. Index 1 then matches A' itself and re-adds it, leaving [B, A'], and the loop stops at
	 * size 2. With no match, nothing is added.
	 */
	private void addList(Goods good){
		for(int i = 0 ; i < DordeMexApplication.list.size() ; i++ ){
			if(DordeMexApplication.list.get(i).getFid() == good.getFid()){
				DordeMexApplication.list.remove(i);
				DordeMexApplication.list.add(good);
			}
		}
	}
	/**
	 * With no match in the cart, this Goods keeps its own count.
	 */
	private void getGood(Goods good) {
		for(int i = 0 ; i < DordeMexApplication.list.size() ; i++ ){
			if(DordeMexApplication.list.get(i).getFid() == good.getFid()){
				good.setDbcount(DordeMexApplication.list.get(i).getDbcount());
			}
		}
	}
	//定义一个回调接口
	public interface HolderClickListener {
		public void onHolderClick(ImageView buyImg, int[] start_location);// 回调函数
	}
	// 自定义一个方法，把点击事件传递出来
	public void setOnHolderClickListener(
			HolderClickListener holderClickListener) {
		this.mHolderClickListener = holderClickListener;
	}
	/**
	 * Zeroes the counts of this adapter's Goods and rebinds the rows. DordeMexApplication.list is
	 * not emptied, so getGood copies back the count of any cart entry that is a different object
	 * with the same fid.
	 */
	public void clearallcount(){
		for(int i = 0 ; i < list.size() ; i ++){
			list.get(i).setDbcount(0);
		}
		notifyDataSetChanged();
	}
}
