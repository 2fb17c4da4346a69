/*
 * Lists the chapter bookmarks saved in the local database and, on a tap, reopens the marked
 * chapter. The list is read again from the database on every resume, so bookmarks added on other
 * screens appear on return, and an empty result swaps the list for a no-bookmarks label. A tap
 * fetches the book's chapter list from the server, stores it and the marked chapter in
 * GlobalValue, then starts the reader screen with the book id, title and chapter index.
 */
package com.quanobex.comic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quanobex.comic.R;
import com.quanobex.comic.activity.DetailBookActivity;
import com.quanobex.comic.adapter.BookMarkAdapter;
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.database.DatabaseUtility;
import com.quanobex.comic.modelmanager.ErrorNetworkHandler;
import com.quanobex.comic.modelmanager.ModelManager;
import com.quanobex.comic.modelmanager.ModelManagerListener;
import com.quanobex.comic.modelmanager.ParserUtility;
import com.quanobex.comic.object.BookMark;
import com.quanobex.comic.object.Chapter;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class BookMarkFragment extends Fragment implements View.OnClickListener {
	
	private Activity self;
	
    private TextView lblNoBookmarks;

    private ListView lsvBookMark;
	
	private BookMarkAdapter adapter;
	private ArrayList<BookMark> arrBookMarks;
	
	/*===========================================================================================*/
	public BookMarkFragment() {
	
	}
	/*===========================================================================================*/
	public static BookMarkFragment newInstance() {
	
		Bundle args = new Bundle();
		
		BookMarkFragment fragment = new BookMarkFragment();
		fragment.setArguments(args);
		return fragment;
	}
	/*===========================================================================================*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Opts into options-menu callbacks, though onCreateOptionsMenu adds no items of its own.
		setHasOptionsMenu(true);
	}
	/*===========================================================================================*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_bookmark, container, false);
		
		self = getActivity();
		
		initUI(v);
		initControl();
		
		return v;
	}
	/*===========================================================================================*/	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// Reloaded on each resume rather than once, so the list follows changes made while another
		// screen was open; this relies on onCreateView having already created the list and the
		// adapter.
		setData();
	}
	/*===========================================================================================*/
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	
		super.onCreateOptionsMenu(menu, inflater);

	}
	/*===========================================================================================*/
	private void initUI(View v) {
	
        lsvBookMark = (ListView) v.findViewById(R.id.lsvBookMark);
        lblNoBookmarks = (TextView) v.findViewById(R.id.lblNoBookmarks);
		
	}
	/*===========================================================================================*/
	private void initControl() {

        setListView();
    }
	/*===========================================================================================*/
    private void setListView() {

        // The adapter keeps this list instance, so setData refills it in place instead of
        // replacing it.
        arrBookMarks = new ArrayList<BookMark>();
        adapter = new BookMarkAdapter(self, arrBookMarks);
        lsvBookMark.setAdapter(adapter);
        lsvBookMark.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                loadChapterInbooks(position);
                
            }
        });
    }
	/*===========================================================================================*/
    private void loadChapterInbooks(final int position) {

        // Captured before the request, so the reply uses the bookmark that was tapped even if the
        // list is reloaded in the meantime.
        final BookMark bookMark = arrBookMarks.get(position);

        ModelManagerListener managerListener = new ModelManagerListener() {

            @Override
            public void onSuccess(Object object) {

            	String response = (String)object;

                ArrayList<Chapter> arr = ParserUtility.parseListChapters(response);
                // The shared chapter list is emptied and refilled, not replaced, so anything
                // holding that list sees the new chapters.
                GlobalValue.arrChapter.clear();
                GlobalValue.arrChapter.addAll(arr);
                // The stored chapter index must be a decimal integer within the fetched list: for
                // example "2" picks the third chapter, while a non-number throws
                // NumberFormatException and an index past the end throws
                // IndexOutOfBoundsException.
                GlobalValue.currentChapter = GlobalValue.arrChapter.get(Integer.parseInt(bookMark.getChapterIndex()));
                GlobalValue.imagebook = bookMark.getImage();
                Bundle data = new Bundle();
                data.putString("bookId", bookMark.getBookId());
                data.putString("bookTitle", bookMark.getBookTitle());
                // The chapter index is passed on under the key pageIndex, as the same string that
                // is stored in the bookmark.
                data.putString("pageIndex", bookMark.getChapterIndex());
                startActivity(DetailBookActivity.class, data);
                
            }

            @Override
            public void onError(VolleyError error) {

            	ErrorNetworkHandler.processError(self, error);
            	
            }
        };
        // Chapters are requested by the bookmark's book id; the reader starts only from the
        // success callback, so nothing opens when the request fails.
        ModelManager.getListChapterByBookId(self, bookMark.getBookId(), 0, true, managerListener);
    }
    /*===========================================================================================*/
    private void setData() {
    	
        ArrayList<BookMark> arr = DatabaseUtility.getListBookMarkChapters(self);
        // Clearing before refilling makes the adapter's list match the database exactly, with no
        // duplicates from the previous load.
        arrBookMarks.clear();
        
        arrBookMarks.addAll(arr);
        adapter.notifyDataSetChanged();

        // Exactly one of the label and the list is visible: the label when there are no bookmarks,
        // the list otherwise.
        if (arrBookMarks.size() == 0) {
        	lblNoBookmarks.setVisibility(View.VISIBLE);
        	lsvBookMark.setVisibility(View.GONE);
        }
        else {
        	lblNoBookmarks.setVisibility(View.GONE);
        	lsvBookMark.setVisibility(View.VISIBLE);
        }
        
    }
	/*===========================================================================================*/
	public void updateContent() {
		
		// Public way to refresh from outside the fragment; it does the same database reload as
		// onResume.
		setData();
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
	@Override
	public void onClick(View v) {
		
	}
}
