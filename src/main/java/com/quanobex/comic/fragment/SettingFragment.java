/*
 * Edits reading settings: font face, font size, keeping the screen on and saving cache, plus a
 * clear-cache dialog. onCreateView binds the views and attaches listeners before loading stored
 * values into the controls. Because of that order, setProgress and setSelection there can fire the
 * listeners that update the sample label. The seek bar and spinner only preview a choice on
 * lblSample; nothing is stored until Apply writes every value to GlobalValue.preferences. Sizes
 * and bar positions convert through getFontSize and getProgress, which map progress 0 to 100
 * linearly onto MIN_FONT to MAX_FONT.
 */
package com.quanobex.comic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.quanobex.comic.R;
import com.quanobex.comic.activity.MainSherkLockActivity;
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.util.FileUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SettingFragment extends Fragment implements OnClickListener {
	private Button btnApply, btnClearCache;
	private SeekBar seekBarFont;
	private Spinner spnFont;
	private TextView lblSample;
	private List<String> listFont;

	private ImageView btnTopMenu;
	private TextView lblTitle;
	/**
	 * Static, so it is shared by every instance of this fragment and reassigned on each
	 * onCreateView.
	 */
	private static Activity self;
	/**
	 * Position in arrFont of the chosen font; set by the spinner listener and by getIndexFont, and
	 * read by Apply.
	 */
	private int indexFont;
	private String[] arrFont;
	/**
	 * Size bounds passed to setTextSize: progress 0 gives 15 and progress 100 gives 50.
	 */
	private final int MIN_FONT = 15;
	private final int MAX_FONT = 50;
	private Switch chkScreenOn, sw_cache;
	private Dialog dialog;

	public SettingFragment() {

	}

	public static SettingFragment newInstance() {
		Bundle args = new Bundle();
		SettingFragment fragment = new SettingFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_setting, container, false);
		self = getActivity();
		initUI(v);
		initControl();
		initSetting();
		getListFontToSpinner();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initUI(View v) {
		lblTitle = (TextView) v.findViewById(R.id.lblTopTitle);
		lblTitle.setText(getResources().getString(R.string.menuSetting));
		btnTopMenu = (ImageView) v.findViewById(R.id.btnTopLeft);
		btnApply = (Button) v.findViewById(R.id.btnApply);
		btnClearCache = (Button) v.findViewById(R.id.btnClearCache);
		seekBarFont = (SeekBar) v.findViewById(R.id.seekBarFont);
		spnFont = (Spinner) v.findViewById(R.id.spnFont);
		lblSample = (TextView) v.findViewById(R.id.lblSample);
		chkScreenOn = (Switch) v.findViewById(R.id.chkScreenOn);
		sw_cache = (Switch) v.findViewById(R.id.sw_cache);
	}

	private void initControl() {
		btnApply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Converts the bar position back to a size before storing it, and stores the font
				// with its fonts/ asset prefix, which getIndexFont later strips.
				GlobalValue.preferences.putFontSize(getFontSize(seekBarFont.getProgress()));
				GlobalValue.preferences.putFont("fonts/" + arrFont[indexFont]);
				GlobalValue.createTypeFace(self.getBaseContext());
				GlobalValue.preferences.setScreenOn(chkScreenOn.isChecked());
				// After this flag is stored, the host is cast to MainSherkLockActivity, so any
				// other host throws, and it is told to refresh its screen-on state.
				GlobalValue.preferences.setSaveCache(sw_cache.isChecked());
				((MainSherkLockActivity) self).updateScreenOn();
				Toast.makeText(self, getString(R.string.update_font), Toast.LENGTH_SHORT).show();
			}
		});
		btnClearCache.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap and kept in the field so both button listeners
				// can dismiss it.
				dialog = new Dialog(getActivity());
				dialog.setTitle(getString(R.string.clearCache));

				dialog.setContentView(R.layout.dialog_clear_cache);

				Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
				Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
				btnOK.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Deletes the whole cache folder; the toast reports whether
						// deleteDirectory returned true, and the dialog closes either way.
						if (FileUtility.deleteDirectory(new File(GlobalValue.CACHE_FOLDER))) {
							Toast.makeText(self, getString(R.string.delete_all), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(self, getString(R.string.delete_all_fail), Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					}
				});
				btnCancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		spnFont.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only previews the face on lblSample at the current bar size; Apply reads
				// indexFont later to save it.
				indexFont = position;
				GlobalValue.setTypeFace(self.getBaseContext(), "fonts/" + arrFont[position], getFontSize(seekBarFont.getProgress()),
						lblSample);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		seekBarFont.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Example: progress 50 gives 15 + 35 * 0.5 = 32.5 on the sample only.
				lblSample.setTextSize(getFontSize(progress));
			}
		});
	}

	private void initSetting() {
		// When preferences are null the progress is set to 15, which is a bar position and not 15
		// sp, and the settings read from preferences are left as they are.
		if (GlobalValue.preferences == null) {
			seekBarFont.setProgress(MIN_FONT);
		} else {
			// getProgress inverts getFontSize, so a stored 32.5 puts the bar back at 50.
			seekBarFont.setProgress(getProgress(GlobalValue.preferences.getFontSize()));
			lblSample.setTextSize(GlobalValue.preferences.getFontSize());
			chkScreenOn.setChecked(GlobalValue.preferences.isScreenOn());
			Log.e("Setting", "Save Cache " + GlobalValue.preferences.isSaveCache());
			sw_cache.setChecked(GlobalValue.preferences.isSaveCache());
			GlobalValue.setTypeFace(lblSample);
		}
		getListFontToSpinner();
	}

	private void getListFontToSpinner() {
		try {
			listFont = new ArrayList<String>();
			arrFont = self.getAssets().list("fonts");
			for (String f : arrFont) {
				// Spinner labels are asset names minus their last four characters; arrFont keeps
				// the full names in the same order, so one position indexes both.
				listFont.add(f.substring(0, f.length() - 4));
			}
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(self, R.layout.spiner_item, listFont);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnFont.setAdapter(dataAdapter);
			spnFont.setSelection(getIndexFont());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private int getIndexFont() {
		// Compares the stored font against each label after cutting its six-character fonts/
		// prefix and its last four characters; the first match wins.
		for (int i = 0; i < listFont.size(); i++) {
			if (GlobalValue.preferences != null) {
				String currFont = GlobalValue.preferences.getFont();
				String newCurrent = currFont.substring(6, GlobalValue.preferences.getFont().length() - 4);
				if (newCurrent.equals(listFont.get(i))) {
					indexFont = i;
					return i;
				}
			}
		}
		// No match, or no preferences, falls back to the first font.
		indexFont = 0;
		return 0;
	}

	private float getFontSize(int progress) {
		// Linear map: progress 20 gives 0.2, so 15 + 35 * 0.2 = 22.
		float amount = (float) progress / 100;
		return MIN_FONT + ((MAX_FONT - MIN_FONT) * amount);
	}

	private int getProgress(float size) {
		// Inverse of getFontSize: size 22 gives (7 * 100) / 35 = 20, and the int cast drops any
		// fraction.
		return (int) ((size - MIN_FONT) * 100 / (MAX_FONT - MIN_FONT));
	}

	@Override
	public void onClick(View v) {
	}
}
