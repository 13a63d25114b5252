package app.core;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * Action item with an icon, a title and an intent.
 */
public class ActionItem {

	/**
	 * All fields are public and stay null until the caller assigns them.
	 */
	public Drawable icon;
	public CharSequence title;
	public Intent intent;
	
	
}
