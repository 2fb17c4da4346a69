/*
 * Lists the books stored in the local history database. Tapping a row stores that book in
 * GlobalValue and opens ListChapterActivity with the book's id and title. The clear button is
 * shown only when history has rows; it asks for confirmation, then clears the database and
 * reloads. initData re-reads the database and installs a new adapter each time it runs, from both
 * onCreateView and onResume, so the list reflects the database after returning from another
 * screen.
 */
package com.quanobex.comic.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.quanobex.comic.R;
import com.quanobex.comic.activity.ListChapterActivity;
import com.quanobex.comic.adapter.BookListViewAdapter;
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.database.DatabaseUtility;
import com.quanobex.comic.object.Book;

import java.util.ArrayList;

public class HistoryFragment extends Fragment
{
    private View view;
    private ListView lsvHistory;
    private Button btnClearHistory;
    /**
     * Replaced on every initData; the item click indexes into it by position, so it has to be the
     * list the current adapter is showing.
     */
    private ArrayList<Book> mArrHistory;
    private BookListViewAdapter lsv_adapter;

    public static HistoryFragment newInstance()
    {
        Bundle args = new Bundle();

        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_history, container, false);

        initUI();
        initControl();
        initData();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        initData();
    }

    private void initUI()
    {
        lsvHistory = (ListView) view.findViewById(R.id.lsvHistory);
        btnClearHistory = (Button) view.findViewById(R.id.btnClear);

        // Hidden at first; initData decides whether it shows, based on how many rows were loaded.
        btnClearHistory.setVisibility(View.GONE);
    }

    private void initControl()
    {
        lsvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The tapped book and its image are placed in shared GlobalValue fields before the
                // new activity starts.
                GlobalValue.book = mArrHistory.get(position);
                GlobalValue.imagebook = mArrHistory.get(position).getImage();

                Bundle bundle = new Bundle();
                // The extras keys are "bookId" and "title".
                bundle.putString("bookId", mArrHistory.get(position).getId());
                bundle.putString("title", mArrHistory.get(position).getTitle());
                startActivity(ListChapterActivity.class, bundle);
            }
        });

        btnClearHistory.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(getString(R.string.clear_histories));
                alert.setMessage(getString(R.string.message_histories));
                alert.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });

                alert.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // After clearing, initData re-reads the database and sets a new adapter
                        // and the button's visibility from whatever rows remain.
                        DatabaseUtility.clearHistory(getActivity());
                        lsvHistory.setAdapter(null);
                        btnClearHistory.setVisibility(View.GONE);
                        initData();
                        Toast.makeText(getActivity(), getString(R.string.successfully), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });

                alert.create().show();

            }
        });
    }

    private void initData()
    {
        mArrHistory = DatabaseUtility.getListHistory(getActivity());
        lsv_adapter = new BookListViewAdapter(getActivity(), mArrHistory);
        lsv_adapter.notifyDataSetChanged();
        lsvHistory.setAdapter(lsv_adapter);

        // Any count of zero or less hides the clear button, so an empty history never offers it.
        if (mArrHistory.size() <= 0)
        {
            Log.e("History", "null");
            btnClearHistory.setVisibility(View.GONE);

        } else btnClearHistory.setVisibility(View.VISIBLE);
    }

    /**
     * Overloads the Fragment method to take a target class and extras. overridePendingTransition
     * is called right after startActivity, so the slide animation applies to this transition.
     */
    private void startActivity(Class<?> cls, Bundle b)
    {
        Intent i = new Intent(getActivity(), cls);
        i.putExtras(b);
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

}
