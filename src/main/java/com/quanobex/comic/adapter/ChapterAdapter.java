/*
 * Fills a chapter list, numbering each row from 1 and highlighting one chosen row. getView reuses
 * rows through a ViewHolder tag. It sets the title and number from listChapters, then paints the
 * row whose position equals currentIndex with the chapterSelection colour. Every other row is set
 * to transparent, so a recycled row does not carry an old highlight.
 */
package com.quanobex.comic.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanobex.comic.R;
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.object.Chapter;

import java.util.List;

public class ChapterAdapter extends BaseAdapter {
    private String TAG = "CategoryAdapter.java";
    private LayoutInflater inflater = null;
    private Activity act;
    private List<Chapter> listChapters;
    /**
     * Starts at -1, which matches no position, so no row is highlighted until setCurrentIndex is
     * called.
     */
    private int currentIndex = -1;

    public ChapterAdapter(Activity act, List<Chapter> listChapters) {
        this.listChapters = listChapters;
        this.inflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.act = act;

    }

    /**
     * Stores the index only, and the highlight moves when the list next calls getView, for example
     * after notifyDataSetChanged.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @Override
    public int getCount() {
        return listChapters.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.row_list_chapter, null);
            holder = new ViewHolder();
            holder.layoutRowChapter = (LinearLayout) view
                    .findViewById(R.id.layoutRowChapter);
            holder.lblId = (TextView) view.findViewById(R.id.lblId);
            holder.lblTitle = (TextView) view.findViewById(R.id.lblTitle);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        Chapter obj = listChapters.get(position);
        if (obj != null) {

            if (GlobalValue.preferences != null) {
                GlobalValue.setTypeFont(holder.lblTitle, holder.lblId);
            }
            // The colour resource is read as its string form and parsed, so it must resolve to
            // text Color.parseColor accepts, such as a hex value.
            if (position == currentIndex) {
                holder.layoutRowChapter.setBackgroundColor(Color.parseColor(act
                        .getString(R.color.chapterSelection)));
            } else {
                // Recycled rows must have their background reset here, or a previously highlighted
                // row would stay coloured.
                holder.layoutRowChapter
                        .setBackgroundResource(R.color.transparent);
            }
            holder.lblTitle.setText(obj.getTitle());
            // Positions start at 0, so the first row shows 1 and the tenth shows 10.
            holder.lblId.setText((position + 1) + "");
        } else {
            Log.i(TAG, "Null Object !");
        }
        return view;
    }

    private class ViewHolder {
        private LinearLayout layoutRowChapter;
        private TextView lblTitle;
        private TextView lblId;
    }
}
