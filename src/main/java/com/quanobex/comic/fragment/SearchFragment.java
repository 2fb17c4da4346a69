/*
 * Searches chapters by a typed key and opens the book of the row the user taps. onCreateView
 * inflates the layout, binds views in initUI, then wires listeners in initControl, which needs
 * those views to exist first. Both the enter key and the search icon run onSearch. onSearch
 * refills arrSearch, the list the SearchAdapter was built on, then calls notifyDataSetChanged to
 * show the new rows. Tapping a row stores that chapter in GlobalValue and starts
 * DetailBookActivity with the book id and the last key searched.
 */
package com.quanobex.comic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanobex.comic.R;
import com.quanobex.comic.activity.DetailBookActivity;
import com.quanobex.comic.adapter.SearchAdapter;
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.database.DatabaseUtility;
import com.quanobex.comic.object.Chapter;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class SearchFragment extends Fragment implements OnClickListener {
	/**
	 * Host activity, taken in onCreateView and used as the context for the adapter, the database
	 * query, toasts and the intent.
	 */
	private Activity self;
	private Button btnDelete;

	private ImageView btnSearch, btnTopMenu;
	private TextView lblError, lblTitle;
	private EditText txtSearch;
	private ListView lsvSearch;
	private ArrayList<Chapter> arrSearch;
	private SearchAdapter adapter;
	/**
	 * Last key read by onSearch, kept so a row tap forwards the key that produced the list; it
	 * starts empty.
	 */
	private String searchKey = "";

	public Chapter chapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search, container, false);
		self = getActivity();
		initUI(v);
		initControl();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initUI(View v) {
		lblError = (TextView) v.findViewById(R.id.lblError);
		btnTopMenu = (ImageView) v.findViewById(R.id.btnTopLeft);
		lblTitle = (TextView) v.findViewById(R.id.lblTopTitle);
		txtSearch = (EditText) v.findViewById(R.id.txtSearch);
		btnSearch = (ImageView) v.findViewById(R.id.btnSearhNormal);
		btnDelete = (Button) v.findViewById(R.id.btnDelete);
		lsvSearch = (ListView) v.findViewById(R.id.lsvSearch);

		// This sets the soft input mode on the host activity's window, not just on this fragment's
		// view.
		self.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	private void initControl() {
		lblError.setVisibility(View.VISIBLE);
		lblTitle.setText(self.getString(R.string.menuSearch));
		initListView();
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				txtSearch.setText("");
				setData();
			}
		});
		txtSearch.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false afterward leaves the key event to the EditText's own handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					onSearch();
				}
				return false;
			}
		});
		btnSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSearch();
			}
		});
	}

	private void initListView() {
		// onSearch changes this list in place and then calls notifyDataSetChanged on the adapter
		// built from it.
		arrSearch = new ArrayList<Chapter>();
		adapter = new SearchAdapter(self, arrSearch);
		lsvSearch.setAdapter(adapter);
		lsvSearch.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				Chapter chapter = arrSearch.get(index);
				// Replaces the shared chapter list with only the tapped chapter and makes it
				// current before the detail screen starts.
				GlobalValue.currentChapter = chapter;
				GlobalValue.arrChapter.clear();
				GlobalValue.arrChapter.add(chapter);
				Bundle bundle = new Bundle();
				bundle.putString("bookId", chapter.getBookId());
				bundle.putString("searchKey", searchKey);
				bundle.putString("pageIndex", "");
				startActivity(DetailBookActivity.class, bundle);
			}
		});
	}

	private void setData() {

	}

	private void onSearch() {
		searchKey = txtSearch.getText().toString();
		// An empty key clears the results and shows a toast instead of querying; a key made of
		// spaces is not empty and is searched as typed.
		if (!searchKey.isEmpty()) {
			arrSearch.clear();
			ArrayList<Chapter> lstChapter = DatabaseUtility.searchChapterByTitleAndContent(self, searchKey);
			// When the query returns rows, they replace the old ones and the error label hides.
			// Otherwise the list stays cleared, the old rows vanish on notifyDataSetChanged, and
			// the label shows.
			if (lstChapter.size() > 0) {
				arrSearch.addAll(lstChapter);
				adapter.notifyDataSetChanged();
				lblError.setVisibility(View.GONE);
			} else {
				adapter.notifyDataSetChanged();
				lblError.setVisibility(View.VISIBLE);
			}
		} else {
			arrSearch.clear();
			adapter.notifyDataSetChanged();
			lblError.setVisibility(View.VISIBLE);
			Log.e("eee","hahaha");
			Toast.makeText(self, getString(R.string.input_key_search), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Overload of startActivity that puts the bundle into an explicit intent and plays a
	 * left-slide transition after starting.
	 */
	private void startActivity(Class<?> cls, Bundle b) {
		Intent intent = new Intent(self, cls);
		intent.putExtras(b);
		startActivity(intent);
		self.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
}
