package app.parser;

import android.content.Context;

import app.bean.CurrentPlayListBean;
import app.bean.MusicMainBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the category catalogue, which has the same form as a station feed: each item's link is
 * the feed of that category's stations. Gives null when the catalogue can't be read.
 */
public class Parsing_Music_Main_Catgory {

	public List<MusicMainBean> getItem(String url, Context context) {
		List<CurrentPlayListBean> items = new Parse().getItem(url, context);
		if (items == null)
			return null;
		List<MusicMainBean> list = new ArrayList<MusicMainBean>();
		for (CurrentPlayListBean item : items)
			list.add(new MusicMainBean(item.getTitle(), item.getLink(), item.getImage()));
		return list;
	}
}
