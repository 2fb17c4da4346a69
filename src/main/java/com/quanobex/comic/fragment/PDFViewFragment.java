/*
 * Displays the current chapter's PDF attachment with MuPDF, reading the chapter, cover image and
 * attachment address from GlobalValue when the view is created. If the chapter is marked offline
 * and has no offline copy, it first offers to save the cover and the PDF to the offline folder.
 * Separately, initData downloads the attachment to the cache folder when needed and then opens it.
 * display builds a MuPDFCore and a reader view, and setmOrientation lays out one page in portrait
 * or two in landscape, until onDestroy releases the core.
 */
package com.quanobex.comic.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.SearchTask;
import com.quanobex.comic.R;
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.object.Chapter;
import com.quanobex.comic.util.DialogUtility;
import com.quanobex.comic.util.DownloadFileAsync;

@SuppressLint("NewApi")
public class PDFViewFragment extends Fragment {

	private static final String TAG = "PDFViewFragment";
	/**
	 * Shared by openFile, display, setmOrientation and onDestroy; null means no document is open.
	 */
	private MuPDFCore core;
	private MuPDFReaderView mDocView;
	private SearchTask mSearchTask;
	private Context mContext;
	private RelativeLayout mainLayout;
	private int mOrientation;
	/**
	 * The chapter's offline flag; only the value 1 leads to the download prompt.
	 */
	private int mOffline;
	private String mFilePath;
	private String mTitle, mTitleImage, mImage, mAttachment;

	/**
	 * Returns a plain fragment. Everything it shows is read from GlobalValue.currentChapter when
	 * its view is created, so that field must be set before then.
	 */
	public static PDFViewFragment getInstances(Chapter c) {
		return new PDFViewFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContext = getActivity();
		View rootView = inflater.inflate(R.layout.fragment_pdf_view, container,
				false);

		mainLayout = (RelativeLayout) rootView.findViewById(R.id.pdflayout);

		// Offline copies are named after the chapter title; for example, a chapter titled Ch1 is
		// saved as Ch1.pdf and its cover as Ch1.jpg.
		mTitle = GlobalValue.currentChapter.getTitle() + ".pdf";
		mTitleImage = GlobalValue.currentChapter.getTitle() + ".jpg";
		mImage = GlobalValue.imagebook;
		mOffline = GlobalValue.currentChapter.getOffline();
		// The prompt is only shown, not waited on, so initData starts the cache download or opens
		// the cached file while the dialog is still up.
		initDataOffline();
		initData();
		return rootView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setmOrientation();
	}

	/**
	 * Runs after each display and after each configuration change, so the page layout always
	 * follows the current orientation. It rebuilds the adapter before changing the page count.
	 */
	public void setmOrientation() {
		mOrientation = getResources().getConfiguration().orientation;
		// Nothing to lay out until a document has been opened
		if (mDocView == null || core == null) {
			return;
		}
		mDocView.setAdapter(new MuPDFPageAdapter(mContext, core));
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			core.setDisplayPages(2);
		} else {
			core.setDisplayPages(1);
		}
	}

	private void initData() {
		// With no cached copy the attachment goes to the cache folder first and is shown once the
		// download finishes, unless the screen was left by then; otherwise the cached file opens
		// straight away.
		if (!GlobalValue.currentChapter.isCacheAttachedFile()) {

			DownloadFileAsync downTask = new DownloadFileAsync(mContext,
					GlobalValue.preferences.getAttachment(),
					GlobalValue.CACHE_FOLDER, new DownloadFileAsync.DownloadListener() {

						@Override
						public void onError() {
							if (!isAdded()) {
								return;
							}
							DialogUtility.alert(mContext,
									R.string.error_LoadPage);

						}

						@Override
						public void onSuccess() {
							if (!isAdded()) {
								return;
							}
							display(GlobalValue.currentChapter.getCacheAttachedFileUrl());
							setmOrientation();
						}
					});
			downTask.execute();

		} else {
			display(GlobalValue.currentChapter.getCacheAttachedFileUrl());
			setmOrientation();
		}
	}

	private void initDataOffline() {
		if (mOffline == 1) {
			if (!GlobalValue.currentChapter.isOfflineAttachedFile()) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// Yes starts two independent downloads into OFFLINE_FOLDER: the cover from
						// imagebook and the PDF from the same attachment address that initData
						// uses.
						case DialogInterface.BUTTON_POSITIVE:
							DownloadFileAsync imageTask = new DownloadFileAsync(
									mContext, mImage,
									GlobalValue.OFFLINE_FOLDER, mTitleImage,
									new DownloadFileAsync.DownloadListener() {

										@Override
										public void onError() {

										}

										@Override
										public void onSuccess() {

										}
									});
							imageTask.execute();

							DownloadFileAsync pdfTask = new DownloadFileAsync(
									mContext,
									GlobalValue.preferences.getAttachment(),
									GlobalValue.OFFLINE_FOLDER, mTitle,
									new DownloadFileAsync.DownloadListener() {

										@Override
										public void onError() {

										}

										@Override
										public void onSuccess() {

										}
									});
							pdfTask.execute();
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							// No button clicked
							break;
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(
						"Would you like to download this book for offline viewing?")
						.setPositiveButton("Yes", dialogClickListener)
						.setNegativeButton("No", dialogClickListener).show();
			}
		}
	}

	private void display(String filepath) {

		// Uri.decode turns escaped characters back, for example %20 into a space, before MuPDF
		// opens the path.
		core = openFile(Uri.decode(filepath));

		// A document with zero pages counts as not opened and is released, so no reader view is
		// added.
		if (core != null && core.countPages() == 0) {
			core.onDestroy();
			core = null;
		}
		if (core == null || core.countPages() == 0 || core.countPages() == -1) {
			Log.e(TAG, "Document Not Opening");
		}

		if (core != null) {
			// The override skips page-change handling once core has been cleared, for example
			// after onDestroy.
			mDocView = new MuPDFReaderView(getActivity()) {
				@Override
				protected void onMoveToChild(int i) {
					if (core == null)
						return;
					super.onMoveToChild(i);
				}
			};
			mDocView.setAdapter(new MuPDFPageAdapter(mContext, core));
			mainLayout.addView(mDocView);
		}

	}

	/**
	 * Opens a document from bytes in memory, with the same field assignment and null-on-failure
	 * rule as openFile.
	 */
	private MuPDFCore openBuffer(byte buffer[]) {
		System.out.println("Trying to open byte buffer");
		try {
			core = new MuPDFCore(mContext, buffer);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
		return core;
	}

	private MuPDFCore openFile(String filePath) {
		// mFilePath keeps only the name after the last slash: /cache/x/ch1.pdf gives ch1.pdf, and
		// a path with no slash is kept whole.
		int lastSlashPos = filePath.lastIndexOf('/');
		mFilePath = new String(
				lastSlashPos == -1 ? filePath : filePath.substring(lastSlashPos + 1));
		try {
			// If the constructor throws, the field is not reassigned and null is returned, and
			// display then sets core to null.
			core = new MuPDFCore(mContext, filePath);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
		return core;
	}

	@Override
	public void onDestroy() {
		// Releases MuPDF's resources for the open document. Clearing the field also makes
		// onMoveToChild and setmOrientation return early from then on.
		if (core != null)
			core.onDestroy();
		core = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mSearchTask != null)
			mSearchTask.stop();
	}

}
