/*
 * Searches books by a typed key on the server and shows the matches. Tapping a match records it in
 * history if absent, publishes it through GlobalValue and opens its chapter list with the "bookId"
 * and "title" extras that ListChapterActivity reads. onCreate applies the keep-screen-on
 * preference, finds the views, then wires the adapter and the triggers. The Enter key and the
 * search icon both call onSearch, while the delete button clears only the text. The results list
 * is created once in initListView and refilled in place by each search.
 */
package com.quanobex.comic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quanobex.comic.BaseActivity;
import com.quanobex.comic.R;
import com.quanobex.comic.adapter.BookListViewAdapter;
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.database.DatabaseUtility;
import com.quanobex.comic.modelmanager.ErrorNetworkHandler;
import com.quanobex.comic.modelmanager.ModelManager;
import com.quanobex.comic.modelmanager.ModelManagerListener;
import com.quanobex.comic.modelmanager.ParserUtility;
import com.quanobex.comic.object.Book;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private Activity self;

	private ImageView btnTopMenu;
	private ImageView btnSearch;
	private TextView lblTitle;
	private TextView lblError;
	private EditText txtSearch;
	private Button btnDelete;
	/**
	 * Holds the last key read by onSearch and starts empty.
	 */
	private String searchKey = "";
	
	//list search
	private ListView lsvSearch;
	private BookListViewAdapter adapter;
	private ArrayList<Book> arrBooks;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_search);
		self = this;
		updateScreenOn();
		initUI();
		initControl();
	}
	
	public void updateScreenOn(){
		// preferences is dereferenced with no null check, so it must be loaded before this screen
		// is created.
		if(GlobalValue.preferences.isScreenOn()){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}

	private void initUI() {
		lblError = (TextView) findViewById(R.id.lblError);
		btnTopMenu = (ImageView) findViewById(R.id.btnTopLeft);
		lblTitle = (TextView) findViewById(R.id.lblTopTitle);

		txtSearch = (EditText) findViewById(R.id.txtSearch);
		btnSearch = (ImageView) findViewById(R.id.btnSearhNormal);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		lsvSearch = (ListView) findViewById(R.id.lsvSearch);
	}

	private void initControl() {
		// The error label starts visible, so the screen before any search shows it.
		lblError.setVisibility(View.VISIBLE);
		lblTitle.setText(getString(R.string.menuSearch));
		initListView();
		btnTopMenu.setOnClickListener(this);
		lblTitle.setOnClickListener(this);

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				txtSearch.setText("");
			}
		});
		
		// search on enter key
		txtSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key code is tested, not the event's action, so each Enter key event
				// that reaches here calls onSearch. Returning false leaves the key to the
				// EditText's own handling too.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					onSearch();
				}
				return false;
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				onSearch();
			}
		});
	}
	
	private void initListView() {
		arrBooks = new ArrayList<Book>();
		adapter = new BookListViewAdapter(self, arrBooks);
		lsvSearch.setAdapter(adapter);
		lsvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// History gets a row only when checkExistsBook reports the id missing, so tapping
				// the same book again adds no duplicate.
				if(!DatabaseUtility.checkExistsBook(SearchActivity.this, arrBooks.get(position).getId())){
					DatabaseUtility.insertHistory(SearchActivity.this, arrBooks.get(position));				
				}
				// The chosen book and its image are shared through GlobalValue, while the extras
				// carry only its id and title.
				GlobalValue.book = arrBooks.get(position);
				GlobalValue.imagebook  = arrBooks.get(position).getImage();
				Bundle bundle = new Bundle();
				bundle.putString("bookId", arrBooks.get(position).getId());
				bundle.putString("title", arrBooks.get(position).getTitle());
				startActivity(ListChapterActivity.class, bundle);
			}
		});
	}
	
	private void onSearch(){
		searchKey = txtSearch.getText().toString();
		// The key is used as typed, so whitespace-only input such as " " is not empty and is sent.
		if(!searchKey.isEmpty()) {
			ModelManager.searchBooksByKey(self, searchKey, true, new ModelManagerListener() {
				@Override
				public void onSuccess(Object object) {
					String response = (String) object;
					// Results replace the previous ones wholly, and the label shows only when the
					// parsed list is empty.
					arrBooks.clear();
					ArrayList<Book> list = ParserUtility.parseListNewBooks(response);
					arrBooks.addAll(list);
					if(arrBooks.size() > 0){
						adapter.notifyDataSetChanged();
						lblError.setVisibility(View.GONE);
					} else {
						adapter.notifyDataSetChanged();
						lblError.setVisibility(View.VISIBLE);
					}
				}
				@Override
				public void onError(VolleyError error) {
					// On network failure the previous results and the label's state are left as
					// they were.
					ErrorNetworkHandler.processError(self, error);
				}
			});
		} else {
			// An empty key clears the old results and shows the label with a prompt toast, and no
			// request is made.
			arrBooks.clear();
			adapter.notifyDataSetChanged();
			lblError.setVisibility(View.VISIBLE);
			Toast.makeText(self, getString(R.string.input_key_search), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view == btnTopMenu || view == lblTitle) {
			onBackPressed();
		} 
	}
}
