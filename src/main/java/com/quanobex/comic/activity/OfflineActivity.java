/*
 * Lists the PDF files in the offline folder, sorted by path. Tapping one opens it in an external
 * PDF viewer, and a long press deletes it along with a .jpg of the same base name. listRaw
 * rebuilds offbookItems from disk and calls makeDraw, which sets a fresh adapter and both click
 * listeners on the list view. After a delete, and after the no-viewer warning is dismissed,
 * listRaw runs again so the rows follow the folder's current contents. Both handlers look rows up
 * by position in offbookItems.
 */
package com.quanobex.comic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanobex.comic.R;
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.object.OfflineBook;
import com.quanobex.comic.object.OfflineBookAdapter;
import com.quanobex.comic.util.DialogUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OfflineActivity extends Activity implements View.OnClickListener{
	private TextView lblTitle ;
	private ImageView btnTopMenu;

	/**
	 * Cleared and refilled in place by listRaw, and indexed by row position in the click handlers.
	 */
	final ArrayList<OfflineBook> offbookItems = new ArrayList<OfflineBook>();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline);
		lblTitle = (TextView) findViewById(R.id.lblTopTitle);
		lblTitle.setText("Offline Books");
		btnTopMenu = (ImageView) findViewById(R.id.btnTopLeft);
		listRaw();
		initControl();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void initControl() {
		btnTopMenu.setOnClickListener(this);
		lblTitle.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View view) {
		if (view == btnTopMenu || view == lblTitle) {
			onBackPressed();
		} 
	}
	
	
	public void listRaw() {
		File f = new File(GlobalValue.OFFLINE_FOLDER);
		offbookItems.clear();
		// listFiles returns null when the path is not a directory or cannot be read, and then
		// nothing is drawn and no message is shown.
		File[] files = f.listFiles();

		  if(files != null){
			// Sort the files by path name
			Arrays.sort(files);
			// An empty folder shows the alert and still calls makeDraw, so the list view is reset
			// over the now-empty items.
			if(files.length == 0){
				DialogUtility.alert(this, R.string.error_offline);
				makeDraw ();
					
			}else{
				  if(f.isDirectory()){
						for(File file: files){
							// Only regular files whose path ends in lowercase ".pdf" are kept,
							// e.g. "a.PDF" and subfolders are skipped.
							if(file.isFile() && file.getPath().endsWith(".pdf")){
								String offbook_name = file.getName();
								// Joins the folder path and the name, e.g. folder "/x" and name
								// "b.pdf" give "/x/b.pdf".
								String offbook_file = f + File.separator + offbook_name;
								offbookItems.add(new OfflineBook(offbook_name, offbook_file));
							}
							// makeDraw runs once per folder entry, each time setting a new adapter
							// over the items gathered so far.
							makeDraw ();	
						}
					}else{
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_offline) , Toast.LENGTH_SHORT).show();
					}	
			}
		  }
		  
	}
	
	public void makeDraw (){
		
		// Only the setup of the list view is guarded, e.g. a null list view from the layout ends
		// in the "No File" toast. The click handlers run later, outside this try.
		try{
			final ListView listview = (ListView) findViewById(R.id.offlineListView);
			listview.setAdapter(new OfflineBookAdapter(getApplicationContext(),offbookItems));
			// Returning true consumes the long press, so no tap is delivered for it.
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						final int pos, long id) {
						
							AlertDialog.Builder builder = new AlertDialog.Builder(OfflineActivity.this);
							builder.setTitle("Warning!").setMessage("Do you want to delete the book: "
							+ offbookItems.get(pos).offbook_name+ "? If YES, please click DELETE button")
							.setIcon(R.drawable.icon).setCancelable(true)
							.setNegativeButton("OK, DELETE", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
			                        // pos is captured when the dialog is built. The image path
			                        // swaps only a trailing ".pdf", e.g. "/x/b.pdf" gives
			                        // "/x/b.jpg".
			                        String offFile = offbookItems.get(pos).offbook_file;
			                        String offJPGFile = offFile.replaceFirst("\\.pdf$",".jpg");
			                        File fdelete = new File(offFile);
				                    // The result of delete is not checked. The folder is re-read
				                    // afterwards, so a file that remains keeps its row.
				                    fdelete.delete();

									 File jpgfdelete = new File(offJPGFile);
									 if (jpgfdelete.exists()) jpgfdelete.delete();
									
								dialog.cancel();
								listRaw();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
						return true;
					}
				});

		
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					String offbookfile = offbookItems.get(pos).offbook_file;
					File file = new File(offbookfile);
			        
					// This intent is the one started, and NO_HISTORY keeps the viewer out of the
					// back stack once the user leaves it.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file),"application/pdf");
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					
					PackageManager packageManager = OfflineActivity.this.getPackageManager();
					// A type-only probe checks that some activity handles "application/pdf" before
					// anything starts. If there is none, or the file is no longer a regular file,
					// a warning dialog shows instead.
					Intent trial = new Intent(Intent.ACTION_VIEW);
					trial.setType("application/pdf");
					List list = packageManager.queryIntentActivities(trial,
							PackageManager.MATCH_DEFAULT_ONLY);

					if ((list.size() > 0) && (file.isFile())){
						Intent showFileIntent = new Intent();
						showFileIntent.setAction(Intent.ACTION_VIEW);
						showFileIntent.setDataAndType(Uri.fromFile(file),"application/pdf");
						startActivity(intent);
					} else{
		                AlertDialog.Builder builder = new AlertDialog.Builder(OfflineActivity.this);
		                builder.setTitle("Warning!!").setMessage(
		                        "No system PDF viewer is installed, please install one from the App Store. ")
		                        .setIcon(R.drawable.icon).setCancelable(true).setNegativeButton(
		                                "OK", new DialogInterface.OnClickListener() {

		                                @Override
		                                public void onClick(DialogInterface dialog, int id) {
		                                    dialog.cancel();
		                                    // Dismissing the warning rescans the folder, so a file
		                                    // removed in the meantime drops out of the list.
		                                    listRaw();                              
		                                }

		                            });
		                AlertDialog alert = builder.create();
		                alert.show();
		            } 
				}
			});
		}catch(NullPointerException e){
			Toast.makeText(getApplicationContext(), "No File", Toast.LENGTH_LONG).show();
		}
	}
}
