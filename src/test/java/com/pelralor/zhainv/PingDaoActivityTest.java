/*
 * Drives PingDaoActivity through its entry points (menu rows, search and play records) against
 * pages built from films.txt. It checks paging, empty results, the order of records and
 * traditional names.
 */
package com.pelralor.zhainv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pelralor.zhainv.model.Movie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PingDaoActivityTest extends AppTest {
	@Test
	public void channelListsTwoFilmsARowAndLoadsMore() throws Exception {
		// Row 3 is a channel whose first page has ten films; the adapter shows two per row, so 10
		// films give 5 rows.
		PingDaoActivity listing = menu(3);
		assertEquals(10, listing.movies.size());
		assertEquals(5, listing.adapter.getCount());
		assertEquals("叶问", listing.movies.get(0).getName());
		assertEquals(PingDaoActivity.HTMLHEART + "/movie/1.html", listing.movies.get(0).getUrl());
		assertEquals(1, listing.listView.getFooterViewsCount());
		listing.more.performClick();
		// get() waits for the background fetch but runs no main-thread callback, which is why
		// movies must still hold 10.
		listing.mytask.get();
		// the list that the shown adapter reads changes only on the main thread
		assertEquals(10, listing.movies.size());
		more(listing);
		// The second page brings the total to 14; the footer goes once the server sends no
		// next-page link.
		assertEquals(14, listing.movies.size());
		assertEquals("黄飞鸿", listing.movies.get(12).getName());
		// The final entry is expected to have a null name, so that the two-per-row list has an
		// even length.
		assertNull(listing.movies.get(13).getName());
		assertEquals(0, listing.listView.getFooterViewsCount());
	}

	@Test
	public void searchListsOnlyMatchingFilmsByPage() {
		SearchActivity search = openSearch();
		type(search, "龙");
		PingDaoActivity listing = listing(search);
		assertEquals(10, listing.movies.size());
		more(listing);
		assertEquals(12, listing.movies.size());
		// subList(0, 11) leaves out entry 11, which is expected to have no name and so no text to
		// match.
		for (Movie movie : listing.movies.subList(0, 11)) {
			assertTrue(movie.getName(), movie.getName().contains("龙"));
		}
		assertEquals(0, listing.listView.getFooterViewsCount());
	}

	@Test
	public void emptyListingsShowTheNotice() {
		SearchActivity search = openSearch();
		type(search, "没有这部");
		PingDaoActivity listing = listing(search);
		assertEquals(0, listing.adapter.getCount());
		assertEquals(listing.getString(R.string.nomovie), ShadowToast.getTextOfLatestToast());
		// Clears the first toast, so the second check can only pass if the empty channel shows its
		// own.
		ShadowToast.reset();
		listing = menu(2);
		assertEquals(0, listing.adapter.getCount());
		assertEquals(listing.getString(R.string.nomovie), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void featuredShowsTenThenTheRest() {
		PingDaoActivity listing = menu(0);
		assertEquals(10, listing.movies.size());
		assertEquals("龙门飞甲", listing.movies.get(0).getName());
		assertEquals("assets://himg/h1.jpg", listing.movies.get(0).getImageurl());
		more(listing);
		assertEquals(12, listing.movies.size());
		assertEquals(0, listing.listView.getFooterViewsCount());
	}

	@Test
	public void playRecordsShowNewestFirst() {
		// Written in an order other than their times: the listing must sort by the leading millis,
		// largest first (3000, 2000, 1000).
		launch().getSharedPreferences("PlayRecord", 0).edit()
				.putString("a", "1000+++旧片+++http://www.kanxi123.com/movie/1.html")
				.putString("b", "3000+++新片+++http://www.kanxi123.com/movie/2.html")
				.putString("c", "2000+++中片+++http://www.kanxi123.com/movie/3.html").commit();
		PingDaoActivity listing = menu(1);
		assertEquals("新片", listing.movies.get(0).getName());
		assertEquals("中片", listing.movies.get(1).getName());
		assertEquals("旧片", listing.movies.get(2).getName());
		assertEquals("http://www.kanxi123.com/movie/2.html", listing.movies.get(0).getUrl());
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void traditionalLocaleShowsTraditionalNames() {
		PingDaoActivity listing = menu(3);
		// Builds a row view straight from the adapter to read the converted name without laying
		// out the list.
		TextView name = (TextView) listing.adapter.getView(0, null, listing.listView).findViewById(R.id.textView1);
		assertEquals("葉問", name.getText().toString());
	}
}
