package com.quanobex.comic.util;

public class Utilities
{

	/**
	 * Function to convert milliseconds time to Timer Format Hours:Minutes:Seconds
	 */
	public String milliSecondsToTimer(long milliseconds)
	{
		String finalTimerString = "";
		String secondsString = "";

		// Convert total duration into time
		int hours = (int) (milliseconds / (1000 * 60 * 60));
		// Minutes are taken within the hour: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds,
		// shown as "1:02:05".
		int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
		// Add hours if there
		if (hours > 0)
			finalTimerString = hours + ":";

		// Prepending 0 to seconds if it is one digit
		if (seconds < 10)
			secondsString = "0" + seconds;
		else
			secondsString = "" + seconds;

		// Prepending 0 to minutes if there are hours and it is one digit
		if (hours > 0 && minutes < 10)
			finalTimerString = finalTimerString + "0";

		finalTimerString = finalTimerString + minutes + ":" + secondsString;

		// return timer string
		return finalTimerString;
	}

	/**
	 * Function to get Progress percentage
	 * 
	 * @param currentDuration
	 * @param totalDuration
	 */
	public int getProgressPercentage(long currentDuration, long totalDuration)
	{
		Double percentage = (double) 0;

		// Both durations are cut to whole seconds. A totalDuration under 1000 ms gives 0/0 or x/0,
		// and the resulting NaN or Infinity converts to 0 or Integer.MAX_VALUE.
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);

		// calculating percentage
		percentage = (((double) currentSeconds) / totalSeconds) * 100;

		// return percentage
		return percentage.intValue();
	}

	/**
	 * Function to change progress to timer
	 * 
	 * @param progress
	 *            percentage from 0 to 100
	 * @param totalDuration
	 *            total duration in milliseconds
	 * @return current duration in milliseconds
	 */
	public int progressToTimer(int progress, long totalDuration)
	{
		int currentDuration = 0;
		totalDuration = (int) (totalDuration / 1000);
		// Seconds are truncated first: 50% of 3,999 ms uses 3 s, so the result is 1,500 ms → 1000.
		currentDuration = (int) ((((double) progress) / 100) * totalDuration);

		// return current duration in milliseconds
		return currentDuration * 1000;
	}
}
