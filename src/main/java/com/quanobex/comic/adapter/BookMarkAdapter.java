/*
 * Fills a list with the user's bookmarks, one row each, showing the chapter title, the book title
 * and a cover image. getView inflates item_bookmark only for a new row and keeps its three views
 * in a Hoder tagged onto the view. Each call then binds the BookMark at that position, so recycled
 * rows are refilled rather than rebuilt.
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
import com.quanobex.comic.object.BookMark;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BookMarkAdapter extends BaseAdapter {

    private Activity mainActivity;
    private LayoutInflater layoutInflater;
    private List<BookMark> listBookMarks;
    private AQuery aq;
    private boolean memCache = false;
    private boolean fileCache = true;
    /**
     * The list is kept by reference, so removing a bookmark from it and calling
     * notifyDataSetChanged shortens the list on screen.
     */
    public BookMarkAdapter(Activity mActivity, ArrayList<BookMark> listBookMarks) {
        this.mainActivity = mActivity;
        this.listBookMarks = listBookMarks;
        layoutInflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listBookMarks.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the BookMark, so a click handler has to read
        // listBookMarks itself.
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
            view = layoutInflater.inflate(R.layout.item_bookmark, null);
            hoder.lblChapterTitle = (TextView) view.findViewById(R.id.lblChapterTitle);
            hoder.lblBookTitle = (TextView) view.findViewById(R.id.lblBookTitle);
            hoder.imgBook = (ImageView) view.findViewById(R.id.imgBookIcon);
            view.setTag(hoder);
        } else {
            hoder = (Hoder) view.getTag();
        }
        // Android passes positions from 0 to getCount() minus 1, which keeps this get inside the
        // list.
        BookMark objMain = listBookMarks.get(position);

        if (objMain != null) {
            // Fonts change only when GlobalValue.preferences has been set up.
            if (GlobalValue.preferences != null) {
                GlobalValue.setTypeFont(hoder.lblChapterTitle, hoder.lblBookTitle);
            }
            hoder.lblChapterTitle.setText(objMain.getChapterTitle());
            hoder.lblBookTitle.setText(objMain.getBookTitle());
            // Picasso cancels any load still pending on a recycled ImageView, so an old cover
            // cannot land on a new row.
            Picasso.with(mainActivity).load(objMain.getImage()).into(hoder.imgBook);
        }
        return view;
    }

    static class Hoder {
        TextView lblChapterTitle;
        TextView lblBookTitle;
        ImageView imgBook;

    }
}
