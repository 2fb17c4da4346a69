/*
 * Shows the book categories in a grid and opens the books of a tapped category. The category list
 * is created once with the fragment and shared with the adapter; every resume empties it and
 * fetches the categories from the server again, and the reply is appended to it. A tap passes the
 * category id and title to BookByCategoryActivity.
 */
package com.quanobex.comic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.quanobex.comic.R;
import com.quanobex.comic.activity.BookByCategoryActivity;
import com.quanobex.comic.adapter.CategoryAdapter;
import com.quanobex.comic.modelmanager.ErrorNetworkHandler;
import com.quanobex.comic.modelmanager.ModelManager;
import com.quanobex.comic.modelmanager.ModelManagerListener;
import com.quanobex.comic.modelmanager.ParserUtility;
import com.quanobex.comic.object.CatagoryObj;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {

	/**
	 * The root view is kept in a field so that initUI can look up views without taking a
	 * parameter.
	 */
	private View v;
	private GridView grvCategory;
	private CategoryAdapter categoryAdapter;
	private ArrayList<CatagoryObj> arrCategory;

	/*===========================================================================================*/
	public CategoryFragment() {

	}

	/*===========================================================================================*/
	public static CategoryFragment newInstance() {

		Bundle args = new Bundle();

		CategoryFragment fragment = new CategoryFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/*===========================================================================================*/
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Created before onCreateView, which hands it to the adapter, and before onResume, which
		// empties and refills it.
		arrCategory = new ArrayList<CatagoryObj>();

	}

	/*===========================================================================================*/
	@Override
	public void onResume() {

		super.onResume();
		// Removing all of its own elements empties the list, so the new reply does not pile onto
		// the rows from the last visit.
		arrCategory.removeAll(arrCategory);
		getData();
	}

	/*===========================================================================================*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.fragment_category, container, false);

		initUI();
		initControl();

		return v;
	}

	/*===========================================================================================*/
	private void initUI() {

		grvCategory = (GridView) v.findViewById(R.id.grvCategory);

	}

	/*===========================================================================================*/
	private void initControl() {

		categoryAdapter = new CategoryAdapter(getActivity(), arrCategory);
		grvCategory.setAdapter(categoryAdapter);
		grvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The id is stored as its string form, since putString takes a string.
				bundle.putString("categoryId", arrCategory.get(position).getId()+"");
				bundle.putString("cateTitle", arrCategory.get(position).getTitle());
				startActivity(BookByCategoryActivity.class, bundle);

			}
		});
	}

	/*===========================================================================================*/
	private void getData() {

		ModelManagerListener listener = new ModelManagerListener() {

			@Override
			public void onSuccess(Object object) {

				String response = (String)object;

				ArrayList<CatagoryObj> arr = ParserUtility.parseListCategory(response);
				// Appended to the list that onResume emptied before this request, so the list ends
				// up holding this reply.
				arrCategory.addAll(arr);
				categoryAdapter.notifyDataSetChanged();

			}

			@Override
			public void onError(VolleyError error) {
				// getActivity is called when the error arrives rather than cached, so it gives the
				// activity attached at that moment.
				ErrorNetworkHandler.processError(getActivity(), error);
			}
		};
		ModelManager.getCategory(getActivity(), true, listener);
	}

	/*===========================================================================================*/
	private void startActivity(Class<?> desClass, Bundle data) {

		Intent intent = new Intent(getActivity(), desClass);
		intent.putExtras(data);
		startActivity(intent);
		// The slide animation must be set right after startActivity for it to apply to this
		// transition.
		getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/*===========================================================================================*/
	private void startActivity(Class<?> desClass) {

		Intent intent = new Intent(getActivity(), desClass);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
}
