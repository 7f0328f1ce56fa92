/*
 * Drives both plug-ins the way a game's script would: it builds an activity from a launch intent,
 * publishes it through UnityPlayer.currentActivity, seeds its files directory, then prints each
 * call's result. The system properties puzzle, saves and send pick the launch text, the folder of
 * saves and the text to send.
 */
package by.pririra;

import android.app.Activity;
import android.content.Intent;

import by.pririra.dataexchangeplugin.DataExchanger;
import by.pririra.loadcocossaves.LoadCocosSavesPlugin;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity's part: launches the game's activity, sets it as UnityPlayer.currentActivity and
 * makes the calls that a game's script makes. Run from the README.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void run() throws IOException
	{
		Intent launch = new Intent();
		String puzzle = System.getProperty("puzzle");
		if(puzzle != null)
			launch.putExtra("Puzzle_call", puzzle);
		Activity activity = Robolectric.buildActivity(Activity.class, launch).setup().get();
		// The plug-ins read this static field, so it must be set before any call below.
		UnityPlayer.currentActivity = activity;

		String saves = System.getProperty("saves");
		// With no saves property the array is empty and nothing is copied.
		File[] files = saves == null ? new File[0] : new File(saves).listFiles();
		for(File file : files)
			Files.copy(file.toPath(), new File(activity.getFilesDir(), file.getName()).toPath());

		System.out.println("LoadCocosSave: " + LoadCocosSavesPlugin.LoadCocosSave());
		System.out.println("getPrizeCount: " + LoadCocosSavesPlugin.getPrizeCount());
		System.out.println("GetInstallDate: " + LoadCocosSavesPlugin.GetInstallDate());
		System.out.println("GetLog: " + LoadCocosSavesPlugin.GetLog());
		System.out.println("RecieveData: " + DataExchanger.RecieveData());
		System.out.println("SendData: " + DataExchanger.SendData(System.getProperty("send", "")));
		System.out.println("GetLog: " + DataExchanger.GetLog());
	}
}
