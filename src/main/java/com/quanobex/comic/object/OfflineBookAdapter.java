/*
 * Feeds a list of OfflineBook entries to an AdapterView, one inflated row per entry, and reuses
 * rows through a ViewHolder kept in each row's tag. For each row it strips a trailing ".pdf" from
 * the name for the label. It then looks for a cover image at the same path ending in ".jpg". The
 * list passed in is stored as is, not copied.
 */
package com.quanobex.comic.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanobex.comic.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of the offline books screen: the book's name and the .jpg cover saved beside its .pdf,
 * or the app icon when there is no cover.
 */
public class OfflineBookAdapter extends BaseAdapter {
	private ArrayList<OfflineBook> listBooks;
	private LayoutInflater inflater;

	public OfflineBookAdapter(Context context, ArrayList<OfflineBook> listBooks) {
		this.listBooks = listBooks;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listBooks.size();
	}

	@Override
	public Object getItem(int position) {
		return listBooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id changes when items are added to or removed from
		// the list.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views are looked up once. A recycled row brings its
		// holder back through its tag.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.row_offline_book, parent, false);
			holder.imgCover = (ImageView) view.findViewById(R.id.imgOfflineCover);
			holder.lblName = (TextView) view.findViewById(R.id.lblOfflineName);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		OfflineBook book = listBooks.get(position);
		// "a.pdf" is shown as "a"
		holder.lblName.setText(book.offbook_name.replaceFirst("\\.pdf$", ""));

		// For example "/x/a.pdf" gives "/x/a.jpg". A path that does not end in ".pdf" is left as
		// is, so the check then looks at that file itself.
		File cover = new File(book.offbook_file.replaceFirst("\\.pdf$", ".jpg"));
		Bitmap bitmap = null;
		if (cover.isFile()) {
			bitmap = BitmapFactory.decodeFile(cover.getPath());
		}
		// bitmap stays null both when there is no cover file and when decodeFile cannot read the
		// file. In either case the icon is shown.
		if (bitmap != null) {
			holder.imgCover.setImageBitmap(bitmap);
		} else {
			// Set on every pass, because a recycled row may still show another book's cover.
			holder.imgCover.setImageResource(R.drawable.icon);
		}
		return view;
	}

	private class ViewHolder {
		private ImageView imgCover;
		private TextView lblName;
	}
}
