package app.bean;

/**
 * A station opened in the player, with the time it was opened. The two string arguments after
 * the image are passed empty by the player and not kept.
 */
public class StationHistoryBean {

	private String title;
	private String link;
	private String image;
	private long time;

	public StationHistoryBean(String title, String link, String image, String unused1, String unused2, long time) {
		this.title = title;
		this.link = link;
		this.image = image;
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getImage() {
		return image;
	}

	public long getTime() {
		return time;
	}
}
