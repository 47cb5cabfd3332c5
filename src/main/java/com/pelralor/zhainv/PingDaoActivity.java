/*
 * Shows films in a two-column grid and loads them one page at a time. The "url" extra picks the
 * source: a bundled asset list, the saved play records, or a scraped listing or search page.
 * onCreate reads the local sources into infos, builds the list with its load-more footer, and
 * starts the first MyAsyncTask. Each task bumps page, builds that page's Movie objects in the
 * background, and appends them to movies on the UI thread. MovieAdapter shows movies two per row,
 * so every page is padded to an even count. Tapping a cover opens XiangxiActivity, and the first
 * load also schedules a banner ad.
 */
package com.pelralor.zhainv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.pelralor.zhainv.model.Movie;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import taobe.tec.jcc.JChineseConvertor;

public class PingDaoActivity extends Activity {
	public static final String HTMLHEART="http://www.kanxi123.com";
	/**
	 * Static and set from the intent in onCreate. The values "assets", "PlayRecord" and "Favor"
	 * select local modes; any other value is fetched as a web address.
	 */
	static String htmlurl;
	String updatetime;
	/**
	 * Every page loaded so far, in display order. The adapter holds this same list, so
	 * onPostExecute appends to it and then only needs notifyDataSetChanged.
	 */
	List<Movie> movies = new ArrayList<Movie>();
	/**
	 * One-based number of the last page requested. It is 0 before the first load, and
	 * doInBackground raises it before building the page.
	 */
	int page = 0;
	/**
	 * Cleared when no further page exists; onPostExecute then removes the load-more footer.
	 */
	boolean havenext = true;
	MyAsyncTask mytask;
	View footer;
	MovieAdapter adapter;
	ListView listView;
	TextView more;
	LinearLayout ll;
	Animation ani1;
	/**
	 * Split records for the two local modes, one String[] per line or preference entry. It stays
	 * null for web sources.
	 */
	List<String[]> infos=null;
	int maxpage=0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * An AsyncTask runs only once, so this single instance is executed only on the first load,
	 * when the adapter is still null.
	 */
	Insertad insertad = new Insertad();
	RelativeLayout relativeLayout;
	JChineseConvertor jChineseConvertor;
	ItemClickListener itemClickListener=new ItemClickListener();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mulu);
		htmlurl=this.getIntent().getStringExtra("url");


		// Each line of the asset file holds fields joined by "+++". The page loader reads image
		// name, play entry, name, area, type and update date from indexes 0 to 5.
		if(htmlurl.equals("assets")){
			infos=new ArrayList<String[]>();
			String str="";
		try {
		InputStream in = getAssets().open("himg.txt");
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		while ((str = br.readLine()) != null) {

			String[] info= str.split("\\+\\+\\+");
			infos.add(info);
		}
		br.close();
	} catch (IOException e) {
		e.printStackTrace();
	}			
		}else if(htmlurl.equals("PlayRecord")){
			// Play records come from the map of every stored preference value; their key order is
			// not meaningful, so they are sorted below.
			infos=new ArrayList<String[]>();
			SharedPreferences plist = getSharedPreferences("PlayRecord", MODE_PRIVATE);
			Map<String, ?> pmap = plist.getAll();
			Set<String> keys = pmap.keySet();
			for(String key:keys){
				String record=(String) pmap.get(key);//时间+++名字+++地址
				String[] info= record.split("\\+\\+\\+");
				infos.add(info);
			}
			// Orders records newest first by the long in field 0. For o1=100 and o2=200, l3 is
			// 100, so 1 is returned and o1 goes after o2.
			Collections.sort(infos, new Comparator<String[]>(){
				public int compare(String[] o1, String[] o2) {
					int result = 0;
					long lo1=Long.valueOf(o1[0]);
					long lo2=Long.valueOf(o2[0]);
					long l3=lo2-lo1;
					if(l3>0){
						result = 1;
					}else if(l3!=0){
						result = -1;
					}
					return result;
				}
				}
			);	
		}
		try {
			jChineseConvertor = JChineseConvertor.getInstance();
		} catch (IOException e) {
			e.printStackTrace();
		}
		listView =(ListView) findViewById(R.id.listView1);
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		footer = LayoutInflater.from(this).inflate(R.layout.morebutton, null);
		more = (TextView) footer.findViewById(R.id.play_text);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The tag is true while a load is in flight, which stops a second click from
				// starting another page; onPostExecute sets it back to false.
				if ((Boolean) more.getTag()|| !havenext) {
					return;
				}
				// Cancelling the old task keeps two tasks from both advancing page and appending
				// to movies.
				if (mytask != null) {
					mytask.cancel(true);
				}
				more.setText(getString(R.string.loading));
				more.setTag(true);
				mytask = new MyAsyncTask();
				mytask.execute(0);
			}

		});

		// The footer must be added before setAdapter, which happens in the first onPostExecute.
		listView.addFooterView(footer);
		ll = (LinearLayout) findViewById(R.id.LinearLayout02);
		ImageView iv = (ImageView) findViewById(R.id.loading_img);
		ani1 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.proess);
		iv.startAnimation(ani1);
		
		// Starts page 1; argument 0 means step forward.
		mytask = new MyAsyncTask();
		mytask.execute(0);

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
	
	}

	/**
	 * True only while the current task is running and has not been cancelled.
	 */
	public boolean istaskrun() {
		if (mytask != null && mytask.getStatus() == AsyncTask.Status.RUNNING
				&& !mytask.isCancelled()) {
			return true;

		} else {
			return false;
		}

	}

	@Override
	protected void onDestroy() {
		// A cancelled AsyncTask skips onPostExecute, so no views of the destroyed activity are
		// touched.
		if (mytask != null) {
			mytask.cancel(true);
		}

		super.onDestroy();

	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class LineHolder {
		public TextView name1;
		public ImageView image1;
		public TextView name2;
		public ImageView image2;
		public RelativeLayout relative1;
		public RelativeLayout relative2;
	}

	/**
	 * Each row shows two movies, so getCount is half the list size. Each page is padded to an even
	 * size, which keeps position*2+1 inside the list.
	 */
	class MovieAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		Context context;
		private List<Movie> movies;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public MovieAdapter(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		public List<Movie> getMovies() {
			return movies;
		}

		public void setMovies(List<Movie> movies) {
			this.movies = movies;
		}

		@Override
		public int getCount() {

			if (movies.size() != 0) {
				return movies.size() / 2;
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		/**
		 * Rows are recycled through the LineHolder tag. Each image carries its index into movies
		 * as its tag, and ItemClickListener reads that tag to find the movie.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LineHolder movieHolder;
			if (convertView == null) {
				movieHolder = new LineHolder();
				convertView = mInflater.inflate(R.layout.movieline, null);
				movieHolder.name1 = (TextView) convertView
						.findViewById(R.id.textView1);
				movieHolder.image1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				movieHolder.relative1 = (RelativeLayout) convertView
						.findViewById(R.id.relative1);

				movieHolder.name2 = (TextView) convertView
						.findViewById(R.id.textView2);
				movieHolder.image2 = (ImageView) convertView
						.findViewById(R.id.imageView2);
				movieHolder.relative2 = (RelativeLayout) convertView
						.findViewById(R.id.relative2);
				// 为view设置标签
				convertView.setTag(movieHolder);
			} else {
				// 取出holder
				movieHolder = (LineHolder) convertView.getTag();
			}
			Movie m1 = movies.get(position * 2);
			String moviename1=m1.getName();
			// When MainActivity.tw is set, names pass through jChineseConvertor.s2t. The null
			// check skips the empty padding Movie.
			if (MainActivity.tw && moviename1!=null) {
				moviename1 = jChineseConvertor.s2t(moviename1);
			}
			movieHolder.name1.setText(moviename1);
			movieHolder.image1.setImageBitmap(m1.getImage());
			movieHolder.image1.setTag(position * 2);
			movieHolder.image1.setOnClickListener(itemClickListener);
			imageLoader.displayImage(m1.getImageurl(), movieHolder.image1,
					options, animateFirstListener);
			Movie m2 = movies.get(position * 2 + 1);
			String moviename=m2.getName();
			if (MainActivity.tw) {
				if(moviename!=null){
					moviename = jChineseConvertor.s2t(moviename);
				}
			}
			movieHolder.name2.setText(moviename);
			movieHolder.image2.setImageBitmap(m2.getImage());
			movieHolder.image2.setTag(position * 2 + 1);
			movieHolder.image2.setOnClickListener(itemClickListener);
			imageLoader.displayImage(m2.getImageurl(), movieHolder.image2,
					options, animateFirstListener);
			// A padding Movie has no name, so its cell is hidden but keeps its space, leaving the
			// left cell in place.
			if (m2.getName() == null) {
				movieHolder.relative2.setVisibility(View.INVISIBLE);
			} else {
				movieHolder.relative2.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}

	/**
	 * The parameter selects the direction: 0 moves forward a page and any other value moves back.
	 * doInBackground fills loaded, and onPostExecute publishes it on the UI thread.
	 */
	class MyAsyncTask extends AsyncTask<Integer,Integer,String>{
		// Films of this page, gathered off the UI thread; onPostExecute adds them to movies.
		List<Movie> loaded = new ArrayList<Movie>();


		@Override
		protected String doInBackground(Integer... params) {
			Document doc= null;
			havenext=true;
			if (params[0] == 0) {
				page++;
			} else {
				page--;
			}
			if(htmlurl.equals("assets")){
				for(int i=1;i<=10;i++){
					// Maps a page to one-based record numbers. With page 2 and 15 records, p runs
					// 11 to 15 and then stops. That gives 5 movies, padded to 6, and since 20 >=
					// 15 havenext becomes false.
					int p=(page-1)*10+i;
					if(infos.size()<p){
						break;
					}
					String[] info=infos.get(p-1);
					Movie movie=new Movie();
					List<String[]> qulist=new ArrayList<String[]>();
					String[] s={"全集",info[1]};
					qulist.add(s);
					// The one-based index is kept so ItemClickListener can find this record again
					// in infos.
					movie.setIndex(p);
					movie.setQvod(qulist);
					movie.setArea(info[3]);
					movie.setName(info[2]);
					movie.setType(info[4]);
					movie.setUpdateDate(info[5]);
					movie.setImageurl("assets://" + "himg/" + info[0]+".jpg");
					loaded.add(movie);	
				}
				if (loaded.size() % 2 != 0) {
					loaded.add(new Movie());

				}
				if(page*10>=infos.size()){
					havenext=false;
					return "0";
				}
				havenext=true;
				return "0";
			}else if(htmlurl.equals("PlayRecord")){
				for(int i=1;i<=10;i++){
					int p=(page-1)*10+i;
					if(infos.size()<p){
						break;
					}
					String[] info=infos.get(p-1);
					Movie movie=new Movie();
					movie.setIndex(p);
					movie.setUrl(info[2]);		
				    movie.setName(info[1]);
					// The cover is looked up on external storage under the record's name field.
					movie.setImageurl("file:///sdcard/soupian/image/"+info[1]);
					loaded.add(movie);	
				}
				if (loaded.size() % 2 != 0) {
					loaded.add(new Movie());

				}
				if(page*10>=infos.size()){
					havenext=false;
					return "0";
				}
				havenext=true;
				return "0";
			}else if(htmlurl.equals("Favor")){
				// The favourites mode builds no movies, so the list stays empty and the empty-list
				// toast is shown.
				return "0";	
			}
			// Up to three attempts are made. The loop ends early once a document has been parsed,
			// and an IOException leaves doc null so the next pass tries again.
			for (int i = 0; i < 3; i++) {
				if(doc!=null){
					break;
				}
			try {
				// Search addresses add "&page=N" for later pages, and listing addresses add "/N/".
				// For example, page 3 of a listing fetches htmlurl+"/3/".
				if(htmlurl.indexOf("search")>0){
					if(page==1){
						doc = Jsoup.parse(new URL(htmlurl), 6000);
					}else{
						doc = Jsoup.parse(new URL(htmlurl+"&page="+page), 6000);	
					}
				}else{
					if(page==1){
						doc = Jsoup.parse(new URL(htmlurl), 6000);
					}else{
						doc = Jsoup.parse(new URL(htmlurl+"/"+page+"/"), 6000);	
					}
				}
				// Defaults to the last page; only a next-page link found below sets it back to
				// true.
				havenext=false;
				if(htmlurl.indexOf("search")>0){
					// Takes the first results block, then reads each entry's cover, title and
					// relative link. HTMLHEART turns the link into an absolute address.
					Elements ele1=doc.select("div.k_sou-3").eq(0).select("div.k_sou-4");
					for (Element e : ele1) {
						Movie movie=new Movie();
						String img=e.select("img").attr("src");
						String name=e.select("div#k_sou-4c-a").select("a").text();
						String url=HTMLHEART+e.select("div#k_sou-4c-a").select("a").attr("href");
						movie.setName(name);
						movie.setImageurl(img);
						movie.setUrl(url);
						loaded.add(movie);	
					}				
				}else{
					Elements ele1=doc.select("div.k_list-1a").eq(0).select("div.k_list-lb");
					for (Element e : ele1) {
						Movie movie=new Movie();
						String img=e.select("img").attr("src");
						String name=e.select("div#k_list-lb-2-a").select("a").text();
						String url=HTMLHEART+e.select("div#k_list-lb-2-a").select("a").attr("href");
						movie.setName(name);
						movie.setImageurl(img);
						movie.setUrl(url);
						loaded.add(movie);	
					}
				}
				if (loaded.size() % 2 != 0) {
					loaded.add(new Movie());

				}
			
				// A page has a successor only if a pager link's text equals the next-page label.
				if(htmlurl.indexOf("search")>0){
					Elements eles=doc.select("div.k_sou-5").select("a");
					for(Element ele:eles){
						if(ele.text().equals("下一页")){
							havenext=true;
						}
					}	
				}else{
					Elements eles=doc.select("div.k_pape").select("a");
					for(Element ele:eles){
						if(ele.text().equals("下一页")){
							havenext=true;
						}
					}	
				}	
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			}
			return "0";

		}


		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so movies is only modified here while the adapter may be
			// reading it.
			movies.addAll(loaded);
			ll.setVisibility(View.INVISIBLE);
			// The first result creates the adapter. An empty first page shows the no-movie toast,
			// and this is also where the single ad task is started.
			if (adapter == null) {
				adapter = new MovieAdapter(PingDaoActivity.this);
				if (movies.size() == 0) {
					Toast.makeText(PingDaoActivity.this,getString(R.string.nomovie), Toast.LENGTH_LONG).show();
				}
				adapter.setMovies(movies);
				listView.setAdapter(adapter);
				listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				
					insertad.execute("");
				
			} else {
				adapter.notifyDataSetChanged();
			}

			more.setText(getString(R.string.more));
			more.setTag(false);
			if (!havenext) {
				listView.removeFooterView(footer);
			}
		}



	}

	/**
	 * The displayed-URI list is static and synchronized, so each image fades in over 500 ms only
	 * the first time it is shown, across all adapters.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * 广告条
	 */

	class Insertad extends AsyncTask<String, String, String> {

		/**
		 * Waits one second off the UI thread before the ad view is added in onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String f) {

			AdView adView = new AdView(PingDaoActivity.this);
			RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Pins the ad view to the bottom-left edge of relativeLayout, the activity's root
			// layout.
			relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
					adView.getId());
			relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
					adView.getId());
			relativeLayout.addView(adView, relLayoutParams);
			
		}

	}

	private class ItemClickListener implements View.OnClickListener {


		@Override
		public void onClick(View v) {
			String chapin="chapin";
			SharedPreferences chapinpreferences =getSharedPreferences(chapin, MODE_PRIVATE);
			// Counts every cover tap in the "chapin" preferences; this class never reads the count
			// back.
			int chapincount=chapinpreferences.getInt(chapin, 0);
			chapincount++;
			SharedPreferences.Editor editor = chapinpreferences.edit();
			editor.putInt(chapin, chapincount);
			editor.commit();
			
			// The tag is the index set in getView. In asset mode the record is looked up in infos
			// through the Movie's one-based index; other modes pass the Movie's url.
			int id=(Integer) v.getTag();
			Movie movie= movies.get(id);
			Intent intent=new Intent();
			intent.setClass(PingDaoActivity.this,XiangxiActivity.class);
			if(htmlurl.equals("assets")){
			intent.putExtra("hinfo", infos.get(movie.getIndex()-1));
			}else{
				intent.putExtra("url", movie.getUrl());	
			}
			PingDaoActivity.this.startActivity(intent);	
		}
		
	}


	
}
