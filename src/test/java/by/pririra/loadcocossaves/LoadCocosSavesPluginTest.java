/*
 * Checks LoadCocosSavesPlugin against plist-like text files written into the activity's private
 * files directory. The tests expect LoadCocosSave to turn each car of every *_prize.plist into a
 * record, getPrizeCount to count the arrays in granPri.plist, GetInstallDate to format the first
 * install time, and GetLog to report what those calls touched.
 */
package by.pririra.loadcocossaves;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadCocosSavesPluginTest
{
	private Activity activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
	}

	/**
	 * MODE_PRIVATE replaces any earlier file of that name instead of appending.
	 */
	private void save(String name, String... lines) throws IOException
	{
		FileOutputStream stream = activity.openFileOutput(name, Context.MODE_PRIVATE);
		stream.write(String.join("\n", lines).getBytes("UTF-8"));
		stream.close();
	}

	/**
	 * fields holds name, value pairs, so car("1", "wheel", "4") yields key 1 followed by a dict
	 * with key wheel and string 4.
	 */
	private static String car(String key, String... fields)
	{
		StringBuilder builder = new StringBuilder("<key>" + key + "</key>\n<dict>\n");
		for(int i = 0; i < fields.length; i += 2)
			builder.append("<key>" + fields[i] + "</key>\n<string>" + fields[i + 1] + "</string>\n");
		return builder.append("</dict>").toString();
	}

	@Test
	public void loadCocosSaveGivesOneRecordPerCar() throws IOException
	{
		save("jeep_prize.plist", "<plist>", "<dict>",
			car("0", "winDate", "05.03.2020", "wheel", "3", "door", "1", "hood", "2", "body", "0"),
			car("1", "winDate", "06.03.2020", "wheel", "4", "door", "2", "body", "1"),
			"</dict>", "</plist>");
		save("bus_prize.plist", "<plist>", "<dict>", car("0", "winDate", "07.03.2020", "wheel", "1", "door", "0", "hood", "1", "body", "2"), "</dict>", "</plist>");
		save("options.plist", "<plist>", "<dict>", car("0", "wheel", "9"), "</dict>", "</plist>");

		// The -1 limit keeps empty pieces, so the lone "" sorts first. Sorting removes any
		// dependence on file order. The second jeep car has no hood, giving 4/2//1. options.plist
		// adds nothing.
		String[] records = LoadCocosSavesPlugin.LoadCocosSave().split("\\|", -1);
		Arrays.sort(records);
		assertEquals(Arrays.asList("", "bus/07.03.2020/1/0/1/2", "jeep/05.03.2020/3/1/2/0", "jeep/06.03.2020/4/2//1"), Arrays.asList(records));
		assertEquals(records.length, LoadCocosSavesPlugin.LoadCocosSave().split("\\|", -1).length);
	}

	@Test
	public void getPrizeCountCountsArraysOfTheGranPriFile() throws IOException
	{
		assertEquals(-1, LoadCocosSavesPlugin.getPrizeCount());
		save("granPri.plist", "<plist>", "<array>", "<array>", "</array>", "<array>", "</array>", "</array>", "</plist>");
		assertEquals(2, LoadCocosSavesPlugin.getPrizeCount());
	}

	private String installDate()
	{
		// The default zone is fixed, so the expected [05.03.2020 17:07:09] does not depend on the
		// machine running the test.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).firstInstallTime = 1583417229000L;
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
		return LoadCocosSavesPlugin.GetInstallDate();
	}

	@Test
	public void getInstallDateGivesTheFirstInstallTime()
	{
		assertEquals("[05.03.2020 17:07:09]", installDate());
	}

	@Test
	public void getLogGivesTheFilesSeenAndTheDateOnce() throws IOException
	{
		LoadCocosSavesPlugin.GetLog();
		save("granPri.plist", "<array>");
		LoadCocosSavesPlugin.getPrizeCount();
		installDate();
		assertEquals("Prizes\ngranPri.plist\n[05.03.2020 17:07:09]", LoadCocosSavesPlugin.GetLog());
		assertEquals("", LoadCocosSavesPlugin.GetLog());
	}
}
