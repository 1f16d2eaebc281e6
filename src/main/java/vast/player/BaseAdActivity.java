package vast.player;

import android.app.Activity;
import android.view.View;

/**
 * An activity that requests an ad; its content stays hidden while the ad is requested.
 */
public abstract class BaseAdActivity extends Activity implements PlayerHost {
    protected String source;
    protected String medium;
    protected int state;

    protected void hideViews(int state) {
        findViewById(android.R.id.content).setVisibility(View.INVISIBLE);
        this.state = state;
    }

    protected void setState(int state) {
        this.state = state;
    }

    protected abstract void fetchVast();
}
