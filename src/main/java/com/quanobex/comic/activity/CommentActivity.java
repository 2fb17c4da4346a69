/*
 * Loads the comments of one chapter into arrComments, shown by a CommentAdapter, and posts new
 * comments built from the name and content fields through ModelManager.addComment. After a
 * successful post it clears the content field and reloads the whole list, so the new comment
 * appears as the server returns it rather than being added locally. onCreate must call initControl
 * before getComments, because the fetch callback fills the list and adapter created there. Unlike
 * the book screens, it extends Activity, not BaseActivity.
 */
package com.quanobex.comic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quanobex.comic.R;
import com.quanobex.comic.adapter.CommentAdapter;
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.modelmanager.ErrorNetworkHandler;
import com.quanobex.comic.modelmanager.ModelManager;
import com.quanobex.comic.modelmanager.ModelManagerListener;
import com.quanobex.comic.modelmanager.ParserUtility;
import com.quanobex.comic.object.CommentObj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Lists the comments of one chapter and adds new ones; the "bookId", "chapterId" and "bookTitle"
 * extras come from the reader.
 */
@SuppressLint("NewApi")
public class CommentActivity extends Activity implements View.OnClickListener {

	private Activity self;

	private ImageView btnBack;
	private TextView lblTitle;
	private ListView lsvComment;
	private EditText txtName;
	private EditText txtContent;
	private Button btnSend;

	/**
	 * sendComment parses chapterId and bookId with Integer.parseInt, so these extras must hold
	 * decimal integers.
	 */
	private String bookId, chapterId, bookTitle;

	private ArrayList<CommentObj> arrComments;
	private CommentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		self = this;

		bookId = getIntent().getStringExtra("bookId");
		chapterId = getIntent().getStringExtra("chapterId");
		bookTitle = getIntent().getStringExtra("bookTitle");

		initUI();
		initControl();
		getComments();
	}

	private void initUI() {
		btnBack = (ImageView) findViewById(R.id.btnTopLeft);
		lblTitle = (TextView) findViewById(R.id.lblTopTitle);
		lsvComment = (ListView) findViewById(R.id.lsvComment);
		txtName = (EditText) findViewById(R.id.txtName);
		txtContent = (EditText) findViewById(R.id.txtContent);
		btnSend = (Button) findViewById(R.id.btnSendComment);

		lblTitle.setText(bookTitle);
		lblTitle.setSelected(true);
		if (GlobalValue.preferences != null) {
			GlobalValue.setTypeFont(lblTitle);
		}
	}

	private void initControl() {
		btnBack.setOnClickListener(this);
		lblTitle.setOnClickListener(this);
		btnSend.setOnClickListener(this);

		arrComments = new ArrayList<CommentObj>();
		adapter = new CommentAdapter(self, arrComments);
		lsvComment.setAdapter(adapter);
	}

	private void getComments() {
		ModelManager.getCommentByChapter(self, chapterId, 0, true, new ModelManagerListener() {
			@Override
			public void onSuccess(Object object) {
				// Each load replaces the whole list, so reloading after a post does not duplicate
				// rows.
				arrComments.clear();
				arrComments.addAll(ParserUtility.parseListComment((String) object));
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(VolleyError error) {
				ErrorNetworkHandler.processError(self, error);
			}
		});
	}

	private void sendComment() {
		// Both fields are trimmed, so input of only spaces counts as empty and is rejected with a
		// toast.
		String name = txtName.getText().toString().trim();
		String content = txtContent.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(self, getString(R.string.comment_name_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		if (content.length() == 0) {
			Toast.makeText(self, getString(R.string.comment_content_empty), Toast.LENGTH_SHORT).show();
			return;
		}

		CommentObj comment = new CommentObj();
		comment.setChapterId(Integer.parseInt(chapterId));
		comment.setBookId(Integer.parseInt(bookId));
		comment.setName(name);
		comment.setContent(content);
		// Timestamp of the device clock in local time, formatted as year-month-day
		// hours:minutes:seconds.
		comment.setDatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
		comment.setStatus(1);

		ModelManager.addComment(self, comment, true, new ModelManagerListener() {
			@Override
			public void onSuccess(Object object) {
				// On success only the content is cleared; the name stays for the next comment. If
				// the status is not a success, nothing is shown.
				if (ParserUtility.isSuccessStatus((String) object)) {
					txtContent.setText("");
					getComments();
				}
			}

			@Override
			public void onError(VolleyError error) {
				ErrorNetworkHandler.processError(self, error);
			}
		});
	}

	@Override
	public void onClick(View view) {
		// The title label also acts as a back button.
		if (view == btnBack || view == lblTitle) {
			onBackPressed();
		} else if (view == btnSend) {
			sendComment();
		}
	}
}
