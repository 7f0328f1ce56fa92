/*
 * Reads save files from the app's private storage, which are written as XML key/dict blocks, and
 * turns them into delimited strings for Unity. LoadCocosSave refreshes the static context, scans
 * the file list for names containing "_prize", and lets ProcessFile parse each into CarSave
 * records in the shared carSaves list before joining them. getPrizeCount counts "<array>" tags in
 * the first file whose name contains "granPri". GetInstallDate formats the package's first install
 * time. Every public method appends to the shared log, which GetLog drains.
 */
package by.pririra.loadcocossaves;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LoadCocosSavesPlugin
{	
	private static Activity currentActivity;
	private static Context currentContext;
	private static String log = "";
	
	public static String GetLog()
	{
		String output = log;
		log = "";
		return output;
	}
	
	/**
	 * One car record, built from the lines inside one nested dict block.
	 */
	private static class CarSave
	{
		String winDate;
		String wheel;
		String door;
		String hood;
		String body;
		String carName;
		
		/**
		 * Finds the first line containing name, which is a substring match, then takes the line
		 * after it and keeps only the text between "<string>" and "</string>". For the lines
		 * "<key>wheel</key>" and "<string>3</string>" it returns "3". It returns "" when no line
		 * matches, and it needs the matched line to have a following line.
		 */
		private String GetValueByName(String name, String[] save)
		{
			int index = 0;
			while(index < save.length)
				if(save[index].contains(name))
					break;
				else
					++index;
			if(index == save.length)
				return "";
			StringBuilder builder = new StringBuilder(save[index + 1]);
			builder.delete(0, builder.indexOf("<string>") + "<string>".length());
			builder.delete(builder.indexOf("</string>"), builder.length());
			return builder.toString();
		}
		
		public CarSave(String carName, String[] save)
		{
			this.carName = carName;
			winDate = GetValueByName("winDate", save);
			wheel = GetValueByName("wheel", save);
			door = GetValueByName("door", save);
			hood = GetValueByName("hood", save);
			body = GetValueByName("body", save);
		}
		
		/**
		 * Gives carName, winDate, wheel, door, hood and body joined by "/", for example
		 * "truck/a/b/c/d/e".
		 */
		public String toString()
		{
			return carName + "/" + winDate + "/" + wheel + "/" + door + "/" + hood + "/" + body;
		}
	}
	
	/**
	 * Relies on currentContext already being set by the caller. It cuts the text down to what lies
	 * between the first "<dict>" and the last "</dict>", then takes out one key and the nested
	 * dict after it on each pass, adding one CarSave per nested dict.
	 */
	private static void ProcessFile(String fileName)
	{
		FileInputStream stream = null;
		try{
			stream = currentContext.openFileInput(fileName);
			// available() is taken as the file size, and one read() call is expected to fill the
			// buffer.
			byte[] bytes = new byte[stream.available()];
			stream.read(bytes);
			String content = new String(bytes);
			StringBuilder builder = new StringBuilder(content);
			builder.delete(0, builder.indexOf("<dict>") + "<dict>".length());
			builder.delete(builder.lastIndexOf("</dict>"), builder.length());
			while(builder.indexOf("<key>") != -1)
			{
				builder.delete(builder.indexOf("<key>"), builder.indexOf("</key>") + "</key>".length());
				int beginDict, endDict;
				beginDict = builder.indexOf("<dict>");
				endDict = builder.indexOf("</dict>");
				String carSave = builder.substring(beginDict + "<dict>".length(), endDict);
				// Deleting the whole nested dict also removes its inner keys, so the next "<key>"
				// found is the next top-level key and the loop ends once all of them are used.
				builder.delete(beginDict, endDict + "</dict>".length());
				String[] carSaveLines = carSave.split("\n");
				StringBuilder carNameBuilder = new StringBuilder(fileName);
				// The car name is the part of the file name before "_prize", so
				// "truck_prize.plist" gives "truck" for every record in that file.
				carNameBuilder.delete(carNameBuilder.indexOf("_prize"), carNameBuilder.length());
				carSaves.add(new CarSave(carNameBuilder.toString(), carSaveLines));
			}
		}
		catch(IOException e)
		{
			// A failed read is only logged. Records added before the failure stay in carSaves.
			log += e.getMessage() + '\n';
		}
		finally
		{
			if(stream != null)
			try
			{
				stream.close();			
			} 
			catch (IOException e)
			{
				log += e.getMessage() + '\n';
			}
		}		
	}
	
	/**
	 * Emptied at the start of each LoadCocosSave call, so each call gives every record once.
	 */
	private static ArrayList<CarSave> carSaves = new ArrayList<CarSave>();
	/**
	 * Each record is followed by "|", so two records give "A/...|B/...|". With no matching files
	 * the result is "".
	 */
	public static String LoadCocosSave()
	{
		log += "Работает\n";
		carSaves.clear();
		
		currentActivity = UnityPlayer.currentActivity;
		currentContext = currentActivity.getApplicationContext();
		
		String[] names = currentContext.fileList();
		
		for(String fileName : names)
		{
			log += fileName + "\n";
			if(fileName.contains("_prize"))
				ProcessFile(fileName);
		}
		
		String outputString = "";
		for(CarSave save : carSaves)
		{
			outputString += save.toString() + "|";
		}
		
		return outputString;
	}
	
	public static String GetInstallDate()
    {
        currentActivity = UnityPlayer.currentActivity;
		currentContext = currentActivity.getApplicationContext();
    	String packageName = currentContext.getPackageName();
    	long installed;
    	try
    	{ 
            // Falls back to the current time if the package's own info cannot be found.
            installed = currentContext.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime; 
        } 
        catch (PackageManager.NameNotFoundException e)
        { 
            Calendar calendar = Calendar.getInstance();
            installed = calendar.getTimeInMillis();
        } 
    	Date installDate = new Date(installed);
    	// The square brackets are part of the pattern, so they appear in the returned string.
    	SimpleDateFormat formater = new SimpleDateFormat("[dd.MM.yyyy HH:mm:ss]");
    	String result = formater.format(installDate);
    	log += result;
    	return result;
    }
	
	public static int getPrizeCount()
	{
		log += "Prizes\n";
		int tropheyCount = 0;
		currentActivity = UnityPlayer.currentActivity;
		currentContext = currentActivity.getApplicationContext();
		String[] names = currentContext.fileList();
		for(String fileName : names)
		{
			log += fileName + "\n";
			if(fileName.contains("granPri"))
			{
				FileInputStream stream = null;
				try
				{
					stream = currentContext.openFileInput(fileName);
					byte[] bytes = new byte[stream.available()];
					stream.read(bytes);
					String content = new String(bytes);
					
					int beginIndex = 0;
					
					// Moves beginIndex past each match, so every "<array>" is counted once.
					while(content.indexOf("<array>", beginIndex) != -1)
					{
						beginIndex = content.indexOf("<array>", beginIndex) + "<array>".length();
						++tropheyCount;
					}
				}
				catch(IOException e)
				{
					log += e.getMessage() + '\n';
				}
				finally
				{
					if(stream != null)
					try
					{
						stream.close();			
					} 
					catch (IOException e)
					{
						log += e.getMessage() + '\n';
					}
				}	
				// Only the first matching file is counted
				break;
			}
		}
		// Gives one less than the tag count: a file with 4 "<array>" tags returns 3, and with no
		// "granPri" file the result is -1.
		return tropheyCount - 1;
	}
}
