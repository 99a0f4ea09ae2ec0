package app.bean;

import java.io.Serializable;

/**
 * One entry of a play list: the stream link or recording path, its title and its image link.
 */
public class CurrentPlayListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String link;
	private String title;
	private String image;

	public CurrentPlayListBean(String link, String title, String image) {
		this.link = link;
		this.title = title;
		this.image = image;
	}

	public String getLink() {
		return link;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}
}
