/*
 * Fills a list with one row per Book, showing a title, the author, a description, a chapter title
 * and a cover image. getView inflates item_list_main only when the list offers no row to reuse. It
 * keeps the row's five views in a Hoder set as the view's tag. On every call it rebinds those
 * views from listBooks, so a recycled row never keeps another book's text unless that entry is
 * null.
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

import java.util.ArrayList;
import java.util.List;

public class BookListViewAdapter extends BaseAdapter {

    private Activity mainActivity;
    private LayoutInflater layoutInflater;
    private List<Book> listBooks;
    private AQuery aq;
    private boolean memCache = false;
    private boolean fileCache = true;

    /**
     * The caller's list is stored as given, so later changes to it appear once the caller calls
     * notifyDataSetChanged.
     */
    public BookListViewAdapter(Activity mActivity, ArrayList<Book> listBooks) {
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
        // Gives back the position itself, not the Book, so callers look the entry up in their own
        // list.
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
            view = layoutInflater.inflate(R.layout.item_list_main, null);
            hoder.lblChapterTitle = (TextView) view.findViewById(R.id.lblChapterTitle);
            // Selected state is what lets a marquee-ellipsized TextView scroll.
            hoder.lblChapterTitle.setSelected(true);
            hoder.lblBookTitle = (TextView) view.findViewById(R.id.lblBookTitle);
            hoder.imgBook = (ImageView) view.findViewById(R.id.imgBookIcon);
            hoder.lblDesc = (TextView) view.findViewById(R.id.lblDesc);
            hoder.lblChaplast = (TextView) view.findViewById(R.id.lblChapterlat);
            view.setTag(hoder);
        } else {
            hoder = (Hoder) view.getTag();
        }
        Book objMain = listBooks.get(position);
        if (objMain != null) {
            // Fonts are set on all four labels before their text, and only when
            // GlobalValue.preferences exists.
            if (GlobalValue.preferences != null) {
                GlobalValue.setTypeFont(hoder.lblBookTitle, hoder.lblDesc, hoder.lblChapterTitle, hoder.lblChaplast);
            }
            // Despite the view names, lblChapterTitle receives the book title and lblBookTitle
            // receives the author.
            hoder.lblChapterTitle.setText(objMain.getTitle().toString());
            hoder.lblBookTitle.setText(objMain.getAuthor());
            hoder.lblDesc.setText(objMain.getDesc());
            hoder.lblChaplast.setText(objMain.getTitleChapter());
            // Picasso ties the load to this ImageView, so scrolling a row onto a new book swaps in
            // that book's cover.
            Picasso.with(mainActivity).load(objMain.getImage()).into(hoder.imgBook);
        }
        return view;
    }

    static class Hoder {
        TextView lblChapterTitle;
        TextView lblBookTitle;
        TextView lblDesc;
        TextView lblChaplast;
        ImageView imgBook;

    }
}
