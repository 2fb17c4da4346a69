/*
 * Fills a list of categories, one text row per CatagoryObj, showing its title. getView inflates
 * row_item_category only when there is no row to reuse and keeps the single label in a ViewHolder
 * set as the tag. The label is then refilled from listCategory at that position.
 */
package com.quanobex.comic.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanobex.comic.R;
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.object.CatagoryObj;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private String TAG = "CategoryAdapter.java";
    private LayoutInflater inflater = null;
    private Activity act;
    private List<CatagoryObj> listCategory;

    public CategoryAdapter(Activity act, List<CatagoryObj> listCategory) {
        this.listCategory = listCategory;
        this.inflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.act = act;

    }

    @Override
    public int getCount() {
        // Row count follows the list's current size, so changes to the caller's list show after
        // notifyDataSetChanged.
        return listCategory.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives the position, not the category, so a click handler indexes listCategory itself.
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
            view = inflater.inflate(R.layout.row_item_category, null);
            holder = new ViewHolder();
            holder.lblTitle = (TextView) view.findViewById(R.id.titleList);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        CatagoryObj obj = listCategory.get(position);
        if (obj != null) {

            // Fonts are applied only once GlobalValue.preferences exists.
            if (GlobalValue.preferences != null) {
                GlobalValue.setTypeFont(holder.lblTitle);
            }
            holder.lblTitle.setText(obj.getTitle());
        } else {
            // A null entry only logs, and the row keeps whatever a recycled view last showed.
            Log.i(TAG, "Null Object !");
        }
        return view;
    }

    private class ViewHolder {
        private TextView lblTitle;
    }
}
