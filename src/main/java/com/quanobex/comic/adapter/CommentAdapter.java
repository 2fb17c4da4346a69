/*
 * Fills a list of comments, showing each poster's name, the text and a relative age of the post.
 * getView reuses rows through a Hoder tag, then parses the comment's yyyy-MM-dd HH:mm:ss
 * timestamp. It measures the time from that moment to now in minutes, hours and days through
 * DateTimeUtility. It then picks a phrase from string resources, falling back to a formatted
 * calendar date for older posts.
 */
package com.quanobex.comic.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanobex.comic.R;
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.object.CommentObj;
import com.quanobex.comic.util.DateTimeUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CommentAdapter extends BaseAdapter {
    private Activity mainActivity;
    private LayoutInflater layoutInflater;
    private List<CommentObj> listComment;

    public CommentAdapter(Activity mActivity, ArrayList<CommentObj> listcomment) {
        this.mainActivity = mActivity;
        this.listComment = listcomment;
        layoutInflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listComment.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View v, ViewGroup group) {
        Hoder hoder = null;
        if (v == null) {
            hoder = new Hoder();
            v = layoutInflater.inflate(R.layout.item_layout_comment, null);
            hoder.lblName = (TextView) v.findViewById(R.id.lblName);
            hoder.lblComment = (TextView) v.findViewById(R.id.lblComment);
            hoder.lblDate = (TextView) v.findViewById(R.id.lblDatetime);
            v.setTag(hoder);
        } else {
            hoder = (Hoder) v.getTag();
        }
        CommentObj objMain = listComment.get(pos);
        if (objMain != null) {

            if (GlobalValue.preferences != null) {
                // The name label is not passed here, so only the comment text and date get the
                // custom font.
                GlobalValue.setTypeFont(hoder.lblComment, hoder.lblDate);
            }
            hoder.lblName.setText(objMain.getName());
            hoder.lblComment.setText(objMain.getContent());

            // Relative time since the comment was posted
            String strDate = "";
            Date datePublish;
            // The current time is taken separately for each row as it is bound.
            Date dateCurrent = Calendar.getInstance().getTime();

            // The stored datetime must match this pattern for the differences below to be
            // meaningful.
            datePublish = DateTimeUtility.getDateValueFromString("yyyy-MM-dd HH:mm:ss", objMain.getDatetime());


            // The same pair of dates is measured three times at different units, and each branch
            // below reads the unit it needs.
            long lMinutes = DateTimeUtility.getDateDiff(dateCurrent, datePublish, TimeUnit.MINUTES);
            long lHour = DateTimeUtility.getDateDiff(dateCurrent, datePublish, TimeUnit.HOURS);
            long lDay = DateTimeUtility.getDateDiff(dateCurrent, datePublish, TimeUnit.DAYS);


            // One minute or less, including any zero or negative result, shows the just-now text.
            if (lMinutes <= 1) {
                strDate = group.getContext().getResources().getString(R.string.just_now);
            } else if (lMinutes > 1 && lMinutes <= 59) {
                // For example, 25 minutes gives "25 " followed by the minutes_ago string.
                strDate = lMinutes + " " + group.getContext().getResources().getString(R.string.minutes_ago);
            } else if (lMinutes > 59) {
                // Past 59 minutes the hour count decides, so 90 minutes with lHour 1 shows "1 "
                // plus hour_ago, while 5 hours shows "5 " plus hours_ago.
                if (lHour == 1) {
                    strDate = lHour + " " + group.getContext().getResources().getString(R.string.hour_ago);
                } else if (lHour < 24) {
                    strDate = lHour + " " + group.getContext().getResources().getString(R.string.hours_ago);
                } else {
                    // Only reached at 24 hours or more, where the day count selects today,
                    // yesterday, two or three days ago.
                    if (lDay == 0) {// 0 days ago
                        strDate = group.getContext().getResources().getString(R.string.today);
                    } else if (lDay == 1) { // 1 days ago
                        strDate = group.getContext().getResources().getString(R.string.yesterday);
                    } else if (lDay == 2) {// 2 days ago
                        strDate = group.getContext().getResources().getString(R.string.two_days_ago);
                    } else if (lDay == 3) {// 3 days ago
                        strDate = group.getContext().getResources().getString(R.string.three_days_ago);
                    } else {
                        // Four days or more shows the post's own date, reformatted from the stored
                        // pattern to a weekday, day, month and year form.
                        strDate = DateTimeUtility.convertStringToDate(objMain.getDatetime(), "yyyy-MM-dd HH:mm:ss", "EEE, dd MMM yyyy");
                    }
                }
            }
            hoder.lblDate.setText(strDate);
        }
        return v;
    }

    static class Hoder {
        TextView lblName;
        TextView lblComment;
        TextView lblDate;
    }
}
