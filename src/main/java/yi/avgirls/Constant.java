/*
 * Fixed names and paths the loaders use: the app folder on external storage, the list file name
 * shared by the storage and assets copies, and the server endpoints built on one base address.
 */
package yi.avgirls;

import android.os.Environment;

import java.io.File;

public class Constant {
	public static final String APP_STORAGE = "awiki";
	public static final String LIST_NAME = "list.json";
	public static final String SERVER_DIR = "http://www.appserver.example/av/";
	/**
	 * Evaluated once, when the class is first loaded.
	 */
	public static final String APP_FOLDER = Environment
			.getExternalStorageDirectory() + File.separator + APP_STORAGE;
	public static final String FACE_FILENAME = "face";
	public static final String MAIN_LIST_ONSD = APP_FOLDER + File.separator
			+ LIST_NAME;
	public static final String MAIN_LIST_ONSERVER = SERVER_DIR
			+ "android_list.php";
	public static final String IMAGES_INFOLDER = SERVER_DIR
			+ "android_images.php";
	public static final String TEXT_INFOLDER = SERVER_DIR
			+ "android_text.php";

	public static final String MAIN_LIST_ONASSEST = LIST_NAME;
	public static final String TAG_ONASSEST = "tag.json";

}
