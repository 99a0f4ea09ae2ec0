package app.bean;

/**
 * A favourite station. The last two arguments are passed empty by the player and not kept.
 */
public class FavoriteStationBean {

	private String stationName;
	private String stationURL;
	private String stationImg;

	public FavoriteStationBean(String stationName, String stationURL, String stationImg, String unused1, String unused2) {
		this.stationName = stationName;
		this.stationURL = stationURL;
		this.stationImg = stationImg;
	}

	public String getStationName() {
		return stationName;
	}

	public String getStationURL() {
		return stationURL;
	}

	public String getStationImg() {
		return stationImg;
	}
}
