/*
 * Supplies the views for a banner that scrolls without end. Each position maps to a BannerData
 * through a modulo over the list. The banner's picture loads through Volley's ImageLoader, and
 * tapping the view opens ActivityWebView for that banner. The list and context come in through the
 * constructor. getItem, getItemId and getView read the list again on every call.
 */
package com.dordemex.application.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.dordemex.application.ActivityWebView;
import com.dordemex.application.DordeMexApplication;
import com.dordemex.application.R;
import com.dordemex.application.common.Content;
import com.dordemex.application.data.BannerData;
import com.dordemex.application.util.BitmapCache;

import java.util.List;

public class ImageAdapter extends BaseAdapter
{ 
	private List<BannerData> list;
    private Context mContext;  
    private LayoutInflater mInflater;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    public ImageAdapter(Context context,List<BannerData> list) {  
    	this.list = list;
        mContext = context;  
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        // Images load through the app's one Volley request queue. The loader checks BitmapCache
        // before it makes a network request.
        requestQueue = DordeMexApplication.mQueue;
		imageLoader = new ImageLoader(requestQueue,new BitmapCache());
    }  
    
    // Endless banner: positions wrap around the list
    @Override  
    public int getCount() {  
        return Integer.MAX_VALUE;  
    }  
  
    @Override  
    public Object getItem(int position) { 
        // With 3 banners, position 7 gives 7 % 3 = 1, the second banner. A null or empty list
        // gives null.
        return list != null && list.size() != 0 ? list.get(position % list.size()) : null;  
    }  
  
    @Override  
    public long getItemId(int position) {   
    	// The id is the list index, so with 3 banners positions 1, 4 and 7 all share id 1.
    	return list != null && list.size() != 0 ? position % list.size() : 0; 
    }  

    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
    	if (convertView == null) { 
    		// Inflated with no parent. A recycled view is reused as it is, so every field must be
    		// set again below.
    		convertView = mInflater.inflate(R.layout.image_item, null);
        }  
		// An empty list leaves the row as inflated, with no image and no click listener.
		if (list.size() != 0)
		{
			// Final so that the click listener below captures this banner.
			final BannerData data = list.get(position % list.size());
			ImageView img_banner = (ImageView) convertView.findViewById(R.id.img_banner);
			if (data.getPic() != null)
			{
				// The same drawable serves as the placeholder while loading and as the image on
				// error.
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(img_banner,
		                R.drawable.test, R.drawable.test);
				// The picture field is a path, appended to Content.ImageHead to form the full URL.
				imageLoader.get(Content.ImageHead+data.getPic(), listener);
			} else {
				img_banner.setImageResource(R.drawable.is_launcher);
			}
			// Set on every call, so a recycled view opens the banner it now shows, not the one it
			// showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,ActivityWebView.class);
					intent.putExtra("title", data.getTitle());
					// The banner's content field is passed as the "url" extra.
					intent.putExtra("url", data.getContent());
					mContext.startActivity(intent);
				}
			});
		}
        return convertView;  
    }   
}
