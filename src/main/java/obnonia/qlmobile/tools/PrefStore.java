/*
 * Wraps one private SharedPreferences file, storing strings synchronously and returning null for
 * keys never stored.
 */
package obnonia.qlmobile.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {
	Context context;
	SharedPreferences prefs; 
	SharedPreferences.Editor editor;
	String prefName;
	
	public PrefStore(
			Context context,
			String prefName) {
		this.context = context;
		this.prefName = prefName;
		prefs = this.context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
		editor = prefs.edit();
		
	}
	
	public void putString(String key, String value) {
		editor = prefs.edit();
		editor.putString(key, value);
		// commit writes to disk on the calling thread before returning.
		editor.commit();
	}
	
	public String getString(String key) {
		return prefs.getString(key, null);
	}
}
