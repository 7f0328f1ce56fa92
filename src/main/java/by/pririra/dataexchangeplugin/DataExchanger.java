/*
 * Passes a string to another installed package and reads it back on the receiving side, using one
 * intent extra key. SendData asks the package manager for the target package's launch intent,
 * attaches the string and starts that activity. RecieveData reads the same key from the current
 * activity's intent and removes it. Both append to a shared log that GetLog drains.
 */
package by.pririra.dataexchangeplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public final class DataExchanger
{
	private static String log = "";
	private static Activity currentActivity;
    private static String RaceGame = "by.pririra.CleverKidCars";

	public static String GetLog()
	{
		// Returns the text gathered since the last call and empties it.
		String output = log;
		log = "";
		return output;
	}

	public static boolean SendData(String parsedData)
	{
		log += "Sending data\n";

		currentActivity = UnityPlayer.currentActivity;
		PackageManager packageManager = currentActivity.getPackageManager(); 
		Intent intent;
		try
		{
			intent = packageManager.getLaunchIntentForPackage(RaceGame);
		} 
		catch(Exception e)
		{
				return false;	
		}
		
		// The target game is not installed
		if(intent == null)
			return false;
		
		intent.putExtra("Puzzle_call", parsedData);
		currentActivity.startActivity(intent);

		return true;
	}

	public static String RecieveData()
	{
		log += "Recieving data\n";
		currentActivity = UnityPlayer.currentActivity;
		Bundle extras = currentActivity.getIntent().getExtras();
		String output = "";
		try
		{
			output = extras.getString("Puzzle_call");
			// Removing the extra makes a later call on the same intent not see the same value
			// again.
			currentActivity.getIntent().removeExtra("Puzzle_call");
		}
		catch(Exception e)
		{}

		return output;
	}
}
