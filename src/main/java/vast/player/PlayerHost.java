package vast.player;

/**
 * The activity that hosts an ad's player.
 */
public interface PlayerHost {
}
