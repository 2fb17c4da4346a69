/*
 * Fills the sliding menu with one row per MenuObj, showing its title and icon resource. getView
 * inflates item_menu for new rows and keeps four views in a ViewHolder tag. Each call sets the row
 * background from the item's selected flag and shows the divider view only on the row at position
 * 5.
 */
package com.quanobex.comic.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanobex.comic.R;
import com.quanobex.comic.object.MenuObj;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

	private List<MenuObj> listMenus;
	private LayoutInflater inflater;
	private Activity act;

	public MenuAdapter(Activity act, List<MenuObj> listMenu) {

		this.listMenus = listMenu;
		this.inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.act = act;
	}

	@Override
	public int getCount() {
		return this.listMenus.size();
	}

	@Override
	public Object getItem(int position) {
		// The position itself is returned, so callers read listMenus for the MenuObj.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Lint's resource-as-colour check is silenced for this method, and the colours below are
	 * resolved through getResources().getColor before use.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_menu, null);
			holder.menuName = (TextView) view.findViewById(R.id.lblNameMenu);
			holder.iconMenu = (ImageView) view.findViewById(R.id.imgMenu);
			holder.layoutMenuRow = (LinearLayout) view.findViewById(R.id.layoutMenuRow);
			holder.divider = view.findViewById(R.id.vw_divider);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		MenuObj obj = listMenus.get(position);
		if (obj != null) {
			holder.menuName.setText(obj.getTitle());
			// getImage must return a drawable resource id, because setImageResource loads it by
			// id.
			holder.iconMenu.setImageResource(obj.getImage());

			// Both branches set a background, so a recycled row never keeps the previous item's
			// selected colour.
			if (obj.isSelect()) {
				holder.layoutMenuRow.setBackgroundColor(act.getResources().getColor(R.color.item_sliMenu));
			} else {
				holder.layoutMenuRow.setBackgroundColor(act.getResources().getColor(R.color.bg_slidingMenu));
			}
			// Position 5 is the sixth row, and the divider is shown only there. The else branch
			// hides it again on reused rows.
			if(position==5){// show divider
				holder.divider.setVisibility(View.VISIBLE);
			}else holder.divider.setVisibility(View.GONE);
			
		}
		return view;
	}

	private class ViewHolder {
		private TextView menuName;
		private ImageView iconMenu;
		private LinearLayout layoutMenuRow;
		private View divider;

	}

}
