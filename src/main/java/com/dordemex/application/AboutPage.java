/*
 * Shows the app's version in the about screen and closes it from the back button; BaseActivity
 * runs these methods in order (layout, views, listeners, network) and this screen loads nothing
 * from the network.
 */
package com.dordemex.application;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutPage extends BaseActivity {
	private ImageView btn_back;
	private TextView txt_version;

	@Override
	public int setLayout() {
		return R.layout.aboutpage;
	}

	@Override
	public void loadView() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		txt_version = (TextView) findViewById(R.id.txt_version);
		try {
			// Reads versionName from the package manager for this app's own package; if the lookup
			// throws, only the stack trace is printed and the text keeps whatever the layout gives
			// it.
			txt_version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadListen() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void loadNetInfo() {

	}
}
