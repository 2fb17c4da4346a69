/*
 * Fills a list of quotes, each showing its text as HTML and an optional image. When a search key
 * was given, getView wraps matches of the key in a blue font tag. It does this for the key as
 * given, then with the key's first letter upper-cased, then lower-cased, before rendering. Images
 * load through AQuery only when the quote has a non-empty image address, and the image view is
 * hidden otherwise.
 */
package com.quanobex.comic.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quanobex.comic.R;
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.object.Quote;

import java.util.List;

@SuppressLint("NewApi")
public class QuoteAdapter extends BaseAdapter {

    private String TAG = "QuoteAdapter.java";
    private LayoutInflater inflater = null;
    private Activity act;
    private List<Quote> listQuotes;
    /**
     * The constructor replaces this default with the caller's key, so a caller must pass an empty
     * string, not null, to turn highlighting off, because isEmpty is called on it.
     */
    private String searchKey = "";
    private Handler mHandler = new Handler();
    private Dialog dialog;
    private AQuery aq;
    private boolean memCache = false;
    private boolean fileCache = true;
    public QuoteAdapter(Activity act, List<Quote> listQuotes, String searchKey) {
        this.listQuotes = listQuotes;
        this.act = act;
        this.searchKey = searchKey;
        this.inflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listQuotes.size();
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
            view = inflater.inflate(R.layout.row_item_quote, null);
            holder = new ViewHolder();
            holder.lblContent = (TextView) view
                    .findViewById(R.id.lblContent);
            holder.image = (ImageView) view.findViewById(R.id.imgContent);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        Quote obj = listQuotes.get(position);
        if (obj != null) {
            // A non-empty key is required here, since charAt(0) below would fail on an empty one.
            if (!searchKey.isEmpty()) {
                // replace matches case-sensitively, which is why the capitalised and lower-cased
                // variants are handled separately.
                String strMain = obj.getContent().replace(searchKey, "<font color=\"blue\">" + searchKey + "</font>");
                // Only the first letter changes case, and the field keeps the key as given.
                String upperKey = Character.toUpperCase(searchKey.charAt(0)) + searchKey.substring(1);
                // For the key "Love", upperKey stays "Love", and lowerKey below becomes "love".
                strMain = strMain.replace(upperKey, "<font color=\"blue\">" + upperKey + "</font>");
                String lowerKey = Character.toLowerCase(searchKey.charAt(0)) + searchKey.substring(1);
                strMain = strMain.replace(lowerKey, "<font color=\"blue\">" + lowerKey + "</font>");
                // The quote text itself is treated as HTML, so any markup it already contains is
                // rendered along with the added font tags.
                holder.lblContent.setText(Html.fromHtml(strMain));
                // LinkMovementMethod makes links inside the rendered HTML respond to taps.
                holder.lblContent.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                holder.lblContent.setText(Html.fromHtml(obj.getContent()));
                holder.lblContent.setMovementMethod(LinkMovementMethod.getInstance());
            }
            Log.e("QuoteAdapter", "image = " + obj.getImage());
            // getImage must not be null, because isEmpty is called on it directly.
            if (!obj.getImage().isEmpty()) {
                aq = new AQuery(act);
                // The image is loaded with memory caching off and file caching on, as set by the
                // two flags.
                aq.id(holder.image)
                        .image(obj.getImage(), memCache, fileCache);
                holder.image.setVisibility(View.VISIBLE);
            } else {
                holder.image.setVisibility(View.GONE);
            }
        }

        // The typeface is applied on every call, even when the quote at this position is null.
        if (GlobalValue.preferences != null) {
            GlobalValue.setTypeFace(holder.lblContent);
        }
        return view;
    }

    private class ViewHolder {
        private ImageView image;
        private TextView lblContent;
    }

}
