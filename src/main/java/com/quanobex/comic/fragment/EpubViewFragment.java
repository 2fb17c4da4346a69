/*
 * Shows an EPUB book inside this fragment. An EpubNavigator is created with 2 and this fragment,
 * and the public panel methods change child fragments in R.id.MainLayout while keeping panelCount
 * in step with those changes. On resume, saved views are restored from the activity's preferences
 * only while no panel is counted. Then the current chapter's attached file is opened, after first
 * being downloaded into GlobalValue.CACHE_FOLDER if it is not cached yet. On pause, the navigator
 * writes its state to those same preferences, so GlobalValue.currentChapter,
 * GlobalValue.preferences and that preference file form the state shared across calls.
 */
package com.quanobex.comic.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quanobex.comic.R;
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.epub.EpubNavigator;
import com.quanobex.comic.epub.SplitPanel;
import com.quanobex.comic.object.Chapter;
import com.quanobex.comic.util.DialogUtility;
import com.quanobex.comic.util.DownloadFileAsync;

public class EpubViewFragment extends Fragment {
    /**
     * Panels added or attached, minus those detached or removed; onResume treats zero as the
     * signal to restore saved views.
     */
    protected int panelCount;

    private String TAG = "EpubViewFragment";
    private Activity self;

    View view;
    public EpubNavigator navigator;
    
    /**
     * Passed unchanged to every openBook call in initData.
     */
    protected int bookSelector;

    public EpubViewFragment() {
    }
    
    public static EpubViewFragment getInstances(Chapter chapter){
    	return new EpubViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_epub_view, container, false);
        self = getActivity();
        // A new navigator is built each time the view is created, and panelCount is reset to 0 so
        // the following onResume restores the saved views into it.
        navigator = new EpubNavigator(2, this);
        panelCount = 0;
        return view;
    }
    
    /**
     * If the file is cached, it is opened right away. Otherwise it is downloaded from the
     * preferences' attachment into the cache folder, and the book opens only in the download's
     * success callback; a failed download shows an alert instead. Because onResume calls this, the
     * book is opened again on every resume.
     */
    private void initData(){
    	if(!GlobalValue.currentChapter.isCacheAttachedFile()){
        	DownloadFileAsync downTask = new DownloadFileAsync(self, GlobalValue.preferences.getAttachment(), GlobalValue.CACHE_FOLDER, new DownloadFileAsync.DownloadListener() {
    			
    			@Override
    			public void onSuccess() {
    				navigator.openBook(GlobalValue.currentChapter.getCacheAttachedFileUrl(), bookSelector);
    				
    			}
    			
    			@Override
    			public void onError() {
    				DialogUtility.alert(self, R.string.error_LoadPage);
    				
    			}
    		});
    		downTask.execute();
    		
        }else{
        	navigator.openBook(GlobalValue.currentChapter.getCacheAttachedFileUrl(), bookSelector);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (panelCount == 0) {
            // This is the activity's own private preference file, the same one onPause writes, so
            // views saved on pause are what get restored here.
            SharedPreferences data = getActivity().getPreferences(Context.MODE_PRIVATE);
            navigator.loadViews(data);
        }
        
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();

        SharedPreferences data = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        saveState(editor);
        // commit writes synchronously, so the state is stored before onPause returns.
        editor.commit();
    }

    public void addPanel(SplitPanel panel) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.MainLayout, panel, panel.getTag());
        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // instance state, for example from a late callback. The cost is that the change can be
        // lost if that saved state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
        panelCount++;
    }

    public void attachPanel(SplitPanel panel) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Attaching rebuilds the view of a panel that was detached earlier without adding it
        // again, so it counts toward panelCount once more.
        fragmentTransaction.attach(panel);
        fragmentTransaction.commitAllowingStateLoss();
        panelCount++;
    }

    public void detachPanel(SplitPanel panel) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A detached panel stays in the fragment manager but loses its view, so it no longer
        // counts toward panelCount.
        fragmentTransaction.detach(panel);
        fragmentTransaction.commitAllowingStateLoss();
        panelCount--;
    }

    public void removePanelWithoutClosing(SplitPanel panel) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(panel);
        fragmentTransaction.commitAllowingStateLoss();
        panelCount--;
    }

    /**
     * Like the other panel methods, this removes through the child fragment manager that holds the
     * panels.
     */
    public void removePanel(SplitPanel panel) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(panel);
        fragmentTransaction.commitAllowingStateLoss();
        panelCount--;
    }

    public int getHeight() {
        LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.MainLayout);

        // The height is the measured value and the width the laid-out value; both are 0 before the
        // layout has been measured and laid out.
        return mainLayout.getMeasuredHeight();
    }

    public int getWidth() {
        LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.MainLayout);

        return mainLayout.getWidth();
    }


    protected void saveState(SharedPreferences.Editor data) {
        navigator.saveState(data);
    }

    protected void loadState(SharedPreferences data) {
        // The navigator reports failure by returning false, which is shown to the user as a short
        // toast.
        if (!navigator.loadState(data)) {
            errorMessage(getString(R.string.error_cannotLoadState));
        }
    }

    public void errorMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
