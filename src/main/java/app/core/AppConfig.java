/*
 * Holds, in final fields, the version code and name, a Context, and the SharedPreferences file
 * name, which the constructor takes from applicationName.
 */
package app.core;

import android.content.Context;

public class AppConfig {

	public AppConfig(int versionCode, String versionName, String tapCode,
			String applicationName, Context context) {
		super();
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.prefsName = applicationName;
		this.context = context;
	}

	public final String versionName;
	public final int versionCode;
	public final Context context;
	public final String prefsName;

}
