/*
 * Shows a paged catalogue of new books as either a grid or a list. Both views are wrapped in
 * pull-to-refresh widgets and backed by the same arrBooks list. setData asks
 * ModelManager.getNewBooks for currentPage, appends the parsed books and refreshes both adapters.
 * Pull-down clears the list and restarts at page 1, while pull-up advances currentPage until it
 * passes the totalPage reported by the last response. Tapping a book reports a view count, records
 * the book in history if it is new, stores it in GlobalValue and opens ListChapterActivity.
 */
package com.quanobex.comic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quanobex.comic.R;
import com.quanobex.comic.activity.ListChapterActivity;
import com.quanobex.comic.activity.SearchActivity;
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

@SuppressLint("NewApi")
public class NewBookFragment extends Fragment implements View.OnClickListener {

	private static String TAG = "BookFragment";
	
	private Activity self;

	private TextView lblTitle;
	private ImageView btnTopMenu, btnSearch, btnChange;

	private PullToRefreshGridView mGridView;
	private PullToRefreshListView mListView;
	private GridView grvBook;
	private ListView lsvBook;
	private BookGridviewAdapter grv_adapter;
	private BookListViewAdapter lsv_adapter;

	/**
	 * One list shared by both adapters; every change must be followed by notifyDataSetChanged on
	 * both, or the hidden view shows stale rows when the user switches to it.
	 */
	private ArrayList<Book> arrBooks;

	private int currentPage = 1;
	/**
	 * Stays 0 until the first page response arrives, and is overwritten by every later response.
	 */
	private int totalPage;
	/**
	 * Records which widget started the last load, so that widget's refresh indicator is the one
	 * stopped; it does not decide which widget is visible.
	 */
	private int currentView;
	
	private final int LIST_VIEW = 1;
	private final int GRID_VIEW = 2;
	
	/**
	 * Gates setData: once false it stays false until a pull-down sets it back to true.
	 */
	private boolean hasMoreData;
	/**
	 * Static, so the grid or list choice carries over to later instances of this fragment for the
	 * life of the process.
	 */
	public static boolean isGridView = true;

	public static NewBookFragment newInstance() {
		Bundle args = new Bundle();
		NewBookFragment fragment = new NewBookFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Grid is the starting widget for indicator handling, matching the default of isGridView.
		currentView = GRID_VIEW;
		arrBooks = new ArrayList<Book>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list_book,
				container, false);

		self = getActivity();

		// Lifts every StrictMode thread check for the calling thread on API levels above
		// Gingerbread, so disk or network work done on that thread is not flagged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		initUI(rootView);
		initControl();
		
		// Paging restarts and the first page is fetched only when arrBooks is empty, so a recreated
		// view keeps books it already loaded and the paging that loaded them.
		if (arrBooks.isEmpty()) {
			hasMoreData = true;
			currentPage = 1;
			setData(true, currentView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.main, menu);
	}
	
	private void initUI(View v) {

		lblTitle = (TextView) v.findViewById(R.id.lblTopTitle);
		btnTopMenu = (ImageView) v.findViewById(R.id.btnTopLeft);
		btnSearch = (ImageView) v.findViewById(R.id.btnTopRight);
		btnChange = (ImageView) v.findViewById(R.id.btnChange);

		mGridView = (PullToRefreshGridView) v.findViewById(R.id.grvBook);
		mListView = (PullToRefreshListView) v.findViewById(R.id.lsvBook);
		lsvBook = mListView.getRefreshableView();
		grvBook = mGridView.getRefreshableView();
		
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				currentView = GRID_VIEW;
				hasMoreData = true;
				currentPage = 1;
				// Clearing before the request empties both views at once, so the new page 1
				// replaces the old books instead of being added after them.
				arrBooks.clear();
				grv_adapter.notifyDataSetChanged();
				lsv_adapter.notifyDataSetChanged();
				setData(true, currentView);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				currentView = GRID_VIEW;
				// Example: with totalPage 3 and currentPage 3, a pull-up makes it 4, hasMoreData
				// turns false and setData only shows a toast. currentPage is not moved back, so
				// later pull-ups keep raising it until a pull-down resets it.
				currentPage++;
				if (currentPage > totalPage) {
					hasMoreData = false;
				}
				setData(false, currentView);
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				currentView = LIST_VIEW;
				hasMoreData = true;
				currentPage = 1;
				arrBooks.clear();
				grv_adapter.notifyDataSetChanged();
				lsv_adapter.notifyDataSetChanged();
				setData(true, currentView);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				currentView = LIST_VIEW;
				// Same paging as the grid pull-up. Before any response totalPage is 0, so a first
				// pull-up at page 1 already ends paging until the next pull-down.
				currentPage++;
				if (currentPage > totalPage) {
					hasMoreData = false;
				}
				setData(false, currentView);
			}
		});
	}

	private void initControl() {
		btnTopMenu.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnChange.setOnClickListener(this);

		setGridView();
	}

	private void setGridView() {
		// Both adapters get the same arrBooks reference, which is why loads only clear or append
		// to it and never assign a new list.
		grv_adapter = new BookGridviewAdapter(self, arrBooks);
		grvBook.setAdapter(grv_adapter);
		grvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// send request count view book
				countViewBook(arrBooks.get(position).getId());
				// History gets one row per book id, because the insert runs only when
				// checkExistsBook finds none.
				if (!DatabaseUtility.checkExistsBook(getActivity(), arrBooks.get(position).getId())) {
					DatabaseUtility.insertHistory(getActivity(),
							arrBooks.get(position));
				} else {
					Log.e("", "DATA data da co du lieu");
				}
				// GlobalValue.book and imagebook are set before the chapter screen starts;
				// PDFViewFragment later reads imagebook as the cover image to save for offline
				// use.
				GlobalValue.book = arrBooks.get(position);
				GlobalValue.imagebook = arrBooks.get(position).getImage();
				Bundle bundle = new Bundle();
				bundle.putString("bookId", arrBooks.get(position).getId());
				bundle.putString("title", arrBooks.get(position).getTitle());
				startActivity(ListChapterActivity.class, bundle);

			}
		});

		lsv_adapter = new BookListViewAdapter(self, arrBooks);
		lsvBook.setAdapter(lsv_adapter);
		lsvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// send request count view book (list positions are shifted by the header)
				countViewBook(arrBooks.get(position - 1).getId());
				if (!DatabaseUtility.checkExistsBook(getActivity(), arrBooks.get(position - 1).getId())) {
					DatabaseUtility.insertHistory(getActivity(),
							arrBooks.get(position - 1));
				} else {
					Log.e("", "DATA data da co du lieu");
				}
				GlobalValue.book = new Book();
				GlobalValue.book = arrBooks.get(position - 1);
				GlobalValue.imagebook = arrBooks.get(position - 1).getImage();
				Bundle bundle = new Bundle();
				bundle.putString("bookId", arrBooks.get(position - 1).getId());
				bundle.putString("title", arrBooks.get(position - 1).getTitle());
				startActivity(ListChapterActivity.class, bundle);

			}
		});
		// Applies the stored mode, so a new instance opens in whichever layout was chosen last.
		updateShowView(isGridView);
	}

	/**
	 * Sends the view-count request for one book. The reply is only logged, with the server message
	 * when status is SUCCESS, and network errors go to ErrorNetworkHandler.
	 */
	private void countViewBook(String bookId) {
		ModelManagerListener listener = new ModelManagerListener() {

			@Override
			public void onSuccess(Object data) {
				String jsonString = (String) data;
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonString);
					if (jsonObject.getString("status").equals(
							"SUCCESS")) {
						Log.e(TAG, jsonObject.getString("message"));
					} else {
						Log.e(TAG, "Fail");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				ErrorNetworkHandler.processError(getActivity(), error);

			}
		};

		ModelManager.getCountViewBook(getActivity(), bookId, true, listener);
	}

	/**
	 * Shows exactly one of the two pull-to-refresh wrappers; both already hold the same data, so
	 * switching needs no reload.
	 */
	public void updateShowView(boolean isGrid) {
		isGridView = isGrid;
		if (isGrid) {

			mListView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);

		} else {

			mGridView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Either requests currentPage and appends the result, or, when hasMoreData is false, shows the
	 * more_data toast and stops the indicator without making a request.
	 */
	private void setData(boolean isRefresh, int viewType) {

		if (hasMoreData) {
			lblTitle.setText(self.getString(R.string.menuBook));

			ModelManagerListener listener = new ModelManagerListener() {

				@Override
				public void onSuccess(Object data) {

					String json = (String) data;
					ArrayList<Book> rs = ParserUtility.parseListNewBooks(json);

					// The next pull-up is compared against whatever page count the latest response
					// reported.
					totalPage = ParserUtility.getTotalBookPage(json);

					// Appending builds the list page by page; the pull-down handlers clear it
					// first so that page 1 starts fresh.
					arrBooks.addAll(rs);
					grv_adapter.notifyDataSetChanged();
					lsv_adapter.notifyDataSetChanged();

					// Stop the refresh indicator of the view currently in use
					switch (currentView) {
					case LIST_VIEW:
						mListView.onRefreshComplete();
						break;

					case GRID_VIEW:
						mGridView.onRefreshComplete();
						break;
					}
				}

				@Override
				public void onError(VolleyError error) {
					// The failed page is asked for again on the next pull-up.
					if (currentPage > 1) {
						currentPage--;
					}
					switch (currentView) {
					case LIST_VIEW:
						mListView.onRefreshComplete();
						break;

					case GRID_VIEW:
						mGridView.onRefreshComplete();
						break;
					}

					ErrorNetworkHandler.processError(getActivity(), error);
				}
			};

			// Uses currentPage as it stands at call time, which is why the refresh handlers adjust
			// it before calling setData.
			ModelManager.getNewBooks(self, currentPage, true, listener);
		} else {
			Toast.makeText(getActivity(), getString(R.string.more_data),
					Toast.LENGTH_SHORT).show();
			
			switch (currentView) {
			case LIST_VIEW:
				Log.e("LIST_VIEW", "LIST_VIEW");
				mListView.onRefreshComplete();
				break;

			case GRID_VIEW:
				mGridView.onRefreshComplete();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnSearch) {
			startActivity(SearchActivity.class);

		} else if (v == btnChange) {
			isGridView = !isGridView;
			updateShowView(isGridView);
		}
	}

	/**
	 * Both overloads start the activity from the host and play the slide-left transition; this one
	 * also passes the bundle's bookId and title as extras.
	 */
	private void startActivity(Class<?> cls, Bundle bundle) {
		Intent i = new Intent(self, cls);
		i.putExtras(bundle);
		startActivity(i);
		self.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	private void startActivity(Class<?> cls) {
		startActivity(new Intent(self, cls));
		self.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
}
