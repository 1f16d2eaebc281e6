package vast.player;

/**
 * Callback for slide animation of player rect.
 *
 */
public interface SlideCallback {
	/**
	 * Called when the slide ends, after animating is reset.
	 */
	public void onFinished();
}
