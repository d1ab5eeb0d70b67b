/*
 * Builds a compact participant tile: a placeholder image fills a w×h area, a username strip sits
 * along the bottom edge, and a channel label sits 30% of the way down. The constructor fixes the
 * whole layout once. After that, callers only change text through setOnChannel and setOffChannel,
 * or reset the image with clearImage. Public fields carry the tile's user, channel, role and state
 * flags for the caller to read and set.
 */
package it.fenvinex.easymeetingS;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EMLightView extends RelativeLayout {

	public ImageView imageView = null;
	public TextView tvUsername = null;
	public TextView tvOnChannel = null;
	public int channel = 0;
	public int userId = 0;
	public int userRole = 0;
	public boolean active = false;
	public boolean isOas = false;
	public boolean isRecording = false;

	/**
	 * Creates no child views, so imageView and both labels stay null; setOnChannel, setOffChannel
	 * and clearImage need the other constructor.
	 */
	public EMLightView(Context context) {
		super(context);
	}

	public EMLightView(ConferenceActivity context, int uid, int c, int w, int h, int role) {
		super(context);

		channel = c;
		userId = uid;
		userRole = role;

		// -- imageView --
		imageView = new ImageView(context);
		imageView.setScaleType(ScaleType.FIT_XY);

		// -- TextView --
		tvUsername = new TextView(context);
		tvUsername.setBackgroundColor(Color.argb(64, 0, 0, 0));
		tvUsername.setTextColor(Color.WHITE);
		tvUsername.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

		tvUsername.setMaxLines(1);

		// Init as active.
		active = true;
		this.setBackgroundColor(Color.GREEN);

		// -- tvOnChannel --
		tvOnChannel = new TextView(context);
		tvOnChannel.setBackgroundColor(Color.TRANSPARENT);
		tvOnChannel.setTextColor(Color.BLACK);
		tvOnChannel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		tvOnChannel.setText("");
		tvOnChannel.setGravity(Gravity.CENTER_HORIZONTAL);

		// -- imageView --
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(w, h);
		imageParams.width = w;
		imageParams.height = h;
		imageParams.leftMargin = 0;
		imageParams.topMargin = 0;
		imageView.setLayoutParams(imageParams);
		imageView.setImageResource(R.drawable.frame_background);

		// The image is added before both labels, so the labels are drawn over it.
		this.addView(imageView, imageParams);

		// -- TextView --
		RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
		txtParams.addRule(RelativeLayout.ALIGN_PARENT_START);
		txtParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tvUsername.setLayoutParams(txtParams);
		tvUsername.setGravity(Gravity.CENTER_HORIZONTAL);

		this.addView(tvUsername, txtParams);
		tvUsername.setText("");

		// -- tvOnChannel --
		RelativeLayout.LayoutParams txtParams2 = new RelativeLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
		txtParams2.addRule(RelativeLayout.ALIGN_PARENT_START);
		txtParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The top margin is 30% of the height, truncated: h = 150 gives 45, and h = 101 gives 30.
		txtParams2.setMargins(0, (int) (h * 0.3), 0, 0);	// topMargin
		tvOnChannel.setLayoutParams(txtParams2);

		this.addView(tvOnChannel);
	}

	void setOnChannel(int channel, String devicename) {
		// Only a positive channel changes the text; for example, (3, "Mic") shows "Mic 3". Zero or
		// a negative channel leaves the previous label in place rather than clearing it.
		if (channel > 0)
			tvOnChannel.setText(devicename + " " + channel);
	}

	void setOffChannel() {
		tvOnChannel.setText("");
	}

	void clearImage() {
		imageView.setImageResource(R.drawable.frame_background);
	}
}
