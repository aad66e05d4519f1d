/*
 * Shows the welcome pager and then hands off to GuidePage. The stored flag "isfristload", which
 * defaults to true, picks the path. On a first launch three pages are shown, and a tap on the
 * third clears the flag and opens GuidePage. Otherwise one page is shown, and a background thread
 * opens GuidePage after about two seconds. Push messaging is switched on before the pager is
 * built.
 */
package com.dordemex.application;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dordemex.application.adapter.WelcomeAdapter;
import com.dordemex.application.util.PreferencesUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;
import java.util.List;

public class WelcomePage extends BaseActivity implements ViewPager.OnPageChangeListener {
	private ViewPager viewpager;
	private List<View> list = new ArrayList<View>();
	@Override
	public int setLayout() {
		return R.layout.weclomepage;
	}

	@Override
	public void loadView() {
		//消息推送
		PushAgent mPushAgent = PushAgent.getInstance(this);
		// Turns on Umeng push for this device; the registration id requested on the next line is
		// not kept here.
		mPushAgent.enable();
		UmengRegistrar.getRegistrationId(this);
		viewpager = (ViewPager)findViewById(R.id.viewpager);
		// Page one keeps whatever image weclome_item holds; only pages two and three get their own
		// backgrounds below.
		View addview1 = View.inflate(getApplicationContext(), R.layout.weclome_item, null);
		View addview2 = View.inflate(getApplicationContext(), R.layout.weclome_item, null);
		ImageView img2 = (ImageView)addview2.findViewById(R.id.image_item);
		img2.setBackgroundResource(R.drawable.welcome2);
		View addview3 = View.inflate(getApplicationContext(), R.layout.weclome_item, null);
		ImageView img3 = (ImageView)addview3.findViewById(R.id.image_item);
		img3.setBackgroundResource(R.drawable.welcome3);
		// This listener is set even when page three is not shown; storing false here sends every
		// later launch down the single-page, timed path.
		addview3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferencesUtils.putBoolean(getApplicationContext(), "isfristload", false);
				startActivity(new Intent(getApplicationContext(),GuidePage.class));
				WelcomePage.this.finish();
			}
		});
		if(PreferencesUtils.getBoolean(getApplicationContext(), "isfristload", true)){
			list.add(addview1);
			list.add(addview2);
			list.add(addview3);
		}else{
			list.add(addview1);
		}
		viewpager.setAdapter(new WelcomeAdapter(list));
		if(!PreferencesUtils.getBoolean(getApplicationContext(), "isfristload", true)){
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Two one-second sleeps, so GuidePage opens roughly 2000 ms after loadView. An
					// interrupt only cuts that sleep short and prints the trace, and the loop goes
					// on.
					for(int i = 0 ; i < 2 ; i++){
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// The user may have left with back during the wait: then nothing opens.
					if (WelcomePage.this.isFinishing()) {
						return;
					}
					startActivity(new Intent(getApplicationContext(),GuidePage.class));
					WelcomePage.this.finish();
				}
			}).start();
		}
	}

	@Override
	public void loadNetInfo() {

	}

	@Override
	public void loadListen() {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		viewpager.setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
}
