/*
 * Shows a paged catalogue of books that the user can view as a grid or a list and extend by
 * pulling. Both pull-to-refresh widgets share one book list, both adapters wrap it, and only one
 * widget is visible at a time. Pulling down clears the list and fetches page 1, pulling up asks
 * for the next page, and both go through setData, which calls ModelManager.getBooks and appends
 * the parsed page. Tapping a book records a view on the server, adds it to local history if
 * absent, stores it in GlobalValue and opens its chapter list.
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
public class BookFragment extends Fragment implements View.OnClickListener{

	private static String TAG = "BookFragment";
	private Activity self;

	private TextView lblTitle;
	private ImageView btnTopMenu;
	private ImageView btnSearch;
	private ImageView btnChange;
	private GridView grvBook;
	private ListView lsvBook;

	private PullToRefreshGridView mGridView;

	private PullToRefreshListView mListView;

	

	private ArrayList<Book> arrBooks;
	private BookGridviewAdapter grv_adapter;
	private BookListViewAdapter lsv_adapter;
	/**
	 * Static, so the grid or list choice outlives this fragment and is reused by the next
	 * instance, which setGridView applies through updateShowView.
	 */
	public static boolean isGridView  = true;
	/**
	 * Records which widget started the current load, so only that widget is told its refresh is
	 * complete; this is separate from isGridView, which is what is shown.
	 */
	private int currentView;
	/**
	 * The page last requested; it starts at 1 and rises by one on each pull-up.
	 */
	private int currentPage = 1;
	/**
	 * Page count from the latest server response; it is 0 until a first page arrives, so a pull-up
	 * before then finds currentPage above it and stops paging.
	 */
	private int totalPage;
	/**
	 * Gate checked by setData: while false, no request is sent and the user sees the no-more-data
	 * message instead.
	 */
	private boolean hasMoreData;

	private final int LIST_VIEW = 1;
	private final int GRID_VIEW = 2;

	/*===========================================================================================*/
	public BookFragment() {
	
	}
	/*===========================================================================================*/
	public static BookFragment newInstance() {
	
		Bundle args = new Bundle();
		
		BookFragment fragment = new BookFragment();
		fragment.setArguments(args);
		return fragment;
	}
	/*===========================================================================================*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		// The first load is recorded as a grid load, so its completion is reported to the grid
		// widget.
		currentView = GRID_VIEW;
		// Created here rather than in onCreateView so the books survive view recreation, which the
		// empty-list check in onCreateView relies on.
		arrBooks = new ArrayList<Book>();
	}
	/*===========================================================================================*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_list_book, container, false);
		
		self = getActivity();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {

			// permitAll switches off every StrictMode thread check, such as disk or network work
			// on the main thread, for this thread from here on.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

			StrictMode.setThreadPolicy(policy);

		}
		
		initUI(v);
		initControl();
		
		// Recreating the view keeps the cached books and the paging that loaded them; paging
		// restarts only when the list is empty and fetched again.
		if (arrBooks.isEmpty()) {
			currentPage = 1;
			hasMoreData = true;
			setData(true, currentView);
		}
		
		return v;
	}
	/*===========================================================================================*/
	@Override
	public void onResume() {
		
		super.onResume();
	}
	/*===========================================================================================*/
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.main, menu);
	}
	/*===========================================================================================*/
	private void initUI(View v) {
	
		lblTitle = (TextView) v.findViewById(R.id.lblTopTitle);
		
		btnTopMenu = (ImageView) v.findViewById(R.id.btnTopLeft);
		btnSearch = (ImageView) v.findViewById(R.id.btnTopRight);
		btnChange = (ImageView) v.findViewById(R.id.btnChange);
		
		mGridView = (PullToRefreshGridView) v.findViewById(R.id.grvBook);
		mListView = (PullToRefreshListView) v.findViewById(R.id.lsvBook);
		
		// The adapters and item listeners go on the inner GridView and ListView, not on the
		// pull-to-refresh wrappers.
		lsvBook = mListView.getRefreshableView();
		grvBook = mGridView.getRefreshableView();

		// Set a listener to be invoked when the list should be refreshed.
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				
				// Pull-down starts over: the list is emptied and shown empty before page 1 is
				// fetched, so the new page replaces the old rows instead of adding to them.
				currentView = GRID_VIEW;
				
				hasMoreData = true;
				currentPage = 1;
				arrBooks.clear();
				updateContent();
				setData(true, currentView);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				
				currentView = GRID_VIEW;
				// Example: with totalPage 3 and currentPage 3, a pull-up makes currentPage 4,
				// which is above 3, so hasMoreData turns false and setData only shows the
				// no-more-data message and ends the refresh.
				currentPage += 1;
				
				if(currentPage > totalPage){
					
					hasMoreData = false;
				}
				setData(false, currentView);
				
			}
		});
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Same flow as the grid listener, but recorded as a list load so that the list
				// widget is the one completed.
				currentView = LIST_VIEW;
				
				hasMoreData = true;
				currentPage = 1;
				arrBooks.clear();
				updateContent();
				setData(true, currentView);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				currentView = LIST_VIEW;
				currentPage += 1;
				
				if(currentPage > totalPage){
					
					hasMoreData = false;
				}
				setData(false, currentView);
				
			}
		});
	}
	/*===========================================================================================*/
	private void initControl() {
		
		btnTopMenu.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnChange.setOnClickListener(this);
		// Both adapters are built over arrBooks itself, so any change to that list appears after
		// notifyDataSetChanged.
		setGridView();
	}
	/*===========================================================================================*/
	private void setGridView() {

		grv_adapter = new BookGridviewAdapter(self, arrBooks);
		grvBook.setAdapter(grv_adapter);
		grvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The grid has no header row, so its position indexes arrBooks directly.
				countViewBook(arrBooks.get(position).getId());
				// History holds each book once: a book is inserted only when it is not already
				// stored.
				if (DatabaseUtility.checkExistsBook(getActivity(), arrBooks.get(position).getId())) {
					Log.e("", "DATA data da co du lieu");
				} else {
					DatabaseUtility.insertHistory(getActivity(), arrBooks.get(position));
				}

				/*
				 * set book cho tat ca cac truong hop
				 */
				GlobalValue.book = arrBooks.get(position);
				// The chosen book and its image go into GlobalValue for the chapter list screen,
				// and its id and title also travel in the intent extras.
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
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

				// The pull-to-refresh header occupies row 0, so items are offset by one.
				countViewBook(arrBooks.get(position - 1).getId());
				if (DatabaseUtility.checkExistsBook(getActivity(), arrBooks.get(position - 1).getId())) {
					Log.e("", "DATA data da co du lieu");
				} else {
					DatabaseUtility.insertHistory(getActivity(), arrBooks.get(position - 1));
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
		// Applies the saved isGridView, so a recreated fragment shows the layout the user last
		// chose.
		updateShowView(isGridView);
	}
	/*===========================================================================================*/
	private void countViewBook(String bookId) {
		// The view count is sent without waiting: the reply is only logged, and the chapter list
		// opens without waiting for it.
		ModelManager.getCountViewBook(getActivity(), bookId, true, new ModelManagerListener() {

			@Override
			public void onSuccess(Object object) {
				String response = (String)object;
				try {
					JSONObject json = new JSONObject(response);
					String status = json.getString("status");
					// The response must be JSON with a status field; a missing field or bad JSON
					// raises JSONException, which is only printed.
					if(status.equals("SUCCESS")){
						String message = json.getString("message");
						Log.e(TAG,message);
					}else{
						Log.e(TAG,"Fail");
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
	/*===========================================================================================*/
	public void updateShowView(boolean showGrid){
		isGridView = showGrid;
		if(showGrid){
			mListView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		}else{
			mGridView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}
	/*===========================================================================================*/
	private void setData(boolean isRefresh, final int viewType) {

		// When paging is exhausted, no request goes out, but the pulled widget still has to leave
		// its refreshing state, which the else branch handles.
		if (hasMoreData) {
			lblTitle.setText(self.getString(R.string.menuBook));
			final ModelManagerListener listener = new ModelManagerListener() {

				@Override
				public void onSuccess(Object object) {

					String response = (String)object;
					
					// totalPage is taken from every response, so a change in the server's page
					// count is picked up on the next page.
					ArrayList<Book> arr = ParserUtility.parseListNewBooks(response);
					totalPage = ParserUtility.getTotalBookPage(response);
					
					// Pages are appended in the order they arrive; both adapters are notified
					// because both share arrBooks, even though only one is visible.
					arrBooks.addAll(arr);
					grv_adapter.notifyDataSetChanged();
					lsv_adapter.notifyDataSetChanged();
					
					// Only the widget recorded in currentView is told that its refresh has
					// finished.
					switch (currentView) {
					case LIST_VIEW:
						
						mListView.onRefreshComplete();
						break;

					case GRID_VIEW:

						mGridView.onRefreshComplete();
						break;
					default:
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
					default:
						break;
					}
					ErrorNetworkHandler.processError(self, error);
				}
			};

			// Requests the page held in currentPage; the listener above runs when the reply or the
			// error arrives.
			ModelManager.getBooks(self, currentPage, true, listener);

		}else{
			
			Toast.makeText(getActivity(), getString(R.string.more_data), Toast.LENGTH_SHORT).show();
			switch (currentView) {
			case LIST_VIEW:
				Log.e("LIST_VIEW", "LIST_VIEW");
				mListView.onRefreshComplete();
				break;

			case GRID_VIEW:

				mGridView.onRefreshComplete();
				break;
			default:
				break;
			}
			
		}
	}
	/*===========================================================================================*/
	public void updateContent() {
		
		grv_adapter.notifyDataSetChanged();
		lsv_adapter.notifyDataSetChanged();
	}
	/*===========================================================================================*/
	@Override
	public void onClick(View v) {
		
		if (v == btnSearch) {
			startActivity(SearchActivity.class);

		} else if (v == btnChange) {

			// Flips the shared static flag and swaps which widget is visible; the loaded books
			// stay as they are, because both adapters already hold them.
			isGridView = !isGridView;
			updateShowView(isGridView);
			
		}
		
	}
	/*===========================================================================================*/
	private void startActivity(Class<?> desClass, Bundle data) {

		Intent intent = new Intent(self, desClass);
		intent.putExtras(data);
		startActivity(intent);
		// The slide animation must be set right after startActivity for it to apply to this
		// transition.
		self.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
	/*===========================================================================================*/
	private void startActivity(Class<?> desClass) {

		Intent intent = new Intent(self, desClass);
		startActivity(intent);
		self.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
}
