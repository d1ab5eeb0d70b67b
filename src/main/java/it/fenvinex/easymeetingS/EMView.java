/*
 * Builds one conference tile that shows either a user's video through an EMGLView with a pointer
 * overlay, or a shared screen through an ImageView with a cursor overlay, as chosen by
 * isScreenShare. Both constructors set the mode and ids before calling initView, which creates
 * every child but attaches only the content view and its overlay, at a 200×150 placeholder size.
 * setViewSize then rebuilds the tile at the real size and adds the username and FPS labels along
 * the bottom. The cursor and pointer are shown and moved by passing layout params, or hidden by
 * passing null.
 */
package it.fenvinex.easymeetingS;

import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EMView extends RelativeLayout {
	public EMGLView glView = null;
	public ImageView screenshareView = null;
	public ImageView cursor = null;
	public ImageView pointer = null;
	public TextView tvUsername = null;
	public TextView tvFPS = null;
	public boolean active = false;
	private int channel = 0;		// One-based channel number
	public int userId = 0;
	private static final String TAG = "EMVIEW";
	private static final int STATUS_OVERLAY_HEIGHT = 25;
	public boolean isScreenShare = false;

	public EMView(ConferenceActivity context, int u, int c) {
		super(context);

		Log.d(TAG, "EMView");
		isScreenShare = false;

		channel = c;
		userId = u;

		initView(context);
	}

	// Constructor for screenshare-only EmView
	public EMView(ConferenceActivity context, boolean screenshare) {
		super(context);

		Log.d(TAG, "EMView for screenshare");
		this.isScreenShare = screenshare;

		// Screenshare tiles belong to no user or channel, so both ids are -1, and glView is still
		// created, with channel -1.
		channel = -1;
		userId = -1;

		initView(context);
		tvUsername.setText("Shared screen");
	}

	private void initView(ConferenceActivity context) {
		glView = new EMGLView(context, channel);

		screenshareView = new ImageView(context);
		screenshareView.setBackgroundColor(Color.GRAY);

		cursor = new ImageView(context);
		cursor.setImageResource(R.drawable.cursor);
		cursor.setVisibility(GONE);

		pointer = new ImageView(context);
		pointer.setImageResource(R.drawable.pointer);
		pointer.setVisibility(GONE);

		tvUsername = new TextView(context);
		tvFPS = new TextView(context);

		tvUsername.setBackgroundColor(Color.argb(64, 0, 0, 0));
		tvFPS.setBackgroundColor(Color.argb(64, 0, 0, 0));

		tvFPS.setGravity(Gravity.RIGHT);

		tvUsername.setTextColor(Color.WHITE);
		tvUsername.setMaxLines(1);

		tvFPS.setTextColor(Color.WHITE);

		tvFPS.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tvUsername.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(200, 150);

		// The labels are not attached here; they appear only after setViewSize.
		if (isScreenShare) {
			this.addView(screenshareView, lp);
			this.addView(cursor);
		} else {
			this.addView(glView, lp);
			this.addView(pointer);
		}

		active = false;
	}

	void setViewSize(int w, int h) {
		Log.d("LAYOUT", "setViewSize for " + super.getId() + " " + w + "x" + h);
		// Clearing first is required because each child is re-added below, and Android rejects
		// adding a view that already has a parent.
		this.removeAllViews();

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);

		lp.width = w;
		lp.height = h;

		lp.leftMargin = 0;
		lp.topMargin = 0;

		if (isScreenShare) {
			this.setBackgroundColor(Color.BLACK);
			screenshareView.setLayoutParams(lp);
			this.addView(screenshareView, lp);
			this.addView(cursor);
		} else {
			glView.setLayoutParams(lp);
			this.addView(glView, lp);
			this.addView(pointer);
		}

		// TextView username
		RelativeLayout.LayoutParams txtUsernameParams = new RelativeLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
		txtUsernameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		txtUsernameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tvUsername.setLayoutParams(txtUsernameParams);

		this.addView(tvUsername, txtUsernameParams);

		// TextView FPS
		RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
		txtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		txtParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		tvFPS.setLayoutParams(txtParams);
		this.addView(tvFPS, txtParams);
	}

	public int getChannel() {
		return channel;
	}

	/**
	 * Updates both this tile's channel and glView's, keeping the two in step.
	 */
	public void setChannel(int channel) {
		this.channel = channel;
		if (glView != null)
			glView.setChannelOneBased(channel);
		else Log.e(TAG, "setChannel for emViews[" + channel + "] glView==null!!");
	}

	/**
	 * Acts only on screenshare tiles: non-null params place and show the cursor, while null parks
	 * it at the image's top-left offset inside this tile and hides it.
	 */
	public void setCursorParam(RelativeLayout.LayoutParams p) {
		if (isScreenShare) {
			if (p != null) {
				cursor.setVisibility(VISIBLE);
				cursor.setLayoutParams(p);
				cursor.setVisibility(View.VISIBLE);
			} else {
				RelativeLayout.LayoutParams screenParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				screenParams.leftMargin = screenshareView.getLeft();
				screenParams.topMargin = screenshareView.getTop();

				cursor.setLayoutParams(screenParams);
				cursor.setVisibility(View.GONE);
			}
		}
	}

	public void setPointerParam(RelativeLayout.LayoutParams p) {
		if (p != null) {
			pointer.setVisibility(VISIBLE);
			pointer.setLayoutParams(p);
			pointer.setVisibility(View.VISIBLE);
		} else {
			// The hidden pointer is parked at this tile's own offset within its parent, not at an
			// offset inside the tile.
			RelativeLayout.LayoutParams localParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			localParams.leftMargin = getLeft();
			localParams.topMargin = getTop();

			pointer.setLayoutParams(localParams);
			pointer.setVisibility(View.GONE);
		}
	}

	public void disableScreensharing()
	{
		active = false;
		// Removing the bitmap leaves the view's gray background showing, and active is cleared
		// alongside.
		screenshareView.setImageBitmap(null);
	}
}
