package com.quanobex.comic.util;

import android.util.Log;

import com.quanobex.comic.object.Chapter;

import java.util.ArrayList;

public class IntegerUtils
{
	private static final String TAG = "IntegerUtils";

	/**
	 * Returns the ids of the chapters around the given chapter id.
	 */
	public static int[] getPosition(ArrayList<Chapter> mData, int chapterId)
	{
		ArrayList<Integer> result = new ArrayList<Integer>();
		StringBuilder sb = new StringBuilder();
		for (Chapter c : mData)
		{
			sb.append(c.getId() + "\n");
			// Chapter ids are strings and must parse as integers, or NumberFormatException is
			// thrown.
			result.add(Integer.parseInt(c.getId()));
		}

		Log.i(TAG, sb.toString());

		// If the id is absent, {0, 0} is returned.
		int[] position = new int[2];

		if (result.contains(chapterId))
		{
			int i = result.indexOf(chapterId);
			if (i == 0)
			{
				// First chapter: itself and the next one, or itself again when it is the only one
				position[0] = result.get(0);
				position[1] = result.get(Math.min(1, result.size() - 1));
			}
			else if (i == result.size() - 1)
			{
				// Last chapter: the previous one and itself
				position[0] = result.get(i - 1);
				position[1] = result.get(i);
			}
			else
			{
				// Middle chapter: the previous and the next one
				position[0] = result.get(i - 1);
				// For ids 5, 7, 9 and chapterId 7, the result is {5, 9}.
				position[1] = result.get(i + 1);
			}

		}
		return position;
	}

}
