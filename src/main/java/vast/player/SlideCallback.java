package vast.player;

/**
 * Callback for slide animation of player rect.
 *
 */
public interface SlideCallback {
	/**
	 * Called when the slide ends, after idle is set again.
	 */
	public void onFinished();
}
