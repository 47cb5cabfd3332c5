/*
 * Shows a search screen backed by a history of recent terms, stored in SharedPreferences as
 * term-to-last-search-time pairs. On create, the stored pairs are loaded into datalist and sorted
 * newest first, and SearchAdapter shows them plus one extra row that clears the history.
 * Submitting through the keyboard search action or the button records the term, trims the history
 * and opens PingDaoActivity with a search URL. Tapping a history row opens the same URL without
 * touching the history. When MainActivity.tw is set, the term is passed through t2s before it is
 * GB2312-encoded.
 */
package com.pelralor.zhainv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import taobe.tec.jcc.JChineseConvertor;

public class SearchActivity extends Activity {
	EditText edittext;
	ImageView button;
	ListView listview;
	SearchAdapter sadapter;
	String SEARCH_OLD="searchold";
	RelativeLayout relativeLayout;
	/**
	 * Each element is {term String, last-search time Long}; the adapter treats index
	 * datalist.size() as the clear row.
	 */
	List<Object[]>datalist=new ArrayList<Object[]>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		edittext=(EditText)findViewById(R.id.editText1);
		button=(ImageView)findViewById(R.id.button1);
		listview=(ListView)findViewById(R.id.listView1);
		datalist.clear();
		SharedPreferences pre=getSharedPreferences(SEARCH_OLD, MODE_PRIVATE);
		Map<String,?> maps=pre.getAll();
		Iterator iter = maps.entrySet().iterator();

		while (iter.hasNext()) {
		    Map.Entry entry = (Map.Entry) iter.next();
		    Object key = entry.getKey();
		    Object val = entry.getValue();
		    datalist.add(new Object[]{key,val});
		}
		// newest search first
		Collections.sort(datalist, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] arg0, Object[] arg1) {
				// Subtracting the times sorts descending: if arg0 has time 200 and arg1 has 100,
				// tmp is -100, so compare returns -1 and the newer arg0 comes first. Every stored
				// value must be a Long, or this cast throws.
				long tmp=(Long)arg1[1]-(Long)arg0[1];
				return tmp>0?1:(tmp==0?0:-1);
			}
			
		});
		edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int actionid, KeyEvent arg2) {
				if (actionid == EditorInfo.IME_ACTION_SEARCH) {
					search();
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				search();
			}
		});
		sadapter=new SearchAdapter(this);
		listview.setAdapter(sadapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1,
					int position, long arg3) {
				// the extra last row clears the history
				if(position==datalist.size()){
					// Clearing the editor removes every key in the file; emptying datalist then
					// makes getCount return 0, so the clear row disappears too.
					SharedPreferences pre=getSharedPreferences(SEARCH_OLD, MODE_PRIVATE);
					SharedPreferences.Editor editor=pre.edit();
					editor.clear();
					editor.commit();
					datalist.clear();
					sadapter.notifyDataSetChanged();
				}else{
					// Unlike search(), this path does not refresh the term's timestamp or its
					// position.
					String search=(String)datalist.get(position)[0];
					try {
						if(MainActivity.tw){
							JChineseConvertor jChineseConvertor = JChineseConvertor.getInstance();
							if(search!=null){
								search = jChineseConvertor.t2s(search);
							}
						}
						// If the charset is unsupported, the exception is caught below and no
						// activity is started.
						String keyword=URLEncoder.encode(search,"gb2312");
						Intent localIntent = new Intent();
						localIntent.setClass(SearchActivity.this, PingDaoActivity.class);
						localIntent.putExtra("url", "http://www.kanxi123.com/search.asp?keyword="+keyword+"&s=1");
						startActivity(localIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		relativeLayout=(RelativeLayout)findViewById(R.id.relativeLayout);
		addad();
	}
	private void addad() {
		// The banner spans the full width and is pinned to the bottom-left of relativeLayout.
		AdView adView = new AdView(this);
		RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, adView.getId());
		relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, adView.getId());
		relativeLayout.addView(adView, relLayoutParams);
	}
	private void search(){
		String search=edittext.getText().toString();
		// Empty input does nothing, but whitespace-only input is still saved and searched.
		if(!search.equals("")){
			Long l=System.currentTimeMillis();
			SharedPreferences pre=getSharedPreferences(SEARCH_OLD, MODE_PRIVATE);
			SharedPreferences.Editor editor=pre.edit();
			// An existing key is overwritten, so a repeated term only gets a newer time.
			editor.putLong(search, l);
			// A term searched again keeps one row, moved to the front below.
			for(int i=0;i<datalist.size();i++){
				if(search.equals(datalist.get(i)[0])){
					datalist.remove(i);
					break;
				}
			}
			// Caps the history at eight rows: with eight rows and a new term, the oldest is
			// dropped from both list and file, leaving seven, and the add below brings it back to
			// eight. A repeated term already freed its slot above.
			if(datalist.size()>7){
				Object[] ob=datalist.remove(datalist.size()-1);
				editor.remove((String)ob[0]);
			}
			// One commit writes the new time and any removed oldest key together.
			editor.commit();
			// Inserting at index 0 keeps the newest-first order set by the sort.
			datalist.add(0,new Object[]{search,l});
			sadapter.notifyDataSetChanged();
			try {
				if(MainActivity.tw){
					JChineseConvertor jChineseConvertor = JChineseConvertor.getInstance();
					if(search!=null){
						search = jChineseConvertor.t2s(search);
					}
				}
				String keyword=URLEncoder.encode(search,"gb2312");
				Intent localIntent = new Intent();
				localIntent.setClass(SearchActivity.this, PingDaoActivity.class);
				localIntent.putExtra("url", "http://www.kanxi123.com/search.asp?keyword="+keyword+"&s=1");
				startActivity(localIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	class SearchAdapter extends BaseAdapter{
		Context context;
		private LayoutInflater mInflater;
		public SearchAdapter(Context context) {
			this.context=context;
			mInflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// One row more than the history holds, so the last row is the clear row; an empty
			// history shows no rows at all.
			return datalist!=null&&datalist.size()!=0?datalist.size()+1:0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			TextView textview;
			// The TextView is stored as the row's tag, so recycled rows skip findViewById.
			if(convertView==null){
				convertView=mInflater.inflate(R.layout.searchline, null);
				textview=(TextView) convertView.findViewById(R.id.textView1);
				convertView.setTag(textview);
			}else{
				textview=(TextView) convertView.getTag();
			}
			if(position==datalist.size()){
				textview.setText(getString(R.string.qingchu));
			}else{
				String str=(String)datalist.get(position)[0];
				textview.setText(str);
			}
			return convertView;
		}
		
	}
	
	public void onResume() {
		super.onResume();
		// The MobclickAgent onResume and onPause calls are made in pairs, one in each lifecycle
		// method.
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
