/*
 * Defines the main screen whose static main-looper handler logs the two WeChat message kinds it
 * receives: what 10708 carries a login code, 10700 a result status.
 */
package com.synelia.yqhlddz.mz;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * The game's main screen; every game's WXEntryActivity posts its WeChat result to myHandler.
 */
public class AppActivity extends Activity {
	private static final String TAG = "AppActivity";

	// Made with the class, on the main looper: WeChat may answer while no AppActivity exists.
	public static Handler myHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Any other what value is dropped without logging.
			switch (msg.what) {
			case 10708:
				Log.i(TAG, "WeChat login code: " + msg.obj);
				break;
			case 10700:
				Log.i(TAG, "WeChat result: " + msg.obj);
				break;
			}
		}
	};
}
