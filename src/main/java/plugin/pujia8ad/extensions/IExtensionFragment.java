/*
 * Contract for each extension: bind to manager and activity, initialize, then receive lifecycle
 * calls; a name identifies it.
 */
package plugin.pujia8ad.extensions;

import android.app.Activity;

import plugin.pujia8ad.GameExtManager;

public interface IExtensionFragment{
	void bind(GameExtManager parent, Activity currentActivity);
	void initialize();
	void onStart();
	void onStop();
	void onPause();
	void onResume();
	void onDestory();
	String getExtensionName();
}
