/*
 * Bridges Android audio services and a native audio engine. The constructor reads the output
 * sample rate, the frames per buffer and low-latency support once. Static helpers query or change
 * the audio mode, stream volumes, speakerphone and Bluetooth SCO. setNotify(1) registers listeners
 * for headset plug, Bluetooth, call state, volume changes and activity lifecycle, and each
 * listener forwards its events through a native notify method; setNotify with any other value
 * tears them all down. Delayed work for Bluetooth connect and background detection runs on
 * main-looper handlers, so those callbacks and the state they touch run on the main thread.
 */
package org.webrtc.audioengine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.yy.audioengine.MainHandler;

import java.lang.ref.WeakReference;

class AudioManagerAndroid {
    /**
     * Fallback kept when the API level is below 17 or the platform property is absent; the
     * constructor otherwise overwrites mNativeOutputSampleRate with the reported value.
     */
    private static final int DEFAULT_SAMPLING_RATE = 44100;
    /**
     * Fallback frame count, replaced by the platform's OUTPUT_FRAMES_PER_BUFFER when that property
     * is available.
     */
    private static final int DEFAULT_FRAMES_PER_BUFFER = 256;
    private int mNativeOutputSampleRate;
    private boolean mAudioLowLatencySupported;
    private int mAudioLowLatencyOutputFrameSize;

    private static final String TAG = "[AudioManagerAndroid]";
    private final Context mContext;
    private final AudioManager mAudioManager;
    /**
     * The SCO state broadcast action picked by API level; the same string is added to the
     * Bluetooth intent filter and compared in onReceive, so both always agree.
     */
    private final String scoAudioStateIntent;
    private PhoneStateListener mPhoneStateListener = null;
    private boolean initialized = false;
    private String mModel = null;
    private boolean mBluetoothConnected = false;

    /**
     * Everything read here is captured once per instance; later audio routing changes do not
     * refresh these values.
     */
    private AudioManagerAndroid(Context context) {
        mContext = context;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            scoAudioStateIntent = AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED;
        } else {
            scoAudioStateIntent = AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED;
        }
        mAudioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));

        mNativeOutputSampleRate = DEFAULT_SAMPLING_RATE;
        mAudioLowLatencyOutputFrameSize = DEFAULT_FRAMES_PER_BUFFER;
        // The properties are only queried on API 17 and later; a null result leaves the default,
        // so a device reporting "48000" yields 48000 while a missing property keeps 44100.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            String sampleRateString = mAudioManager.getProperty("android.media.property.OUTPUT_SAMPLE_RATE");
            if (sampleRateString != null) {
                mNativeOutputSampleRate = Integer.parseInt(sampleRateString);
            }
            String framesPerBuffer = mAudioManager.getProperty("android.media.property.OUTPUT_FRAMES_PER_BUFFER");
            if (framesPerBuffer != null) {
                mAudioLowLatencyOutputFrameSize = Integer.parseInt(framesPerBuffer);
            }
        }
        mModel = android.os.Build.BRAND.toLowerCase() + "-" + android.os.Build.MODEL.toLowerCase();
        // Any RuntimeException from the package manager is treated as "no low-latency support"
        // rather than failing construction.
        try {
            mAudioLowLatencySupported = context.getPackageManager().hasSystemFeature("android.hardware.audio.low_latency");
        } catch (java.lang.RuntimeException e) {
            mAudioLowLatencySupported = false;
        }
    }

    private void init(Context context) {
        // Only the first call logs the current mode; every later call returns at once because
        // initialized stays true.
        if(initialized) return;
        doLog("audio mode is: " + mAudioManager.getMode());
        initialized = true;
    }

    private int getNativeOutputSampleRate() {
        return mNativeOutputSampleRate;
    }

    private boolean isAudioLowLatencySupported() {
        return mAudioLowLatencySupported;
    }

    private int getAudioLowLatencyOutputFrameSize() {
        return mAudioLowLatencyOutputFrameSize;
    }

    @SuppressLint("NewApi")
    private static int getMode(Context context) {
        int mode = AudioManager.MODE_NORMAL;
        try {
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            mode = am.getMode();
        } catch (Exception e) {
            doLog("AudioManagerAndroid getMode error");
        } catch (Throwable e) {

        }
        return mode;
    }

    @SuppressLint("NewApi")
    private static int getMaxDeviceVolume(Context context, int streamType) {
        int streamMaxVolume = 0;
        try {
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            streamMaxVolume = am.getStreamMaxVolume(streamType);
        } catch (Exception e) {
            doLog("AudioManagerAndroid getMode error");
        } catch (Throwable e) {

        }
        return streamMaxVolume;
    }

    @SuppressLint("NewApi")
    private static int getCurDeviceVolume(Context context, int streamType) {
        int streamVolume = 0;
        try {
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            streamVolume = am.getStreamVolume(streamType);
        } catch (Exception e) {
            doLog("AudioManagerAndroid getMode error");
        } catch (Throwable e) {

        }
        return streamVolume;
    }


    @SuppressLint("NewApi")
    private static int isSpeakerphoneOn(Context context) {
        boolean isSpeakerON = false;
        try {
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            isSpeakerON = am.isSpeakerphoneOn();
        } catch (Exception e) {
            doLog("AudioManagerAndroid: isSpeakerphoneOn error");
        } catch (Throwable e) {

        }
        return isSpeakerON ? 1 : 0;
    }

    @SuppressLint("NewApi")
    private static int isHeadsetPlugin(Context context) {
        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        return am.isWiredHeadsetOn() ? 1 : 0;
    }

    private static void setMode(final Context context, final int mode) {
        // On the main thread the change is handed to AsyncTask's executor, so the method returns
        // before the mode is applied; from any other thread it runs synchronously and is done on
        // return.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    setModeInner(context, mode);
                }
            });
        } else {
            setModeInner(context, mode);
        }
    }

    private static void setModeInner(Context context, int mode) {
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // A failing setMode is logged and swallowed, so callers get no indication that the mode
        // did not change.
        try {
            am.setMode(mode);
        } catch (Exception e) {
            doLog("AudioManagerAndroid: setMode failed: " + e.getMessage().toString());
        }
    }

    /**
     * No exception handling here; any failure from the audio service reaches the caller.
     */
    private static void setSpeakerphoneOn(Context context, boolean bon) {
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        am.setSpeakerphoneOn(bon);
        doLog("AudioManagerAndroid: setSpeakerphoneOn: "
                + String.valueOf(bon));
    }

    /**
     * Every log line in this class goes to the native side rather than to logcat.
     */
    public static void doLog(String msg) {
        nativeLogDebugInfo(msg);
    }

    private void setNotify(int notify) {
        // Only the exact value 1 registers; 0, 2 or -1 all take the unregister path. Each
        // unregister call checks its own state, so calling this with 0 before any registration
        // does no harm for the flag-guarded listeners.
        if (notify == 1) {
            registerBluetoothReceiver();
            registerHeadsetPlugReceiver();
            registerPhoneStateListener();
            registerVolumeChangeReceiver();
            registerNotifyApplicationBackgound();
        } else {
            unregisterBluetoothReceiver();
            unRegisterHeadsetPlugReceiver();
            unRegisterPhoneStateListener();
            unregisterVolumeChangeReceiver();
            unregisterNotifyApplicationBackgound();
        }
    }

    /**
     * Guards both register and unregister so the receiver is never registered twice or
     * unregistered when absent.
     */
    private boolean mIsHeadsetPlugReceiverRegistered = false;
    private BroadcastReceiver mHeadsetPlugReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a state extra are ignored; otherwise the integer state is passed
            // through unchanged.
            if (intent.hasExtra("state")) {
                int iState = intent.getIntExtra("state", 0);
                nativeNotifyHeadsetPlug(iState);
            }
        }
    };

    private void registerHeadsetPlugReceiver() {
        doLog("AudioManagerAndroid: registerHeadsetPlugReceiver");
        if (!mIsHeadsetPlugReceiverRegistered) {
            IntentFilter ifilter = new IntentFilter();
            ifilter.addAction("android.intent.action.HEADSET_PLUG");
            mContext.registerReceiver(mHeadsetPlugReceiver, ifilter);
            mIsHeadsetPlugReceiverRegistered = true;
        }
    }

    private void unRegisterHeadsetPlugReceiver() {
        doLog("AudioManagerAndroid: unRegisterHeadsetPlugReceiver");
        if (mIsHeadsetPlugReceiverRegistered) {
            mContext.unregisterReceiver(mHeadsetPlugReceiver);
            mIsHeadsetPlugReceiverRegistered = false;
        }
    }

    private boolean bluetoothReceiverRegistered = false;
    /**
     * Main-looper handler used only by the Bluetooth receiver; removeCallbacksAndMessages(null)
     * below clears every pending post on it, which in this class means the delayed connect
     * notification.
     */
    private final Handler mBluetoothHandler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent
                    .getAction())) {
                // Bluetooth headset connection state change intent.
                final int state = intent.getIntExtra(
                        BluetoothHeadset.EXTRA_STATE,
                        BluetoothHeadset.STATE_DISCONNECTED);
                doLog(TAG
                        + "BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED: "
                        + state);
                // The connect notification runs 2000 ms later on the main looper, and
                // mBluetoothConnected only becomes true then; an SCO drop within those 2 s is
                // therefore not reported as an interrupt.
                if (state == BluetoothHeadset.STATE_CONNECTED) {
                    mBluetoothHandler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    nativeNotifyBluetoothPlug(1);
                                    mBluetoothConnected = true;
                                }
                            }, 2000);

                }
                else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                    // A disconnect is reported at once, unlike the delayed connect, and cancels a
                    // connect still pending.
                    mBluetoothHandler.removeCallbacksAndMessages(null);
                    nativeNotifyBluetoothPlug(0);
                    mBluetoothConnected = false;
                }
            }
            else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent
                    .getAction())) {
            	        // Bluetooth adapter state change intent.
                final int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, -1);
                doLog(TAG
                        + "BluetoothAdapter.ACTION_STATE_CHANGED: " + state);
                // Turning the adapter off cancels any pending delayed connect and reports
                // disconnection, the same as a headset disconnect.
                if (state == BluetoothAdapter.STATE_OFF) {
                    // Bluetooth is now turned off on the device.
                    mBluetoothHandler.removeCallbacksAndMessages(null);
                    nativeNotifyBluetoothPlug(0);
                    mBluetoothConnected = false;
                }
            }
            else if (scoAudioStateIntent.equals(intent.getAction())) {
                // -99 marks a missing extra; scoStateString turns it into "SCO_NULL" for the log.
                int state = intent.getIntExtra(
                        AudioManager.EXTRA_SCO_AUDIO_STATE, -99);
                int prevState = intent.getIntExtra(
                        AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -99);

                doLog(TAG
                        + "bluetooth AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED prev: "
                        + scoStateString(prevState) + ", current: " + scoStateString(state));
                // Only an SCO disconnect while the headset counts as connected is reported, and
                // always with 1; this receiver never sends 0 for the interrupt.
                if(state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED && mBluetoothConnected) {
                    nativeNotifyBluetoothScoInterrupt(1);
                }
            }
            else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(
                        BluetoothHeadset.EXTRA_STATE, -99);
                int prevState = intent.getIntExtra(
                        BluetoothHeadset.EXTRA_PREVIOUS_STATE, -99);
                // This branch only logs the headset audio transition; nothing is forwarded to
                // native code.
                final BluetoothDevice device = intent
                        .getParcelableExtra(
                                BluetoothDevice.EXTRA_DEVICE);
                doLog(TAG
                        + "BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED device: " + device.toString() + ", prev: " + prevState + ",current: " + state);
                switch (state) {
                case BluetoothHeadset.STATE_AUDIO_CONNECTING:
                    doLog(TAG + "Bluetooth audio device "
                            + device + " connecting");
                    break;
                case BluetoothHeadset.STATE_AUDIO_CONNECTED:
                    doLog(TAG + "Bluetooth audio device "
                            + device + " connected");
                    break;
                case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
                    doLog(TAG + "Bluetooth audio device " + device + " disconnected");
                    break;
                default:
                    doLog(TAG + "Bluetooth audio device "
                            + device + " event, state=" + state);
                    break;
                }
            }
            
        }
    };

    @TargetApi(14)
    public boolean isBluetoothHeadsetConnected() {
        try {
            BluetoothAdapter bTAdapter = BluetoothAdapter.getDefaultAdapter();
            if (null == bTAdapter) {
            	return false;
            }

            if(!mAudioManager.isBluetoothScoAvailableOffCall()) {
                return false;
            }
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                int bluetoothStatusHdset = bTAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
                if(BluetoothHeadset.STATE_CONNECTED == bluetoothStatusHdset){
                    return true;
                }
                return false;
            }
            else {
                if ( BluetoothAdapter.getDefaultAdapter().getBondedDevices().isEmpty()) {
                    return false;
                }
                return true;
            }
        }catch (Exception ex) {
            doLog("detect bluetooth error: " + ex.getMessage());
        }
        return false;
    }
    
    /**
     * Used only to make SCO log lines readable; any value outside the four known states maps to
     * "SCO_NULL".
     */
    private String scoStateString(int inputState) {
    	if(inputState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
    		return "SCO_AUDIO_STATE_DISCONNECTED";
    	}
    	else if(inputState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
    		return "SCO_AUDIO_STATE_CONNECTED";
    	}
    	else if(inputState == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
    		return "SCO_AUDIO_STATE_CONNECTING";
    	}
    	else if(inputState == AudioManager.SCO_AUDIO_STATE_ERROR) {
    		return "SCO_AUDIO_STATE_ERROR";
    	}
    	else {
    		return "SCO_NULL";
    	}
    }
    
    private boolean hasPermission(Context context, String permission) {
    	// Checks the permission for this process's own pid and uid, so it reflects what the app
    	// itself holds.
    	return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
    
    private void registerBluetoothReceiver() {
    	// Both Bluetooth permissions must be granted; if either is missing, nothing is registered
    	// and no initial state is sent to native code.
    	if(!hasPermission(mContext, "android.permission.BLUETOOTH")) {
    		doLog("AudioManagerAndroid: bluetooth permission failed.");
    		return;
    	}
    	
    	if(!hasPermission(mContext, "android.permission.BLUETOOTH_ADMIN")) {
            doLog("AudioManagerAndroid: bluetooth permission failed.");
    		return;
    	}

        // A registration failure is only logged; execution still goes on to report the current
        // connection state below.
        try {
            if (!bluetoothReceiverRegistered) {
                IntentFilter audioFilter = new IntentFilter();
                audioFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
                audioFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                audioFilter.addAction(scoAudioStateIntent);
                audioFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
                mContext.registerReceiver(bluetoothReceiver, audioFilter);
                bluetoothReceiverRegistered = true;
            }
        } catch (Exception e) {
            doLog("AudioManagerAndroid: registerBluetoothReceiver error, " + e.getMessage());
        }

        // Pushes the current state to native code immediately so it does not have to wait for the
        // next broadcast, and seeds mBluetoothConnected for the SCO interrupt check.
        if (isBluetoothHeadsetConnected()) {
            nativeNotifyBluetoothPlug(1);
            mBluetoothConnected = true;
        } else {
            nativeNotifyBluetoothPlug(0);
            mBluetoothConnected = false;
        }

    	doLog("AudioManagerAndroid: registerBluetoothReceiver");
    }

    private void unregisterBluetoothReceiver() {
    	// Uses the same two permission checks as registration and returns silently when either is
    	// missing.
    	if(!hasPermission(mContext, "android.permission.BLUETOOTH")) {
    		return;
    	}

    	if(!hasPermission(mContext, "android.permission.BLUETOOTH_ADMIN")) {
    		return;
    	}

        // SCO routing is turned off before SCO itself is stopped, and both happen before the
        // receiver is removed.
        if (isBluetoothScoOn(mContext)) {
            setBluetoothScoOn(mContext, 0);
            startOrStopBluetoothSco(mContext, 0);
        }

        if (bluetoothReceiverRegistered) {
            mContext.unregisterReceiver(bluetoothReceiver);
            bluetoothReceiverRegistered = false;
        }
    }

    @SuppressLint("NewApi")
    private static boolean isBluetoothScoOn(Context aContext) {
    	AudioManager mgr = (AudioManager) aContext
                .getSystemService(Context.AUDIO_SERVICE);
        return mgr.isBluetoothScoOn();
    }

    /**
     * Read by MediaPhoneStateListener so that callbacks arriving after notListenTelState are
     * ignored.
     */
    private boolean mPhoneStateListenerRegistered = false;
    
    private void registerPhoneStateListener() {
        // Both paths end in listenTelState, whose null check on mPhoneStateListener makes a
        // repeated registration a no-op.
        if (isCurrentlyOnMainThread()) {
            // Always attempt to call listenTelState() on the UI thread. No
            // need to use the Handler in this case.
            doLog("AudioManagerAndroid: registerPhoneStateListener...run on main thread");
            listenTelState();
        }
        else {
            // Use Handler to call listenTelState() on the Main (UI) thread.
            doLog("AudioManagerAndroid: registerPhoneStateListener...run on async thread");
            MainHandler.getInstance().post(new Runnable() {
                public void run() {
                    listenTelState();
                }
            });
        }
    }

    private void unRegisterPhoneStateListener() {
        if (isCurrentlyOnMainThread()) {
            // Always attempt to call notListenTelState() on the UI thread. No
            // need to use the Handler in this case.
            doLog("AudioManagerAndroid: unRegisterPhoneStateListener...run on main thread");
            notListenTelState();
        } else {
            // Use Handler to call notListenTelState() on the Main (UI) thread.
            doLog("AudioManagerAndroid: unRegisterPhoneStateListener...run on async thread");
            MainHandler.getInstance().post(new Runnable() {
                public void run() {
                    notListenTelState();
                }
            });
        }
    }

    /**
     * mInCall collapses repeated states into single transitions: RINGING then OFFHOOK sends 1 only
     * once, and a later IDLE sends 0. An IDLE seen before any call sends nothing.
     */
    private class MediaPhoneStateListener extends PhoneStateListener {
        private boolean mInCall = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (!mPhoneStateListenerRegistered) {
                return;
            }

            doLog("AudioManagerAndroid: MediaPhoneStateListener: " + state);

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (mInCall) {
                        mInCall = false;
                        nativeNotifyPhoneCallReceive(0);
                        doLog("MediaPhoneStateListener Not in Call");
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (!mInCall) {
                        mInCall = true;
                        nativeNotifyPhoneCallReceive(1);

                        doLog("AudioManagerAndroid: MediaPhoneStateListener in Call");
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    @SuppressLint("NewApi")
    private static void setBluetoothScoOn(Context aContext, int bEnable) {
        AudioManager mgr = (AudioManager) aContext
                .getSystemService(Context.AUDIO_SERVICE);
        mgr.setBluetoothScoOn(bEnable > 0);
        doLog("AudioManagerAndroid: setBluetoothScoOn: " + bEnable);

    }
    
    @SuppressLint("NewApi")
    private static void startOrStopBluetoothSco(Context aContext, int bOrNot) {
        try {
            AudioManager mgr = (AudioManager) aContext
                    .getSystemService(Context.AUDIO_SERVICE);
            if(bOrNot > 0) {
                mgr.startBluetoothSco();
            }
            else {
                mgr.stopBluetoothSco();
            }
            doLog("AudioManagerAndroid: startOrStopBluetoothSco: " + bOrNot);

        } catch(Exception ex) {
            doLog("AudioManagerAndroid: startOrStopBluetoothSco exception: " + ex);
        }
    }
    
    @SuppressLint("NewApi")
    private static boolean isMultiAudioTrackFile(String filePath) {
        boolean bMulti = false;
        MediaExtractor mediaExtractor = null;
        try {
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(filePath);
            
            int nTracks = mediaExtractor.getTrackCount();
            int nAudioTracks = 0;
            for(int i = 0; i < nTracks; i++) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                String mimeType = trackFormat.getString(MediaFormat.KEY_MIME);
                if(mimeType.contains("audio/")) {
                    nAudioTracks++;
                }
            }
            if(nAudioTracks > 1) {
                bMulti = true;
            }
        } catch(Exception ex) {
            doLog("AudioManagerAndroid: isMultiAudioTrackFile exception: " + ex);
        } finally {
            if (mediaExtractor != null) {
                mediaExtractor.release();
            }
        }
        return bMulti;
    }
    
    private boolean isCurrentlyOnMainThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    /**
     * The registered flag is set before the listener is created and attached; a second call finds
     * a non-null listener and does nothing.
     */
    private void listenTelState() {
        try {

            if (mPhoneStateListener == null) {
                mPhoneStateListenerRegistered = true;
                mPhoneStateListener = new MediaPhoneStateListener();
                TelephonyManager telephonyManager = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(mPhoneStateListener,
                        PhoneStateListener.LISTEN_CALL_STATE);
            }

        }
        catch (Exception ex) {
            doLog("AudioManagerAndroid: MediaPhoneStateListener listenTelState Error, can't listen, " + ex.getMessage());
        }
    }

    private void notListenTelState() {
        try {
            // Detaches with LISTEN_NONE, then clears both fields, so a later listenTelState
            // creates a fresh listener with mInCall reset.
            if (mPhoneStateListener != null) {
                TelephonyManager telephonyManager = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(mPhoneStateListener,
                        PhoneStateListener.LISTEN_NONE);
                mPhoneStateListener = null;
                mPhoneStateListenerRegistered = false;
            }
        } catch (Exception ex) {
            doLog("AudioManagerAndroid: MediaPhoneStateListener notListenTelState Error, can't listen, " + ex.getMessage());
        }
    }

    /**
     * Raises the given thread to audio priority only when the API level is exactly 16 and the
     * lowercased brand-model string equals the one literal; the return value reports whether the
     * priority was set.
     */
    public static boolean setThreadPriorityAudio(int pid) {
        if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN) {
            String model = android.os.Build.BRAND.toLowerCase() + "-" + android.os.Build.MODEL.toLowerCase();
            if(model.equals("samsung-gt-s6818")) {
                doLog("setThreadPriorityAudio " + pid);
                android.os.Process.setThreadPriority(pid, Process.THREAD_PRIORITY_AUDIO);
                return true;
            }
        }
        return false;
    }
    
    private static int getAndroidOSVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Takes and returns raw bytes, decoded and encoded with the platform default charset. The ABI
     * list name is special-cased to return only the first supported ABI on API 21 and later, or
     * CPU_ABI below that. Other names are read from Java system properties; a missing one yields a
     * single space and an exception yields a zero-length array.
     */
    private static byte[] getSystemProperty(byte[] pCmdName) {
        byte[] ret = null;
        try {
            String propertyName = new String(pCmdName);
            if(propertyName.equals("ro.product.cpu.abilist")) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return Build.SUPPORTED_ABIS[0].getBytes();
                }
                return Build.CPU_ABI.getBytes();
            }
            String p = System.getProperty(propertyName);
            if (p == null) {
                doLog("AudioManagerAndroid: getSystemProperty " + propertyName + " failed.");
                ret = " ".getBytes();
            }
            else {
                ret = p.getBytes();
            }

        } catch (Exception ex) {
            doLog("AudioManagerAndroid:getSystemProperty error, ex: " + ex.getMessage());
            ret = "".getBytes();
        }

        return ret;
    }
    
    /**
     * One receiver instance is reused across register and unregister cycles; its init and uninit
     * reset the remembered stream and volume.
     */
    VolumeChangeReceiver mVolumeBroadcastReceiver = new VolumeChangeReceiver();
    class VolumeChangeReceiver extends BroadcastReceiver {
        private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
        private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
        /**
         * The sentinels -2 and -1 guarantee that the first qualifying broadcast after init differs
         * from the stored state and is reported.
         */
        private int mPreStreamType = -2;
        private int mPreVolume = -1;
        private boolean mVolumeChangeRegistered = false;
        
        @Override
        public void onReceive(Context context, Intent intent) {
            int stream_type = intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1);
            String action_str = intent.getAction();
            if (VOLUME_CHANGED_ACTION.equals(action_str)) {
                // Only music, voice-call and ring streams are tracked; broadcasts for other
                // streams are ignored and leave the remembered values untouched.
                if (stream_type == AudioManager.STREAM_MUSIC
                        || stream_type == AudioManager.STREAM_VOICE_CALL
                        || stream_type == AudioManager.STREAM_RING) {
                    int volume = mAudioManager.getStreamVolume(stream_type);
                    // Reports when either the volume or the stream differs from the last seen one.
                    // Music at 5 followed by ring at 5 notifies twice, while two music-at-5
                    // broadcasts notify once. The stream type itself is not passed to native code.
                    if (volume != mPreVolume || mPreStreamType != stream_type) {
                        nativeNotifySystemVolumeChange(volume);
                    }
                    mPreVolume = volume;
                    mPreStreamType = stream_type;
                }
            }
        }

        /**
         * Unlike uninit, there is no check of mVolumeChangeRegistered here; the receiver is
         * registered on every call.
         */
        private void init() {
            mPreStreamType = -2;
            mPreVolume = -1;
            IntentFilter filter = new IntentFilter();
            filter.addAction(VOLUME_CHANGED_ACTION);
            mContext.registerReceiver(this, filter);
            mVolumeChangeRegistered = true;
            doLog("AudioManagerAndroid: registerVolumeChangeReceiver");
        }

        private void uninit() {
            mPreStreamType = -2;
            mPreVolume = -1;
            // Unregistering only happens when the flag is set, and a failure is logged with the
            // flag left true.
            if (mVolumeChangeRegistered) {
                try {
                    mContext.unregisterReceiver(this);
                    mVolumeChangeRegistered = false;
                    doLog("AudioManagerAndroid:unregisterVolumeChangeReceiver ");
                } catch (Exception e) {
                    doLog("AudioManagerAndroid:unregisterVolumeChangeReceiver error:" + e.getMessage());
                }
            }
        }
    }
    
    private void registerVolumeChangeReceiver() {
        mVolumeBroadcastReceiver.init();
    }

    private void unregisterVolumeChangeReceiver() {
        mVolumeBroadcastReceiver.uninit();
    }

    NotifyApplicationBackground mNotifyAppBackground = new NotifyApplicationBackground();
    /**
     * Infers foreground and background from activity lifecycle callbacks. The app counts as
     * backgrounded when the current activity stops, or 2 s after a pause that is not followed by a
     * start or stop; configuration-change restarts never count.
     */
    @TargetApi(14)
    class NotifyApplicationBackground implements
            Application.ActivityLifecycleCallbacks {

        /**
         * Native code is notified only when this value flips, so repeated stops or starts do not
         * send duplicate events.
         */
        private boolean mIsBackground = false;
        private WeakReference<Activity> mCurrentActivity = null;
        private android.os.Handler mHandler = new android.os.Handler(
                Looper.getMainLooper());
        private Runnable mCheck = null;
        android.app.Application mApplication = null;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The newly started activity becomes the current one, and any pending pause check is
            // cancelled so a quick pause-then-start never reports background.
            mCurrentActivity = new WeakReference<Activity>(activity);
            if (mCheck != null) {
                mHandler.removeCallbacks(mCheck);
            }

            // Returning to the foreground is reported only if background was reported earlier and
            // the start is not part of a configuration change.
            if (mIsBackground && activity != null && !activity.isChangingConfigurations()) {
                mIsBackground = false;
                nativeNotifyAppBackground(false);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // A configuration-change pause posts nothing. Otherwise a check runs 2000 ms later,
            // holding the activity weakly; mCheck keeps only the latest runnable for cancellation.
            if (!activity.isChangingConfigurations()) {
                final WeakReference<Activity> ref = new WeakReference<Activity>(activity);
                mHandler.postDelayed(mCheck = new Runnable() {
                    @Override
                    public void run() {
                        onActivityCeased(ref.get());
                    }
                }, 2000);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Stopping cancels the delayed pause check and evaluates immediately instead.
            if (mCheck != null) {
                mHandler.removeCallbacks(mCheck);
            }

            onActivityCeased(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        private void onActivityCeased(Activity ceased) {
            // Goes to background only when not already there, when the ceased activity is the
            // current one or no activity has been recorded yet, and when it is non-null and not
            // changing configuration; a collected weak reference gives null and changes nothing.
            if (!mIsBackground
                    && (mCurrentActivity == null || ceased == mCurrentActivity.get())
                    && (ceased != null && !ceased.isChangingConfigurations())) {
                mIsBackground = true;
                nativeNotifyAppBackground(true);
            }
        }

        void init(Context context) {
            // Callbacks are registered only when the context passed in is an Application; the
            // state below is reset either way.
            if (context != null && context instanceof android.app.Application) {
                mApplication = (android.app.Application) context;
                mApplication.registerActivityLifecycleCallbacks(this);
                doLog("AudioManagerAndroid: registerNotifyApplicationBackgound");
            }
            mIsBackground = false;
            mCheck = null;
            mCurrentActivity = null;
        }

        void uninit() {
            if (mApplication != null) {
                // The Application is fetched again from mContext; since mApplication is only
                // non-null after init registered it from that same context, the cast matches the
                // registered object.
                mApplication = (android.app.Application) mContext;
                mApplication.unregisterActivityLifecycleCallbacks(this);
                mApplication = null;
                doLog("AudioManagerAndroid: unregisterNotifyApplicationBackgound");
            }
        }
    }

    /**
     * Relies on mContext being the Application for lifecycle tracking to take effect.
     */
    void registerNotifyApplicationBackgound() {
        mNotifyAppBackground.init(mContext);
    }

    void unregisterNotifyApplicationBackgound() {
        mNotifyAppBackground.uninit();
    }

    // native methods
    private native void nativeNotifyHeadsetPlug(int state);

    /**
     * Receives 1 when a Bluetooth headset is treated as connected and 0 on disconnect or adapter
     * off.
     */
    private native void nativeNotifyBluetoothPlug(int state);

    /**
     * Called only with 1, when SCO audio drops while a headset is considered connected.
     */
    private native void nativeNotifyBluetoothScoInterrupt(int interrupted);

    /**
     * Receives 1 on entering ringing or off-hook and 0 on returning to idle, each only on a
     * change.
     */
    private native void nativeNotifyPhoneCallReceive(int bInCall);

    /**
     * Receives the new volume of a music, voice-call or ring stream, without the stream type.
     */
    private native void nativeNotifySystemVolumeChange(int value);

    /**
     * Receives true when the app moves to the background and false when it returns, only on
     * changes.
     */
    private native void nativeNotifyAppBackground(boolean background);

    private static native void nativeLogDebugInfo(String message);

}
