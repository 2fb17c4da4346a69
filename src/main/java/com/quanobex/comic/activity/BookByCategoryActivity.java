/*
 * Shows the books of one category in a grid or a list, both backed by the same arrBooks list,
 * fetched one page at a time through ModelManager.getBookByCategory. Both pull-to-refresh widgets
 * call reload or loadNextPage. These set currentPage and hasMoreData, and then setData appends the
 * parsed page, notifies both adapters and stops the spinner of the widget held in currentView.
 * Tapping a book counts a view, adds it to history if it is not stored yet, puts it in GlobalValue
 * and opens ListChapterActivity. onCreate must run initUI before initControl, because the adapters
 * attach to views found there, and both must run before setData, whose callback notifies those
 * adapters.
 */
package com.quanobex.comic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quanobex.comic.BaseActivity;
import com.quanobex.comic.R;
import com.quanobex.comic.adapter.BookGridviewAdapter;
import com.quanobex.comic.adapter.BookListViewAdapter;
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.database.DatabaseUtility;
import com.quanobex.comic.modelmanager.ErrorNetworkHandler;
import com.quanobex.comic.modelmanager.ModelManager;
import com.quanobex.comic.modelmanager.ModelManagerListener;
import com.quanobex.comic.modelmanager.ParserUtility;
import com.quanobex.comic.object.Book;
import com.quanobex.comic.pulltorefresh.library.PullToRefreshBase;
import com.quanobex.comic.pulltorefresh.library.PullToRefreshGridView;
import com.quanobex.comic.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Books of one category, from the "categoryId" and "cateTitle" extras, paged like the book
 * screens: pull down reloads page 1, pull up loads the next page.
 */
@SuppressLint("NewApi")
public class BookByCategoryActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used as the log tag by countViewBook.
	 */
	private static String TAG = "BookByCategoryActivity";
	private Activity self;

	private TextView lblTitle;
	private ImageView btnTopBack;
	private ImageView btnChange;
	private GridView grvBook;
	private ListView lsvBook;

	private PullToRefreshGridView mGridView;
	private PullToRefreshListView mListView;

	/**
	 * Both adapters hold this one list, so one fetch fills the grid and the list, and both must be
	 * notified after every change.
	 */
	private ArrayList<Book> arrBooks;
	private BookGridviewAdapter grv_adapter;
	private BookListViewAdapter lsv_adapter;

	private String categoryId;
	private String cateTitle;

	/**
	 * isGridView says which widget is visible; currentView says which widget started the pending
	 * refresh, so onRefreshComplete stops the right spinner.
	 */
	private boolean isGridView = true;
	private int currentView;
	/**
	 * currentPage is 1-based; totalPage is 0 until the first response arrives; once hasMoreData is
	 * false, setData sends no request.
	 */
	private int currentPage = 1;
	private int totalPage;
	private boolean hasMoreData;

	/**
	 * Values of currentView, set by whichever widget's pull handler ran last.
	 */
	private final int LIST_VIEW = 1;
	private final int GRID_VIEW = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_by_category);
		self = this;

		// The caller must supply both extras; they are read before initUI, which shows cateTitle
		// as the screen title.
		Bundle bundle = getIntent().getExtras();
		categoryId = bundle.getString("categoryId");
		cateTitle = bundle.getString("cateTitle");

		// Starts as the grid, matching the initial isGridView of true.
		currentView = GRID_VIEW;
		arrBooks = new ArrayList<Book>();

		initUI();
		initControl();

		currentPage = 1;
		hasMoreData = true;
		setData();
	}

	private void initUI() {
		lblTitle = (TextView) findViewById(R.id.lblTopTitle);
		btnTopBack = (ImageView) findViewById(R.id.btnTopLeft);
		btnChange = (ImageView) findViewById(R.id.btnChange);

		mGridView = (PullToRefreshGridView) findViewById(R.id.grvBook);
		mListView = (PullToRefreshListView) findViewById(R.id.lsvBook);

		// The adapters and item listeners attach to the inner GridView and ListView that the
		// pull-to-refresh wrappers hold.
		lsvBook = mListView.getRefreshableView();
		grvBook = mGridView.getRefreshableView();

		lblTitle.setText(cateTitle);
		lblTitle.setSelected(true);
		if (GlobalValue.preferences != null) {
			GlobalValue.setTypeFont(lblTitle);
		}

		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				reload(GRID_VIEW);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				loadNextPage(GRID_VIEW);
			}
		});

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				reload(LIST_VIEW);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadNextPage(LIST_VIEW);
			}
		});
	}

	/**
	 * Pull down: paging starts again from page 1.
	 */
	private void reload(int view) {
		// The list is cleared and both adapters notified before the request, so the old rows
		// disappear at once and page 1 is not appended after them.
		currentView = view;
		hasMoreData = true;
		currentPage = 1;
		arrBooks.clear();
		grv_adapter.notifyDataSetChanged();
		lsv_adapter.notifyDataSetChanged();
		setData();
	}

	/**
	 * Pull up: the next page, or the more_data toast once every page is shown.
	 */
	private void loadNextPage(int view) {
		// Example: totalPage 3 and currentPage 3 gives 4 > 3, so hasMoreData goes false and
		// setData only shows the toast. Before any response totalPage is 0, so a pull-up at that
		// point also turns hasMoreData off until a pull-down.
		currentView = view;
		currentPage += 1;
		if (currentPage > totalPage) {
			hasMoreData = false;
		}
		setData();
	}

	private void initControl() {
		btnTopBack.setOnClickListener(this);
		lblTitle.setOnClickListener(this);
		btnChange.setOnClickListener(this);
		setGridView();
	}

	/**
	 * Builds both adapters over arrBooks, not only the grid, and then applies the visibility from
	 * isGridView.
	 */
	private void setGridView() {
		grv_adapter = new BookGridviewAdapter(self, arrBooks);
		grvBook.setAdapter(grv_adapter);
		grvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid has no header row, so the position indexes arrBooks directly.
				openBook(arrBooks.get(position));
			}
		});

		lsv_adapter = new BookListViewAdapter(self, arrBooks);
		lsvBook.setAdapter(lsv_adapter);
		lsvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// The pull-to-refresh header occupies row 0, so items are offset by one.
				openBook(arrBooks.get(position - 1));
			}
		});
		updateShowView(isGridView);
	}

	/**
	 * The view count is sent in the background and its result is not awaited; GlobalValue.book and
	 * imagebook are set before ListChapterActivity starts.
	 */
	private void openBook(Book book) {
		countViewBook(book.getId());
		// Keeps a second history row from being inserted for a book that is already stored.
		if (!DatabaseUtility.checkExistsBook(self, book.getId())) {
			DatabaseUtility.insertHistory(self, book);
		}
		GlobalValue.book = book;
		GlobalValue.imagebook = book.getImage();
		Bundle bundle = new Bundle();
		bundle.putString("bookId", book.getId());
		bundle.putString("title", book.getTitle());
		startActivity(ListChapterActivity.class, bundle);
	}

	private void countViewBook(String bookId) {
		// Only logs the server's reply; an error is passed to ErrorNetworkHandler.
		ModelManager.getCountViewBook(self, bookId, true, new ModelManagerListener() {

			@Override
			public void onSuccess(Object object) {
				String response = (String) object;
				try {
					JSONObject json = new JSONObject(response);
					// A status of "SUCCESS" logs the server message; any other status logs "Fail";
					// malformed JSON only prints the stack trace.
					if (json.getString("status").equals("SUCCESS")) {
						Log.e(TAG, json.getString("message"));
					} else {
						Log.e(TAG, "Fail");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				ErrorNetworkHandler.processError(self, error);
			}
		});
	}

	/**
	 * Exactly one of the two widgets is visible at a time; the hidden one keeps its adapter and
	 * data.
	 */
	private void updateShowView(boolean showGrid) {
		isGridView = showGrid;
		if (showGrid) {
			mListView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		} else {
			mGridView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	private void onRefreshComplete() {
		if (currentView == LIST_VIEW) {
			mListView.onRefreshComplete();
		} else {
			mGridView.onRefreshComplete();
		}
	}

	private void setData() {
		if (hasMoreData) {
			ModelManager.getBookByCategory(self, currentPage, categoryId, true, new ModelManagerListener() {

				@Override
				public void onSuccess(Object object) {
					String response = (String) object;
					ArrayList<Book> arr = ParserUtility.parseListNewBooks(response);
					// totalPage is overwritten on every successful page, so it always follows the
					// latest server count.
					totalPage = ParserUtility.getTotalBookPage(response);

					// Pages are appended; only reload clears the list first.
					arrBooks.addAll(arr);
					grv_adapter.notifyDataSetChanged();
					lsv_adapter.notifyDataSetChanged();
					onRefreshComplete();
				}

				@Override
				public void onError(VolleyError error) {
					// The failed page is asked for again on the next pull-up.
					if (currentPage > 1) {
						currentPage--;
					}
					onRefreshComplete();
					ErrorNetworkHandler.processError(self, error);
				}
			});
		} else {
			// Also stops the spinner, so a pull past the last page does not stay in the refreshing
			// state.
			Toast.makeText(self, getString(R.string.more_data), Toast.LENGTH_SHORT).show();
			onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		// The title label also acts as a back button.
		if (v == btnTopBack || v == lblTitle) {
			onBackPressed();
		} else if (v == btnChange) {
			// Switching needs no reload, because both adapters already hold the same list.
			updateShowView(!isGridView);
		}
	}
}
