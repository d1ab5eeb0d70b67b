/*
 * Turns touches on the conference layout into swipes. Every event goes first to the activity's
 * gestureDetector. This listener then records the raw position when the finger goes down and
 * compares it with the position when the finger lifts. Horizontal movement is checked first, needs
 * more than MIN_DISTANCE_LR and is only logged. Otherwise a vertical movement longer than
 * MIN_DISTANCE hides the controls menu when it goes down the screen and shows it when it goes up.
 */
package it.fenvinex.easymeetingS.Common.Listener;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import it.fenvinex.easymeetingS.ConferenceActivity;

/**
 * Listener para controlar o movimento dos dedos no layout.
 */
public class LayoutTouchListener implements View.OnTouchListener
{
    static final String logTag = "ActivitySwipeDetector";
    private ConferenceActivity act;
    static final int MIN_DISTANCE = 18;
    static final int MIN_DISTANCE_LR = 110;

    /**
     * Raw screen coordinates, so the deltas are not affected by where the view sits or whether it
     * moves.
     */
    private float downX, downY, upX, upY;

    public LayoutTouchListener(ConferenceActivity activity)
    {
        act = activity;
    }

    public void onRightToLeftSwipe() {
        Log.i(logTag, "RightToLeftSwipe!");
    }
    public void onLeftToRightSwipe() {
        Log.i(logTag, "LeftToRightSwipe!");
    }

    public void onTopToBottomSwipe()
    {
        Log.i(logTag, "onTopToBottomSwipe!");
        act.hideControlsMenu();
    }

    public void onBottomToTopSwipe()
    {
        Log.i(logTag, "onBottomToTopSwipe!");
        act.showControlsMenu();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // The gesture detector sees every event, including those this listener then declines by
        // returning false.
        act.gestureDetector.onTouchEvent(event);
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                downX = event.getRawX();
                downY = event.getRawY();
                // Consuming ACTION_DOWN is what lets this listener receive the matching ACTION_UP,
                // which carries the swipe decision.
                return true;
            }
            case MotionEvent.ACTION_UP:
            {
                upX = event.getRawX();
                upY = event.getRawY();

                // Positive deltaX means the finger moved left, and positive deltaY means it moved
                // up. Example: down at (300, 500) and up at (150, 480) gives deltaX 150, which is
                // over 110, so the result is a right-to-left swipe and the vertical check is never
                // reached.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // horizontal swipe detection
                if (Math.abs(deltaX) > MIN_DISTANCE_LR)
                {
                    // left or right
                    if (deltaX < 0) { onLeftToRightSwipe(); return true; }
                    if (deltaX > 0) { onRightToLeftSwipe(); return true; }
                }
                else
                {
                    Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long horizontally, need at least " + MIN_DISTANCE);
                }

                // vertical swipe detection
                if (Math.abs(deltaY) > MIN_DISTANCE)
                {
                    // top or down
                    if (deltaY < 0) { onTopToBottomSwipe(); return true; }
                    if (deltaY > 0) { onBottomToTopSwipe(); return true; }
                }
                else
                {
                    // A tap or short drag that passes neither threshold is left unconsumed.
                    Log.i(logTag, "Swipe was only " + Math.abs(deltaY) + " long vertically, need at least " + MIN_DISTANCE);
                    return false; // We don't consume the event
                }
            }
        }

        // Reached only for actions other than down and up, such as moves, because every up path
        // above returns.
        return false;
    }
}
