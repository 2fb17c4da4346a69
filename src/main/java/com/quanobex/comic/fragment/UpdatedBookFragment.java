/*
 * Shows a paged catalogue of recently updated books fetched from the server, in either a grid or a
 * list that share one ArrayList and so always hold the same rows. onCreateView wires both
 * pull-to-refresh views and loads page 1. A pull-down clears the list and starts again from page
 * 1, while a pull-up asks for the next page until currentPage passes totalPage. Paging state
 * (currentPage, totalPage, hasMoreData, currentView) is shared by both views' listeners and by the
 * response callbacks in setData. Tapping a book reports a view to the server, records it in local
 * history if absent, stores it in GlobalValue and opens ListChapterActivity with its id and title.
 */
package com.quanobex.comic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
public class UpdatedBookFragment extends Fragment implements View.OnClickListener {
	private Activity self;
	private TextView lblTitle, mLblNoChappters;
	private ImageView btnTopMenu, btnSearch, btnChange;
	private static String TAG = "BookFragment";
	private BookGridviewAdapter grv_adapter;
	private BookListViewAdapter lsv_adapter;
	private PullToRefreshGridView mGridView;
	private PullToRefreshListView mListView;
	/**
	 * Codes for currentView, which records which view started the latest load so that only its
	 * refresh indicator is cleared when the response arrives.
	 */
	private final int LIST_VIEW = 1;
	private final int GRID_VIEW = 2;
	private GridView grvBook;
	private ListView lsvBook;
	/**
	 * Turns false once a pull-up moves currentPage past totalPage; setData then skips the request
	 * and only shows a notice. A pull-down or a fresh load sets it back to true.
	 */
	private boolean hasMoreData;
	private int currentPage = 1;
	private ArrayList<Book> arrBooks;
	/**
	 * totalPage is overwritten from every successful response, so it stays 0 until the first page
	 * arrives.
	 */
	private int totalPage, currentView;
	/**
	 * Static, so the grid or list choice is shared by every instance and carried over to a newly
	 * created fragment, which applies it in setGridView.
	 */
	public static boolean isGridView = true;
	ProgressDialog pDialog;

	public static UpdatedBookFragment newInstance() {
		Bundle args = new Bundle();
		UpdatedBookFragment fragment = new UpdatedBookFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public UpdatedBookFragment() {
		// Empty constructor required for fragment subclasses
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The grid is taken as the loading view at first, whatever isGridView says; the pull
		// listeners overwrite it.
		currentView = GRID_VIEW;
		// Created here rather than in onCreateView, so the loaded books outlive the fragment's
		// view.
		arrBooks = new ArrayList<Book>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.
	 * LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list_book, container,
				false);
		self = getActivity();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		initUI(rootView);
		initControl();
		// The list survives view recreation with its paging, so paging restarts and the first
		// page is fetched only when nothing is loaded yet.
		if (arrBooks.isEmpty()) {
			hasMoreData = true;
			currentPage = 1;
			setData(true, currentView);
		}
		return rootView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu,
	 * android.view.MenuInflater)
	 */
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
		mLblNoChappters = (TextView) v.findViewById(R.id.lblNoChappers);
		// The inner GridView and ListView get the adapters and item clicks; the pull-to-refresh
		// wrappers handle pulls and visibility.
		lsvBook = mListView.getRefreshableView();
		grvBook = mGridView.getRefreshableView();

		mGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						currentView = GRID_VIEW;
						hasMoreData = true;
						currentPage = 1;
						// Clearing and notifying before the request empties both views at once, so
						// old rows don't stay on screen while page 1 loads.
						arrBooks.clear();
						updateContent();
						setData(true, currentView);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						currentView = GRID_VIEW;
						// Example: with totalPage 3 and currentPage 3, a pull-up makes it 4,
						// hasMoreData turns false and setData only shows the notice. currentPage
						// keeps climbing on later pulls until a pull-down resets it to 1.
						currentPage = currentPage + 1;
						if (currentPage > totalPage) {
							hasMoreData = false;
						}
						setData(false, currentView);
					}
				});
		// listview
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						currentView = LIST_VIEW;
						hasMoreData = true;
						currentPage = 1;
						arrBooks.clear();
						updateContent();
						setData(true, currentView);


					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						currentView = LIST_VIEW;
						currentPage = currentPage + 1;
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

		// Both adapters get the same arrBooks reference, so one addAll in setData feeds both views
		// once they are notified.
		grv_adapter = new BookGridviewAdapter(self, arrBooks);
		grvBook.setAdapter(grv_adapter);
		grvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid has no header row, so the position indexes arrBooks directly, unlike in
				// the list below.
				countViewBook(arrBooks.get(position).getId());
				// History gets one row per book: a row is inserted only when checkExistsBook finds
				// none.
				boolean bookExists = DatabaseUtility.checkExistsBook(
						getActivity(), arrBooks.get(position).getId());
				if (bookExists) {
					Log.e("", "DATA data da co du lieu");
				} else {
					DatabaseUtility.insertHistory(getActivity(),
							arrBooks.get(position));
				}
				GlobalValue.book = new Book();
				// Publishes the chosen book and its image in GlobalValue's static fields before
				// the chapter screen is launched.
				GlobalValue.imagebook = arrBooks.get(position).getImage();
				GlobalValue.book = arrBooks.get(position);

				Bundle b = new Bundle();
				b.putString("bookId", arrBooks.get(position).getId());
				b.putString("title", arrBooks.get(position).getTitle());
				startActivity(ListChapterActivity.class, b);
			}
		});

		lsv_adapter = new BookListViewAdapter(self, arrBooks);
		lsvBook.setAdapter(lsv_adapter);
		lsvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh header occupies position 0
				countViewBook(arrBooks.get(position - 1).getId());
				boolean bookExists = DatabaseUtility.checkExistsBook(
						getActivity(), arrBooks.get(position - 1).getId());

				if (!bookExists) {
					DatabaseUtility.insertHistory(getActivity(),
							arrBooks.get(position - 1));
				}

				GlobalValue.book = new Book();
				GlobalValue.imagebook = arrBooks.get(position - 1).getImage();
				GlobalValue.book = arrBooks.get(position - 1);
				Bundle b = new Bundle();
				b.putString("bookId", arrBooks.get(position - 1).getId());
				b.putString("title", arrBooks.get(position - 1).getTitle());
				startActivity(ListChapterActivity.class, b);
			}
		});
		// Applies the static mode, so the view chosen last time shows first.
		updateShowView(isGridView);
	}

	/**
	 * Fire-and-forget: a success response is only logged and a network error goes to
	 * ErrorNetworkHandler. The book opens either way, since the click handler doesn't wait for
	 * this call.
	 */
	private void countViewBook(final String bookId) {
		ModelManager.getCountViewBook(getActivity(), bookId, true,
				new ModelManagerListener() {

					@Override
					public void onSuccess(Object object) {
						String result = (String) object;
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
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

	public void onDestroy() {
		super.onDestroy();
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	/**
	 * Exactly one of the two pull views is visible, and the other is GONE so it takes no space.
	 * Both keep their adapters and data, so switching needs no reload.
	 */
	public void updateShowView(boolean showGrid) {
		isGridView = showGrid;
		if (showGrid) {
			mListView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		} else {
			mGridView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	private void setData(boolean isRefresh, final int viewType) {
		if (hasMoreData) {
			lblTitle.setText(self.getString(R.string.menuBook));
			ModelManager.getLastChaptersBook(self, currentPage, true,
					new ModelManagerListener() {
						@Override
						public void onSuccess(Object object) {
							String result = (String) object;
							// New rows are appended, so a pull-up extends the list, while a
							// pull-down, which cleared it first, rebuilds it from page 1.
							ArrayList<Book> list = ParserUtility.parseListNewBooks(result);
							totalPage = ParserUtility
									.getTotalBookPage(result);
							arrBooks.addAll(list);
							// The empty label shows only when nothing at all has loaded, not when
							// a later page comes back empty.
							if (arrBooks.size() < 1) {
								mLblNoChappters.setVisibility(View.VISIBLE);
							} else {
								mLblNoChappters.setVisibility(View.GONE);
							}
							grv_adapter.notifyDataSetChanged();
							lsv_adapter.notifyDataSetChanged();

							// Ends the spinner on the view that started the request; the default
							// branch clears both in case currentView holds neither code.
							switch (currentView) {
							case LIST_VIEW:
								mListView.onRefreshComplete();
								break;
							case GRID_VIEW:
								mGridView.onRefreshComplete();
								break;
							default:
								mListView.onRefreshComplete();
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
							default:
								mListView.onRefreshComplete();
								mGridView.onRefreshComplete();
								break;
							}
							ErrorNetworkHandler.processError(getActivity(),
									error);
						}
					});
		} else {
			// The delay runs on the main thread. getActivity() and getString need the fragment to
			// still be attached when it fires, so nothing is done once it has been left.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isAdded()) {
						return;
					}
					// Tells the user there are no further pages, then stops the pull-up spinner
					// that triggered the call.
					Toast.makeText(getActivity(),
							getString(R.string.more_data), Toast.LENGTH_SHORT)
							.show();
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
			}, 1000);

		}
	}

	/**
	 * Both adapters are notified because both wrap arrBooks, even though only one view is visible.
	 */
	public void updateContent() {
		grv_adapter.notifyDataSetChanged();
		lsv_adapter.notifyDataSetChanged();
	}

	public void onClick(View v) {
		if (v == btnSearch) {
			startActivity(SearchActivity.class);
		} else if (v == btnChange) {
			// Flips the shared static mode, so the choice also carries over to later instances.
			isGridView = !isGridView;
			updateShowView(isGridView);
		}
	}

	/**
	 * Opens cls with the given extras and a left-slide animation. overridePendingTransition is
	 * called right after startActivity so that it applies to this launch.
	 */
	private void startActivity(Class<?> cls, Bundle b) {
		Intent in = new Intent(self, cls);
		in.putExtras(b);
		startActivity(in);
		self.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}

	/**
	 * Same launch and animation without extras, used for the search screen.
	 */
	private void startActivity(Class<?> cls) {
		startActivity(new Intent(self, cls));
		self.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}

}
