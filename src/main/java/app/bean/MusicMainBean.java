package app.bean;

/**
 * A station category of the catalogue: its name, the link of its station feed and its image.
 */
public class MusicMainBean {

	private String channelCatName;
	private String channelCatLink;
	private String channelCatImage;

	public MusicMainBean(String channelCatName, String channelCatLink, String channelCatImage) {
		this.channelCatName = channelCatName;
		this.channelCatLink = channelCatLink;
		this.channelCatImage = channelCatImage;
	}

	public String getChannelCatName() {
		return channelCatName;
	}

	public String getChannelCatLink() {
		return channelCatLink;
	}

	public String getChannelCatImage() {
		return channelCatImage;
	}
}
