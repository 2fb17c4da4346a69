/*
 * Supplies a list widget with one row per chapter, showing the chapter title, the book title and
 * an image. Rows are recycled through a Hoder kept in each view's tag. The constructor keeps a
 * reference to the caller's list, so clear() empties that same list before asking the view to
 * redraw.
 */
package com.quanobex.comic.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quanobex.comic.R;
import com.quanobex.comic.object.Book;
import com.quanobex.comic.object.Chapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {
	private List<Chapter> listChapters;
	private boolean memCache = false;
	private boolean fileCache = true;
	private  Book currentBook;
	private Activity mainActivity;

	private AQuery aq;
	
	private LayoutInflater layoutInflater;

	public SearchAdapter(Activity mainActivity,ArrayList<Chapter> arrChapter) {
		this.mainActivity = mainActivity;
		this.listChapters = arrChapter;
		// The inflater is fetched once from the activity and reused for every new row.
		layoutInflater = (LayoutInflater) mainActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void clear() {
		listChapters.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listChapters.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Chapter; callers read the Chapter
		// from their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View itemView, ViewGroup parrent) {
		Hoder hoder;
		// A null itemView means there is no recycled row, so a new one is inflated and its three
		// child views are looked up once and stored in a Hoder; a recycled row gets its Hoder back
		// from the tag.
		if (itemView == null) {
			hoder = new Hoder();
			itemView = layoutInflater.inflate(R.layout.item_bookmark, null);
			hoder.lblChapterTitle = (TextView) itemView
					.findViewById(R.id.lblChapterTitle);
			hoder.lblBookTitle = (TextView) itemView
					.findViewById(R.id.lblBookTitle);
			hoder.imgBook = (ImageView) itemView
					.findViewById(R.id.imgBookIcon);
			itemView.setTag(hoder);
		}else{
			hoder = (Hoder) itemView.getTag();
		}
		final Chapter item = listChapters.get(position);
		// A null entry leaves a recycled row showing whatever it displayed last.
		if(item != null){
			hoder.lblChapterTitle.setText(item.getTitle());
			hoder.lblBookTitle.setText(item.getTitleBook());
			// Picasso loads the image in the background and sets it on the row's image view when
			// it arrives.
			Picasso.with(mainActivity)
			.load(item.getImage())
			.into(hoder.imgBook);
			
		}
		
		return itemView;
	}

	/**
	 * Keeps a row's child views so recycled rows skip findViewById.
	 */
	static class Hoder {
		TextView lblBookTitle;
		TextView lblChapterTitle;
		ImageView imgBook;
	}

}
