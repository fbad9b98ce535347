/*
 * Stand-in for the native audio engine, which cannot be had here: a Robolectric shadow that
 * implements AudioManagerAndroid's native methods. Each call prints its name and argument and is
 * kept in CALLS. Listed in META-INF/services as a ShadowProvider, it has Robolectric call its
 * @Resetter after each test. It lies in the instrumented package, where Robolectric must leave it
 * as it is.
 */
package org.webrtc.audioengine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

@DoNotInstrument
@Implements(AudioManagerAndroid.class)
public class ShadowNativeAudioEngine implements ShadowProvider {
    public static final List<String> CALLS = new ArrayList<String>();

    private static void receive(String method, Object argument) {
        String call = method + "(" + argument + ")";
        System.out.println(call);
        CALLS.add(call);
    }

    @Implementation
    protected void nativeNotifyHeadsetPlug(int state) {
        receive("nativeNotifyHeadsetPlug", state);
    }

    @Implementation
    protected void nativeNotifyBluetoothPlug(int state) {
        receive("nativeNotifyBluetoothPlug", state);
    }

    @Implementation
    protected void nativeNotifyBluetoothScoInterrupt(int interrupted) {
        receive("nativeNotifyBluetoothScoInterrupt", interrupted);
    }

    @Implementation
    protected void nativeNotifyPhoneCallReceive(int bInCall) {
        receive("nativeNotifyPhoneCallReceive", bInCall);
    }

    @Implementation
    protected void nativeNotifySystemVolumeChange(int value) {
        receive("nativeNotifySystemVolumeChange", value);
    }

    @Implementation
    protected void nativeNotifyAppBackground(boolean background) {
        receive("nativeNotifyAppBackground", background);
    }

    @Implementation
    protected static void nativeLogDebugInfo(String message) {
        receive("nativeLogDebugInfo", message);
    }

    @Resetter
    public static void reset() {
        CALLS.clear();
    }

    @Override
    public void reset(ClassTracker classTracker) {
        reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
