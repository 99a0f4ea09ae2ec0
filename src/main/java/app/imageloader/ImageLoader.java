package app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import app.util.Logger;

import com.syvatra.app.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the UI thread, keeps them in memory and sets them on their views on the UI
 * thread. A view shows music_icon when its image can't be loaded.
 */
public class ImageLoader {

	private static ImageLoader sInstance;

	private final Map<String, Bitmap> mCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final Map<ImageView, String> mViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

	private ImageLoader() {
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (sInstance == null)
			sInstance = new ImageLoader();
		return sInstance;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		mViews.put(imageView, url);
		Bitmap cached = mCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(R.drawable.music_icon);
		final Handler handler = new Handler(Looper.getMainLooper());
		mExecutor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap != null)
					mCache.put(url, bitmap);
				handler.post(new Runnable() {
					public void run() {
						// A recycled row may have been given another image meanwhile.
						if (!url.equals(mViews.get(imageView)))
							return;
						if (bitmap != null)
							imageView.setImageBitmap(bitmap);
						else
							imageView.setImageResource(R.drawable.music_icon);
					}
				});
			}
		});
	}

	/** The cached image of the url, or null; never touches the network. */
	public Bitmap getBitmapForNotifiction(String url) {
		return url == null ? null : mCache.get(url);
	}

	private Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			InputStream in = connection.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Logger.error("Image not loaded: " + url + " " + e);
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
