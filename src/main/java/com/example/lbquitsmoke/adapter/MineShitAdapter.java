/*
 * Lists the user's own topics, one item_mine_topic row per TopicBean showing its title, brief and
 * publish time. Rows are recycled, and all three texts are reset on every bind.
 */
package com.example.lbquitsmoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.net.msg.user.bean.TopicBean;

import java.util.ArrayList;

/**
 * Rows of the user's own topics: title, brief and publish time.
 */
public class MineShitAdapter extends BaseAdapter {
	private ArrayList<TopicBean> list;
	Context context;

	public MineShitAdapter(Context context, ArrayList<TopicBean> list) {
		this.context = context;
		this.list = list;
	}

	public void bindData(ArrayList<TopicBean> list) {
		// This only replaces the list reference. The caller must call notifyDataSetChanged
		// afterwards for the view to show the new rows.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching, so the row's layout parameters take
			// effect. Recycled rows skip this step.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_topic, parent, false);
		}
		TopicBean topicBean = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(topicBean.title);
		((TextView) convertView.findViewById(R.id.tv_brief)).setText(topicBean.brief);
		((TextView) convertView.findViewById(R.id.tv_publishTime)).setText(topicBean.publishTime);
		return convertView;
	}
}
