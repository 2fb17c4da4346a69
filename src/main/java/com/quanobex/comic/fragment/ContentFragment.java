/*
 * Shows one chapter's title, with every match of the search key highlighted, above a list of
 * quotes fetched from the server for that chapter. onCreateView binds the ZoomView to a
 * QuoteAdapter over arrQuotes. Each onResume applies the font and then calls setData, which reads
 * GlobalValue.currentChapter, requests that chapter's quotes and refills arrQuotes in place when
 * the reply arrives. The list object is created once in setListView and only cleared and refilled
 * after that, so the adapter keeps working on the same reference. getCurrentQuotePosition reports
 * the scroll state as "index,offset".
 */
package com.quanobex.comic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quanobex.comic.R;
import com.quanobex.comic.adapter.QuoteAdapter;
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.modelmanager.ErrorNetworkHandler;
import com.quanobex.comic.modelmanager.ModelManager;
import com.quanobex.comic.modelmanager.ModelManagerListener;
import com.quanobex.comic.modelmanager.ParserUtility;
import com.quanobex.comic.object.Chapter;
import com.quanobex.comic.object.Quote;
import com.quanobex.comic.widget.ZoomView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ContentFragment extends Fragment implements View.OnClickListener {
    
    private View view;
    private Activity self;
    private TextView lblTitle;
    private QuoteAdapter adapter;
    private ArrayList<Quote> arrQuotes;
    private ZoomView lsvQuote;
    private String searchKey = "";
   
    
    /**
     * The key given here is passed to the adapter in setListView and used for highlighting in
     * setData, so it must not be null; String.replace throws on a null target.
     */
    public static ContentFragment getInstances(Chapter chapter, String key){
    	ContentFragment content = new ContentFragment();
    	content.searchKey = key;
    	
        return content;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_content, container, false);
        self = getActivity();
        
        initUI();
        initControl();
        
        return view;
    }
    
    /**
     * Static so any Activity can share text: it trims the body and offers it as a plain-text
     * ACTION_SEND through the system chooser.
     */
    public static void shareText(Activity self, String body){
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, body.trim());
        self.startActivity(Intent.createChooser(sharingIntent,"Share via..."));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The font is applied before setData, and the quotes are requested again on every resume,
        // not only the first time.
        changeFont();
        setData();
    }
    
    public void changeFont(){
    	// The font is only applied once GlobalValue.preferences has been set; until then the title
    	// keeps its default typeface.
    	if(GlobalValue.preferences != null){
    		GlobalValue.setTypeFace(lblTitle);
    	}
    }
    
    private void initUI(){
    	lblTitle = (TextView) view.findViewById(R.id.lblTitle);
    	lsvQuote = (ZoomView) view.findViewById(R.id.lsvQuote);
    }

	@Override
    public void onClick(View v) {
       
    }
	
	private void initControl(){
		setListView();
	}
	
	private void setListView(){
		arrQuotes = new ArrayList<Quote>();
    	adapter = new QuoteAdapter(self, arrQuotes,searchKey);
    	lsvQuote.setAdapter(adapter);
	}
	
	/**
	 * The offset is the first visible child's top edge, which is negative when that row is partly
	 * scrolled off. For example, row 5 scrolled up by 30 px gives "5,-30". With no child shown,
	 * the offset falls back to 0.
	 */
	public String getCurrentQuotePosition(){
		int pos = lsvQuote.getFirstVisiblePosition();
		View v = lsvQuote.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		
		return pos + "," + top;
	}
	
	private void setData() {
		// Every occurrence of the search key in the title is wrapped in a blue font tag.
		String title = GlobalValue.currentChapter.getTitle().replace(searchKey, "<font color=\"blue\">" + searchKey + "</font>");
		lblTitle.setText(Html.fromHtml(title));
       
               
        ModelManager.getListQuotesByChapterId(getActivity(), GlobalValue.currentChapter.getId(),0, true, new ModelManagerListener() {
			
			@Override
			public void onSuccess(Object object) {
				ArrayList<Quote> arrTmp = ParserUtility.parseListQuotes((String)object);
                // An empty parse result leaves the quotes already shown in place and only logs it.
                // The cast assumes the success payload is a String.
                if(arrTmp.size() > 0 ){
                	arrQuotes.clear();
                	arrQuotes.addAll(arrTmp);
                	adapter.notifyDataSetChanged();
                }else{
                	Log.e("Content", "Null");
                }
				
			}
			
			@Override
			public void onError(VolleyError error) {
				ErrorNetworkHandler.processError(getActivity(), error);
				
			}
		});
        
    }

	

}
