/*
 * Shows one film's details and play links, from either of two intent inputs. A hinfo array fills
 * every field at once, with the poster from assets and a single link. Otherwise XiangxiTask
 * fetches the url page off the main thread, and onPostExecute fills the name, poster and qvod
 * links. A tapped row opens its address with ACTION_VIEW, and first saves a play record when the
 * film came by url.
 */
package com.pelralor.zhainv;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import taobe.tec.jcc.JChineseConvertor;

public class XiangxiActivity extends Activity {
	String url;
	String name;
	TextView nametext;
	ImageView image;
	ListView listview;
	/**
	 * labels[i] and addresses[i] describe the same link and are always appended together, so a
	 * tapped row position indexes both lists.
	 */
	List<String> labels = new ArrayList<String>();
	List<String> addresses = new ArrayList<String>();
	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiangxi);
		nametext = (TextView) findViewById(R.id.textView1);
		image = (ImageView) findViewById(R.id.imageView1);
		listview = (ListView) findViewById(R.id.listView1);
		adapter = new ArrayAdapter<String>(this, R.layout.urlitem, R.id.textView1, labels);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Only a film opened by its page address is kept, so that the record reopens it.
				if (url != null) {
					SharedPreferences.Editor editor = getSharedPreferences("PlayRecord", MODE_PRIVATE).edit();
					// Keyed by page address, so replaying a film overwrites its entry; the value
					// is millis+++name+++url, and name here is the unconverted name kept by show.
					editor.putString(url, System.currentTimeMillis() + "+++" + name + "+++" + url);
					editor.commit();
				}
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(addresses.get(position))));
			}
		});
		// hinfo is a featured line: image, play address, name, area, type, update date.
		String[] hinfo = getIntent().getStringArrayExtra("hinfo");
		url = getIntent().getStringExtra("url");
		if (hinfo != null) {
			show(hinfo[2], "assets://himg/" + hinfo[0] + ".jpg");
			((TextView) findViewById(R.id.textView2)).setText(hinfo[3]);
			((TextView) findViewById(R.id.textView3)).setText(hinfo[4]);
			((TextView) findViewById(R.id.textView4)).setText(hinfo[5]);
			labels.add("全集");
			addresses.add(hinfo[1]);
		} else {
			// A null or unreachable url makes new URL or Jsoup throw an IOException, so
			// doInBackground returns null and onPostExecute leaves the screen empty.
			new XiangxiTask().execute(url);
		}
	}

	private void show(String moviename, String imageurl) {
		// The unconverted name is kept for the play record; only the on-screen text is made
		// traditional.
		name = moviename;
		if (MainActivity.tw && moviename != null) {
			try {
				moviename = JChineseConvertor.getInstance().s2t(moviename);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		nametext.setText(moviename);
		ImageLoader.getInstance().displayImage(imageurl, image);
	}

	class XiangxiTask extends AsyncTask<String, Integer, Document> {
		@Override
		protected Document doInBackground(String... params) {
			try {
				// 6000 is the timeout in milliseconds; a timeout, a bad address or a failed read
				// all end in null.
				return Jsoup.parse(new URL(params[0]), 6000);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Document doc) {
			if (doc == null) {
				return;
			}
			show(doc.select("h1").text(), doc.select("img").attr("src"));
			for (Element a : doc.select("a[href^=qvod://]")) {
				labels.add(a.text());
				addresses.add(a.attr("href"));
			}
			adapter.notifyDataSetChanged();
		}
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
