package app.musicplayer;

/**
 * A player told when it gains or loses the audio focus.
 */
public interface MusicFocusable {

	void onGainedAudioFocus();

	/** canDuck: the player may go on at a low volume. */
	void onLostAudioFocus(boolean canDuck);
}
