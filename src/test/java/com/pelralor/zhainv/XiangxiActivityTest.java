/*
 * Opens XiangxiActivity by tapping a poster in a listing and checks both ways the screen is
 * filled. A featured film arrives with a hinfo array and plays its single link without leaving a
 * record. A channel film is fetched by url and leaves a play record, which the record listing then
 * shows first.
 */
package com.pelralor.zhainv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XiangxiActivityTest extends AppTest {
	static XiangxiActivity tapPoster(PingDaoActivity listing, int row) {
		// The poster is found on a freshly built row view, so the click works without the list
		// being laid out.
		listing.adapter.getView(row, null, listing.listView).findViewById(R.id.imageView1).performClick();
		return next(listing, XiangxiActivity.class);
	}

	static String text(XiangxiActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	static Intent play(XiangxiActivity detail, int row) {
		shadowOf((ListView) detail.findViewById(R.id.listView1)).performItemClick(row);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent;
	}

	@Test
	public void featuredFilmShowsItsFieldsAndPlays() {
		PingDaoActivity listing = menu(0);
		XiangxiActivity detail = tapPoster(listing, 1);
		// Row 1's first poster is the third film of the two-per-row list, so its hinfo must equal
		// infos entry 2.
		assertArrayEquals(listing.infos.get(2), detail.getIntent().getStringArrayExtra("hinfo"));
		// One detail opening is expected to leave the chapin counter at 1.
		assertEquals(1, listing.getSharedPreferences("chapin", 0).getInt("chapin", 0));
		assertEquals("欢乐颂", text(detail, R.id.textView1));
		assertEquals("大陆", text(detail, R.id.textView2));
		assertEquals("喜剧", text(detail, R.id.textView3));
		assertEquals("2026-11-03", text(detail, R.id.textView4));
		assertEquals("[全集]", detail.labels.toString());
		assertEquals("qvod://1003/huanle.rmvb", play(detail, 0).getDataString());
		// Featured films carry no url, so playing them writes nothing to PlayRecord.
		assertEquals(0, detail.getSharedPreferences("PlayRecord", 0).getAll().size());
	}

	@Test
	public void webFilmShowsItsPageAndLeavesAPlayRecord() {
		XiangxiActivity detail = tapPoster(menu(3), 1);
		String url = PingDaoActivity.HTMLHEART + "/movie/3.html";
		assertEquals(url, detail.getIntent().getStringExtra("url"));
		// The channel film's page loads in the background, so the test waits until its links
		// arrive.
		waitFor(() -> !detail.labels.isEmpty());
		assertEquals("新龙门客栈", text(detail, R.id.textView1));
		assertEquals("[第1集]", detail.labels.toString());
		assertEquals("qvod://kanxi/3/1.rmvb", play(detail, 0).getDataString());
		PingDaoActivity records = menu(1);
		assertEquals("新龙门客栈", records.movies.get(0).getName());
		assertEquals(url, records.movies.get(0).getUrl());
	}
}
