/*
 * Holds one list entry. The image URL and the name are fixed at construction, while id, desc,
 * ename and tag are set afterwards and stay null until they are set.
 */
package yi.avgirls;

/**
 * One entry of the list: its face image URL, name and the fields read from the JSON list.
 */
public class ImageAndText {
	private String imageUrl;
	private String name;
	/**
	 * The list adapter passes this as the folder for the entry's images, both on the SD card and
	 * in assets.
	 */
	private String id;
	private String desc;
	private String ename;
	private String tag;

	public ImageAndText(String imageUrl, String name) {
		this.imageUrl = imageUrl;
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
