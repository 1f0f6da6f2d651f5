/*
 * Keeps the running Application in a static field set in onCreate, so getInstance gives null until
 * the framework has called onCreate.
 */
package yi.avgirls;

import android.app.Application;

/**
 * The app's Application. It gives static helpers a context for assets, system services and
 * toasts.
 */
public class MyApplication extends Application {
	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
