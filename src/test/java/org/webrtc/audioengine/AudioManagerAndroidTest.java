/*
 * Checks AudioManagerAndroid under Robolectric by calling its methods reflectively and reading
 * what it sends back through its shadowed native methods, whose calls collect in CALLS. Helpers
 * build the object, send broadcasts and flush the main looper. received() drains CALLS without the
 * log lines, so each assertion sees only the notices since the previous drain. Two nested shadows
 * fix the device's output parameters and record SCO start and stop in a static flag. The tests
 * that change process-wide state (AsyncTask's default executor, Build.VERSION.SDK_INT) restore it
 * in finally blocks.
 */
package org.webrtc.audioengine;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioSystem;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Drives AudioManagerAndroid as the native engine does through JNI. */
@RunWith(RobolectricTestRunner.class)
public class AudioManagerAndroidTest {
    private static final String BLUETOOTH = "android.permission.BLUETOOTH";
    private static final String BLUETOOTH_ADMIN = "android.permission.BLUETOOTH_ADMIN";
    /**
     * The shadow's resetter empties this list after each test; within a test, only received()
     * empties it.
     */
    private static final List<String> CALLS = ShadowNativeAudioEngine.CALLS;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ClassParameter<Context> context = ClassParameter.from(Context.class, app);
    /**
     * This is the real service instance, so values a test sets on it are the ones
     * AudioManagerAndroid's static methods read back.
     */
    private final AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * Changing the call state here fires whatever call-state listener AudioManagerAndroid has
     * registered.
     */
    private final ShadowTelephonyManager phone =
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

    /** A device that reports its primary output. */
    @Implements(AudioSystem.class)
    public static class DeviceOutput extends ShadowAudioSystem {
        @Implementation
        protected static int getPrimaryOutputSamplingRate() {
            // 48000 and 192 differ from the fallbacks 44100 and 256, so a passing
            // outputParametersAreTheDevices proves that these values were read.
            return 48000;
        }

        @Implementation
        protected static int getPrimaryOutputFrameCount() {
            return 192;
        }
    }

    /** Keeps whether the SCO link was last started or stopped. */
    @Implements(AudioManager.class)
    public static class ScoLink extends ShadowAudioManager {
        /**
         * It is static so that tests can read it through the class without reaching the shadow
         * instance.
         */
        static boolean started;

        @Implementation
        protected void startBluetoothSco() {
            started = true;
        }

        @Implementation
        protected void stopBluetoothSco() {
            started = false;
        }
    }

    /**
     * This only constructs the object; init is a separate call, made only by tests that need it.
     */
    private AudioManagerAndroid create() {
        return ReflectionHelpers.callConstructor(AudioManagerAndroid.class, context);
    }

    /**
     * The generic return lets callers assign or cast to the method's result type; a mismatch fails
     * with ClassCastException at the call site.
     */
    private static <T> T call(AudioManagerAndroid audio, String method, ClassParameter<?>... parameters) {
        return ReflectionHelpers.callInstanceMethod(audio, method, parameters);
    }

    private static <T> T callStatic(String method, ClassParameter<?>... parameters) {
        return ReflectionHelpers.callStaticMethod(AudioManagerAndroid.class, method, parameters);
    }

    /**
     * The value is wrapped as a primitive int so that reflection matches parameters declared int
     * rather than Integer.
     */
    private static ClassParameter<Integer> value(int value) {
        return ClassParameter.from(int.class, value);
    }

    private static void setNotify(AudioManagerAndroid audio, int notify) {
        call(audio, "setNotify", value(notify));
    }

    /** What the engine has received besides log lines since the last call; empties the list. */
    private static List<String> received() {
        List<String> notices = new ArrayList<String>();
        // Log lines are left out so that assertions compare only notify calls.
        for (String call : CALLS) {
            if (!call.startsWith("nativeLogDebugInfo(")) {
                notices.add(call);
            }
        }
        // Clearing here makes each call report only what arrived since the previous one, which is
        // why tests call it once just to discard the notices from setup.
        CALLS.clear();
        return notices;
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Robolectric holds main-looper work until idled, so receivers run here; delayed posts
        // stay queued until a test idles past their time.
        shadowOf(getMainLooper()).idle();
    }

    private static Intent scoState(int state) {
        return new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state);
    }

    private static Intent headsetConnection(int state) {
        return new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothHeadset.EXTRA_STATE, state);
    }

    private void volumeChanged(int stream) {
        broadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", stream));
    }

    /**
     * Grants both Bluetooth permissions and marks SCO as available off call, the conditions under
     * which a headset counts as connected. It then sets the headset profile state and turns
     * notification on, which reports the current Bluetooth state at once for callers to drain or
     * assert.
     */
    private AudioManagerAndroid notifyingWithHeadset(int headsetState) {
        shadowOf(app).grantPermissions(BLUETOOTH, BLUETOOTH_ADMIN);
        shadowOf(audioManager).setIsBluetoothScoAvailableOffCall(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter())
                .setProfileConnectionState(BluetoothProfile.HEADSET, headsetState);
        AudioManagerAndroid audio = create();
        setNotify(audio, 1);
        return audio;
    }

    private static void addTrack(String path, String mime) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        // Each call adds one track under the path, so two calls give that file two tracks.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[0]);
    }

    private static String systemProperty(byte[] name) {
        // getSystemProperty takes and returns bytes, so the name goes in as bytes and the result
        // is decoded here.
        return new String((byte[]) callStatic("getSystemProperty", ClassParameter.from(byte[].class, name)));
    }

    @Test
    @Config(shadows = DeviceOutput.class)
    public void outputParametersAreTheDevices() {
        // Without this feature, isAudioLowLatencySupported reports false, as the fallback test
        // shows.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY, true);
        AudioManagerAndroid audio = create();
        call(audio, "init", context);
        // init is called twice; the single log line checked below shows that the second call adds
        // nothing.
        call(audio, "init", context);
        assertEquals(48000, (int) call(audio, "getNativeOutputSampleRate"));
        assertEquals(192, (int) call(audio, "getAudioLowLatencyOutputFrameSize"));
        assertTrue(call(audio, "isAudioLowLatencySupported"));
        // CALLS is read directly, not through received(), because the log line itself is what is
        // checked.
        assertEquals(asList("nativeLogDebugInfo(audio mode is: 0)"), CALLS);
    }

    @Test
    public void outputParametersFallBackWhereTheDeviceReportsNone() {
        AudioManagerAndroid audio = create();
        // Without the DeviceOutput shadow, these are the values used when the device reports none.
        assertEquals(44100, (int) call(audio, "getNativeOutputSampleRate"));
        assertEquals(256, (int) call(audio, "getAudioLowLatencyOutputFrameSize"));
        assertFalse(call(audio, "isAudioLowLatencySupported"));
    }

    @Test
    public void audioStateIsTheAudioManagers() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // A maximum of 12 and a current value of 9 are distinct, so returning the wrong one of the
        // pair would fail.
        shadowOf(audioManager).setStreamMaxVolume(12);
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 9, 0);
        audioManager.setSpeakerphoneOn(true);
        audioManager.setWiredHeadsetOn(true);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, (int) callStatic("getMode", context));
        assertEquals(12, (int) callStatic("getMaxDeviceVolume", context, value(AudioManager.STREAM_VOICE_CALL)));
        assertEquals(9, (int) callStatic("getCurDeviceVolume", context, value(AudioManager.STREAM_VOICE_CALL)));
        // These two return int 1 or 0 rather than a boolean, unlike isBluetoothScoOn.
        assertEquals(1, (int) callStatic("isSpeakerphoneOn", context));
        assertEquals(1, (int) callStatic("isHeadsetPlugin", context));
    }

    @Test
    public void setModeIsAppliedLaterFromTheMainThreadAndAtOnceFromAnother() throws Exception {
        List<Runnable> background = new ArrayList<Runnable>();
        // Called on the test's main thread, setMode hands the change to AsyncTask's default
        // executor; capturing the task in a list shows the mode unchanged until it runs.
        AsyncTask.setDefaultExecutor(background::add);
        try {
            callStatic("setMode", context, value(AudioManager.MODE_IN_CALL));
        } finally {
            // This is restored in finally because the default executor is process-wide and would
            // otherwise capture tasks from later tests.
            AsyncTask.setDefaultExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        background.get(0).run();
        assertEquals(AudioManager.MODE_IN_CALL, audioManager.getMode());

        // From another thread the change has to be in place once setMode returns, which join
        // followed by the assertion checks.
        Thread engine = new Thread(() -> callStatic("setMode", context, value(AudioManager.MODE_IN_COMMUNICATION)));
        engine.start();
        engine.join();
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());

        // Unlike setMode, setSpeakerphoneOn called from this thread takes effect at once.
        callStatic("setSpeakerphoneOn", context, ClassParameter.from(boolean.class, true));
        assertTrue(audioManager.isSpeakerphoneOn());
    }

    @Test
    @Config(shadows = ScoLink.class)
    public void bluetoothScoRouting() {
        // The routing flag and the SCO link are set by separate calls: setBluetoothScoOn sets
        // AudioManager's flag, and startOrStopBluetoothSco starts or stops the link that ScoLink
        // records.
        callStatic("setBluetoothScoOn", context, value(1));
        callStatic("startOrStopBluetoothSco", context, value(1));
        assertTrue(callStatic("isBluetoothScoOn", context));
        assertTrue(ScoLink.started);
        callStatic("setBluetoothScoOn", context, value(0));
        callStatic("startOrStopBluetoothSco", context, value(0));
        assertFalse(callStatic("isBluetoothScoOn", context));
        assertFalse(ScoLink.started);

        shadowOf(BluetoothAdapter.getDefaultAdapter())
                .setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        shadowOf(audioManager).setIsBluetoothScoAvailableOffCall(true);
        AudioManagerAndroid audio = create();
        assertTrue(audio.isBluetoothHeadsetConnected());
        // A headset counts as connected only while the profile is connected and SCO is available
        // off call; clearing the latter alone turns the result false.
        shadowOf(audioManager).setIsBluetoothScoAvailableOffCall(false);
        assertFalse(audio.isBluetoothHeadsetConnected());
    }

    @Test
    public void headsetPlugIsForwardedOnlyWithItsState() {
        setNotify(create(), 1);
        received();
        // Only an intent carrying the state extra is forwarded, so the bare intent that follows
        // yields nothing.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(asList("nativeNotifyHeadsetPlug(1)"), received());
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        assertEquals(emptyList(), received());
    }

    @Test
    public void bluetoothConnectIsReportedAfter2000MsAndLossAtOnce() {
        notifyingWithHeadset(BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(asList("nativeNotifyBluetoothPlug(0)"), received());
        broadcast(headsetConnection(BluetoothHeadset.STATE_CONNECTED));
        // An SCO disconnect while the connect report is still pending yields no interrupt notice,
        // as the empty list after 1999 ms shows.
        broadcast(scoState(AudioManager.SCO_AUDIO_STATE_DISCONNECTED));
        // Waiting 1999 ms and then 1 ms more pins the delay at exactly 2000 ms: nothing at 1999,
        // the connect notice at 2000.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(emptyList(), received());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(asList("nativeNotifyBluetoothPlug(1)"), received());

        // A headset disconnect and the adapter turning off each report 0 at once, with no delay
        // and no merging, which gives two entries.
        broadcast(headsetConnection(BluetoothHeadset.STATE_DISCONNECTED));
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals(asList("nativeNotifyBluetoothPlug(0)", "nativeNotifyBluetoothPlug(0)"), received());
    }

    @Test
    public void bluetoothScoDropAndHeadsetAudioStateReachTheEngine() {
        notifyingWithHeadset(BluetoothProfile.STATE_CONNECTED);
        assertEquals(asList("nativeNotifyBluetoothPlug(1)"), received());
        broadcast(scoState(AudioManager.SCO_AUDIO_STATE_DISCONNECTED));
        // With the headset connected from the start, losing SCO is reported as an interrupt.
        assertEquals(asList("nativeNotifyBluetoothScoInterrupt(1)"), received());

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        broadcast(new Intent(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)
                .putExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // This broadcast only logs, quoting the device's text; contains is used because other log
        // lines may come before it.
        assertTrue(CALLS.contains(
                "nativeLogDebugInfo([AudioManagerAndroid]Bluetooth audio device " + device + " connected)"));
    }

    @Test
    public void bluetoothNeedsBothPermissions() {
        // Each pass registers with both permissions, then denies one of them. With either missing,
        // nothing may arrive, not even the Bluetooth state that setNotify otherwise reports.
        for (String missing : asList(BLUETOOTH, BLUETOOTH_ADMIN)) {
            AudioManagerAndroid audio = notifyingWithHeadset(BluetoothProfile.STATE_CONNECTED);
            // This turns off the first object's notification so that its receivers do not answer
            // the broadcast below.
            setNotify(audio, 0);
            received();
            shadowOf(app).denyPermissions(missing);
            setNotify(create(), 1);
            broadcast(headsetConnection(BluetoothHeadset.STATE_DISCONNECTED));
            // The missing permission is the failure message, so a failure names which one was
            // absent.
            assertEquals(missing, emptyList(), received());
        }
    }

    @Test
    public void callStateListenerIsAddedAndRemovedThroughMainHandlerFromAnotherThread() throws Exception {
        AudioManagerAndroid audio = create();
        // setNotify called off the main thread goes through the main looper, and idling it runs
        // the registration before the call state changes.
        Thread engine = new Thread(() -> setNotify(audio, 1));
        engine.start();
        engine.join();
        shadowOf(getMainLooper()).idle();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(asList("nativeNotifyPhoneCallReceive(1)"), received());

        engine = new Thread(() -> setNotify(audio, 0));
        engine.start();
        engine.join();
        shadowOf(getMainLooper()).idle();
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Once the listener is removed, the change to idle yields nothing.
        assertEquals(emptyList(), received());
    }

    @Test
    public void callStateIsReportedOncePerCall() {
        setNotify(create(), 1);
        // IDLE before any call yields nothing; RINGING then OFFHOOK reports in-call once, and the
        // IDLE after them reports the call's end.
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(emptyList(), received());
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(asList("nativeNotifyPhoneCallReceive(1)"), received());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(asList("nativeNotifyPhoneCallReceive(0)"), received());
    }

    @Test
    public void volumeIsReportedWhenItOrItsStreamDiffers() {
        setNotify(create(), 1);
        received();
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 5, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
        // Trace: the first MUSIC change reports 5; the repeat, same stream and volume, is dropped;
        // VOICE_CALL has the same volume but another stream and reports 5; ALARM yields nothing
        // although both its stream and volume differ.
        volumeChanged(AudioManager.STREAM_MUSIC);
        volumeChanged(AudioManager.STREAM_MUSIC);
        volumeChanged(AudioManager.STREAM_VOICE_CALL);
        volumeChanged(AudioManager.STREAM_ALARM);
        assertEquals(asList("nativeNotifySystemVolumeChange(5)", "nativeNotifySystemVolumeChange(5)"), received());
    }

    @Test
    public void pauseWithoutStartIsBackgroundAndTheNextStartForeground() {
        setNotify(create(), 1);
        // setup() brings the activity to resumed, and received() then drops the notices from
        // startup.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        received();
        activity.pause();
        // A pause alone reports background only after 2000 ms; stop().start() then reports
        // foreground at once.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(emptyList(), received());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(asList("nativeNotifyAppBackground(true)"), received());
        activity.stop().start();
        assertEquals(asList("nativeNotifyAppBackground(false)"), received());
    }

    @Test
    public void stopIsBackgroundAtOnce() {
        setNotify(create(), 1);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        received();
        // A stop following the pause reports background without waiting out the pause delay.
        activity.pause().stop();
        assertEquals(asList("nativeNotifyAppBackground(true)"), received());
    }

    @Test
    @Config(shadows = ScoLink.class)
    public void setNotifyZeroStopsScoAndUnregistersEverything() {
        AudioManagerAndroid audio = notifyingWithHeadset(BluetoothProfile.STATE_CONNECTED);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Both are set on beforehand so that the assertions prove setNotify(0) turned them off.
        audioManager.setBluetoothScoOn(true);
        ScoLink.started = true;
        setNotify(audio, 0);
        assertFalse(audioManager.isBluetoothScoOn());
        assertFalse(ScoLink.started);

        received();
        // Every kind of event that otherwise reaches the engine is sent; after setNotify(0), none
        // may arrive.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        broadcast(scoState(AudioManager.SCO_AUDIO_STATE_DISCONNECTED));
        volumeChanged(AudioManager.STREAM_MUSIC);
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        activity.pause().stop();
        assertEquals(emptyList(), received());
    }

    @Test
    public void multiAudioTrackFileNeedsTwoAudioTracks() {
        addTrack("/two-audio.mp4", "audio/mp4a-latm");
        addTrack("/two-audio.mp4", "audio/opus");
        addTrack("/audio-video.mp4", "audio/mp4a-latm");
        addTrack("/audio-video.mp4", "video/avc");
        // Two audio tracks count as multi-track, while one audio track plus one video track does
        // not.
        assertTrue(callStatic("isMultiAudioTrackFile", ClassParameter.from(String.class, "/two-audio.mp4")));
        assertFalse(callStatic("isMultiAudioTrackFile", ClassParameter.from(String.class, "/audio-video.mp4")));
    }

    @Test
    public void threadPriorityIsSetOnlyOnApi16SamsungGtS6818() {
        int tid = android.os.Process.myTid();
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setModel("GT-S6818");
        // The default SDK level fails the check even on the matching brand and model.
        assertFalse(AudioManagerAndroid.setThreadPriorityAudio(tid));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        try {
            assertTrue(AudioManagerAndroid.setThreadPriorityAudio(tid));
            // -16 is Android's THREAD_PRIORITY_AUDIO.
            assertEquals(-16, android.os.Process.getThreadPriority(tid));
            // With SDK 16 but a neighbouring model, the priority is left alone.
            ShadowBuild.setModel("GT-S6810");
            assertFalse(AudioManagerAndroid.setThreadPriorityAudio(tid));
        } finally {
            // SDK_INT is restored to 35, the level platformInfo expects these tests to run at.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void platformInfo() {
        assertEquals(35, (int) callStatic("getAndroidOSVersion"));
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a", "armeabi-v7a"});
        // For this name only the first supported ABI comes back, not the whole list.
        assertEquals("arm64-v8a", systemProperty("ro.product.cpu.abilist".getBytes()));
        // Other names are read from Java system properties; an unset one gives a single space, and
        // a null name gives an empty string.
        System.setProperty("audioengine.test", "set");
        assertEquals("set", systemProperty("audioengine.test".getBytes()));
        assertEquals(" ", systemProperty("audioengine.unset".getBytes()));
        assertEquals("", systemProperty(null));
    }

    @Test
    public void doLogReachesTheEngine() {
        // doLog is static and needs no instance; its text reaches the engine unchanged.
        AudioManagerAndroid.doLog("hello");
        assertEquals(asList("nativeLogDebugInfo(hello)"), CALLS);
    }
}
