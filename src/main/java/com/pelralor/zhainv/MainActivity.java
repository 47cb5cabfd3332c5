/*
 * Builds the launcher screen. It sets the shared tw flag from the device locale and initialises
 * the global image loader once. It then fills a menu from nav_drawer_items, while a tap reads the
 * address at the same position in movielist. A row opens PingDaoActivity with that address as the
 * url extra, and the button opens SearchActivity. Resume and pause are passed on to MobclickAgent.
 */
package com.pelralor.zhainv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public class MainActivity extends Activity {
	// Set from the configured locale: names are shown traditional and searches are sent simplified.
	public static boolean tw;
	ListView listview;
	String[] movielist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Locale locale = getResources().getConfiguration().locale;
		String country = locale.getCountry();
		// zh-TW and zh-HK give true; zh-CN, or English with country TW, give false.
		tw = locale.getLanguage().equals("zh") && (country.equals("TW") || country.equals("HK"));
		// The loader is a process-wide singleton, so this check lets the activity be recreated
		// without initialising it a second time.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		setContentView(R.layout.main);
		// Indexes must line up with nav_drawer_items: menu row i opens movielist[i], and a
		// movielist shorter than the menu throws when a later row is tapped.
		movielist = getResources().getStringArray(R.array.movielist);
		listview = (ListView) findViewById(R.id.listView1);
		listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.nav_drawer_items)));
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, PingDaoActivity.class);
				intent.putExtra("url", movielist[position]);
				startActivity(intent);
			}
		});
		findViewById(R.id.button1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MainActivity.this, SearchActivity.class));
			}
		});
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
