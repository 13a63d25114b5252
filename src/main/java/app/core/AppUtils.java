/*
 * Static helpers that all work from one AppConfig stored by setConfig. They change the app locale,
 * relaunch the app, and read and write typed values in the private SharedPreferences file that the
 * config names. setConfig must run before any other method, because each one dereferences the
 * stored config and would throw NullPointerException while it is null. The preference readers and
 * writers are synchronized on the class, so calls from different threads run one at a time.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;

import java.util.Locale;

public class AppUtils {

	/**
	 * Sets the JVM default locale, then pushes a fresh Configuration that carries only that locale
	 * into the config Context's resources, so strings loaded afterwards resolve for lang.
	 */
	public static final void setLocale(String lang) {

		Locale myLocale = new Locale(lang);
		Locale.setDefault(myLocale);

		Configuration configuration = new Configuration();
		configuration.locale = myLocale;
		config.context.getResources().updateConfiguration(configuration,
				config.context.getResources().getDisplayMetrics());

	}

	public static Context getContext() {
		return config.context;
	}

	/**
	 * Each getter opens the same named preferences file and returns defaultValue when key is
	 * absent.
	 */
	public static synchronized boolean getPrefBoolean(String key, boolean defaultValue) {
		SharedPreferences settings = config.context.getSharedPreferences(config.prefsName,
				Context.MODE_PRIVATE);

		return settings.getBoolean(key, defaultValue);
	}

	public static synchronized Float getPrefFloat(String key, long defaultValue) {
		SharedPreferences settings = config.context.getSharedPreferences(config.prefsName,
				Context.MODE_PRIVATE);

		return settings.getFloat(key, defaultValue);
	}

	public static synchronized int getPrefInt(String key, int defaultValue) {
		SharedPreferences settings = config.context.getSharedPreferences(config.prefsName,
				Context.MODE_PRIVATE);

		return settings.getInt(key, defaultValue);
	}

	public static synchronized long getPrefLong(String key, long defaultValue) {
		SharedPreferences settings = config.context.getSharedPreferences(config.prefsName,
				Context.MODE_PRIVATE);

		return settings.getLong(key, defaultValue);
	}

	public static synchronized String getPrefString(String key, String defaultValue) {
		SharedPreferences settings = config.context.getSharedPreferences(config.prefsName,
				Context.MODE_PRIVATE);

		return settings.getString(key, defaultValue);
	}
    private static AppConfig config;
	/**
	 * Stores the config that every other method here reads, so call it once at startup before any
	 * of them.
	 */
	public static void setConfig(AppConfig appConfig) {
		config=appConfig;
	}

	public static void restartApp()
	{ 
	    // Gets the launcher intent for this app's own package. CLEAR_TOP brings an existing
	    // instance of that activity forward and finishes the activities above it.
	    Intent restartActivityIntent = config.context.getPackageManager().getLaunchIntentForPackage( config.context.getPackageName() ); 
	    restartActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	    config.context.startActivity(restartActivityIntent);

	    
	}
	
	/**
	 * Each writer uses commit(), which writes to storage before it returns, so the value is saved
	 * by the time the call returns.
	 */
	public static synchronized void putPrefBoolean(String key,boolean value) {
		
		SharedPreferences settings = config.context.getSharedPreferences(config.prefsName,
				Context.MODE_PRIVATE);
		Editor ed = settings.edit();
		ed.putBoolean(key, value);
		ed.commit();
	}


	public static synchronized void putPrefFloat(String key,float value) {
		
		SharedPreferences settings = config.context.getSharedPreferences(config.prefsName,
				Context.MODE_PRIVATE);
		Editor ed = settings.edit();
		ed.putFloat(key, value);
		ed.commit();
	}


	public static synchronized void putPrefInt(String key,int value) {
		
		SharedPreferences settings = config.context.getSharedPreferences(config.prefsName,
				Context.MODE_PRIVATE);
		Editor ed = settings.edit();
		ed.putInt(key, value);
		ed.commit();
	}


	public static synchronized void putPrefLong(String key,long value) {
		
		SharedPreferences settings = config.context.getSharedPreferences(config.prefsName,
				Context.MODE_PRIVATE);
		Editor ed = settings.edit();
		ed.putLong(key, value);
		ed.commit();
	}


	public static synchronized void putPrefString(String key,String value) {
		
		SharedPreferences settings = config.context.getSharedPreferences(config.prefsName,
				Context.MODE_PRIVATE);
		Editor ed = settings.edit();
		ed.putString(key, value);
		ed.commit();
	}
	}
