/*
 * Runs AudioManagerAndroid once under Robolectric in the order the native engine calls it: it
 * constructs the object, calls init, prints the three output parameters, then turns notification
 * on and off. It asserts nothing, so it passes whenever no call throws, and its use lies in the
 * printed values.
 */
package org.webrtc.audioengine;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Does the native engine's part of the calls, as JNI makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioEngineExample {
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        // Android grants the manifest's Bluetooth permissions at install; Robolectric needs them set.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN");
        // The constructor and methods are reached through ReflectionHelpers, so they can be called
        // from here whatever their declared access.
        AudioManagerAndroid audio = ReflectionHelpers.callConstructor(AudioManagerAndroid.class,
                ClassParameter.from(Context.class, context));
        ReflectionHelpers.callInstanceMethod(audio, "init", ClassParameter.from(Context.class, context));
        // Each value is printed rather than checked, so a device without reported output
        // parameters prints the fallback values instead of failing.
        System.out.println("sample rate: "
                + ReflectionHelpers.callInstanceMethod(audio, "getNativeOutputSampleRate"));
        System.out.println("frames per buffer: "
                + ReflectionHelpers.callInstanceMethod(audio, "getAudioLowLatencyOutputFrameSize"));
        System.out.println("low latency: "
                + ReflectionHelpers.callInstanceMethod(audio, "isAudioLowLatencySupported"));
        // Turning notification on and at once off again runs both listener registration and
        // teardown, with no event sent in between.
        ReflectionHelpers.callInstanceMethod(audio, "setNotify", ClassParameter.from(int.class, 1));
        ReflectionHelpers.callInstanceMethod(audio, "setNotify", ClassParameter.from(int.class, 0));
    }
}
