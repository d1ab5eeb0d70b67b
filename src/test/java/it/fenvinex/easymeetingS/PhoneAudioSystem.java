package it.fenvinex.easymeetingS;

import android.media.AudioSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioSystem;

/**
 * The phone's audio hardware as the tests' host: it reports its primary output rate, which
 * AudioManager.getProperty(OUTPUT_SAMPLE_RATE) gives and bdSES reads. Robolectric reports none.
 */
@Implements(value = AudioSystem.class, isInAndroidSdk = false)
public class PhoneAudioSystem extends ShadowAudioSystem {
    @Implementation
    protected static int getPrimaryOutputSamplingRate() {
        return 48000;
    }
}
