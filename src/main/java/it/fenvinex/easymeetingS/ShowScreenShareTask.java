package it.fenvinex.easymeetingS;

import android.widget.ImageView;

/**
 * Runnable that holds eleven captured values and hands them to ConferenceActivity when run.
 * Fields, constructor arguments and the call in run must keep the same order and types.
 */
public final class ShowScreenShareTask implements Runnable {
    private final ConferenceActivity activity;
    private final EMView view;
    private final boolean hFlip;
    private final int srv;
    private final int halfTrns;
    private final int width;
    private final int height;
    private final ImageView image;
    private final int tileWidth;
    private final int tileHeight;
    private final int cursorX;
    private final int cursorY;

    public ShowScreenShareTask(ConferenceActivity activity, EMView view, boolean hFlip, int srv, int halfTrns, int width, int height, ImageView image, int tileWidth, int tileHeight, int cursorX, int cursorY) {
        this.activity = activity;
        this.view = view;
        this.hFlip = hFlip;
        this.srv = srv;
        this.halfTrns = halfTrns;
        this.width = width;
        this.height = height;
        this.image = image;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.cursorX = cursorX;
        this.cursorY = cursorY;
    }

    public final void run() {
        // Passes every field unchanged, in constructor order. Any change to the target method's
        // parameter list needs matching changes here.
        this.activity.showScreenShare(this.view, this.hFlip, this.srv, this.halfTrns, this.width, this.height, this.image, this.tileWidth, this.tileHeight, this.cursorX, this.cursorY);
    }
}
