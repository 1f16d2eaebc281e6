package vast.player;

/**
 * Runnable class that advances the video position every 100 milliseconds
 * and reports completion once the duration is reached.
 *
 */
final class PlayerProgressTask implements Runnable {
    final VideoPlayer player;

    PlayerProgressTask(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public final void run() {
		// No tick or repost happens once playing is false, so the loop ends there.
		if (player.playing) {
			player.position += 100;

			if (player.position < player.duration) {
				player.handler.postDelayed(this, 100L);
			} else {
				// Clamps the last step: at 900 with a duration of 950, the position becomes 950,
				// not 1000.
				player.position = player.duration;
				player.stop();

				player.completionListener.onCompletion(player);
			}
		}
	}
}
