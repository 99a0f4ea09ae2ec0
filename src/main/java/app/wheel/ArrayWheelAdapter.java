package app.wheel;

import android.content.Context;

/**
 * The items of a WheelView, taken from an array.
 */
public class ArrayWheelAdapter<T> {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		return String.valueOf(items[index]);
	}
}
