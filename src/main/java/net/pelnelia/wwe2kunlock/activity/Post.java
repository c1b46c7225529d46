/*
 * Holds the data of one video as PostFactory reads it, and never changes it; link and thumbnail
 * are null when the JSON lacks id or thumbnail_360_url.
 */
package net.pelnelia.wwe2kunlock.activity;

/** One video of the list. */
public class Post {

	private final String link;
	private final String title;
	private final String thumbnail;
	private final int duration;

	public Post(String link, String title, String thumbnail, int duration) {
		this.link = link;
		this.title = title;
		this.thumbnail = thumbnail;
		this.duration = duration;
	}

	/** The video's id, which the player takes. */
	public String getLink() {
		return link;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	/** The length in seconds. */
	public int getDuration() {
		return duration;
	}
}
