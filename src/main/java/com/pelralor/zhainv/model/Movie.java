/*
 * Holds one listed film as plain get/set fields. Nothing is computed or checked, so each value is
 * whatever the caller set, and a value never set stays null or 0.
 */
package com.pelralor.zhainv.model;

import android.graphics.Bitmap;

import java.util.List;

public class Movie {
	private int index;
	private String name;
	private String url;
	private String imageurl;
	private Bitmap image;
	private String area;
	private String type;
	private String updateDate;
	private List<String[]> qvod;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public void setQvod(List<String[]> qvod) {
		this.qvod = qvod;
	}
}
