/*
 * Tells a single tap from a double tap on a view by timing clicks. The first click schedules the
 * single action 500 ms later on the view, and a second click within 500 ms cancels it and runs the
 * double action instead. Click times accumulate in clickTimes and are reset once a click comes
 * more than 1000 ms after the first one.
 */
package app.util;

import android.os.SystemClock;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

public class MultiClickListener implements View.OnClickListener {

    public final Runnable singleClickAction;
    public final Runnable doubleClickAction;
    public final List<Long> clickTimes = new LinkedList<>();
    public boolean directMode;

    public MultiClickListener(Runnable singleClickAction, Runnable doubleClickAction) {
        this.singleClickAction = singleClickAction;
        this.doubleClickAction = doubleClickAction;
    }

    public void setDirectMode(boolean directMode) {
        this.directMode = directMode;
    }
    @Override
    public void onClick(View v) {
        // Direct mode skips all timing and runs the single action at once on every click.
        if (directMode) {
            singleClickAction.run();
            return;
        }
        LogUtil.debug("MultiClickListener", "onClick: " + SystemClock.uptimeMillis());
        long now = SystemClock.uptimeMillis();
        if (clickTimes.size() > 0) {
            //过去的已经很久了，
            long start = clickTimes.get(0);
            // Example: with clicks at 0 and 1200 ms, the second clears the list and starts a new
            // single-click wait.
            if (now > start + 1000) {
                LogUtil.debug("MultiClickListener", "onClick: clear old");
                clickTimes.clear();
            }
        }
        clickTimes.add(now);
        if (clickTimes.size() == 1) {
            v.postDelayed(singleClickAction, 500);
        } else if (clickTimes.size() == 2) {
            String msg;
            // Example: clicks at 0 and 300 ms run the double action. With clicks at 0 and 700 ms,
            // the single action already ran at 500 ms and the second click is only logged.
            if (clickTimes.get(1) < clickTimes.get(0) + 500) {
                msg = "onClick: double";
                v.removeCallbacks(singleClickAction);
                doubleClickAction.run();
            } else {
                msg = "onClick: >500";
            }
            LogUtil.debug("MultiClickListener", msg);
        } else {
            // A third or later click inside the 1000 ms window does nothing beyond this log line.
            LogUtil.debug("MultiClickListener", "onClick: ignore > 2");
        }
    }
}
