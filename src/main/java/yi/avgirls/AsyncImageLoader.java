/*
 * Looks an image up in four places in turn: the soft-reference memory cache, the SD card file, the
 * assets file, and only then the network. The memory map is shared by the caller's thread and the
 * worker thread, and every successful load, local or downloaded, is put back into it under the
 * URL. A download never returns its image; it always ends in a call to the callback, posted to the
 * main looper through the handler.
 */
package yi.avgirls;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Gives an image at once when it is held in memory, on the SD card (APP_FOLDER/folder/name) or in
 * assets (folder/name). Otherwise it loads the URL on a worker thread, saves it to the SD folder
 * for next time and hands it to the callback on the main thread, and returns null.
 */
public class AsyncImageLoader {
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public Drawable loadDrawable(final String folder, final String imageUrl,
			final ImageCallback callback) {
		if (imageCache.containsKey(imageUrl)) {
			Drawable drawable = imageCache.get(imageUrl).get();
			if (drawable != null) {
				return drawable;
			}
		}
		// The SD lookup and the assets lookup both use this one name taken from the URL, inside
		// the given folder.
		final String name = DataLoader.GetFileNameFromURL(imageUrl);
		final File file = new File(Constant.APP_FOLDER + File.separator + folder
				+ File.separator + name);
		Drawable drawable = file.isFile() ? DataLoader.ReadDrawableFromSdcard(file)
				: DataLoader.GetDrawableFromAssets(folder + "/" + name);
		if (drawable != null) {
			imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
			return drawable;
		}
		// Offline with no local copy, the method gives null and the callback is never called.
		if (DataLoader.IsConnectNetwork() == false) {
			return null;
		}
		new Thread() {
			@Override
			public void run() {
				// Saving comes first so the image can be read back from the SD file; if no file
				// was written, it is fetched from the URL directly instead.
				DataLoader.saveImageFile(imageUrl, folder, name);
				final Drawable loaded = file.isFile() ? DataLoader
						.ReadDrawableFromSdcard(file) : DataLoader
						.loadImageFromUrl(imageUrl);
				if (loaded != null) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(loaded));
				}
				// The callback is posted even when loaded is null, so every callback must accept a
				// null drawable.
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(loaded, imageUrl);
					}
				});
			}
		}.start();
		// Here null means the image may still arrive later through the callback.
		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
