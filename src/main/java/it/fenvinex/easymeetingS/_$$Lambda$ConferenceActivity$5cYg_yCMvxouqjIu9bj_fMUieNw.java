package it.fenvinex.easymeetingS;

import android.widget.ImageView;

/**
 * Runnable that holds eleven captured values and hands them to ConferenceActivity when run.
 * Fields, constructor arguments and the call in run must keep the same order and types.
 */
public final /* synthetic */ class _$$Lambda$ConferenceActivity$5cYg_yCMvxouqjIu9bj_fMUieNw implements Runnable {
    private final /* synthetic */ ConferenceActivity f$0;
    private final /* synthetic */ EMView f$1;
    private final /* synthetic */ boolean f$2;
    private final /* synthetic */ int f$3;
    private final /* synthetic */ int f$4;
    private final /* synthetic */ int f$5;
    private final /* synthetic */ int f$6;
    private final /* synthetic */ ImageView f$7;
    private final /* synthetic */ int f$8;
    private final /* synthetic */ int f$9;
    private final /* synthetic */ int f$10;
    private final /* synthetic */ int f$11;

    public /* synthetic */ _$$Lambda$ConferenceActivity$5cYg_yCMvxouqjIu9bj_fMUieNw(ConferenceActivity conferenceActivity, EMView eMView, boolean z, int i, int i2, int i3, int i4, ImageView imageView, int i5, int i6, int i7, int i8) {
        this.f$0 = conferenceActivity;
        this.f$1 = eMView;
        this.f$2 = z;
        this.f$3 = i;
        this.f$4 = i2;
        this.f$5 = i3;
        this.f$6 = i4;
        this.f$7 = imageView;
        this.f$8 = i5;
        this.f$9 = i6;
        this.f$10 = i7;
        this.f$11 = i8;
    }

    public final void run() {
        // Passes every field unchanged, in constructor order. Any change to the target method's
        // parameter list needs matching changes here.
        this.f$0._lambda$drawScreenShare$0$ConferenceActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11);
    }
}
