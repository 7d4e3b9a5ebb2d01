/*
 * Shows City rows, each with a letter header that is visible only on the first row of its letter.
 * A position's section is the char code of the city's first sort letter, and -1 when the city has
 * none. getPositionForSection scans from the top for the first city whose upper-cased first letter
 * equals that code. getView uses both methods to decide whether to show the header.
 */
package com.garnolor.app.view.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garnolor.app.R;
import com.garnolor.app.beam.City;

import java.util.List;

/**
 * Cities sorted by letter. The first city of each letter shows the letter above its name.
 * Sections are the sort letters as chars.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

	private List<City> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<City> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/** 当ListView数据发生变化时,调用此方法来更新ListView */
	public void updateListView(List<City> list) {
		// The list is kept by reference, so later changes to it show on the next redraw.
		this.list = list;
		notifyDataSetChanged();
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_sort_city, null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		City city = list.get(position);

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		int section = getSectionForPosition(position);
		// Row 2 of [A, A, B] has section 'B', whose first position is 2, so its header shows; row
		// 1 has section 'A', first found at 0, so it stays hidden; section -1 never shows one.
		if (section != -1 && position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(city.getSortLetters());
		} else {
			// A recycled row may still have its header visible from an earlier position, so it is
			// hidden explicitly.
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(city.getName());
		return view;
	}

	static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}

	/** 根据ListView的当前位置获取分类的首字母的Char值; -1 for a city without a letter */
	@Override
	public int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		if (letters == null || letters.length() == 0) {
			return -1;
		}
		// The char widens to its code; for example, "H" gives 72.
		return letters.charAt(0);
	}

	/** 根据分类的首字母的Char值获取其第一次出现该首字母的位置; -1 when no city has it */
	@Override
	public int getPositionForSection(int section) {
		// A linear scan of the whole list, which getView runs once per row it binds.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			if (sortStr == null || sortStr.length() == 0) {
				continue;
			}
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
