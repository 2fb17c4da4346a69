/*
 * Shows one book's chapters fetched from the server and opens the tapped one in
 * DetailBookActivity, with search and back on the top bar. onCreate reads the title, builds the
 * views, wires the adapter and list clicks, then requests the chapters. The success callback
 * refills the local list that the adapter already holds. The public static currentIndex is reset
 * on create and pushed into the adapter on each resume and after each load, so any code that
 * assigns it beforehand changes what the adapter gets.
 */
package com.quanobex.comic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quanobex.comic.BaseActivity;
import com.quanobex.comic.R;
import com.quanobex.comic.adapter.ChapterAdapter;
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.modelmanager.ErrorNetworkHandler;
import com.quanobex.comic.modelmanager.ModelManager;
import com.quanobex.comic.modelmanager.ModelManagerListener;
import com.quanobex.comic.modelmanager.ParserUtility;
import com.quanobex.comic.object.Chapter;

import java.util.ArrayList;

/**
 * Lists the chapters of one book, taken from the "bookId" and "title" extras. Chapters live in this
 * screen's own list and are copied to the shared GlobalValue.arrChapter when one is opened.
 */
@SuppressLint("NewApi")
public class ListChapterActivity extends BaseActivity implements View.OnClickListener {

	private Activity self;

	private TextView lblTitle;
	private TextView lblNoData;
	private ImageView btnTopMenu;
	private String bookId;
	private String title;

	private ImageView btnSearch;

	private ListView lsvChapter;
	private ChapterAdapter adapter;
	/**
	 * Handed to the adapter at construction and afterwards only cleared and refilled in place.
	 */
	private ArrayList<Chapter> arrChapter = new ArrayList<Chapter>();

	public static int currentIndex= -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_chapter);
		self = this;
		// The starting intent must carry extras, because getExtras() is dereferenced with no null
		// check, here and again when "bookId" is read.
		title = getIntent().getExtras().getString("title");
		initUI();
		initControl();
		// Must run after initControl, because the success callback uses the adapter created in
		// setListView.
		updateChapterList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the static index each time the screen comes to the front and rechecks the
		// empty state. On first start the list is still empty here, so the no-data label shows
		// until the response arrives.
		adapter.setCurrentIndex(currentIndex);
		adapter.notifyDataSetChanged();
		checkNoData();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		//when onbackpressed, clear list chapter
		GlobalValue.arrChapter.clear();
	}
	
	private void initControl() {
		btnTopMenu.setOnClickListener(this);
		lblTitle.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		setListView();
	}

	public void initUI() {
		lblNoData = (TextView) findViewById(R.id.lblNoData);
		lblTitle = (TextView) findViewById(R.id.lblTopTitle);
		btnTopMenu = (ImageView) findViewById(R.id.btnTopLeft);
		btnSearch = (ImageView) findViewById(R.id.btnTopRight);
		btnSearch.setImageResource(R.drawable.ic_search);
		btnSearch.setVisibility(View.VISIBLE);
		lsvChapter = (ListView) findViewById(R.id.lsvChapter);
		lblTitle.setText(title);
		lblTitle.setSelected(true);
		currentIndex = -1;
		// The title font is applied only when preferences have been loaded.
		if(GlobalValue.preferences != null){
			GlobalValue.setTypeFont(lblTitle);
		}
	}

	private void updateChapterList() {
		bookId = getIntent().getExtras().getString("bookId");
		ModelManager.getListChapterByBookId(self, bookId, 0, true, new ModelManagerListener() {
			@Override
			public void onSuccess(Object object) {
				// The listener's object is cast to String. The parsed chapters replace the old
				// contents rather than being appended, so a repeated load never doubles the rows.
				ArrayList<Chapter> list = ParserUtility.parseListChapters((String) object);
				arrChapter.clear();
				arrChapter.addAll(list);
				adapter.setCurrentIndex(currentIndex);
				adapter.notifyDataSetChanged();
				checkNoData();
			}

			@Override
			public void onError(VolleyError error) {
				// On failure the list and the empty-state views keep whatever state they had
				// before.
				ErrorNetworkHandler.processError(self, error);
			}
		});
	}

	/**
	 * Exactly one of the label and the list is visible: zero chapters shows the label, and one or
	 * more shows the list.
	 */
	private void checkNoData() {
		if (arrChapter.size() > 0) {
			lblNoData.setVisibility(View.GONE);
			lsvChapter.setVisibility(View.VISIBLE);
		} else {
			lblNoData.setVisibility(View.VISIBLE);
			lsvChapter.setVisibility(View.GONE);
		}
	}

	private void setListView() {
		// The shared list is reused rather than replaced, and cleared first so chapters of a
		// previously opened book never reach the reader before one of this book is opened.
		if (GlobalValue.arrChapter == null) {
			GlobalValue.arrChapter = new ArrayList<Chapter>();
		} else {
			GlobalValue.arrChapter.clear();
		}
		adapter = new ChapterAdapter(self, arrChapter);
		lsvChapter.setAdapter(adapter);
		lsvChapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//save this book's chapters and the current chapter
				GlobalValue.arrChapter.clear();
				GlobalValue.arrChapter.addAll(arrChapter);
				// position indexes arrChapter directly, which matches the row because the adapter
				// is built over that same list.
				GlobalValue.currentChapter = arrChapter.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("bookId", bookId);
				bundle.putString("bookTitle", title);
				// Sent as text, e.g. the third row gives "2".
				bundle.putString("pageIndex", position + "");
				startActivity(DetailBookActivity.class, bundle);
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Both the top-left button and the title go through onBackPressed, so both also clear the
		// shared chapter list.
		if (view == btnTopMenu || view == lblTitle) {
			onBackPressed();
		} else if (view == btnSearch) {
			this.startActivity(SearchActivity.class);
		}
	}
}
