/*
 * Background WorkManager job that checks whether the device can reach the internet and reports the
 * result. The constructor picks a detection strategy at random, builds its detector and a
 * scheduler, and passes them with the shared runtime to init, which doWork relies on. doWork asks
 * the detector, tells the runtime's status listener, and when there is no access asks the
 * scheduler for another check. The four static op counters are shared by every instance and
 * advanced modulo 128 by the static initializer, init, doWork and decodeString, so their values
 * depend on call order across the process.
 */
package com.telteno.safewifilib.internal;

import android.content.Context;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.work.ListenableWorker.Result;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;
import java.lang.reflect.Method;

import app.common.CipherState;
import app.common.ReflectionCache;

import common.CaptivePortalDetectionScheduler;
import common.CaptivePortalDetector;
import common.CaptivePortalDetectorPicker;
import common.Logger;
import common.SafeWifiRuntime;

public class CaptivePortalStatusCheckWorker extends Worker {

    private static int opCounter = 0;

    private static int opIndex = 1;

    private static int opSeed = 0;

    private static int opStep = 1;

    CaptivePortalDetectionScheduler mCaptivePortalDetectionScheduler;

    CaptivePortalDetector mCaptivePortalDetector;

    SafeWifiRuntime mRuntime;

    private static final int keyWidth = 24;

    private static long decodeKey;

    private static final byte[] encodedData = new byte[]{};
    static {
        // The key is set before anything can decode; with opStep starting at 1, counter is 20, so
        // opSeed becomes 20 and the odd branch is not taken.
        initDecodeKey();

        int counter = opStep + 19;
        opSeed = counter % 128;

        if (counter % 2 != 0) {
            Object nullCheck = null;
            nullCheck.hashCode();
        }
    }

    public CaptivePortalStatusCheckWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);

        SafeWifiRuntime runtime = SafeWifiRuntime.getInstance();

        CaptivePortalDetectorPicker picker = new CaptivePortalDetectorPicker();
        // The strategy is drawn uniformly from all enum constants, so each worker run may probe
        // with a different detector.
        int length = CaptivePortalDetectorPicker.Strategy.values().length;
        CaptivePortalDetectorPicker.Strategy strategy =
                CaptivePortalDetectorPicker.Strategy.values()[picker.random.nextInt(length)];
        CaptivePortalDetector detector = strategy.createDetector();

        final CaptivePortalDetectionScheduler scheduler = new CaptivePortalDetectionScheduler(context);

        // The fields are assigned only through init, and doWork reads them without null checks.
        this.init(runtime, detector, scheduler);
    }

    /**
     * Decodes an obfuscated string; the result is stored in {@code out[0]}.
     */
    private static void decodeString(int seed, char[] encoded, Object[] out) {
        try {
            int unused = 2 % 2;
            CipherState decoder = new CipherState();
            // prepare receives the stored key XORed with a constant, plus the encoded chars and
            // the seed; output starts at position 4 because the first four chars act as a mask.
            char[] chars = CipherState.prepare(decodeKey ^ 0xee796671bb5ea6afL, encoded, seed);
            decoder.position = 4;

            int counter = opCounter + 77;
            opIndex = counter % 128;
            int parity = counter % 2;

            while (decoder.position < chars.length) {
                decoder.offset = decoder.position - 4;
                int index = decoder.position;
                // Each char from index 4 on is XORed with one of the first four chars chosen by
                // position modulo 4, so position 6 uses chars[2]. The reflected method then
                // combines that value with the output offset and the key.
                long value = chars[decoder.position] ^ chars[decoder.position % 4];
                long offset = decoder.offset;
                long key = decodeKey;
                char decodedChar;
                try {
                    Object[] args = new Object[3];
                    args[2] = key;
                    args[1] = offset;
                    args[0] = value;
                    Object method = ReflectionCache.METHODS.get(-2392022);
                    // The Method is found once and kept in ReflectionCache.METHODS under a fixed
                    // key, so later chars and calls skip class loading and name building.
                    if (method == null) {
                        Class decoderClass = (Class) ReflectionCache.loadClass(KeyEvent.normalizeMetaState(0) + 5,
                                TextUtils.lastIndexOf("", '0', 0) + 21,
                                (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                        byte first = (byte) 0;
                        byte second = first;
                        Object[] name = new Object[1];
                        decodeMethodName(first, second, second, name);
                        method = decoderClass.getMethod((String) name[0], long.class, long.class, long.class);
                        ReflectionCache.METHODS.put(-2392022, method);
                    }
                    decodedChar = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    // Method.invoke wraps failures, so the underlying cause is rethrown when
                    // present so that the decoder's own error surfaces.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // The decoded char overwrites its own slot, so the array holds the output in
                // place.
                chars[index] = decodedChar;

                // Advances the decoder to the next character
                try {
                    Object[] args = {decoder, decoder};
                    Object method = ReflectionCache.METHODS.get(566534599);
                    if (method == null) {
                        long uptimeMillis = SystemClock.uptimeMillis();
                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                        Class decoderClass = (Class) ReflectionCache.loadClass(6
                                - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
                                31 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1),
                                (char) View.resolveSize(0, 0));
                        byte first = (byte) 1;
                        byte second = (byte) (first - 1);
                        Object[] name = new Object[1];
                        decodeMethodName(first, second, second, name);
                        // Nothing else in the loop changes decoder.position, so this second call,
                        // which receives the decoder twice, is what moves the loop forward.
                        method = decoderClass.getMethod((String) name[0], Object.class, Object.class);
                        ReflectionCache.METHODS.put(566534599, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }

            // The four mask chars are dropped, so n prepared chars yield n - 4 output chars.
            String result = new String(chars, 4, chars.length - 4);

            int index = opCounter + 121;
            opIndex = index % 128;

            if (index % 2 == 0) {
                throw null;
            }

            out[0] = result;
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves the method unchecked through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Result doWork() {
        int unused = 2 % 2;

        int counter = opSeed + 115;
        opStep = counter % 128;

        int remainder = counter % 2;

        android.os.Process.getGidForName("");

        boolean hasInternetAccess;
        try {
            // An IOException means the probe could not finish. It is logged and reported as
            // success, so the listener is not called and no further check is scheduled from here.
            hasInternetAccess = mCaptivePortalDetector.hasInternetAccess();
        }

        catch(IOException e) {
            Logger.INSTANCE.log("",
                    "Could not determine whether we are connected to a captive portal", true);
            return Result.success();
        }

        // The listener hears every completed probe, with or without access, before any
        // rescheduling.
        mRuntime.getStatusListener().onInternetAccessChecked(hasInternetAccess);

        // Without access, the next check is queued through the scheduler and the run is marked
        // failed; with access, no follow-up is scheduled here.
        if(!hasInternetAccess) {
            int step = opStep + 85;
            opSeed = step % 128;

            if (step % 2 != 0) {
                this.mCaptivePortalDetectionScheduler.scheduleNextCheck();
                Result result = Result.failure();
                int trap = 61 / 0;
                return result;
            } else {
                this.mCaptivePortalDetectionScheduler.scheduleNextCheck();
                return Result.failure();
            }
        }

        Result result = Result.success();
        int step = opStep + 15;
        opSeed = step % 128;

        if (step % 2 != 0) {
            Object nullCheck = null;
            nullCheck.hashCode();
        }

        return result;
    }

    static void initDecodeKey() {
        // Runs from the static initializer, before decodeString can read decodeKey.
        decodeKey = -4875459041801278560L;
    }

    void init(SafeWifiRuntime runtime, CaptivePortalDetector detector, CaptivePortalDetectionScheduler scheduler) {
        int unused = 2 % 2;

        int counter = opSeed + 37;
        opStep = counter % 128;

        int parity = counter %2;

        // These three fields stay null until this runs, and doWork dereferences the detector and
        // runtime directly.
        mRuntime = runtime;
        mCaptivePortalDetector = detector;
        mCaptivePortalDetectionScheduler = scheduler;

        if (parity == 0) {
            Object nullCheck = null;
            nullCheck.hashCode();
        }
    }

    /**
     * Builds a reflective method name from {@link #encodedData}; the result is stored in {@code out[0]}.
     */
    private static void decodeMethodName(byte base, byte lengthSeed, byte indexSeed, Object[] out) {
        // The length is 1 - 2 * lengthSeed. Both callers pass 0, giving a one-byte name, so the
        // loop writes one byte and returns before data is read.
        int length = 1 - lengthSeed * 2;
        byte[] data = encodedData;
        int index = 4 - indexSeed * 2;
        int value = base + 66;
        byte[] bytes = new byte[length];
        int position;
        if (data == null) {
            value = length + -index;
            index++;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            int next = position + 1;
            bytes[position] = (byte) value;
            if (next == length) {
                // This String constructor puts 0 in the high byte of each char, so each byte maps
                // to exactly one char.
                out[0] = new String(bytes, 0);
                return;
            }
            // For longer names, each following byte is the previous value minus the next data
            // entry.
            value += -data[index];
            index++;
            position = next;
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
