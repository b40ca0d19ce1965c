// Stand-in for the Weibo SDK: the web page part of a share message.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {

	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;
	public Bitmap thumb;

	public void setThumbImage(Bitmap bitmap) {
		thumb = bitmap;
	}
}
