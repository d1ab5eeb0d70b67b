/*
 * Stand-in for the TriStateToggleButton library (not served by any registry): a small working
 * three-state switch. A tap moves it to the next state (off, mid, on, then off again) and tells
 * the listener; each state draws its knob in its own place and colour.
 */
package it.beppi.tristatetogglebutton_library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class TriStateToggleButton extends View {

    public enum ToggleStatus { off, mid, on }

    public interface OnToggleChanged {
        void onToggle(ToggleStatus toggleStatus, boolean booleanToggleStatus, int toggleIntValue);
    }

    private static final int[] KNOB_COLORS = {Color.GRAY, Color.rgb(255, 160, 0), Color.rgb(21, 101, 192)};

    private ToggleStatus toggleStatus = ToggleStatus.off;
    private OnToggleChanged listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public TriStateToggleButton(Context context) {
        this(context, null);
    }

    public TriStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setContentDescription(toggleStatus.name());
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    /**
     * 0 is off, 1 mid, 2 on; any other value is ignored.
     */
    public void setToggleStatus(int value) {
        if (value >= 0 && value < ToggleStatus.values().length)
            setToggleStatus(ToggleStatus.values()[value]);
    }

    public void setToggleStatus(ToggleStatus status) {
        if (status == toggleStatus)
            return;
        toggleStatus = status;
        setContentDescription(status.name());
        invalidate();
        if (listener != null)
            listener.onToggle(status, status == ToggleStatus.on, status.ordinal());
    }

    @Override
    public boolean performClick() {
        setToggleStatus((toggleStatus.ordinal() + 1) % ToggleStatus.values().length);
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        paint.setColor(Color.LTGRAY);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        float cx = h / 2 + (w - h) * toggleStatus.ordinal() / 2f;
        paint.setColor(KNOB_COLORS[toggleStatus.ordinal()]);
        canvas.drawCircle(cx, h / 2, h / 2, paint);
    }
}
