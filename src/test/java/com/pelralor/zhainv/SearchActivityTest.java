/*
 * Checks how SearchActivity turns a term into a listing address. The term is made simplified under
 * a traditional locale, GB2312-encoded into keyword, and followed by s=1. It is also kept in the
 * searchold preferences, at most eight terms, newest first, with a clear row at the end.
 */
package com.pelralor.zhainv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTest {
	static final String SEARCH = "http://www.kanxi123.com/search.asp?keyword=";

	static String searched(SearchActivity search) {
		return started(search, PingDaoActivity.class).getStringExtra("url");
	}

	@Test
	public void termIsStoredAndSearchedAsGb2312() throws Exception {
		SearchActivity search = openSearch();
		type(search, "龙门");
		assertEquals(SEARCH + URLEncoder.encode("龙门", "gb2312") + "&s=1", searched(search));
		EditText field = (EditText) search.findViewById(R.id.editText1);
		field.setText("功夫");
		// The keyboard's search action must behave like the button.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(SEARCH + URLEncoder.encode("功夫", "gb2312") + "&s=1", searched(search));
		// Each distinct term is one key in searchold, so two searches give two entries.
		assertEquals(2, search.getSharedPreferences("searchold", 0).getAll().size());
	}

	@Test
	public void emptyTermDoesNothing() {
		SearchActivity search = openSearch();
		type(search, "");
		assertNull(shadowOf(search).getNextStartedActivity());
		assertEquals(0, search.getSharedPreferences("searchold", 0).getAll().size());
	}

	@Test
	public void historyKeepsEightNewestFirstAndReopens() throws Exception {
		SearchActivity search = openSearch();
		for (int i = 1; i <= 9; i++) {
			type(search, "片" + i);
			// Two milliseconds between searches keep their recorded order distinct.
			Thread.sleep(2);
		}
		// Nine rows after nine searches: the eight kept terms plus the clear row, with the oldest,
		// 片1, dropped.
		assertEquals(9, ((ListView) search.findViewById(R.id.listView1)).getCount());
		assertEquals(8, search.getSharedPreferences("searchold", 0).getAll().size());
		assertNull(search.getSharedPreferences("searchold", 0).getAll().get("片1"));
		search.finish();
		search = openSearch();
		ListView history = (ListView) search.findViewById(R.id.listView1);
		assertEquals(9, history.getCount());
		TextView first = (TextView) history.getAdapter().getView(0, null, history);
		assertEquals("片9", first.getText().toString());
		TextView last = (TextView) history.getAdapter().getView(8, null, history);
		assertEquals(search.getString(R.string.qingchu), last.getText().toString());
		// Row 1 is the second newest term, 片8; row 8, the last one, clears both the list and the
		// preferences.
		shadowOf(history).performItemClick(1);
		assertEquals(SEARCH + URLEncoder.encode("片8", "gb2312") + "&s=1", searched(search));
		shadowOf(history).performItemClick(8);
		assertEquals(0, history.getCount());
		assertEquals(0, search.getSharedPreferences("searchold", 0).getAll().size());
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void traditionalTermGoesOutSimplified() throws Exception {
		SearchActivity search = openSearch();
		type(search, "龍門");
		assertEquals(SEARCH + URLEncoder.encode("龙门", "gb2312") + "&s=1", searched(search));
	}
}
