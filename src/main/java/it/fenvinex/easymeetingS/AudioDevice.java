/*
 * Controls call audio. It listens for wired-headset, Bluetooth headset and SCO broadcasts and
 * routes sound to the earpiece, the speaker or Bluetooth SCO through AudioManager. It plays
 * received 16-bit mono PCM on a voice-call AudioTrack, and it captures the microphone on a
 * background thread that applies gain and hands each block to Easymeeting. The receiver and the
 * route setters coordinate through the flags bluetoothScoActive,
 * needSwitchToBluetoothAfterScoActivates and isBtHeadsetReady. registerAudioIntentReceiver must
 * run before any routing call, because it sets aManager.
 */
package it.fenvinex.easymeetingS;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothProfile.ServiceListener;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import it.fenvinex.easymeetingS.Common.Logger;
import it.fenvinex.easymeetingS.Common.Manager.AudioStateManager;

import java.nio.ByteBuffer;

public class AudioDevice {
    private static final String TAG="AudioDevice";
    /**
     * Computed once at class load. When true, registration skips the wired-headset and phone-state
     * actions and the initial Bluetooth headset check.
     */
    protected static final boolean USE_CONNECTION_SERVICE = isDeviceCompatibleWithConnectionServiceAPI();

    private static final boolean DISABLE_AUDIO_SEND = true,
            DISABLE_AUDIO_RECEIVE = false,
            TEST_AUDIO_LOCAL_LOOP = false,
            TEST_AUDIO_LOOP = false;
    public static final boolean TEST_DEFAULT_AUDIO = false;
    private int oldAudioMode = -1;
    private AudioTrack audioTrack = null;
    private AudioTrack testTrack = null;

    private AcousticEchoCanceler aec = null;
    private AudioRecord audioRecorder = null;
    private Thread recordingThread = null;
    /**
     * Volatile because the recording thread reads it in its loop while stopAudioRecorder clears it
     * from another thread.
     */
    private volatile boolean isRecording = false;
    /**
     * Allocated by setupAudioRecorder and then filled in place by the recording thread on every
     * read.
     */
    private short micbuffer[];
    /**
     * When false, the recording loop still reads the microphone but hands nothing to Easymeeting,
     * so the recorder keeps being drained.
     */
    public boolean putAudio = true;

    // bluetooth
    BluetoothHeadset bluetoothHeadset = null;
    private BluetoothAdapter btAdapter;
    BluetoothA2dp mBluetoothSpeaker = null;
    /**
     * Used only by AudioIntentReceiver, connectBluetooth and disconnectBluetooth. AudioReceiver
     * and the route setters track Bluetooth with bluetoothScoActive and isBtHeadsetConnected
     * instead.
     */
    private boolean mBluetoothScoConnected = false;
    /**
     * Also set true when a profile proxy is bound in profileListener, not only when a headset
     * reports connected.
     */
    private boolean mBluetoothDeviceConnected = false;
    AudioManager aManager;
    Context currentContext = null;
    private boolean firstBluetoothConnection = true;
    int currentMode=-1;
    int currentRingerMode=-1;
    protected boolean isHeadsetPlugged;
    protected boolean isProximityNear;
    /**
     * bluetoothScoActive mirrors the latest SCO broadcast. needSwitchToBluetoothAfterScoActivates
     * marks a requested SCO start whose routing is finished by AudioReceiver once SCO reports
     * connected.
     */
    protected boolean bluetoothScoActive = false, needSwitchToBluetoothAfterScoActivates = false;
    /**
     * isBtHeadsetConnected changes only in updateBluetoothHeadsetState. isBtHeadsetReady is what
     * isBluetoothReadyConnected reports.
     */
    protected boolean isBtHeadsetConnected, isBtHeadsetReady = false;

    IntentFilter filter = new IntentFilter();

    public static final int AUDIO_ROUTE_EARPIECE = 0, AUDIO_ROUTE_SPEAKER = 1, AUDIO_ROUTE_BLUETOOTH = 2;

    // Timers
    private int sampleCount=0;
    private long sampleTimer=0;
    private long sampleStart=0;
    private int lastSampleCount=0;
    private int secondCount = 0;
    private long readStart = 0;

    public void registerAudioIntentReceiver(Context context) {
        currentContext = context;
        // Raise thread priority for audio
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        aManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        // Bluetooth is used only when the platform allows SCO outside a phone call. Otherwise
        // btAdapter stays null and every Bluetooth branch below and in the query methods is
        // skipped.
        if (aManager.isBluetoothScoAvailableOffCall()) {
            btAdapter = BluetoothAdapter.getDefaultAdapter();
        } else {
            btAdapter = null;
        }
        if (btAdapter != null) {
            // The headset proxy arrives later, asynchronously, through profileListener, which
            // stores it for closeProfileProxy in unregisterReceiver.
            btAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        }
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Without the connection service, the receiver also handles wired headset plugging and
        // phone state.
        if (!USE_CONNECTION_SERVICE) {
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            if (btAdapter != null) {
                filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
                filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            }
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        }
        // AudioReceiver is the receiver registered here, not the AudioIntentReceiver class.
        context.registerReceiver(AudioReceiver, filter);
        if (!USE_CONNECTION_SERVICE) {
            if (btAdapter != null && btAdapter.isEnabled()) {
                // A headset that is already connected sends no new connection broadcast, so its
                // current profile state is applied once here as if one had arrived.
                updateBluetoothHeadsetState(btAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothHeadset.STATE_CONNECTED);
            }
        }
    }


    /**
     * A repeated value returns early, so duplicate CONNECTED broadcasts do not restart SCO. If SCO
     * is already up, audio is routed at once. Otherwise SCO is requested after 500 ms and
     * AudioReceiver routes when SCO reports connected. A disconnect only clears
     * bluetoothScoActive.
     */
    protected void updateBluetoothHeadsetState(boolean connected) {
        if (connected == isBtHeadsetConnected) return;
        Logger.d(TAG, "updateBluetoothHeadsetState: " + connected);
        isBtHeadsetConnected = connected;
        if (connected) {
            if (bluetoothScoActive) {
                    Logger.d(TAG,"SCO already active, setting audio routing");
                aManager.setSpeakerphoneOn(false);
                aManager.setBluetoothScoOn(true);
                isBtHeadsetReady = true;
                if (Easymeeting.getInstance().conferenceActivity != null){ Easymeeting.getInstance().conferenceActivity.UpdateBluetoothButton();}
            } else {
                    Logger.d(TAG,"startBluetoothSco from updateBluetoothHeadsetState");
                    needSwitchToBluetoothAfterScoActivates = true;
                    // The no-argument Handler posts to the calling thread's Looper, so this needs
                    // a thread that has one; broadcast callbacks run on the main thread.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() { @Override public void run() {
                        try {
                            aManager.startBluetoothSco();
                            // Marked ready right after the start request, before any SCO CONNECTED
                            // broadcast. If startBluetoothSco throws, the flag and the button
                            // update are skipped and the pending-switch flag stays set.
                            isBtHeadsetReady = true;
                            if (Easymeeting.getInstance().conferenceActivity != null){Easymeeting.getInstance().conferenceActivity.UpdateBluetoothButton();}
                        } catch (Throwable t) { } }}
                            , 500);
            }
        } else {
            bluetoothScoActive = false;
        }
    }

    /**
     * Stores the profile proxy that is handed back and refreshes the conference screen's Bluetooth
     * button when a profile goes away.
     */
    private ServiceListener profileListener = new ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if(profile==BluetoothProfile.A2DP){
                mBluetoothSpeaker = (BluetoothA2dp) proxy;
                mBluetoothSpeaker.getConnectedDevices();
                BluetoothDevice speaker = mBluetoothSpeaker.getDevicesMatchingConnectionStates(new int[] {BluetoothProfile.STATE_DISCONNECTED}).get(0);
                mBluetoothDeviceConnected = true;
                Log.d("AUDIO_BLUETOOTH","A2dp proxy");
            }

            if(profile==BluetoothProfile.HEADSET){
                bluetoothHeadset = (BluetoothHeadset) proxy;
                // Marks a device present as soon as the headset proxy is bound, whether or not a
                // headset is actually paired and connected.
                mBluetoothDeviceConnected = true;
                Log.d("AUDIO_BLUETOOTH","headset proxy");
            }

            Log.d("AUDIO_BLUETOOTH","onServiceConnected "  );
            if (firstBluetoothConnection == true) {
                firstBluetoothConnection = false;

            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // Only losing the headset proxy clears the stored proxy and the device flag. The UI
            // refresh below runs for every profile.
            if (profile == BluetoothProfile.HEADSET) {
                bluetoothHeadset = null;
                mBluetoothDeviceConnected = false;

            }
            Log.d("AUDIO_BLUETOOTH","onServiceDisconnected "  );
            if(Easymeeting.getInstance().conferenceActivity != null) Easymeeting.getInstance().conferenceActivity.UpdateBluetoothButton();
        }

    };

    protected BroadcastReceiver AudioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // The "state" extra is 1 for plugged; a missing extra reads as 0 and counts as
                // unplugged.
                isHeadsetPlugged = (intent.getIntExtra("state", 0) == 1);
                isProximityNear = false;
                updateHeadsetState();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // connectivity changes need no audio handling
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                Logger.d(TAG,"bt headset state = "+intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0));
                // A missing EXTRA_STATE reads as 0, which is not STATE_CONNECTED, so it is treated
                // as a disconnect.
                updateBluetoothHeadsetState(intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0) == BluetoothHeadset.STATE_CONNECTED);
            } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction())) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, 0);
                Logger.d(TAG,"Bluetooth SCO state updated: " + state);
                // SCO dropping while a headset is believed connected is checked against the
                // adapter. If the adapter is off or the headset profile is no longer connected,
                // the headset is marked gone and the method stops.
                if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED && isBtHeadsetConnected) {
                    if(!btAdapter.isEnabled() || btAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) != BluetoothHeadset.STATE_CONNECTED) {
                        updateBluetoothHeadsetState(false);
                        return;
                    }
                }
                // Any state other than CONNECTED, including CONNECTING and ERROR, counts as
                // inactive.
                bluetoothScoActive = (state == AudioManager.SCO_AUDIO_STATE_CONNECTED);
                // Finishes a switch requested by updateBluetoothHeadsetState or
                // setAudioRouteBluetooth. The flag is cleared so that later SCO reconnections do
                // not reroute audio on their own.
                if (bluetoothScoActive && needSwitchToBluetoothAfterScoActivates) {
                    needSwitchToBluetoothAfterScoActivates = false;
                    aManager.setSpeakerphoneOn(false);
                    aManager.setBluetoothScoOn(true);
                    isBtHeadsetReady = true;
                    Logger.d(TAG,"startBluetoothSco from AudioReceiver");
                    if(Easymeeting.getInstance().conferenceActivity != null) Easymeeting.getInstance().conferenceActivity.UpdateBluetoothButton();
                }
            } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                }
            }
        }
    };

    /**
     * The headset proxy is closed before the receiver is unregistered. Both steps share one try
     * block, so an exception in the first skips the second, and either exception is only logged.
     */
    public void unregisterReceiver(final Context context) {
        try {
            if (btAdapter != null) btAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
            context.unregisterReceiver(AudioReceiver);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, e.getMessage());
        }
    }


    /**
     * Maps headset and Bluetooth events onto AudioStateManager states. It tracks SCO and device
     * presence in mBluetoothScoConnected and mBluetoothDeviceConnected.
     */
    public class AudioIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AudioStateManager audioState = AudioStateManager.getInstance();

            if(action.equals( AudioManager.ACTION_HEADSET_PLUG)){
                int state;
                // A missing extra gives -1, which reaches the default branch and only logs.
                state = intent.getIntExtra("state", -1);
                switch(state)
                {
                    case 0:
                        Log.d("AUDIO_PLAY" , "Headset is unplugged");
                        audioState.RecoverPreviousState();
                        break;
                    case 1:
                        Log.d("AUDIO_PLAY" , "Headset is plugged");
                        audioState.UpdateAudioState(AudioStateManager.HANDSFREE_WITH_HEADSET);
                        break;
                    default:
                        Log.d("AUDIO_PLAY","I have no idea what the headset state is");
                }
            } else if(action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)){
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                // SCO coming up while a device is known selects the external Bluetooth state and
                // switches to in-call mode.
                if (mBluetoothDeviceConnected == true && state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    mBluetoothScoConnected = true;
                    Log.d("AUDIO_BLUETOOTH","BluetoothDevice(SCO) is connected");
                    audioState.UpdateAudioState(AudioStateManager.BLUETOOTH_EXT);
                    aManager.setMode(AudioManager.MODE_IN_CALL);
                }
                else if(mBluetoothDeviceConnected == true &&  state == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                    Log.d("AUDIO_BLUETOOTH","BluetoothDevice(SCO) is connecting...");
                }
                else if(mBluetoothDeviceConnected == true && state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    // The previous state is restored only if SCO had actually been connected, so a
                    // DISCONNECTED arriving without a prior connection changes nothing.
                    if(mBluetoothScoConnected == true) audioState.RecoverPreviousState();

                    mBluetoothScoConnected = false;
                    Log.d("AUDIO_BLUETOOTH","BluetoothDevice(SCO) is disconnected");
                }
            }else if(action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)){
                // A missing extra gives 10, which equals neither STATE_CONNECTED (2) nor
                // STATE_DISCONNECTED (0), so neither branch runs.
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, 10);
                if (state == BluetoothHeadset.STATE_CONNECTED) {
                    mBluetoothDeviceConnected = true;
                    connectBluetooth();
                    Log.d("AUDIO_BLUETOOTH","BluetoothDevice changed state to connected");
                }
                else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                    // Called while mBluetoothDeviceConnected is still true, because
                    // disconnectBluetooth stops SCO only when that flag is set.
                    disconnectBluetooth();
                    mBluetoothDeviceConnected = false;
                    Log.d("AUDIO_BLUETOOTH","BluetoothDevice changed state to disconnected");
                    audioState.RecoverPreviousState();
                }

            }
        }
    }

    // gestione playout audio

    public void setupAudioPlayer(int sampleRate, int numChannels, int numBytesPerSample, float length, int numAudioSamples) {
        // Any existing track is stopped, released and nulled first. Output is always mono 16-bit;
        // numChannels, numBytesPerSample and length are only logged.
        stopAudioPlayer();
        if (audioTrack != null) return;
        int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        Log.d("AUDIO_PLAY","Setup with sr:"+sampleRate+" ch:"+numChannels+" bps:"+numBytesPerSample+" period:"+length + " samples:"+numAudioSamples);
        int minBufSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        Log.d("AUDIO_PLAY","getMinBufferSize="+ minBufSize);
        // Two bytes per 16-bit mono sample, so 960 samples give 1920 bytes; the larger of that and
        // the platform minimum becomes the buffer size.
        int bufSize = numAudioSamples * 2;
        try {
            // The voice-call stream follows the earpiece, speaker or SCO route set by the route
            // methods below.
            audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRate,
                    channelConfig, audioFormat, Math.max(bufSize, minBufSize), AudioTrack.MODE_STREAM);
            Log.d("AUDIO_PLAY", "creating STREAM_VOICE_CALL audioTrack" );
        } catch (IllegalArgumentException e) {
            Log.e("AUDIO_PLAY", "Error creating audioTrack: " + e);
            return;
        }
        if (audioTrack != null) {
            Log.d("AUDIO_PLAY","AudioTarack created");
               // Playback starts at once, and playAudio then streams into the running track.
               audioTrack.play();

        }
        else {
            Log.e("AUDIO_PLAY", "Error creating audioTrack: is NULL");

            try {
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                        channelConfig, audioFormat, Math.max(bufSize, minBufSize), AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException e) {
                Log.e("AUDIO_PLAY", "Error 2nd creating audioTrack: " + e);
                return;
            }
            if (audioTrack == null) {
                Log.e("AUDIO_PLAY", "Error 2nd creating audioTrack 4 the second time: ");
            }

        }

    }


    /**
     * Copies every remaining byte of buf, which moves its position to its limit, but writes only
     * numAudioSamples * 2 bytes. With 960 samples, 1920 bytes are written, so buf must hold at
     * least that many.
     */
    public void playAudio(ByteBuffer buf, int numAudioSamples) {
        if ( audioTrack == null) return;
        byte[] audio = new byte[buf.remaining()];
        buf.get(audio);
        audioTrack.write(audio, 0, numAudioSamples * 2);
    }


    /**
     * Does nothing when no track exists; otherwise it frees the track so setupAudioPlayer can
     * build a new one.
     */
    public void stopAudioPlayer() {
        if ( audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack=null;
        }
    }

    /**
     * Probes the rates in order, starting with 44100, and returns the first one whose
     * VOICE_COMMUNICATION mono 16-bit recorder initializes. It returns 0 if no rate reports a
     * positive minimum buffer, and -1 if some did but none initialized. Each probe recorder is
     * released.
     */
    public int getValidSampleRates() {
        int[] tryRates = new int[]{44100, 8000, 11025, 16000, 22050};
        int channelConfig = AudioFormat.CHANNEL_IN_MONO; // Only TEST for mono
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int result = 0;
        // Brute force try something that works!
        for (int e : tryRates) {
            int bufferSize = AudioRecord.getMinBufferSize(e, channelConfig, audioFormat);
            if (bufferSize > 0) {
                AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, e, channelConfig, audioFormat, bufferSize);
                if(rec.getState()==AudioRecord.STATE_INITIALIZED) {
                    rec.release();
                    return e;
                }
                rec.release();
                result = -1;
            }
        }
        return result;
    }

    void setupAudioRecorder(int numAudioSamples, int sampleRate) {
        stopAudioRecorder();
        // fixed recording format; the arguments are ignored
        sampleRate=48000;
        // 3840 samples at 48000 Hz is 80 ms of audio per read.
        numAudioSamples=3840;

        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

        int minBufSize =
                AudioRecord.getMinBufferSize(sampleRate,
                        channelConfig, audioFormat);
        Log.d("AUDIO_REC","setupAudioRecorder sampleRate="+sampleRate+" numAudioSample="+ numAudioSamples+" minBUfSize ="+minBufSize);
        // Normally 3840 * 2 = 7680 bytes, unless the platform minimum is larger; the recorder is
        // then given twice that, 15360 bytes.
        int bufSize = Math.max(numAudioSamples*2,minBufSize);
        Log.d("AUDIO_REC","setupAudioRecorder bufSize="+ bufSize);
        try {

            audioRecorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate, channelConfig, audioFormat, bufSize*2);
            Log.d("AUDIO_REC", "  setting up VOICE_COMMUNICATION AudioRecorder:");
        } catch (IllegalArgumentException e) {
            Log.e("AUDIO_REC", "Error setting up AudioRecorder:" + e);

        }
        // Runs only if the first construction threw, and retries once with identical parameters.
        if(audioRecorder==null)
            try {
                audioRecorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate, channelConfig, audioFormat, bufSize*2);
                Log.e("AUDIO_REC", "  setting 2nd up AudioRecorder:");
            } catch (IllegalArgumentException e) {
                Log.e("AUDIO_REC", "Error setting up AudioRecorder 2nd:" + e);
            }

        // bufSize / 2 shorts, 3840 by default. Because bufSize is at least numAudioSamples * 2,
        // the array always holds the numSamples shorts that each read asks for.
        micbuffer= new short[bufSize/2];

        if(audioRecorder!=null && audioRecorder.getState()== AudioRecord.STATE_INITIALIZED)
               Log.d("AUDIO_REC","Initialized"+numAudioSamples);
        else
            Log.d("AUDIO_REC","Not Initialized i="+numAudioSamples);


        // test
        testTrack = null;

        if (audioRecorder != null) {
            // The echo canceler is tied to this recorder's session. When it cannot be created,
            // recording goes on without it.
            aec = AcousticEchoCanceler.create(audioRecorder.getAudioSessionId());
            if (aec == null) {
                Log.e("AUDIO_REC","AEC not available");

            }
            else {

                Log.d("AUDIO_REC", "Adding AEC");
                aec.setEnabled(true);

            }


        }
        // Recording is started even if the recorder is not initialized; startRecording returns
        // early only when it is null.
        startRecording(numAudioSamples);
    }




    /**
     * Starts the recorder and a thread that keeps reading blocks of numSamples shorts into
     * micbuffer until isRecording is cleared by stopAudioRecorder.
     */
    void startRecording(final int numSamples) {
        Log.d("AUDIO_REC", "startRecording =" + audioRecorder + ", with  "+numSamples+" shorts");
        if (audioRecorder == null) return;
        audioRecorder.startRecording();
        isRecording = true;
        if(testTrack != null) testTrack.play();
        // Resetting the timestamp makes the first loop interval count from the start of recording.
        sampleStart = SystemClock.uptimeMillis();

        recordingThread = new Thread(new Runnable() {
            // use EWMA filter for monitor
            double accum = 0;

            public void run() {

                while (isRecording) {
                    // Blocks until numSamples shorts arrive or the read fails. readSize, not
                    // numSamples, is what gets handed on and echoed to the test track.
                    int readSize = audioRecorder.read(micbuffer, 0, numSamples);
                   if(putAudio) {
                       // additional gain
                       float gain = Easymeeting.getInstance().getMicGain();
                       // Samples are scaled in place and capped at -32768 and 32767. For example,
                       // 20000 with gain 2.0 becomes 32767, not 40000, and -20000 becomes -32768.
                       if (gain != 1.0f)
                           for (int i = 0; i < numSamples; i++)
                               micbuffer[i] = (short) Math.max(Math.min((int) (micbuffer[i] * gain), 32767), -32768);

                       // Hands over micbuffer itself, the same array the next loop pass refills.
                       Easymeeting.getInstance().putMicSample(micbuffer, readSize);
                   }
                    long now2 = SystemClock.uptimeMillis();
                    long delta2 = now2 - sampleStart;
                    // Exponentially weighted mean of the time between reads, with weight 0.1.
                    // Starting from 0, two 80 ms intervals give 8 and then 15.2.
                    accum = 0.9 * accum + delta2 * 0.1;

                    sampleCount++;
                    sampleStart = now2;
                    if(testTrack != null) testTrack.write(micbuffer, 0, readSize);
                }
            }
        });
        Log.d("AUDIO_REC","starting thread "+ recordingThread);
        recordingThread.start();
    }


    void stopAudioRecorder() {
        if ( audioRecorder != null) {
            // The flag is cleared before stop so the recording loop ends; the loop is waited for
            // before the recorder is released.
            isRecording = false;
            audioRecorder.stop();
            try {
                recordingThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The echo canceler is released before the recorder, and all three fields are nulled
            // so the next setupAudioRecorder starts from scratch.
            if (aec != null) aec.release();
            audioRecorder.release();
            aec=null;
            audioRecorder=null;
            recordingThread=null;
        }
    }

    public boolean isHeadsetPlugged() {
        return isHeadsetPlugged;
    }

    /**
     * Reports the flag kept by the routing code, not a live query of the adapter.
     */
    public boolean isBluetoothReadyConnected() {
        return isBtHeadsetReady;
    }

    /**
     * A live query: true when the headset profile is connected or connecting and the adapter is
     * enabled.
     */
    public boolean isBluetoothCallEnabled() {
        if(btAdapter != null) {
            int headsetState = btAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            if ((headsetState == BluetoothHeadset.STATE_CONNECTED || headsetState == BluetoothHeadset.STATE_CONNECTING) && btAdapter.isEnabled())
                return true;
        }return false;
    }

    /**
     * Checks the A2DP media profile rather than the headset profile, and unlike
     * isBluetoothCallEnabled it does not check whether the adapter is enabled.
     */
    public boolean isBluetoothMediaAudioEnabled() {
        if(btAdapter != null) {
            int headsetState = btAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
            if(headsetState == BluetoothProfile.STATE_CONNECTED || headsetState == BluetoothProfile.STATE_CONNECTING)
                return true;
        }
        return false;
    }

    /**
     * Without active SCO, this only requests SCO and leaves the actual routing to AudioReceiver
     * once SCO reports connected. With active SCO it routes at once. isBtHeadsetReady is not
     * changed here.
     */
    public void setAudioRouteBluetooth() {
            if(!bluetoothScoActive) {
                needSwitchToBluetoothAfterScoActivates = true;
                try {
                    aManager.startBluetoothSco();
                } catch (Throwable t) {

                }
            } else {
                aManager.setBluetoothScoOn(true);
                aManager.setSpeakerphoneOn(false);
            }
    }

    /**
     * SCO is stopped only if it is active. Clearing isBtHeadsetReady makes
     * isBluetoothReadyConnected report false afterwards.
     */
    public void setAudioRouteEarpiece() {

        if(bluetoothScoActive )
        {
            aManager.stopBluetoothSco();
       }
        aManager.setSpeakerphoneOn(false);
        aManager.setBluetoothScoOn(false);
        isBtHeadsetReady = false;
    }

    /**
     * Same teardown as the earpiece route, but with the speakerphone turned on.
     */
    public void setAudioRouteSpeaker() {
        if (bluetoothScoActive) {
            aManager.stopBluetoothSco();

        }
        aManager.setBluetoothScoOn(false);
        aManager.setSpeakerphoneOn(true);
        isBtHeadsetReady = false;
    }

    /**
     * Does nothing if SCO is already connected or no device is known. It sets normal mode before
     * starting SCO and then records the resulting audio mode and ringer mode.
     */
    public void connectBluetooth() {
        if (mBluetoothScoConnected == true) return;
        if (mBluetoothDeviceConnected == true) {
            aManager.setMode(AudioManager.MODE_NORMAL);
            aManager.startBluetoothSco();
            currentMode = aManager.getMode();
            currentRingerMode=aManager.getRingerMode();
        }
    }

    /**
     * Clears the SCO flag first, so a repeated call returns at once. SCO is stopped only when a
     * device is known and the conference activity exists to supply an AudioManager.
     */
    public void disconnectBluetooth() {
        if (mBluetoothScoConnected == false) return;

        mBluetoothScoConnected = false;

        final Easymeeting easymeeting = Easymeeting.getInstance();
        if (mBluetoothDeviceConnected == true) {
            if (easymeeting.conferenceActivity != null) {
                AudioManager manager = (AudioManager) easymeeting.conferenceActivity.getSystemService(Context.AUDIO_SERVICE);
                manager.stopBluetoothSco();

            }
        }
    }

    public boolean isBluetoothDeviceConnected()
    {
        return mBluetoothDeviceConnected;

    }


    /**
     * Applies the current isHeadsetPlugged value: plugged selects the hands-free-with-headset
     * state, and unplugged restores the previous state.
     */
    public void updateHeadsetState()
    {
        AudioStateManager audioState = AudioStateManager.getInstance();

        if(isHeadsetPlugged)  {
            Log.d("AUDIO_PLAY" , "Headset is plugged");
            audioState.UpdateAudioState(AudioStateManager.HANDSFREE_WITH_HEADSET);
        } else {
            Log.d("AUDIO_PLAY" , "Headset is unplugged");
            audioState.RecoverPreviousState();
        }
    }

    /**
     * True only on Android O or later, and only when Build.PRODUCT matches one of the fixed names
     * listed below.
     */
    private static boolean isDeviceCompatibleWithConnectionServiceAPI(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false;
        if("angler".equals(Build.PRODUCT) || "bullhead".equals(Build.PRODUCT) || "sailfish".equals(Build.PRODUCT) || "marlin".equals(Build.PRODUCT) || "walleye".equals(Build.PRODUCT) || "taimen".equals(Build.PRODUCT) || "blueline".equals(Build.PRODUCT) || "crosshatch".equals(Build.PRODUCT)) return true;
        return false;
    }

}
