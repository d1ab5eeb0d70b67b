/*
 * Lazily built singleton that tracks the current and previous audio route, one of the codes 1 to 7
 * below, with -1 meaning unknown. UpdateAudioState turns a change of route into Easymeeting calls:
 * handset mode for telephone and headset states, speaker for handsfree states, and nothing for
 * BLUETOOTH_EXT. It then shifts the old current state into previous. RecoverPreviousState replays
 * the previous route, unless fromBackground asks it to skip one recovery.
 */
package it.fenvinex.easymeetingS.Common.Manager;

import it.fenvinex.easymeetingS.Easymeeting;

public class AudioStateManager
{
    private final static String TAG = "AUDIO_MNG";
    private static AudioStateManager instance = null;

    /**
     * Captured once when the class is initialised and shared by all instances.
     */
    static Easymeeting em = Easymeeting.getInstance();

    public static final int TELEPHONE_NO_HEADSET = 1;
    public static final int TELEPHONE_WITH_HEADSET = 2;
    public static final int HANDSFREE_NO_HEADSET = 3;
    public static final int HANDSFREE_WITH_HEADSET = 4;
    public static final int TELEPHONE_PRESET = 5;
    public static final int HANDSFREE_PRESET = 6;
    public static final int BLUETOOTH_EXT = 7;

    public int actualSystemState;
    public int previousSystemState;

    public boolean fromBackground;

    public AudioStateManager()
    {
        actualSystemState = -1;
        previousSystemState = -1;
        fromBackground = false;
    }

    public static synchronized AudioStateManager getInstance()
    {
        if(instance == null)
        {
            instance = new AudioStateManager();
        }

        return instance;
    }

    public boolean isHeadSetPlugged()
    {
        if(actualSystemState == HANDSFREE_WITH_HEADSET || actualSystemState == TELEPHONE_WITH_HEADSET)
            return true;

        return false;
    }

    public boolean isPreviousHeadSetPlugged()
    {
        if(previousSystemState == HANDSFREE_WITH_HEADSET || previousSystemState == TELEPHONE_WITH_HEADSET)
            return true;

        return false;
    }

    public boolean isPreviousHandsfree()
    {
        if(previousSystemState == HANDSFREE_WITH_HEADSET || previousSystemState == HANDSFREE_PRESET || previousSystemState == HANDSFREE_NO_HEADSET)
            return true;

        return false;
    }

    public boolean isActualHandsfree()
    {
        if (actualSystemState == HANDSFREE_WITH_HEADSET || actualSystemState == HANDSFREE_PRESET || actualSystemState == HANDSFREE_NO_HEADSET)
            return true;

        return false;
    }

    public boolean isActualTelephone()
    {
        // True when either the current or the previous state is TELEPHONE_PRESET, so it stays true
        // for one change after leaving that preset.
        if(actualSystemState == TELEPHONE_PRESET || previousSystemState == TELEPHONE_PRESET)
            return true;

        return false;
    }

    public boolean isActualBluetooth()
    {
        if(actualSystemState == BLUETOOTH_EXT)
            return true;

        return false;
    }

    // change the status only if necessary
    public synchronized void UpdateAudioState(int systemState)
    {
        // Repeating the current state is a no-op: no Easymeeting call and no history change.
        if(actualSystemState == systemState)
            return;

        switch (systemState)
        {
            case TELEPHONE_WITH_HEADSET:
                em.SetHandsetMode();
                break;
            case TELEPHONE_NO_HEADSET:
                em.SetHandsetMode();
                break;
            case HANDSFREE_WITH_HEADSET:
                em.SetHandsetMode();
                break;
            case HANDSFREE_NO_HEADSET:
                // When a Bluetooth device is ready, the speaker is not forced, but the state is
                // still recorded below.
                if(!em.isBluetoothDeviceReady())
                    em.SetHandsfreeModeSpeaker();
                break;
            case TELEPHONE_PRESET:
                em.SetHandsetMode();
                break;
            case HANDSFREE_PRESET:
                em.SetHandsfreeModeSpeaker();
                break;
            // Recorded as the current state without any routing call.
            case BLUETOOTH_EXT:
                break;
            default:
                // unknown state: leave everything unchanged
                return;
        }

        // Only new states reach here, so the old current state always becomes previous. Example:
        // current 1, then UpdateAudioState(3) gives previous 1 and current 3.
        if(actualSystemState != systemState || previousSystemState == -1)
            previousSystemState = actualSystemState;
        actualSystemState = systemState;
    }

    // clear the status
    public void ClearState()
    {
        // With current at -1, the next valid UpdateAudioState always applies its routing call.
        actualSystemState = -1;
        previousSystemState = -1;
    }

    // recover the previous status
    public void RecoverPreviousState()
    {
        // The flag is consumed, so exactly one recovery is skipped after coming back from
        // background.
        if (fromBackground)
        {
            fromBackground = false;
            return;
        }

        if (previousSystemState != -1)
        {
            // Example: current 3, previous 1. SetHandsetMode is called, current becomes 1, and
            // previous is then cleared so a second recovery does not swap back.
            UpdateAudioState(previousSystemState);
            previousSystemState = -1;
        }
        else
        {
            // The current state equals itself, so the early return in UpdateAudioState makes this
            // call change nothing.
            UpdateAudioState(actualSystemState);
        }
    }


}
