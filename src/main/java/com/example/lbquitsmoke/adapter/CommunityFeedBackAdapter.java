/*
 * Binds a list of CommunityBean posts to rows. Each row shows a title, brief, author, time, praise
 * and comment counts, an optional reply block, an avatar and a grid of thumbnails. getView
 * inflates a row only when there is no view to reuse and stores its child views in a ViewHolder
 * kept as the view's tag. setData then fills those views from the bean at the given index each
 * time a row is shown or reused. The adapter keeps the caller's list object itself, so the
 * caller's changes to it appear after notifyDataSetChanged. Tapping a thumbnail opens an image
 * pager, and tapping the post area opens the detail screen.
 */
package com.example.lbquitsmoke.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.Gride.LookImgs.view.ImageGridAdapter;
import com.example.Gride.LookImgs.view.ImagePagerActivity;
import com.example.Gride.LookImgs.view.NoScrollGridView;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.CommunityDetailActivity;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.image.utils.CircularImage;
import com.example.lbquitsmoke.net.msg.user.bean.CommunityBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommunityFeedBackAdapter extends BaseAdapter {
	private ArrayList<CommunityBean> list;
	Context context;

	public CommunityFeedBackAdapter(Context context,
			ArrayList<CommunityBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * This only swaps the list reference, so the list view redraws only after notifyDataSetChanged
	 * or a new setAdapter.
	 */
	public void bindData(ArrayList<CommunityBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is made on every call, but for a recycled row it is replaced by the holder
		// in the tag, so each inflated row keeps one holder for its whole life.
		ViewHolder viewHolder = new ViewHolder();
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.community_feedback_item, null);
			viewHolder.lin_text = (LinearLayout) convertView
					.findViewById(R.id.lin_text);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_brief = (TextView) convertView
					.findViewById(R.id.tv_brief);
			viewHolder.tv_nickName = (TextView) convertView
					.findViewById(R.id.tv_nickName);
			viewHolder.tv_publishTime = (TextView) convertView
					.findViewById(R.id.tv_publishTime);
			viewHolder.tv_praiseNum = (TextView) convertView
					.findViewById(R.id.tv_praiseNum);
			viewHolder.tv_commentNum = (TextView) convertView
					.findViewById(R.id.tv_commentNum);
			viewHolder.gwContent = (TextView) convertView
					.findViewById(R.id.tv_official_reply);
			viewHolder.gridView = (NoScrollGridView) convertView
					.findViewById(R.id.gridviewa);
			viewHolder.rel_activity = (RelativeLayout) convertView
					.findViewById(R.id.rel_activity);
			viewHolder.img_photoImage = (CircularImage) convertView
					.findViewById(R.id.img_photoImage);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 设置数据
		setData(viewHolder, position);
		return convertView;
	}

	/**
	 * 点赞更新
	 * @param view
	 * @param itemIndex
	 */
	public void updateView(View view, int itemIndex) {
		// Works only on a row built by getView, whose tag is a ViewHolder. A null view, such as a
		// row that is off screen, is ignored, and otherwise the row is refilled from the bean at
		// itemIndex.
		if (null != view) {
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			viewHolder.tv_praiseNum.setText("100");
			setData(viewHolder, itemIndex);
		}
	}

	// 设置数据
	private void setData(final ViewHolder viewHolder, int itemIndex) {
		final CommunityBean communityBean = list.get(itemIndex);
		viewHolder.tv_title.setText(communityBean.title);
		viewHolder.tv_brief.setText(communityBean.brief);
		viewHolder.tv_nickName.setText(communityBean.nickName);
		viewHolder.tv_publishTime.setText(communityBean.publishTime);
		viewHolder.tv_praiseNum.setText(communityBean.praiseNum + "");
		viewHolder.tv_commentNum.setText(communityBean.commentNum + "");
		viewHolder.gwContent.setText(communityBean.gwContent);
		// An empty reply hides both the text and its container. The else branch shows them again,
		// which a recycled row needs after it displayed a post that had no reply.
		if (communityBean.gwContent.equals("")) {
			viewHolder.lin_text.setVisibility(View.GONE);
			viewHolder.gwContent.setVisibility(View.GONE);
		}else{
			viewHolder.lin_text.setVisibility(View.VISIBLE);
			viewHolder.gwContent.setVisibility(View.VISIBLE);
		}
			
		
			// The avatar comes from the first case that applies. That is the post's own photo URL,
			// then the bundled default cover rounded with a corner value of 10 when
			// getPhotoImageCreate is empty, and otherwise the photo from
			// SaveUserInfo.getPhotoImage.
			if(!communityBean.photoImage.equals("")){
				ImageLoader.getInstance().displayImage(
						communityBean.photoImage,
						viewHolder.img_photoImage);
			}else if (SaveUserInfo.getPhotoImageCreate(context).equals("")) {
				BitmapDrawable bdmap = (BitmapDrawable) context.getResources().getDrawable(
	                    R.drawable.defaultcovers);
	            Bitmap bitmap= bdmap.getBitmap();
	            BitmapDrawable  bitmapDrawable= new BitmapDrawable(ToolUtils.toRoundCorner(bitmap,10));
				viewHolder.img_photoImage.setBackgroundDrawable(bitmapDrawable);
			} else {
				ImageLoader.getInstance().displayImage(
						SaveUserInfo.getPhotoImage(context),
						viewHolder.img_photoImage);
			}
		
		// The grid shows smallTitleImgUrl, while the pager gets the full titleImgUrl list and the
		// tapped position, so tapping the third thumbnail opens the pager at index 2.
		List<String> smallListString = Arrays
				.asList(communityBean.smallTitleImgUrl);
		final List<String> listString = Arrays
				.asList(communityBean.titleImgUrl);

		if (smallListString != null && smallListString.size() > 0) {
			viewHolder.gridView.setVisibility(View.VISIBLE);
			viewHolder.gridView.setAdapter(new ImageGridAdapter(context,
					smallListString));
			viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Intent intent = new Intent(context, ImagePagerActivity.class);
					// The cast holds because a list returned by Arrays.asList is Serializable.
					intent.putExtra("image_urls", (Serializable) listString);
					intent.putExtra("image_index", position);
					context.startActivity(intent);
				}
			});
			// The post area gets a click listener only for posts that have thumbnails, and it
			// sends the id as a string with the type community.
			viewHolder.rel_activity
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(context,
									CommunityDetailActivity.class);
							intent.putExtra("id",
									String.valueOf(communityBean.id));
							intent.putExtra("type", "community");
							context.startActivity(intent);
						}
					});

		} else {
			viewHolder.gridView.setVisibility(View.GONE);
			// A recycled row drops the listener of the post it showed before; the list's item
			// click opens this post.
			viewHolder.rel_activity.setOnClickListener(null);
			viewHolder.rel_activity.setClickable(false);
		}
	}

	/**
	 * Filled once when a row is inflated and reused with that row. setData writes every field on
	 * each bind, so no value from an earlier post stays behind.
	 */
	private static class ViewHolder {
		LinearLayout lin_text;
		public TextView tv_title;
		public TextView tv_brief;
		public CircularImage img_photoImage;
		public TextView tv_nickName;
		public TextView tv_publishTime;
		public TextView tv_praiseNum;
		public TextView tv_commentNum;
		public TextView gwContent;
		NoScrollGridView gridView;
		RelativeLayout rel_activity;
	}
}
