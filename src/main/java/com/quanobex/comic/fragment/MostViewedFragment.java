/*
 * Lists the most-viewed books in a pull-to-refresh grid and a pull-to-refresh list, fetching pages
 * from ModelManager.getTopViewed into one arrBooks collection that feeds both adapters. onCreate
 * creates the collection and picks grid mode, and onCreateView builds the views and loads page 1
 * only when nothing is loaded yet. Pulling down clears everything and reloads page 1, while
 * pulling up advances currentPage and lets setData either fetch that page or show a toast once the
 * last page is passed. Tapping a book reports a view, adds it to the history database if it is
 * absent, stores it in GlobalValue and opens ListChapterActivity.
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
public class MostViewedFragment extends Fragment implements View.OnClickListener {
	// VARIABLE DEF
	private static String TAG = "MostViewedFragment";
	private Activity self;
	private TextView lblTitle;
	private ImageView btnTopMenu, btnSearch, btnChange;
	private PullToRefreshGridView mGridView;
	private PullToRefreshListView mListView;
	private ArrayList<Book> arrBooks;
	private BookGridviewAdapter grv_adapter;
	private BookListViewAdapter lsv_adapter;
	private GridView grvBook;
	private ListView lsvBook;
	/**
	 * Read at the end of setGridView, so a recreated view shows whichever mode was chosen last.
	 */
	public static boolean isGridView = true;
	/**
	 * totalPage is 0 until the first response arrives, so a pull-up before then moves currentPage
	 * to 2, which is above 0, and setData stops fetching. currentView holds LIST_VIEW or GRID_VIEW
	 * for whichever widget last started a load.
	 */
	private int totalPage, currentPage = 1, currentView;
	/**
	 * Gates setData; once false, only a pull-down sets it back to true.
	 */
	private boolean hasMoreData;

	/**
	 * These two constants are the only values the setData switches act on.
	 */
	private final int LIST_VIEW = 1;
	private final int GRID_VIEW = 2;

	
	// NEW METHOD
	public static MostViewedFragment newInstance() {
        Bundle args = new Bundle();
        MostViewedFragment fragment = new MostViewedFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public MostViewedFragment() {
	}

	// OVERRIDE METHOD
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
		currentView = GRID_VIEW;
		// SET DATA
		arrBooks = new ArrayList<Book>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list_book,
				container, false);
		self = getActivity();

		// permitAll drops the StrictMode thread checks for the whole main thread on API levels
		// above GINGERBREAD, not only for this fragment.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// INIT UI
		initUI(rootView);

		// INIT CONTROL
		initControl();

		// SET DATA
		// arrBooks is created in onCreate, so it survives view recreation with its paging. Rows
		// are only fetched again when nothing was loaded before, which avoids duplicating pages.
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

	/**
	 * INIT UI
	 * 
	 * @param rootView
	 */
	private void initUI(View rootView) {
		lblTitle = (TextView) rootView.findViewById(R.id.lblTopTitle);
		btnTopMenu = (ImageView) rootView.findViewById(R.id.btnTopLeft);
		btnSearch = (ImageView) rootView.findViewById(R.id.btnTopRight);
		btnChange = (ImageView) rootView.findViewById(R.id.btnChange);

		mGridView = (PullToRefreshGridView) rootView.findViewById(R.id.grvBook);
		mListView = (PullToRefreshListView) rootView.findViewById(R.id.lsvBook);
		// Adapters and click listeners go on these inner widgets, not on the pull-to-refresh
		// wrappers.
		lsvBook = mListView.getRefreshableView();
		grvBook = mGridView.getRefreshableView();

		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				currentView = GRID_VIEW;
				hasMoreData = true;
				currentPage = 1;
				// The adapters are notified right after clearing, so the emptied grid is drawn
				// while page 1 is requested.
				arrBooks.clear();
				updateContent();
				setData(true, currentView);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				currentView = GRID_VIEW;
				// For example, with totalPage 3 and currentPage 3, a pull-up makes it 4, which
				// exceeds 3, so hasMoreData turns false and setData shows the end-of-data toast.
				// Each further pull-up keeps raising currentPage until a pull-down resets it to 1.
				currentPage++;
				if (currentPage > totalPage) {
					hasMoreData = false;
				}
				setData(false, currentView);
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Mirrors the grid handlers but tags the load as LIST_VIEW, so the list's
				// indicator is the one stopped.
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
				currentPage++;
				if (currentPage > totalPage) {
					hasMoreData = false;
				}
				setData(false, currentView);
			}
		});
	}

	/**
	 * INIT CONTROL
	 */
	private void initControl() {
		btnTopMenu.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnChange.setOnClickListener(this);

		// SET VIEW
		setGridView();
	}

	private void setGridView() {
		// Both adapters are built from arrBooks, and every change to it is followed by
		// notifyDataSetChanged on both.
		grv_adapter = new BookGridviewAdapter(self, arrBooks);
		grvBook.setAdapter(grv_adapter);

		grvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions index arrBooks directly, since the grid has no header row. The
				// view-count request runs on its own and does not hold up navigation.
				countViewBook(arrBooks.get(position).getId());
				
				//CHECK EXISTS IN DATABASE
				if(DatabaseUtility.checkExistsBook(getActivity(), arrBooks.get(position).getId())){
					Log.e("", "DATA data da co du lieu");
				}
				else{
					DatabaseUtility.insertHistory(getActivity(), arrBooks.get(position));
				}
				// ListChapterActivity gets the book both through GlobalValue and through the
				// bookId and title extras.
				GlobalValue.book = arrBooks.get(position);
				GlobalValue.imagebook=arrBooks.get(position).getImage();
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// list positions are shifted by one by the pull-to-refresh header
				countViewBook(arrBooks.get(position-1).getId());
				
				//CHECK EXISTS IN DATABASE
				if(DatabaseUtility.checkExistsBook(getActivity(), arrBooks.get(position-1).getId())){
					Log.e("", "DATA data da co du lieu");
				}
				else{
					DatabaseUtility.insertHistory(getActivity(), arrBooks.get(position-1));
				}
				// This new Book is replaced two lines later, so GlobalValue.book ends up pointing
				// at the tapped entry.
				GlobalValue.book=new Book();
				GlobalValue.imagebook=arrBooks.get(position-1).getImage();
				GlobalValue.book = arrBooks.get(position-1);
				
				Bundle bundle = new Bundle();
				bundle.putString("bookId", arrBooks.get(position-1).getId());
				bundle.putString("title", arrBooks.get(position-1).getTitle());
				startActivity(ListChapterActivity.class, bundle);
			}
		});
		updateShowView(isGridView);
	}
	/**
	 * The server replies with JSON holding status and message; both outcomes are only logged and
	 * the screen is not changed. Network errors go to ErrorNetworkHandler.
	 */
	private void countViewBook(String bookId){
		ModelManager.getCountViewBook(getActivity(),bookId, true, new ModelManagerListener() {
			
			@Override
			public void onSuccess(Object data) {
				String json=(String) data;
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.getString("status").equals("SUCCESS")) {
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
		});
		
	}

	/**
	 * UPDATE SHOW VIEW
	 * 
	 * @param showGrid
	 */
	public void updateShowView(boolean showGrid) {
		// The flag is static, so every instance of this fragment shares it.
		isGridView = showGrid;
		if (showGrid) {
			mListView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		} else {
			mGridView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Neither parameter is read in the body; the page comes from currentPage and the widget to
	 * stop from currentView.
	 */
	private void setData(final boolean isRefresh, final int viewType) {
		if (hasMoreData) {
			// The title is set again on every fetch.
			lblTitle.setText(self.getString(R.string.menuBook));
			ModelManager.getTopViewed(self, currentPage, true, new ModelManagerListener() {

				@Override
				public void onSuccess(Object data) {
					String json =(String) data;
					ArrayList<Book> arrTemp = ParserUtility.parseListNewBooks(json);
					// totalPage is replaced on every successful page, so the pull-up limit follows
					// the newest count from the server.
					totalPage = ParserUtility.getTotalBookPage(json);
					// Pages are appended in the order their responses arrive; only a pull-down
					// empties the collection before page 1.
					arrBooks.addAll(arrTemp);
					grv_adapter.notifyDataSetChanged();
					lsv_adapter.notifyDataSetChanged();
					// This switch reads the currentView field when the response arrives, not the
					// viewType argument. A pull on the other widget in the meantime decides which
					// widget stops its refresh indicator.
					switch (currentView) {
					case GRID_VIEW: {
						mGridView.onRefreshComplete();
					}
						break;
					case LIST_VIEW: {
						mListView.onRefreshComplete();
					}
						break;

					default:
						break;
					}
				}
				
				@Override
				public void onError(VolleyError error) {
					// The failed page is asked for again on the next pull-up.
					if (currentPage > 1) {
						// The guard keeps currentPage at 1 or higher when page 1 fails. For
						// example, a failed pull-up to page 3 sets it back to 2.
						currentPage--;
					}
					switch (currentView) {
					case GRID_VIEW: {
						mGridView.onRefreshComplete();
					}
						break;
					case LIST_VIEW: {
						mListView.onRefreshComplete();
					}
						break;

					default:
						break;
					}
					ErrorNetworkHandler.processError(getActivity(), error);
					
				}
			});
		} else {
			// Even with nothing to fetch, the refresh indicator is still completed below so the
			// spinner stops.
			Toast.makeText(getActivity(), getString(R.string.more_data),Toast.LENGTH_SHORT).show();
			switch (currentView) {
			case GRID_VIEW: {
				mGridView.onRefreshComplete();
			}
				break;
			case LIST_VIEW: {
				Log.e("LIST_VIEW", "LIST_VIEW");
				mListView.onRefreshComplete();
			}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Called from pull-down after clearing arrBooks, so both widgets drop their old rows.
	 */
	public void updateContent() {
		grv_adapter.notifyDataSetChanged();
		lsv_adapter.notifyDataSetChanged();
	}


	@Override
	public void onClick(View v) {
		if (v == btnSearch) {
			startActivity(SearchActivity.class);
		} else if (v == btnChange) {
			// Flips the shared mode and shows the matching widget; loaded rows stay, because both
			// adapters use the same data.
			isGridView = !isGridView;
			updateShowView(isGridView);
		}
	}

	/**
	 * START ACTIVITY
	 * 
	 * @param cls
	 * @param bundle
	 */
	private void startActivity(Class<?> cls, Bundle bundle) {
		// START ACTIVITY
		Intent i = new Intent(self, cls);
		// This overload wraps the class in an Intent, attaches the bundle and calls the Fragment's
		// own startActivity(Intent).
		i.putExtras(bundle);
		startActivity(i);
		// The slide animation is applied on the host activity right after the launch so it
		// replaces the default transition.
		self.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/**
	 * START ACTIVITY
	 * 
	 * @param cls
	 */
	private void startActivity(Class<?> cls) {
		// START ACTIVITY
		Intent i = new Intent(self, cls);
		// Same as the overload above, but with no extras.
		startActivity(i);
		self.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
}
