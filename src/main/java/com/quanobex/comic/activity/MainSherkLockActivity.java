/*
 * Hosts twelve main screens in one content frame behind a side drawer menu. Menu rows are added in
 * the same order as the index constants, so a tapped row position is used directly as the index
 * into arrFragments and createFragment. showFragment creates each fragment the first time it is
 * chosen and afterwards only hides and shows it, so every screen keeps its state; four screen
 * types are refreshed when they are shown again. onCreate must call GlobalValue.constructor before
 * updateScreenOn reads GlobalValue.preferences, and initMenu before showFragment, which uses
 * arrMenu, menuAdapter and the drawer.
 */
package com.quanobex.comic.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanobex.comic.R;
import com.quanobex.comic.adapter.MenuAdapter;
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.fragment.AboutFragment;
import com.quanobex.comic.fragment.BookFragment;
import com.quanobex.comic.fragment.BookMarkFragment;
import com.quanobex.comic.fragment.CategoryFragment;
import com.quanobex.comic.fragment.FeedbackFragment;
import com.quanobex.comic.fragment.HistoryFragment;
import com.quanobex.comic.fragment.MostViewedFragment;
import com.quanobex.comic.fragment.NewBookFragment;
import com.quanobex.comic.fragment.OfflineFragment;
import com.quanobex.comic.fragment.SearchFragment;
import com.quanobex.comic.fragment.SettingFragment;
import com.quanobex.comic.fragment.UpdatedBookFragment;
import com.quanobex.comic.object.MenuObj;
import com.quanobex.comic.util.GoogleUtility;

import java.util.ArrayList;

/**
 * Launcher screen: a side menu switches between the main screens, each one a fragment that is
 * added on first use and then hidden and shown.
 */
@SuppressLint("NewApi")
public class MainSherkLockActivity extends FragmentActivity {

	/**
	 * These indexes must match the order of the addMenu calls in initMenu, and must stay below the
	 * length of arrFragments (12).
	 */
	private static final int BOOK = 0;
	private static final int NEW_BOOK = 1;
	private static final int UPDATED_BOOK = 2;
	private static final int MOST_VIEWED = 3;
	private static final int CATEGORY = 4;
	private static final int SEARCH = 5;
	private static final int BOOKMARK = 6;
	private static final int HISTORY = 7;
	private static final int OFFLINE = 8;
	private static final int SETTING = 9;
	private static final int FEEDBACK = 10;
	private static final int ABOUT = 11;

	private DrawerLayout drawerLayout;
	private ListView lsvMenu;
	private ArrayList<MenuObj> arrMenu;
	private MenuAdapter menuAdapter;

	/**
	 * One slot per screen index; a slot stays null until that screen is first shown.
	 */
	private Fragment[] arrFragments = new Fragment[12];
	/**
	 * -1 means no screen is shown yet, so the first showFragment has nothing to hide.
	 */
	private int currentIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must run before updateScreenOn, which reads GlobalValue.preferences.
		GlobalValue.constructor(this);
		updateScreenOn();

		ActionBar actionBar = getActionBar();
		// The home button opens and closes the drawer through onOptionsItemSelected.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		initMenu();
		showFragment(BOOK);

		GoogleUtility.initBannerAdsOnActivity(this, R.id.layoutAdmobBanner);
		GoogleUtility.initInterstitialAdMobOnActivity(this);
	}

	/**
	 * Adds or clears the keep-screen-on flag from the stored preference, so calling it again
	 * applies a changed setting in either direction.
	 */
	public void updateScreenOn() {
		if (GlobalValue.preferences.isScreenOn()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	private void initMenu() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		lsvMenu = (ListView) findViewById(R.id.lsvMenu);

		arrMenu = new ArrayList<MenuObj>();
		// Row order defines the screen indexes: row 0 is BOOK, row 4 is CATEGORY, row 11 is ABOUT.
		addMenu(getString(R.string.menuBook), R.drawable.ic_menu_book);
		addMenu(getString(R.string.menu_new_books), R.drawable.ic_menu_new);
		addMenu(getString(R.string.menu_updated_books), R.drawable.ic_menu_updated);
		addMenu(getString(R.string.menu_most_viewed), R.drawable.ic_menu_most_viewed);
		addMenu(getString(R.string.menu_categories), R.drawable.ic_menu_category);
		addMenu(getString(R.string.menuSearch), R.drawable.ic_menu_search);
		addMenu(getString(R.string.menu_bookmarks), R.drawable.ic_menu_bookmark);
		addMenu(getString(R.string.menu_history), R.drawable.ic_menu_history);
		addMenu(getString(R.string.menu_offline), R.drawable.ic_menu_offline);
		addMenu(getString(R.string.menuSetting), R.drawable.ic_menu_setting);
		addMenu(getString(R.string.menuFeedback), R.drawable.ic_menu_feedback);
		addMenu(getString(R.string.menuAbout), R.drawable.ic_menu_about);

		menuAdapter = new MenuAdapter(this, arrMenu);
		lsvMenu.setAdapter(menuAdapter);
		lsvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is used as the screen index with no mapping in between.
				showFragment(position);
			}
		});
	}

	private void addMenu(String title, int image) {
		arrMenu.add(new MenuObj(title, image));
	}

	/**
	 * The default branch returns AboutFragment for ABOUT and for any other index; SearchFragment
	 * is built with its constructor, not newInstance.
	 */
	private Fragment createFragment(int index) {
		switch (index) {
		case BOOK:
			return BookFragment.newInstance();
		case NEW_BOOK:
			return NewBookFragment.newInstance();
		case UPDATED_BOOK:
			return UpdatedBookFragment.newInstance();
		case MOST_VIEWED:
			return MostViewedFragment.newInstance();
		case CATEGORY:
			return CategoryFragment.newInstance();
		case SEARCH:
			return new SearchFragment();
		case BOOKMARK:
			return BookMarkFragment.newInstance();
		case HISTORY:
			return HistoryFragment.newInstance();
		case OFFLINE:
			return OfflineFragment.newInstance();
		case SETTING:
			return SettingFragment.newInstance();
		case FEEDBACK:
			return FeedbackFragment.newInstance();
		default:
			return AboutFragment.newInstance();
		}
	}

	/**
	 * Adds the screen's fragment the first time; afterwards hides the current one and shows it
	 * again, refreshing the screens that have updateContent().
	 */
	private void showFragment(int index) {
		// Choosing the screen already shown starts no transaction; the drawer is still closed
		// below.
		if (index != currentIndex) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (currentIndex >= 0) {
				ft.hide(arrFragments[currentIndex]);
			}
			// Recorded before the slot is filled, so only a fragment that is shown again gets
			// updateContent, not one just added.
			boolean isNew = arrFragments[index] == null;
			if (isNew) {
				arrFragments[index] = createFragment(index);
				ft.add(R.id.frameContent, arrFragments[index]);
			} else {
				ft.show(arrFragments[index]);
			}
			ft.commit();
			// Set after the commit, so the next call hides this fragment.
			currentIndex = index;

			if (!isNew) {
				updateContent(arrFragments[index]);
			}
			// Example: index 4 marks only the Categories row as selected and clears the flag on
			// the other eleven rows.
			for (int i = 0; i < arrMenu.size(); i++) {
				arrMenu.get(i).setSelect(i == index);
			}
			menuAdapter.notifyDataSetChanged();
		}
		drawerLayout.closeDrawer(lsvMenu);
	}

	/**
	 * Only these four types are refreshed; the other screens are shown as they were left.
	 */
	private void updateContent(Fragment fragment) {
		if (fragment instanceof BookFragment) {
			((BookFragment) fragment).updateContent();
		} else if (fragment instanceof UpdatedBookFragment) {
			((UpdatedBookFragment) fragment).updateContent();
		} else if (fragment instanceof MostViewedFragment) {
			((MostViewedFragment) fragment).updateContent();
		} else if (fragment instanceof BookMarkFragment) {
			((BookMarkFragment) fragment).updateContent();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is handled here, toggling the drawer; every other item goes to the
		// superclass.
		if (item.getItemId() == android.R.id.home) {
			if (drawerLayout.isDrawerOpen(lsvMenu)) {
				drawerLayout.closeDrawer(lsvMenu);
			} else {
				drawerLayout.openDrawer(lsvMenu);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
