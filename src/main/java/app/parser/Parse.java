/*
 * Downloads one XML feed over HTTP with 15-second connect and read timeouts and walks it with a
 * pull parser, turning each item into a CurrentPlayListBean. Child texts are trimmed, and the
 * three fields are reset at each item's start tag, so an item lacking a tag gets an empty string
 * rather than the previous item's value. Any exception from the network or the parser is logged
 * and yields null, while a feed with no items yields an empty list.
 */
package app.parser;

import android.content.Context;
import android.util.Xml;

import app.bean.CurrentPlayListBean;
import app.util.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reads a feed of the form
 * &lt;items&gt;&lt;item&gt;&lt;title/&gt;&lt;link/&gt;&lt;image/&gt;&lt;/item&gt;...&lt;/items&gt;.
 * Gives null when the feed can't be fetched or parsed.
 */
public class Parse {

	public ArrayList<CurrentPlayListBean> getItem(String url, Context context) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			InputStream in = connection.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");

			ArrayList<CurrentPlayListBean> list = new ArrayList<CurrentPlayListBean>();
			String title = "", link = "", image = "";
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (tag.equals("item")) {
						title = link = image = "";
					} else if (tag.equals("title")) {
						title = parser.nextText().trim();
					} else if (tag.equals("link")) {
						link = parser.nextText().trim();
					} else if (tag.equals("image")) {
						image = parser.nextText().trim();
					}
				} else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
					// The bean is built at the item's closing tag, after all of its children have
					// been read.
					list.add(new CurrentPlayListBean(link, title, image));
				}
			}
			return list;
		} catch (Exception e) {
			Logger.error("Feed not read: " + url + " " + e);
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
