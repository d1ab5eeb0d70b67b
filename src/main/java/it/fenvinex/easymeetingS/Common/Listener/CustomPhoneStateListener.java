/*
 * Mutes the meeting audio, through the shared Easymeeting instance, while a phone call rings or is
 * in progress, and turns it back on once the phone goes idle.
 */
package it.fenvinex.easymeetingS.Common.Listener;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import it.fenvinex.easymeetingS.Easymeeting;
import it.fenvinex.easymeetingS.Utility;

/**
 * Classe para monitorar telefonemas.
 */
public class CustomPhoneStateListener extends PhoneStateListener
{
    /**
     * Read once when the listener is built, so every later call state change goes to that same
     * instance.
     */
    Easymeeting em = Easymeeting.getInstance();
    Context context;
    public CustomPhoneStateListener(Context context)
    {
        super();

        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
        super.onCallStateChanged(state, incomingNumber);

        // When Utility.CheckNativeLib() reports false, no call state changes the audio.
        if (!Utility.CheckNativeLib())
            return;

        switch (state)
        {
            case TelephonyManager.CALL_STATE_IDLE:
                em.setEnableAudio(true);
                break;
            // Both ringing and off-hook disable audio, so the meeting stays muted from the first
            // ring to the end of the call; only IDLE turns it back on.
            case TelephonyManager.CALL_STATE_RINGING:
                em.setEnableAudio(false);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                em.setEnableAudio(false);
                break;
        }
    }

}
