/*
 * Pages through image URLs passed in the intent, one full-screen ImageView per page. The pager
 * adapter builds a view when a page is needed, loads its URL through ImageLoader and removes the
 * view when the pager drops the page. The page view itself serves as the key that the adapter
 * returns.
 */
package com.example.Gride.LookImgs.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.lbquitsmoke.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * Shows a post's full-size pictures (extra image_urls), one a page, starting at image_index.
 */
public class ImagePagerActivity extends Activity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		final List<String> urls = (List<String>) getIntent().getSerializableExtra("image_urls");
		// Sets up the shared loader if it has no configuration yet, so displayImage below can run.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the page key, so a view matches only
				// its own key.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ImagePagerActivity.this);
				container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				ImageLoader.getInstance().displayImage(urls.get(position), imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Balances addView in instantiateItem; without it, dropped pages would pile up in
				// the container.
				container.removeView((View) object);
			}
		});
		// Called after the adapter is set, so the pager has pages to move to; with no extra it
		// opens on the first image.
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}
}
