/*
 * Shows one chapter at a time from the shared GlobalValue.arrChapter list and lets the user step
 * between chapters, go full-screen, download, bookmark or comment. onCreate runs initUi,
 * updateScreenOn, initControl and initData in that order. initData reads the intent extras and
 * calls initTabs, which does what changePage does on each navigation tap: updateTab sets
 * GlobalValue.currentChapter and swaps in a fragment chosen by chapter type, then
 * updateSelectedTab sets the navigation buttons and the "n/total" label. State is shared through
 * GlobalValue statics: currentChapter, arrChapter, preferences, imagebook and the screen size.
 * Full-screen hides the header, footer and banner, and the first back press restores them instead
 * of leaving.
 */
package com.quanobex.comic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quanobex.comic.R;
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.database.DatabaseUtility;
import com.quanobex.comic.fragment.ContentFragment;
import com.quanobex.comic.fragment.EpubViewFragment;
import com.quanobex.comic.fragment.PDFViewFragment;
import com.quanobex.comic.modelmanager.ErrorNetworkHandler;
import com.quanobex.comic.modelmanager.ModelManager;
import com.quanobex.comic.modelmanager.ModelManagerListener;
import com.quanobex.comic.object.Chapter;
import com.quanobex.comic.util.DownloadFileAsync;
import com.quanobex.comic.util.FileUtility;
import com.quanobex.comic.util.Logger;
import com.quanobex.comic.util.MySharedPreferences;

@SuppressLint("NewApi")
public class DetailBookActivity extends FragmentActivity implements
		View.OnClickListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
	
	private String TAG = "DetailBookActivity";
	private TextView lblTitle;
	private TextView btnPrevious;
	private TextView btnNext;
	private TextView btnFirstPage;
	private TextView btnLastPage;
	private TextView lblPageNumber;

	private String searchKey;

	private Activity self;

	private String bookId, bookTitle;
	/**
	 * Index into GlobalValue.arrChapter of the chapter on screen, not a page inside a chapter; it
	 * is copied to ListChapterActivity.currentIndex when the activity finishes.
	 */
	private int currentPage = 0;

	private LinearLayout llHeader;

	private LinearLayout llFooter;

	private ImageView btnTopback;
	
	private ImageView btnFullScreen;

	private LinearLayout layout;

	/**
	 * One LayoutParams instance is reused for the content layout. Full-screen applies it as
	 * MATCH_PARENT by WRAP_CONTENT, and the restore in onBackPressed sets weight 5 and height 0 so
	 * the content shares height with the header and footer by weight.
	 */
	private LinearLayout.LayoutParams params;
	/**
	 * True while the header, footer and banner are hidden; onBackPressed checks it to restore them
	 * rather than finish.
	 */
	private boolean checkFullScreen = false;

	/**
	 * File name for the downloaded attachment, built in updateTab from the chapter title plus
	 * ".pdf".
	 */
	private String mTitle;

	/**
	 * Offline flag copied from the current chapter in updateTab; only the value 1 lets the
	 * download button offer a download.
	 */
	private int mOffline;
	private String currenUrl;
	private Button btnBookMark;
	private Button btnComment;
	/**
	 * File name for the downloaded cover, built from the chapter title plus ".jpg".
	 */
	private String mTitleImage;

	private LinearLayout layoutAdmobBanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);
		this.self = this;
		
		// initUi must run first because the later steps dereference the views it looks up, and
		// updateScreenOn reads GlobalValue.preferences, which initUi creates.
		initUi();
		updateScreenOn();
		initControl();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Every configuration change delivered here enters full-screen. Unlike the full-screen
		// button, it also sets the window FLAG_FULLSCREEN and clears FLAG_FORCE_NOT_FULLSCREEN;
		// the restore in onBackPressed leaves those window flags as they are.
		setFullScreen();
	}

	private void setFullScreen() {
		Logger.d("", "orient:  land scape");
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		checkFullScreen = true;
		llFooter.setVisibility(View.GONE);
		llHeader.setVisibility(View.GONE);
		params.setMargins(0, 0, 0, 0);
		layout.setLayoutParams(params);
		layoutAdmobBanner.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// In full-screen the back press only brings the chrome back and returns, so leaving takes
		// a second press.
		if (checkFullScreen) {
			checkFullScreen = false;
			llFooter.setVisibility(View.VISIBLE);
			llHeader.setVisibility(View.VISIBLE);
			params.setMargins(0, 0, 0, 0);
			params.weight = 5;
			params.height = 0;
			layout.setLayoutParams(params);
			
			layoutAdmobBanner.setVisibility(View.VISIBLE);
			return;
		} else {
			// Hands the chapter index back to the list screen through a static field before
			// finishing.
			ListChapterActivity.currentIndex = currentPage ;
			finish();
			overridePendingTransition(R.anim.slide_in_right,	R.anim.slide_out_right);
		}
		
		// delete cache after back to list chapter
		if(GlobalValue.preferences.isSaveCache()){
			// Reached only on the finishing path, because the full-screen branch returns early.
			Log.e("------>Detail", "check value "+GlobalValue.currentChapter.getCacheAttachedFileUrl());
			FileUtility.deleteFileCache(GlobalValue.currentChapter.getCacheAttachedFileUrl());
		} else {
			Log.e("------>Detail", "check value 222 "+GlobalValue.preferences.isSaveCache());
		}
	}

	@Override
	public void onClick(View view) {
		// Tapping the header title acts the same as the back arrow.
		if (view == btnTopback || view == lblTitle) {		
			onBackPressed();
		} else if (view == btnFirstPage) {
			currentPage = 0;
			changePage(currentPage);
		} else if (view == btnPrevious) {
			// Previous stops at 0. Next stops at the last index, so with 5 chapters a tap at index
			// 4 stays at 4.
			if (currentPage > 0) {
				currentPage--;
			} else {
				currentPage = 0;
			}
			changePage(currentPage);
		} else if (view == btnNext) {
			Log.e("-------->", "currentPage " + currentPage);
			if (currentPage < GlobalValue.arrChapter.size() - 1) {
				currentPage++;
			} else {
				currentPage = GlobalValue.arrChapter.size() - 1;
			}
			changePage(currentPage);
		} else if (view == btnLastPage) {
			currentPage = GlobalValue.arrChapter.size() - 1;
			changePage(currentPage);
		} else if (view == btnBookMark) {
			// A download is offered only when the chapter's offline flag is 1; any other value
			// resets the icon and shows the no_download message.
			if (mOffline == 1) {
				if (!GlobalValue.currentChapter.isOfflineAttachedFile()) {
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Two independent downloads start. The cover from
								// GlobalValue.imagebook is saved as mTitleImage, and the
								// attachment stored in preferences is saved as mTitle. Only the
								// second one updates the icon. updateTab stores that attachment
								// only for types 1 and 2.
								new DownloadFileAsync(self,
										GlobalValue.imagebook,
										GlobalValue.OFFLINE_FOLDER, mTitleImage, new DownloadFileAsync.DownloadListener() {
											
											@Override
											public void onSuccess() {
												
											}
											
											@Override
											public void onError() {
												
											}
										}
										).execute();
								
								new DownloadFileAsync(self,
										GlobalValue.preferences
												.getAttachment(),
										GlobalValue.OFFLINE_FOLDER, mTitle, new DownloadFileAsync.DownloadListener() {
											
											@Override
											public void onSuccess() {
												btnBookMark
														.setBackgroundResource(R.drawable.ic_download_active);
											}
											
											@Override
											public void onError() {
												btnBookMark
														.setBackgroundResource(R.drawable.ic_download);
											}
										}
										).execute();
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								break;
							}
						}
					};
					AlertDialog.Builder builder = new AlertDialog.Builder(self);
					builder.setMessage(
							"Would you like to download this book for offline viewing?")
							.setPositiveButton("Yes", listener)
							.setNegativeButton("No", listener).show();
				} else {
					// The chapter is already stored offline, so the icon shows it and the
					// book_saved message appears.
					btnBookMark
							.setBackgroundResource(R.drawable.ic_download_active);
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.book_saved),
							Toast.LENGTH_LONG).show();
				}
			} else {
				btnBookMark.setBackgroundResource(R.drawable.ic_download);
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.no_download),
						Toast.LENGTH_LONG).show();
			}
		}else if (view == btnComment) {
			// Passes the current chapter's book id and chapter id, plus the title, to
			// CommentActivity.
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("bookId", GlobalValue.currentChapter.getBookId());
			intent.putExtra("chapterId", GlobalValue.currentChapter.getId());
			intent.putExtra("bookTitle", bookTitle);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left,	R.anim.slide_out_left);
		}
		
		// A separate if rather than else-if. This path hides the chrome but leaves the window
		// fullscreen flags alone, unlike setFullScreen.
		if(view == btnFullScreen){
			checkFullScreen = true;
			llFooter.setVisibility(View.GONE);
			llHeader.setVisibility(View.GONE);
			params.setMargins(0, 0, 0, 0);
			layout.setLayoutParams(params);
			
			layoutAdmobBanner.setVisibility(View.GONE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// get width and height screen
		WindowManager manager = getWindowManager();
		// API 11 and above reads DisplayMetrics; older versions use Display.getWidth/getHeight.
		// The size is refreshed on every focus change and stored in GlobalValue for other code.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			GlobalValue.screenHeight = metrics.heightPixels;
			GlobalValue.screenWidth = metrics.widthPixels;
		} else {		
			Display display = manager.getDefaultDisplay();
			GlobalValue.screenWidth = display.getWidth();
			GlobalValue.screenHeight = display.getHeight();
			
		}
		Logger.d("", "screenWidth: "+GlobalValue.screenWidth);
		Logger.d("", "screenHeight: "+GlobalValue.screenHeight);
	}

	public void updateScreenOn(){
		// Keeps the display awake while reading when the screen-on preference is set.
		if(GlobalValue.preferences.isScreenOn()){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	private void initControl() {
		btnNext.setOnClickListener(this);
		btnPrevious.setOnClickListener(this);
		btnFirstPage.setOnClickListener(this);
		btnLastPage.setOnClickListener(this);
		btnTopback.setOnClickListener(this);
		lblTitle.setOnClickListener(this);
		btnBookMark.setOnClickListener(this);
		// A long press toggles the bookmark in the database, keyed by bookId and chapter id.
		// Adding also stores currentPage and the chapter's current bookmark index. Returning true
		// consumes the press so the download click does not run as well.
		btnBookMark.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Chapter chapter = GlobalValue.currentChapter;
				if (DatabaseUtility.checkChapterisBookMark(self, bookId, chapter.getId())) {
					DatabaseUtility.removeBookMark(self, bookId, chapter.getId());
					updateBookMark(false);
				} else {
					DatabaseUtility.addBookMark(self, bookId, currentPage, chapter.getId(),
							chapter.getCurrentBookMarkIndex(), bookTitle, chapter.getTitle(),
							GlobalValue.imagebook);
					updateBookMark(true);
				}
				return true;
			}
		});
		btnComment.setOnClickListener(this);
		btnFullScreen.setOnClickListener(this);
	}

	private void countViewBook(String bookId) {
		// Success is ignored; Volley errors go to ErrorNetworkHandler.
		ModelManager.getCountViewBook(this, bookId, false,
				new ModelManagerListener() {
					@Override
					public void onSuccess(Object object) {
						
					}
					
					@Override
					public void onError(VolleyError error) {
						ErrorNetworkHandler.processError(self, error);
					}
				});
	}

	/**
	 * Depends on GlobalValue.currentChapter having been set before this activity starts.
	 */
	public void initUi() {
		// Preferences are recreated on every onCreate and shared through GlobalValue for the
		// fragments and other screens.
		GlobalValue.preferences = new MySharedPreferences(this);
		
		layoutAdmobBanner = (LinearLayout) findViewById(R.id.layoutAdmobBanner);

		llHeader = (LinearLayout) findViewById(R.id.llHeader);
		llFooter = (LinearLayout) findViewById(R.id.layoutFooter);
		
		btnFullScreen = (ImageView) findViewById(R.id.btnFullScreen);
		btnBookMark = (Button)findViewById(R.id.btnBookMark);
		lblTitle = (TextView) findViewById(R.id.lblHeaderTitle);
		btnTopback = (ImageView) findViewById(R.id.btnTopBack);

		btnNext = (TextView) findViewById(R.id.btnNextPage);
		btnPrevious = (TextView) findViewById(R.id.btnPrevious);
		btnFirstPage = (TextView) findViewById(R.id.btnFirstPage);
		btnLastPage = (TextView) findViewById(R.id.btnLastPage);

		lblPageNumber = (TextView) findViewById(R.id.lblPageNumber);

		btnComment = (Button)findViewById(R.id.btnComment);

		lblTitle.setSelected(true);

		if (GlobalValue.preferences != null)
			GlobalValue.setTypeFont(lblTitle);

		layout = (LinearLayout) findViewById(R.id.llContent);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
	}

	private void initData() {

		// This reads the chapter set by the caller, before initTabs replaces
		// GlobalValue.currentChapter with the chapter at pageIndex.
		if (GlobalValue.currentChapter.isOfflineAttachedFile()) {
			btnBookMark
					.setBackgroundResource(R.drawable.ic_download_active);
		} else {
			btnBookMark
					.setBackgroundResource(R.drawable.ic_download);
		}
		
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("searchKey"))
			searchKey = bundle.getString("searchKey");
		else
			searchKey = "";

		// pageIndex arrives as a string. For example, "3" gives index 3, while a non-numeric value
		// falls back to 0.
		if (bundle.containsKey("pageIndex")) {
			try {
				currentPage = Integer.parseInt(bundle.getString("pageIndex"));
			} catch (Exception e) {
				currentPage = 0;
			}
		} else {
			currentPage = 0;
		}
		bookTitle = bundle.getString("bookTitle");
		lblTitle.setText(bookTitle);
		initTabs();

		// The view count is sent only when a bookId extra exists; otherwise bookId stays null,
		// which the bookmark long press then uses.
		if (bundle.containsKey("bookId")) {
			bookId = bundle.getString("bookId");
			countViewBook(bookId);
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer player) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	protected void updateSelectedTab(int selectIndex) {
		Log.e("DetailBook", "arrChapters.size() = "+GlobalValue.arrChapter.size());
		// With one chapter, all four navigation buttons are hidden and the label reads "1/1".
		if (GlobalValue.arrChapter.size() == 1) {
			btnFirstPage.setVisibility(View.INVISIBLE);
			btnPrevious.setVisibility(View.INVISIBLE);
			btnNext.setVisibility(View.INVISIBLE);
			btnLastPage.setVisibility(View.INVISIBLE);
			lblPageNumber.setText("1/" + GlobalValue.arrChapter.size());
		} else {
			// With 5 chapters, index 0 shows "1/5" with only Next and Last visible, index 4 or
			// above is clamped to 4 and shows "5/5" with only First and Previous, and index 2
			// shows "3/5" with all four buttons.
			if (selectIndex <= 0) {
				btnFirstPage.setVisibility(View.INVISIBLE);
				btnPrevious.setVisibility(View.INVISIBLE);
				btnNext.setVisibility(View.VISIBLE);
				btnLastPage.setVisibility(View.VISIBLE);
				lblPageNumber.setText("1" + "/" + GlobalValue.arrChapter.size());
			} else if (selectIndex >= GlobalValue.arrChapter.size() - 1) {
				selectIndex = GlobalValue.arrChapter.size() - 1;
				btnFirstPage.setVisibility(View.VISIBLE);
				btnPrevious.setVisibility(View.VISIBLE);
				btnNext.setVisibility(View.INVISIBLE);
				btnLastPage.setVisibility(View.INVISIBLE);
				lblPageNumber.setText((selectIndex + 1) + "/"
						+ GlobalValue.arrChapter.size());
			} else {
				btnFirstPage.setVisibility(View.VISIBLE);
				btnPrevious.setVisibility(View.VISIBLE);
				btnNext.setVisibility(View.VISIBLE);
				btnLastPage.setVisibility(View.VISIBLE);
				lblPageNumber.setText((selectIndex + 1) + "/"
						+ GlobalValue.arrChapter.size());
			}
		}
	}

	private void updateBookMark(boolean isAdded) {
		// The bookmark icons share the download button's background, so a bookmark toggle replaces
		// the download icon until the next download update.
		if (isAdded) {
			btnBookMark.setBackgroundResource(R.drawable.ic_favorite_active);
			Toast.makeText(self, getString(R.string.message_success_add_bookmark), Toast.LENGTH_SHORT).show();
		} else {
			btnBookMark.setBackgroundResource(R.drawable.ic_favorite);
			Toast.makeText(self, getString(R.string.message_success_delete_bookmark), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Same two steps as initTabs: load the chapter content first, then update the navigation for
	 * that index.
	 */
	protected void changePage(int pageIndex) {
		updateTab(pageIndex);
		updateSelectedTab(pageIndex);
	}

	private void initTabs() {
		updateTab(currentPage);
		updateSelectedTab(currentPage);
	}

	private void updateTab(int position) {
		GlobalValue.currentChapter = null;
		GlobalValue.currentChapter = new Chapter();
		// Only this assignment takes effect. position must be inside arrChapter's bounds, or get
		// throws IndexOutOfBoundsException.
		GlobalValue.currentChapter = GlobalValue.arrChapter.get(position);
		
		mTitle = GlobalValue.currentChapter.getTitle() + ".pdf";
		
		mTitleImage = GlobalValue.currentChapter.getTitle() + ".jpg";
		
		mOffline = GlobalValue.currentChapter.getOffline();
		
		// chapter type: 0 = text, 2 = epub, 1 = pdf
		Fragment fragment = null;
		// Types other than 1 and 2 fall back to the text fragment. The epub and PDF fragments are
		// built without arguments, so the attachment path is stored in GlobalValue.preferences
		// just before they are created.
		if (GlobalValue.currentChapter.getType() == 0) {
			fragment = ContentFragment.getInstances(GlobalValue.currentChapter, searchKey);
			
		} else if (GlobalValue.currentChapter.getType() == 2) {
			GlobalValue.preferences.setAttachment(GlobalValue.currentChapter.getAttachedFile());
			fragment = new EpubViewFragment();
			
		} else if (GlobalValue.currentChapter.getType() == 1) {
			GlobalValue.preferences.setAttachment(GlobalValue.currentChapter.getAttachedFile());
			fragment = new PDFViewFragment();
			
		} else {
			fragment = ContentFragment.getInstances(GlobalValue.currentChapter, searchKey);
		}

		// The whole back stack is cleared and the content is replaced rather than added, so only
		// one chapter fragment sits in showContent. The fadeout animation is used for both enter
		// and exit.
		getSupportFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.fadeout, R.anim.fadeout).replace(
				R.id.showContent, fragment);
		ft.commit();
	}
}
