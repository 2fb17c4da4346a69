/*
 * Fills a grid with one cell per Book, showing its title, its chapter title and a cover image
 * loaded from the book's image address. getView inflates item_book only when the grid has no cell
 * to reuse. It caches that cell's views in a Hoder stored as the view's tag. Every call then
 * refills those views from listBooks, including calls that recycle a cell that has scrolled out of
 * sight.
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
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.object.Book;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BookGridviewAdapter extends BaseAdapter {

	private Activity mainActivity;
	private LayoutInflater layoutInflater;
	private List<Book> listBooks;
	private AQuery aq;
	private boolean memCache = false;
    private boolean fileCache = true;
	public BookGridviewAdapter(Activity mActivity, List<Book> listBooks) {
		this.mainActivity = mActivity;
		this.listBooks = listBooks;
		layoutInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listBooks.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the Book, so a click handler has to index the
		// book list itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Hoder hoder = null;
		if (view == null) {
			hoder = new Hoder();
			view = layoutInflater.inflate(R.layout.item_book, null);
			hoder.lblTitle = (TextView) view.findViewById(R.id.lblTitleBook);
			// A TextView only scrolls a marquee-ellipsized title while it is selected.
			hoder.lblTitle.setSelected(true);
			hoder.lblChaplast = (TextView) view.findViewById(R.id.lblChapterlast);
			hoder.imgBook = (ImageView) view.findViewById(R.id.imgBookIcon);
			view.setTag(hoder);
		} else {
			hoder = (Hoder) view.getTag();
		}
		Book objMain = listBooks.get(position);

		if (objMain != null) {
			hoder.lblTitle.setText(objMain.getTitle().toString());
			hoder.lblChaplast.setText(objMain.getTitleChapter());
			// Custom fonts are applied only once GlobalValue.preferences has been set.
			if (GlobalValue.preferences != null) {
				GlobalValue.setTypeFont(hoder.lblTitle,hoder.lblChaplast);
			}
			// Picasso binds the request to this ImageView, so a recycled cell's earlier load is
			// replaced by this book's image.
			Picasso.with(mainActivity).load(objMain.getImage()).into(hoder.imgBook);
		}

		return view;
	}

	static class Hoder {
		TextView lblTitle;
		TextView lblChaplast;
		ImageView imgBook;
	}
}
