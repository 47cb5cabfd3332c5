/*
 * Checks the launcher. The default locale leaves tw false, every menu row starts PingDaoActivity
 * with the movielist entry of the same index, the button starts SearchActivity, and a zh-TW
 * configuration sets tw.
 */
package com.pelralor.zhainv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {
	@Test
	public void menuRowsOpenTheirListingsAndButtonOpensSearch() {
		MainActivity main = launch();
		assertFalse(MainActivity.tw);
		ListView menu = (ListView) main.findViewById(R.id.listView1);
		String[] urls = main.getResources().getStringArray(R.array.movielist);
		assertEquals(main.getResources().getStringArray(R.array.nav_drawer_items).length, menu.getCount());
		// Loops over urls rather than menu rows, so the menu count is checked only against
		// nav_drawer_items.
		for (int i = 0; i < urls.length; i++) {
			shadowOf(menu).performItemClick(i);
			assertEquals(urls[i], started(main, PingDaoActivity.class).getStringExtra("url"));
		}
		main.findViewById(R.id.button1).performClick();
		started(main, SearchActivity.class);
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void traditionalLocaleSetsTw() {
		launch();
		assertTrue(MainActivity.tw);
	}
}
