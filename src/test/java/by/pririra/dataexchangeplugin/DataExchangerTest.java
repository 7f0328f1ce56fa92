/*
 * Checks DataExchanger inside a Robolectric activity. SendData should start the race game with the
 * text as the Puzzle_call extra. RecieveData should hand back the launch intent's Puzzle_call text
 * only once. GetLog should return the entries gathered since its last call. Each test calls launch
 * first, so the plug-in sees a fresh activity.
 */
package by.pririra.dataexchangeplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataExchangerTest
{
	private static final String RACE_GAME = "by.pririra.CleverKidCars";

	/**
	 * Publishes the activity in the field the plug-in reads, and returns it so a test can inspect
	 * its shadow.
	 */
	private Activity launch(Intent intent)
	{
		Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
		UnityPlayer.currentActivity = activity;
		return activity;
	}

	@Test
	public void sendDataStartsTheRaceGameWithTheText()
	{
		Activity activity = launch(new Intent());
		// Robolectric's package manager resolves no launcher for the race game by default.
		// Registering one here is what separates this test from the next, where SendData returns
		// false.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RACE_GAME);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = RACE_GAME;
		info.activityInfo.name = RACE_GAME + ".MainActivity";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, info);

		assertTrue(DataExchanger.SendData("puzzle 7"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(RACE_GAME, started.getComponent().getPackageName());
		assertEquals("puzzle 7", started.getStringExtra("Puzzle_call"));
	}

	@Test
	public void sendDataWithoutTheRaceGameStartsNothing()
	{
		Activity activity = launch(new Intent());
		assertFalse(DataExchanger.SendData("puzzle 7"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void recieveDataGivesTheLaunchTextOnce()
	{
		launch(new Intent().putExtra("Puzzle_call", "race 3"));
		assertEquals("race 3", DataExchanger.RecieveData());
		// A second read gives the empty string, and so does a later launch without the extra.
		assertEquals("", DataExchanger.RecieveData());

		launch(new Intent());
		assertEquals("", DataExchanger.RecieveData());
	}

	@Test
	public void getLogGivesTheEntriesSinceTheLastCall()
	{
		launch(new Intent());
		// Drains entries left by earlier calls, so the assert below sees only these two.
		DataExchanger.GetLog();
		DataExchanger.SendData("x");
		DataExchanger.RecieveData();
		assertEquals("Sending data\nRecieving data\n", DataExchanger.GetLog());
		assertEquals("", DataExchanger.GetLog());
	}
}
