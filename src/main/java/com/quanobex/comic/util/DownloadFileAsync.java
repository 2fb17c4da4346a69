/*
 * Downloads one remote file into a local folder on a background thread and reports success or
 * failure to a listener. While it runs, a progress dialog that cannot be cancelled shows the
 * percentage. onPreExecute creates the folder and shows the dialog, and doInBackground streams the
 * bytes and publishes progress. onPostExecute then dismisses the dialog and picks the callback
 * from the returned string. The target path is fixed at construction, so each instance serves one
 * download.
 */
package com.quanobex.comic.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quanobex.comic.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileAsync extends AsyncTask<String, String, String>
{
	private String onlineFileUrl;
	private String offlineFileURL;
	private String offlineFolder;
	Context context;
	private int lastProgress = 0;
	private ProgressDialog mProgressDialog;
	private DownloadListener listener;

	public DownloadFileAsync(Context context, String onlineFileUrl,
			String offlineFolder, DownloadListener listener)
	{
		this.context = context;
		this.onlineFileUrl = onlineFileUrl;
		this.offlineFolder = offlineFolder;
		// The folder and the name taken from the URL are joined with no separator, so
		// offlineFolder must end with one: folder "comics/" and a URL ending in "/p1.jpg" give
		// "comics/p1.jpg".
		this.offlineFileURL = this.offlineFolder
				+ getFullFileNameFromUrl(onlineFileUrl);
		this.listener = listener;
	}

	public DownloadFileAsync(Context context, String onlineFileUrl,
			String offlineFolder, String offlineFileName,
			DownloadListener listener)
	{
		this.context = context;
		this.onlineFileUrl = onlineFileUrl;
		this.offlineFolder = offlineFolder;
		this.offlineFileURL = this.offlineFolder + offlineFileName;
		this.listener = listener;
	}

	private void showProgressDialog()
	{
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(context.getString(R.string.downloading));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	/**
	 * Before starting background thread Show Progress Bar Dialog
	 * */
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		File folder = new File(offlineFolder);
		if (!folder.exists())
			folder.mkdirs();
		Log.e("DownloadFileAsync", "file url :" + offlineFileURL);
		showProgressDialog();
	}

	/**
	 * Downloading file in background thread
	 * */
	@Override
	protected String doInBackground(String... f_url)
	{
		int count;
		InputStream input = null;
		OutputStream output = null;
		try
		{
			// The varargs passed to execute are not read; the URL always comes from the
			// constructor.
			URL url = new URL(onlineFileUrl);
			URLConnection conection = url.openConnection();
			conection.connect();
			// this will be useful so that you can show a tipical 0-100%
			// progress bar
			int lenghtOfFile = conection.getContentLength();

			Logger.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
			// download the file
			input = new BufferedInputStream(url.openStream());
			output = new FileOutputStream(offlineFileURL);
			byte data[] = new byte[1024];
			long total = 0;
			while ((count = input.read(data)) != -1)
			{
				// The percent is total*100/length computed on a long, so 512 of 2048 bytes gives
				// 25. When the server reports no length (-1), nothing is published and the bar
				// stays at 0.
				total += count;
				// publishing the progress, when the server tells the length....
				if (lenghtOfFile > 0)
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();

			// This is reached only when every byte was written. Any exception skips it and falls
			// through to "false" after the finally block closes whichever streams were opened.
			return "done";
		}
		catch (Exception e)
		{
			Logger.d("ANDRO_ASYNC", " " + e.getMessage());
		}
		finally
		{
			try
			{
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			}
			catch (IOException e)
			{
				Logger.d("ANDRO_ASYNC", " " + e.getMessage());
			}
		}

		return "false";
	}

	/**
	 * Updating progress bar
	 * */
	@Override
	protected void onProgressUpdate(String... progress)
	{
		// setting progress percentage
		mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		// Only the last published percentage is kept.
		lastProgress = Integer.parseInt(progress[0]);
	}

	/**
	 * After completing background task Dismiss the progress dialog
	 * **/
	@Override
	protected void onPostExecute(String result)
	{
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();

		// This runs on the UI thread after doInBackground; any result other than "done" calls
		// onError.
		if ("done".equals(result))
			listener.onSuccess();
		else
			listener.onError();
	}

	private static String getFullFileNameFromUrl(String url)
	{
		// Takes the text after the last '/', or the whole string when there is none, since
		// lastIndexOf returns -1 and the start becomes 0. A query string stays in the name.
		return url.substring(url.lastIndexOf('/') + 1, url.length());
	}

	@SuppressWarnings("unused")
	private static String getFullFileNameWithoutExtensionFromUrl(String url)
	{
		String fullFileName = getFullFileNameFromUrl(url);
		// Throws StringIndexOutOfBoundsException when the name has no '.', because lastIndexOf
		// returns -1.
		return fullFileName.substring(0, fullFileName.lastIndexOf('.'));
	}

	@SuppressWarnings("unused")
	private static String getFileExtension(String fullFileName)
	{
		// The result keeps the dot: "page.png" gives ".png".
		return fullFileName.substring(fullFileName.lastIndexOf("."));
	}

	public interface DownloadListener
	{
		public void onSuccess();

		public void onError();
	}
}
