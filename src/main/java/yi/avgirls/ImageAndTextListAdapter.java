/*
 * Builds each row of the main list from an ImageAndText, reusing convertView when it can. It asks
 * one AsyncImageLoader, shared by all rows, for the face, using the entry's id as the folder. An
 * image found at once is shown directly. Otherwise the placeholder is shown, and when the callback
 * fires later it looks the row up in the ListView by its URL tag.
 */
package yi.avgirls;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the main list: face, name and desc. An image that arrives late finds its row through
 * the ImageView's tag, the image URL.
 */
public class ImageAndTextListAdapter extends ArrayAdapter<ImageAndText> {
	/**
	 * This is kept so a late image can find its row by tag; the row passed to getView may have
	 * been recycled by then.
	 */
	private ListView listView;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public ImageAndTextListAdapter(Activity activity,
			List<ImageAndText> imageAndTexts, ListView listView) {
		// The resource id is 0 because getView inflates its own layout, so the ArrayAdapter's
		// default view creation is never used.
		super(activity, 0, imageAndTexts);
		this.listView = listView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = ((Activity) getContext()).getLayoutInflater().inflate(
					R.layout.image_and_text_row, null);
		}
		ImageAndText imageAndText = getItem(position);

		ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
		// The tag is set again on every bind. A recycled row then carries the new URL, so an image
		// that arrives later for its old URL finds no view and lands nowhere.
		imageView.setTag(imageAndText.getImageUrl());
		Drawable cachedImage = asyncImageLoader.loadDrawable(
				imageAndText.getId(), imageAndText.getImageUrl(),
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(imageUrl);
						// The view is null when no row shows that URL any more, and the drawable
						// is null when the download failed; either way the placeholder stays.
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		if (cachedImage == null) {
			imageView.setImageResource(R.drawable.default_image);
		} else {
			imageView.setImageDrawable(cachedImage);
		}

		((TextView) rowView.findViewById(R.id.text)).setText(imageAndText.getName());
		((TextView) rowView.findViewById(R.id.desc)).setText(imageAndText.getDesc());
		return rowView;
	}
}
