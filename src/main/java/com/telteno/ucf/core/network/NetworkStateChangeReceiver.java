/*
 * Handles a broadcast by first obtaining a four-slot result array, either copied from a static
 * field while two stored long values still agree with a freshly read time, or produced by a
 * reflectively invoked static method and then stored back together with that time. It then builds
 * a new state array whose int token mixes the previous token with this receiver's identity hash.
 * When the ConnectivityProbe reports active and the intent's "networkType" extra is not 17, work
 * goes to ExecutorHolder; its task can read the probe's currentState and submit a second task to
 * TaskExecutorProvider that hands that value to the ResultConsumer. Class, method and field names
 * are built at run time by the private string builders, and handles are fetched from
 * ReflectionCache by int id and resolved only when the lookup returns null. Static counters are
 * stepped modulo 128 throughout, and their parity selects between branches.
 */
package com.telteno.ucf.core.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.common.CipherState;
import app.common.ConnectivityProbe;
import app.common.ExecutorHolder;
import app.common.ReflectionCache;
import app.common.ResultConsumer;
import app.common.TaskExecutorProvider;

public class NetworkStateChangeReceiver extends BroadcastReceiver {

    /**
     * Stepped only inside decodeIntKeyedString, alternating with decodeIndex; each write is a
     * value modulo 128, so both stay in 0..127.
     */
    private static int decodeCounter;
    private static int decodeIndex = 1;
    private static int seedValue;
    /**
     * Key array set by initIntKeys during static initialisation and read twice per call of
     * decodeIntKeyedString. Its decoded form must have at least 18 entries, because indexes 0
     * through 17 are used as round keys.
     */
    static private int[] intKeys;
    /**
     * Byte table read by decodeByteStringD, and also indexed directly in onReceive to pick that
     * method's key bytes.
     */
    private static final byte[] encodedBytesD = {};
    private static final int encodedIntE;
    /**
     * Byte table walked by decodeByteStringA; its entries at indexes 2, 5, 10 and 25 also supply
     * the key bytes passed to that method.
     */
    private static final byte[] encodedBytesA;
    /**
     * Added to 2 and narrowed to a byte to form the middle argument of decodeByteStringA when the
     * shifted-time field is resolved.
     */
    private static final int encodedIntB;
    /**
     * Each counter/index pair is stepped together: a constant is added to one member and the sum
     * modulo 128 is written to the other. The A pair is touched only in the static initialiser,
     * the B pair in onReceive, its tasks and initSeedValue.
     */
    private static int stateCounterA;
    private static int stateIndexA;
    private static int stateCounterB;
    private static int stateIndexB;
    /**
     * Queried with isActive before scheduling and again inside each task, and with currentState
     * for the value that gets delivered.
     */
    private final ConnectivityProbe connectivityProbe;
    /**
     * Receives the probe's currentState from the inner task.
     */
    private final ResultConsumer resultConsumer;

    static {
        encodedIntE = 236;
        encodedBytesA = new byte[]{};
        encodedIntB = 68;
        stateCounterA = 0;
        stateIndexA = 1;
        stateCounterB = 0;
        stateIndexB = 1;
        // initIntKeys runs before initSeedValue, so intKeys is set before any string building;
        // initSeedValue reads stateCounterB, which was set to 0 just above.
        initIntKeys();
        initSeedValue();
        TextUtils.indexOf("", '0', 0, 0);
        Color.blue(0);
        ViewConfiguration.getPressedStateDuration();
        // With stateCounterA at 0, step is 71, so stateIndexA becomes 71.
        int step = stateCounterA + 71;
        stateIndexA = step % 128;
        int parity = step % 2;
    }

    /**
     * Stores both collaborators without checks; onReceive dereferences connectivityProbe on every
     * call, so a null probe fails at the first isActive.
     */
    public NetworkStateChangeReceiver(ConnectivityProbe connectivityProbe, ResultConsumer resultConsumer) {
        this.connectivityProbe = connectivityProbe;
        this.resultConsumer = resultConsumer;
    }

    /**
     * Runs four stages in order: get or refresh the result array, derive the next state from it,
     * check that the probe is active and the network type is not 17, then schedule the delivery
     * tasks. Any Throwable, checked or not, is rethrown through rethrowUnchecked.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Starts as the broadcast's context and is replaced only on the refresh path, where it
            // becomes the context passed to the reflective call and gates whether the result is
            // stored.
            Context targetContext = context;
            int zero = 2 % 2;
            int next = stateCounterB + 37;
            stateIndexB = next % 128;
            int parity = next % 2;
            // The cached object is cast to Field and read with getLong(null), so it is expected to
            // be a static long field. Resolution happens only when lookup returns null.
            Object shiftedTimeField = ReflectionCache.lookup(-1446991170);
            if (shiftedTimeField == null) {
                long uptimeMillis = SystemClock.uptimeMillis();
                // On a running device uptime is positive, so the signum term is 1 and offset is
                // 72; resolveSize(0, 0) gives 0, so seed is 31159, and a positive CPU time makes
                // length 6. The same triple (72, 31159, 6) is produced by several other resolve
                // sites below.
                int offset = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 71;
                char seed = (char) (31159 - View.resolveSize(0, 0));
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                int length = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 5;
                byte[] table = encodedBytesA;
                byte first = (byte) table[25];
                byte second = (byte) (encodedIntB + 2);
                byte third = (byte) (table[5] - 1);
                Object[] decodedName = new Object[1];
                decodeByteStringA(first, second, third, decodedName);
                shiftedTimeField = ReflectionCache.resolve(offset, seed, length, 1629389103, false,
                        (String) decodedName[0], null);
            }
            long shiftedTime = ((Field) shiftedTimeField).getLong(null);
            int[] timeSourceClassData = {};
            float maxVolume = AudioTrack.getMaxVolume();
            // AudioTrack.getMaxVolume returns 1.0, so the signum term is 1 and the length is 22.
            // That matches the class-name length used when the time is refreshed further down.
            int timeSourceClassLength = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 21;
            Object[] decodedTimeSourceClass = new Object[1];
            decodeIntKeyedString(timeSourceClassData, timeSourceClassLength, decodedTimeSourceClass);
            Class<?> timeSourceClass = Class.forName((String) decodedTimeSourceClass[0]);
            int[] timeSourceMethodData = {};
            // The scroll bar size is far below 256, so the shift yields 0 and the length is 15,
            // the same method-name length the refresh step uses.
            int timeSourceMethodLength = 15 - (ViewConfiguration.getScrollBarSize() >> 8);
            Object[] decodedTimeSourceMethod = new Object[1];
            decodeIntKeyedString(timeSourceMethodData, timeSourceMethodLength, decodedTimeSourceMethod);
            // Calls a no-argument static method on the loaded class and unboxes its Long result as
            // the current time.
            long now = ((Long) timeSourceClass.getDeclaredMethod((String) decodedTimeSourceMethod[0]).invoke(null))
                    .longValue();
            Object timeField = ReflectionCache.lookup(1199207242);
            if (timeField == null) {
                // getMaxKeyCode is below 65536, so offset is 72. getGidForName("") returns -1 for
                // an unknown name, so seed is 31159, and the timeout shifted by 16 is 0, so length
                // is 6.
                int offset = 72 - (KeyEvent.getMaxKeyCode() >> 16);
                char seed = (char) (android.os.Process.getGidForName("") + 31160);
                int length = 6 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                byte[] table = encodedBytesA;
                byte first = (byte) table[10];
                byte second = (byte) -table[2];
                byte third = (byte) table[25];
                Object[] decodedName = new Object[1];
                decodeByteStringA(first, second, third, decodedName);
                timeField = ReflectionCache.resolve(offset, seed, length, -1885054757, false,
                        (String) decodedName[0], null);
            }
            Object[] result;
            // Shift binds looser than minus, so this computes (now - (stored & 2047)) >> 11.
            // Because the shifted field holds stored >> 11, the test passes only when now lies in
            // [stored, stored + 2047]. Example: with stored 10000 the low bits are 1808 and the
            // shifted value is 4; now 11000 gives 9192 >> 11 = 4, a hit, while now 12048 gives
            // 10240 >> 11 = 5, and now 9999 gives 3, both misses.
            if (shiftedTime == now - (((Field) timeField).getLong(null) << 53 >>> 53) >> 11) {
                // Reuse the cached result while the stored timestamp is still current.
                Object stateField = ReflectionCache.lookup(390247867);
                if (stateField == null) {
                    // A zero packed position has group 0, and normalizeMetaState(0) and
                    // makeMeasureSpec(0, 0) are 0, giving offset 72, seed 31159 and length 6.
                    int offset = ExpandableListView.getPackedPositionGroup(0L) + 72;
                    char seed = (char) (31159 - KeyEvent.normalizeMetaState(0));
                    int length = View.MeasureSpec.makeMeasureSpec(0, 0) + 6;
                    byte first = (byte) (encodedBytesA[5] - 1);
                    byte second = (byte) first;
                    Object[] decodedName = new Object[1];
                    decodeByteStringA(first, second, (byte) (second | 0x25), decodedName);
                    stateField = ReflectionCache.resolve(offset, seed, length, -543384022, false,
                            (String) decodedName[0], null);
                }
                // The stored array's slot 0 holds a String[] and slots 2 and 3 each hold an
                // int[1]. Fresh arrays are built here, so nothing done to result later writes
                // through to the stored array.
                Object[] cached = (Object[]) ((Field) stateField).get(null);
                result = new Object[4];
                result[1] = new int[1];
                int[] slotTwo = (int[]) (result[2] = new int[1]);
                int[] slotThree = (int[]) (result[3] = new int[1]);
                int valueThree = ((int[]) cached[3])[0];
                int valueTwo = ((int[]) cached[2])[0];
                String[] names = (String[]) cached[0];
                slotThree[0] = valueThree;
                slotTwo[0] = valueTwo;
                // Unlike the two state-building branches below, this token ignores the stored
                // token and depends only on this receiver's identity hash, so a given receiver
                // instance always gets the same value here.
                int identityHashCode = System.identityHashCode(this);
                int inverted = ~identityHashCode;
                int masked = ~(identityHashCode | 0x3f6ebf7f);
                int mixed = -2102525386 + (~(0xc0f3cac8 | inverted) | 0xb003421 | masked) * -713 + masked * 1426
                        + ~(0xb62be69 | inverted) * 713 - 1041763788;
                // One round of 32-bit xorshift with shifts 13, 17 and 5 scrambles the mixed value
                // into the token stored in slot 1.
                int shifted = mixed << 13 ^ mixed;
                int folded = shifted ^ shifted >>> 17;
                ((int[]) result[1])[0] = folded ^ folded << 5;
                result[0] = names;
            } else {
                // When this block completes, a null context leaves targetContext null, a
                // ContextWrapper whose base context is null sets it to null, and any other context
                // is replaced by its application context. A null target means the refreshed result
                // is not stored.
                resolveContext: {
                    if (context != null) {
                        int step = stateIndexB + 11;
                        stateCounterB = step % 128;
                        if (step % 2 != 0) {
                            boolean wrapper = context instanceof ContextWrapper;
                            int trap = 97 / 0;
                            if (!wrapper) {
                                targetContext = context.getApplicationContext();
                                break resolveContext;
                            }
                        } else if (!(context instanceof ContextWrapper)) {
                            targetContext = context.getApplicationContext();
                            break resolveContext;
                        }
                        if (((ContextWrapper) context).getBaseContext() == null) {
                            targetContext = null;
                        } else {
                            targetContext = context.getApplicationContext();
                        }
                    }
                }
                int[] lookupClassData = {};
                // The key-repeat delay and the maximum fling velocity are both below 65536, so
                // these two lengths are each 16.
                int lookupClassLength = 16 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                Object[] decodedLookupClass = new Object[1];
                decodeIntKeyedString(lookupClassData, lookupClassLength, decodedLookupClass);
                Class<?> lookupClass = Class.forName((String) decodedLookupClass[0]);
                int[] lookupMethodData = {};
                int lookupMethodLength = 16 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
                Object[] decodedLookupMethod = new Object[1];
                decodeIntKeyedString(lookupMethodData, lookupMethodLength, decodedLookupMethod);
                // Passes this receiver as the single Object argument and unboxes the Integer
                // result; that value becomes the third argument of the main reflective call.
                int receiverCode = ((Integer) lookupClass.getMethod((String) decodedLookupMethod[0], Object.class)
                        .invoke(null, this)).intValue();
                int[] firstNameData = {};
                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                // A packed child position has its top bit set, so it is negative and the signum
                // term is -1, making this length 64. Next, indexOf on the empty string returns -1,
                // which also gives 64.
                int firstNameLength = 63 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
                String[] names = new String[2];
                Object[] decodedFirst = new Object[1];
                decodeIntKeyedString(firstNameData, firstNameLength, decodedFirst);
                names[0] = (String) decodedFirst[0];
                int[] secondNameData = {};
                int secondNameLength = 63 - TextUtils.indexOf("", '0', 0, 0);
                Object[] decodedSecond = new Object[1];
                decodeIntKeyedString(secondNameData, secondNameLength, decodedSecond);
                names[1] = (String) decodedSecond[0];
                int step = stateCounterB + 83;
                stateIndexB = step % 128;
                int stepParity = step % 2;
                try {
                    // Filled to match the parameter list passed to getMethod: Context, String[],
                    // then three ints.
                    Object[] args = new Object[5];
                    args[4] = -1041763788;
                    args[3] = 16;
                    args[2] = receiverCode;
                    args[1] = names;
                    args[0] = targetContext;
                    byte[] table = encodedBytesD;
                    // The same key byte from encodedBytesD fills all three arguments of
                    // decodeByteStringD; entry 22 gives the class name and entry 10 the method
                    // name.
                    byte classKey = (byte) table[22];
                    byte classKeyCopy = (byte) classKey;
                    Object[] decodedClass = new Object[1];
                    decodeByteStringD(classKey, classKeyCopy, (byte) classKeyCopy, decodedClass);
                    Class<?> targetClass = Class.forName((String) decodedClass[0]);
                    byte methodKey = (byte) table[10];
                    byte methodKeyCopy = (byte) methodKey;
                    Object[] decodedMethod = new Object[1];
                    decodeByteStringD(methodKey, methodKeyCopy, (byte) methodKeyCopy, decodedMethod);
                    result = (Object[]) targetClass.getMethod((String) decodedMethod[0], Context.class,
                            String[].class, int.class, int.class, int.class).invoke(null, args);
                } catch (Throwable e) {
                    // Method.invoke wraps the callee's exception, so its cause is rethrown when
                    // present; the outer catch then passes it through rethrowUnchecked.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int resultTwo = ((int[]) result[2])[0];
                int resultThree = ((int[]) result[3])[0];
                // The result array, the full time and the time shifted right by 11 are written in
                // that order. Both time fields come from the same currentTime, so the freshness
                // check near the top holds for that time and the following 2047 units.
                if (targetContext != null) {
                    Object stateField = ReflectionCache.lookup(390247867);
                    if (stateField == null) {
                        // getCapsMode on an empty string is 0, the edge slop shifted by 16 is 0,
                        // and convertQuartSecToDecDegrees(0) is 0.0, giving offset 72, seed 31159
                        // and length 6.
                        int offset = TextUtils.getCapsMode("", 0, 0) + 72;
                        char seed = (char) (31159 - (ViewConfiguration.getEdgeSlop() >> 16));
                        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        int length = 6
                                - (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1);
                        byte first = (byte) (encodedBytesA[5] - 1);
                        byte second = (byte) first;
                        Object[] decodedName = new Object[1];
                        decodeByteStringA(first, second, (byte) (second | 0x25), decodedName);
                        stateField = ReflectionCache.resolve(offset, seed, length, -543384022, false,
                                (String) decodedName[0], null);
                    }
                    ((Field) stateField).set(null, result);
                    long currentTime;
                    try {
                        int[] refreshClassData = {};
                        // combineMeasuredStates(0, 0) and Color.red(0) are 0, so the lengths are
                        // 22 and 15, the same as those used for the time read near the top.
                        int refreshClassLength = View.combineMeasuredStates(0, 0) + 22;
                        Object[] decodedRefreshClass = new Object[1];
                        decodeIntKeyedString(refreshClassData, refreshClassLength, decodedRefreshClass);
                        Class<?> refreshClass = Class.forName((String) decodedRefreshClass[0]);
                        int[] refreshMethodData = {};
                        int refreshMethodLength = Color.red(0) + 15;
                        Object[] decodedRefreshMethod = new Object[1];
                        decodeIntKeyedString(refreshMethodData, refreshMethodLength, decodedRefreshMethod);
                        currentTime = ((Long) refreshClass.getDeclaredMethod((String) decodedRefreshMethod[0])
                                .invoke(null)).longValue();
                    } catch (Exception e) {
                        // Any failure while loading or calling the clock method becomes a
                        // RuntimeException with no message and no cause.
                        throw new RuntimeException();
                    }
                    Long boxedTime = currentTime;
                    Object timeFieldRef = ReflectionCache.lookup(1199207242);
                    if (timeFieldRef == null) {
                        // Both subtracted terms are 0, and lastIndexOf on an empty string returns
                        // -1, so the triple is 72, 31159 and 6, matching the earlier resolve for
                        // this id.
                        int offset = 72 - KeyEvent.normalizeMetaState(0);
                        char seed = (char) (31159 - (ViewConfiguration.getTapTimeout() >> 16));
                        int length = TextUtils.lastIndexOf("", '0', 0) + 7;
                        byte[] table = encodedBytesA;
                        byte first = (byte) table[10];
                        byte second = (byte) -table[2];
                        byte third = (byte) table[25];
                        Object[] decodedName = new Object[1];
                        decodeByteStringA(first, second, third, decodedName);
                        timeFieldRef = ReflectionCache.resolve(offset, seed, length, -1885054757, false,
                                (String) decodedName[0], null);
                    }
                    ((Field) timeFieldRef).set(null, boxedTime);
                    // Stored as a Long because the field is read back with getLong at the start of
                    // the next call.
                    Long shiftedValue = currentTime >> 11;
                    Object shiftedTimeFieldRef = ReflectionCache.lookup(-1446991170);
                    if (shiftedTimeFieldRef == null) {
                        int offset = (byte) KeyEvent.getModifierMetaStateMask() + 73;
                        char seed = (char) (31159 - KeyEvent.getDeadChar(0, 0));
                        int length = 6 - View.MeasureSpec.getSize(0);
                        byte[] table = encodedBytesA;
                        byte first = (byte) table[25];
                        byte second = (byte) (encodedIntB + 2);
                        byte third = (byte) (table[5] - 1);
                        Object[] decodedName = new Object[1];
                        decodeByteStringA(first, second, third, decodedName);
                        shiftedTimeFieldRef = ReflectionCache.resolve(offset, seed, length, 1629389103, false,
                                (String) decodedName[0], null);
                    }
                    ((Field) shiftedTimeFieldRef).set(null, shiftedValue);
                }
            }
            int slotTwoValue = ((int[]) result[2])[0];
            int slotThreeValue = ((int[]) result[3])[0];
            Object[] state;
            // Both branches copy slots 0, 2 and 3 into a fresh array. They differ only in the
            // constants mixed with the identity hash, and both add the previous token before the
            // xorshift round.
            if (slotThreeValue == slotTwoValue) {
                state = new Object[4];
                state[1] = new int[1];
                int[] slotTwo = (int[]) (state[2] = new int[1]);
                int[] slotThree = (int[]) (state[3] = new int[1]);
                int previousToken = ((int[]) result[1])[0];
                int valueThree = ((int[]) result[3])[0];
                int valueTwo = ((int[]) result[2])[0];
                String[] names = (String[]) result[0];
                slotThree[0] = valueThree;
                slotTwo[0] = valueTwo;
                int identityHashCode = System.identityHashCode(this);
                // The previous token from result slot 1 is added in, so repeated broadcasts chain
                // each token from the one before, unlike the copy path above.
                int mixed = previousToken + (-1243520903 + (~(0xf96889bd | identityHashCode) | 0xd2edff74) * -948
                        + ~(~identityHashCode | 0xfbedfffd) * -948 - 1446635700);
                int shifted = mixed << 13 ^ mixed;
                int folded = shifted ^ shifted >>> 17;
                ((int[]) state[1])[0] = folded ^ folded << 5;
                state[0] = names;
            } else {
                List<String> collected = new ArrayList<>();
                String[] names = (String[]) result[0];
                if (names != null) {
                    int step = stateIndexB + 23;
                    stateCounterB = step % 128;
                    int stepParity = step % 2;
                    for (int index = 0; index < names.length; index++) {
                        int loopStep = stateCounterB + 5;
                        stateIndexB = loopStep % 128;
                        int loopParity = loopStep % 2;
                        collected.add(names[index]);
                    }
                }
                Toast.makeText(null, slotThreeValue / ((slotThreeValue - 1) * slotThreeValue % 2), 0).show();
                state = new Object[4];
                state[1] = new int[1];
                int[] slotTwo = (int[]) (state[2] = new int[1]);
                int[] slotThree = (int[]) (state[3] = new int[1]);
                int previousToken = ((int[]) result[1])[0];
                int valueThree = ((int[]) result[3])[0];
                int valueTwo = ((int[]) result[2])[0];
                String[] namesCopy = (String[]) result[0];
                slotThree[0] = valueThree;
                slotTwo[0] = valueTwo;
                int inverted = ~System.identityHashCode(this);
                // Same construction as the equal-slots branch: the previous token plus a constant
                // mix of the inverted identity hash, then the 13/17/5 xorshift round.
                int mixed = previousToken
                        + (1271248345 + (~(0x339ff5fd | inverted) | 0x980d0) * -828 + (inverted | 0x339ff5fd) * -828 + 111173240);
                int shifted = mixed << 13 ^ mixed;
                int folded = shifted ^ shifted >>> 17;
                ((int[]) state[1])[0] = folded ^ folded << 5;
                state[0] = namesCopy;
            }
            // Read once on the broadcast thread; returning early when inactive means no task is
            // scheduled. Each task checks the probe again on its own thread.
            boolean enabled = connectivityProbe.isActive();
            ExpandableListView.getPackedPositionGroup(0L);
            TextUtils.indexOf("", "", 0);
            ViewConfiguration.getEdgeSlop();
            int token = ((int[]) state[1])[0];
            int square = token * token;
            int scaled = -(773339117 * token);
            int sum = (square & scaled) + (square | scaled) - ~-(token * 850015085) - 1;
            int biased = ((sum | 0x985b16e9) << 1) - (0x985b16e9 ^ sum);
            int high = ((biased >> 28) - 31) / 16;
            int highPlusOne = ((high | 1) << 1) - (high ^ 1);
            int exponent = biased >> 23;
            int combined = -(((biased | highPlusOne) << 1) - (highPlusOne ^ biased)
                    ^ (((exponent | 0xfffffc01) << 1) - (exponent ^ 0xfffffc01)) / 512 + 1);
            int widened = (combined & 6) + (combined | 6);
            int upper = ((widened >> 16) - 131071) / 65536;
            int guard = 6192 / ((-(((upper | 1) << 1) - (upper ^ 1) + 1) & widened) * 172);
            if (!enabled) {
                return;
            }
            // A missing extra defaults to -1 and so proceeds to scheduling; only an explicit 17
            // returns here.
            if (intent.getIntExtra("networkType", -1) == 17) {
                int step = stateIndexB + 25;
                stateCounterB = step % 128;
                int searchChar;
                if (step % 2 != 0) {
                    ViewConfiguration.getMinimumFlingVelocity();
                    searchChar = 23;
                } else {
                    ViewConfiguration.getMinimumFlingVelocity();
                    searchChar = 48;
                }
                TextUtils.indexOf("", (char) searchChar);
                Color.red(0);
                return;
            }
            // Labelled blocks route the task. Leaving skipTask reaches a plain return, leaving
            // runTask submits the inner task, and leaving failed keeps the caught exception only
            // in a local, so the task ends normally and nothing caught here reaches the executor.
            ExecutorHolder.getInstance().execute(() -> {
                int taskZero = 2 % 2;
                int taskStep = stateCounterB + 87;
                stateIndexB = taskStep % 128;
                int taskParity = taskStep % 2;
                failed: {
                    Exception failure;
                    runTask: {
                        skipTask: {
                            boolean probeActive;
                            try {
                                // On an odd parity an inactive probe takes the skip path and an
                                // active one goes straight to runTask.
                                if (taskParity != 0) {
                                    if (!connectivityProbe.isActive()) {
                                        break skipTask;
                                    }
                                    break runTask;
                                }
                                probeActive = connectivityProbe.isActive();
                            } catch (Exception caught) {
                                failure = caught;
                                break failed;
                            }
                            try {
                                try {
                                    int trap = 68 / 0;
                                } catch (Exception caught) {
                                    failure = caught;
                                    break failed;
                                }
                            } catch (Throwable caught) {
                                throw caught;
                            }
                            try {
                                if (probeActive) {
                                    break runTask;
                                }
                            } catch (Exception caught) {
                                failure = caught;
                                break failed;
                            }
                        }
                        try {
                            TextUtils.getTrimmedLength("");
                            ExpandableListView.getPackedPositionChild(0L);
                            SystemClock.elapsedRealtime();
                        } catch (Exception caught) {
                            failure = caught;
                            break failed;
                        }
                        int skipStep = stateCounterB + 33;
                        stateIndexB = skipStep % 128;
                        int skipParity = skipStep % 2;
                        return;
                    }
                    try {
                        TextUtils.indexOf("", "", 0, 0);
                        SystemClock.elapsedRealtimeNanos();
                        Color.red(0);
                        // Read on the executor thread before the inner task is submitted, so the
                        // consumer receives this snapshot even if the probe state changes before
                        // delivery.
                        int probeState = connectivityProbe.currentState();
                        TaskExecutorProvider.getInstance().execute(() -> {
                            int innerZero = 2 % 2;
                            int innerStep = stateCounterB + 3;
                            stateIndexB = innerStep % 128;
                            int innerParity = innerStep % 2;
                            delivered: {
                                Exception innerFailure;
                                try {
                                    // Rechecks isActive on the second executor, so delivery is
                                    // dropped if the probe became inactive after the outer task
                                    // read currentState.
                                    if (innerParity != 0) {
                                        if (!connectivityProbe.isActive()) {
                                            View.MeasureSpec.getMode(0);
                                            ViewConfiguration.getZoomControlsTimeout();
                                            android.os.Process.getThreadPriority(0);
                                            return;
                                        }
                                        // The only place the consumer is called; leaving the
                                        // delivered block moves on to the counter step after it.
                                        resultConsumer.onResult(probeState);
                                        break delivered;
                                    }
                                    connectivityProbe.isActive();
                                } catch (Exception innerCaught) {
                                    innerFailure = innerCaught;
                                    ViewConfiguration.getMaximumDrawingCacheSize();
                                    KeyEvent.normalizeMetaState(0);
                                    Color.alpha(0);
                                    return;
                                }
                                try {
                                    try {
                                        ((Object) null).hashCode();
                                        throw null;
                                    } catch (Exception innerCaught) {
                                        innerFailure = innerCaught;
                                    }
                                } catch (Throwable innerCaught) {
                                    throw innerCaught;
                                }
                                ViewConfiguration.getMaximumDrawingCacheSize();
                                KeyEvent.normalizeMetaState(0);
                                Color.alpha(0);
                                return;
                            }
                            int finalStep = stateCounterB + 55;
                            stateIndexB = finalStep % 128;
                            if (finalStep % 2 == 0) {
                                ((Object) null).hashCode();
                                throw null;
                            }
                        });
                        // Returns right after submission, so the closing calls after the failed
                        // block run only when an exception was caught.
                        return;
                    } catch (Exception caught) {
                        failure = caught;
                    }
                }
                android.os.Process.getGidForName("");
                android.os.Process.getElapsedCpuTime();
                ViewConfiguration.getMaximumFlingVelocity();
            });
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    // Decodes pairs of packed ints into chars with a 16-round Feistel-style cipher keyed by intKeys.
    private static void decodeIntKeyedString(int[] data, int length, Object[] out) {
        // Two int words per pass form one 64-bit block: the high and low 16 bits of each word
        // become four chars. The chars array holds two chars per input int, and the returned
        // string is its first length chars, so length may not exceed twice data.length.
        try {
            int zero = 2 % 2;
            CipherState cipherState = new CipherState();
            char[] block = new char[4];
            char[] chars = new char[data.length * 2];
            int[] keys = NetworkStateChangeReceiver.intKeys;
            Throwable failure;
            decode: {
                // Each raw key is passed through a reflectively resolved static int-to-int method.
                // This first pass is used only for its count, which sets the size of roundKeys.
                if (keys != null) {
                    int keyCount = keys.length;
                    int[] decodedKeys = new int[keyCount];
                    for (int index = 0; index < keyCount; index++) {
                        int key = keys[index];
                        int decodedKey;
                        try {
                            Object[] keyArgs = {key};
                            Object keyMethod = ReflectionCache.lookup(1849100922);
                            if (keyMethod == null) {
                                // Touch slop is below 256 and uptime is positive, so offset is 24,
                                // the seed char is 0 and the length is 6.
                                int offset = 24 - (ViewConfiguration.getTouchSlop() >> 8);
                                long uptimeMillis = SystemClock.uptimeMillis();
                                long uptimeMillisAgain = SystemClock.uptimeMillis();
                                keyMethod = ReflectionCache.resolve(offset,
                                        (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 1),
                                        7 - (uptimeMillisAgain < 0L ? -1 : uptimeMillisAgain == 0L ? 0 : 1),
                                        -1494670869, false, "", new Class[]{int.class});
                            }
                            decodedKey = (Integer) ((Method) keyMethod).invoke(null, keyArgs);
                        } catch (Throwable caught) {
                            failure = caught;
                            break decode;
                        }
                        decodedKeys[index] = decodedKey;
                    }
                    keys = decodedKeys;
                }
                int keyCount = keys.length;
                int[] roundKeys = new int[keyCount];
                // Runs the same key transform again on a fresh read of intKeys; these results are
                // what the rounds actually use. Both passes start from the same array, so the
                // arraycopy below copies matching lengths.
                int[] sourceKeys = NetworkStateChangeReceiver.intKeys;
                if (sourceKeys != null) {
                    int sourceCount = sourceKeys.length;
                    int[] decodedSource = new int[sourceCount];
                    for (int index = 0; index < sourceCount; index++) {
                        int key = sourceKeys[index];
                        int decodedKey;
                        try {
                            Object[] keyArgs = {key};
                            Object keyMethod = ReflectionCache.lookup(1849100922);
                            if (keyMethod == null) {
                                int offset = (ViewConfiguration.getJumpTapTimeout() >> 16) + 24;
                                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                                double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                keyMethod = ReflectionCache.resolve(offset,
                                        (char) ((currentThreadTimeMillis < -1L ? -1
                                        : currentThreadTimeMillis == -1L ? 0 : 1) - 1),
                                        6 - (convertQuartSecToDecDegrees > 0.0 ? 1
                                        : convertQuartSecToDecDegrees == 0.0 ? 0 : -1), -1494670869, false, "",
                                        new Class[]{int.class});
                            }
                            decodedKey = (Integer) ((Method) keyMethod).invoke(null, keyArgs);
                        } catch (Throwable caught) {
                            failure = caught;
                            break decode;
                        }
                        decodedSource[index] = decodedKey;
                    }
                    sourceKeys = decodedSource;
                }
                System.arraycopy(sourceKeys, 0, roundKeys, 0, keyCount);
                cipherState.index = 0;
                rounds: while (true) {
                    // Each pass reads data[index] and data[index + 1], so index + 1 must stay in
                    // range for every block that starts.
                    if (cipherState.index < data.length) {
                        int step = decodeIndex + 99;
                        decodeCounter = step % 128;
                        int stepParity = step % 2;
                        block[0] = (char) (data[cipherState.index] >> 16);
                        block[1] = (char) data[cipherState.index];
                        block[2] = (char) (data[cipherState.index + 1] >> 16);
                        block[3] = (char) data[cipherState.index + 1];
                        // Chars are widened to non-negative ints before shifting, so each half is
                        // rebuilt exactly from its two 16-bit parts.
                        cipherState.left = (block[0] << 16) + block[1];
                        cipherState.right = (block[2] << 16) + block[3];
                        CipherState.prepareKeys(roundKeys);
                        // Sixteen rounds: XOR the left half with the round key, pass it through
                        // roundFunction and then a reflectively resolved combiner, and rotate the
                        // halves. After the loop the halves are swapped back and keys 16 and 17
                        // are applied.
                        for (int round = 0; round < 16; round++) {
                            cipherState.left ^= roundKeys[round];
                            int mixed = CipherState.roundFunction(cipherState.left);
                            int combined;
                            try {
                                Object[] roundArgs = new Object[4];
                                roundArgs[3] = cipherState;
                                roundArgs[2] = cipherState;
                                roundArgs[1] = mixed;
                                roundArgs[0] = cipherState;
                                Object roundMethod = ReflectionCache.lookup(1554694019);
                                if (roundMethod == null) {
                                    roundMethod = ReflectionCache.resolve(30 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                                            (char) (ImageFormat.getBitsPerPixel(0) + 1804),
                                            KeyEvent.keyCodeFromString("") + 6, -1804299246, false, "",
                                            new Class[]{Object.class, int.class, Object.class, Object.class});
                                }
                                // Any failure here leaves the rounds loop with failure set, and
                                // that failure is rethrown after the decode block.
                                combined = (Integer) ((Method) roundMethod).invoke(null, roundArgs);
                            } catch (Throwable caught) {
                                failure = caught;
                                break rounds;
                            }
                            cipherState.left = cipherState.right;
                            cipherState.right = combined;
                        }
                        int saved = cipherState.left;
                        cipherState.left = cipherState.right;
                        cipherState.right = saved;
                        cipherState.right ^= roundKeys[16];
                        cipherState.left ^= roundKeys[17];
                        int leftValue = cipherState.left;
                        int rightValue = cipherState.right;
                        block[0] = (char) (cipherState.left >>> 16);
                        block[1] = (char) cipherState.left;
                        block[2] = (char) (cipherState.right >>> 16);
                        block[3] = (char) cipherState.right;
                        CipherState.prepareKeys(roundKeys);
                        // The four chars land at positions 2·index through 2·index + 3, which
                        // lines up with two chars per consumed int.
                        chars[cipherState.index * 2] = block[0];
                        chars[cipherState.index * 2 + 1] = block[1];
                        chars[cipherState.index * 2 + 2] = block[2];
                        chars[cipherState.index * 2 + 3] = block[3];
                        try {
                            Object[] advanceArgs = {cipherState, cipherState};
                            Object advanceMethod = ReflectionCache.lookup(1425164576);
                            if (advanceMethod == null) {
                                advanceMethod = ReflectionCache.resolve(456 - (ViewConfiguration.getPressedStateDuration() >> 16),
                                        (char) (57476 - KeyEvent.normalizeMetaState(0)), Color.argb(0, 0, 0, 0) + 6,
                                        -1674812751, false, "", new Class[]{Object.class, Object.class});
                            }
                            ((Method) advanceMethod).invoke(null, advanceArgs);
                            continue;
                        } catch (Throwable caught) {
                            Throwable cause = caught.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw caught;
                        }
                    }
                    // Reached once index is no longer below data.length; it copies exactly length
                    // chars from the buffer.
                    String text = new String(chars, 0, length);
                    int step = decodeCounter + 77;
                    decodeIndex = step % 128;
                    if (step % 2 == 0) {
                        throw null;
                    }
                    out[0] = text;
                    return;
                }
            }
            // Reached only after a key-transform or round failure; the cause is rethrown when
            // present, otherwise the failure itself.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Must run before any call to decodeIntKeyedString; the static initialiser calls it first.
     */
    static void initIntKeys() {
        intKeys = new int[]{};
    }

    /**
     * Called from the static initialiser with stateCounterB at 0: step is 21, so stateIndexB
     * becomes 21 with odd parity, then counter becomes 35 and stateIndexB ends at 35.
     */
    static void initSeedValue() {
        int zero = 2 % 2;
        int counter = stateCounterB;
        int step = counter + 21;
        stateIndexB = step % 128;
        int parity = step % 2;
        seedValue = 1384952508;
        if (parity == 0) {
            int trap = 81 / 0;
        }
        counter += 35;
        stateIndexB = counter % 128;
        int counterParity = counter % 2;
    }

    /**
     * Output length is count·8 + 4; for example count 1 gives 12 bytes. Byte 0 is start + 77, and
     * each later byte is the previous one minus the next table entry, starting at index 74 −
     * offset. Callers pass bytes, which widen to short with their sign.
     */
    private static void decodeByteStringA(short count, short offset, short start, Object[] out) {
        int length = count * 8 + 4;
        byte[] table = encodedBytesA;
        int value = start + 77;
        int current = 74 - offset;
        byte[] bytes = new byte[length];
        decode: {
            int delta;
            int written;
            int cursor;
            if (table == null) {
                delta = value;
                written = 0;
                cursor = current;
            } else {
                int first = 0;
                written = first + 1;
                bytes[first] = (byte) value;
                if (written == length) {
                    break decode;
                }
                // The first delta is read at the starting index; the loop then increments cursor
                // before each later read, so the entries are consumed in order.
                delta = table[current];
                cursor = current;
                current = value;
            }
            while (true) {
                cursor++;
                int slot = written;
                current += -delta;
                written = slot + 1;
                bytes[slot] = (byte) current;
                if (written == length) {
                    break;
                }
                delta = table[cursor];
            }
        }
        // String(byte[], int hibyte) with hibyte 0 maps each byte to the char (b & 0xff), one char
        // per byte.
        out[0] = new String(bytes, 0);
    }

    /**
     * Output length is size·23 + 5; for example size 1 gives 28 bytes. Byte 0 is 111 − seed·29, so
     * seed 2 gives 53, and each later byte is the previous one minus the next table entry plus 3,
     * starting at index start·4 + 4.
     */
    private static void decodeByteStringD(short seed, short size, byte start, Object[] out) {
        byte[] table = encodedBytesD;
        int value = 111 - seed * 29;
        int cursor = start * 4 + 4;
        int scaled = size * 23;
        byte[] bytes = new byte[scaled + 5];
        int last = scaled + 4;
        int written = -1;
        decode: {
            int delta;
            if (table == null) {
                delta = last;
            } else {
                written++;
                bytes[written] = (byte) value;
                if (written == last) {
                    break decode;
                }
                delta = table[cursor];
            }
            while (true) {
                // The running value is an int and is narrowed only when stored, so carries beyond
                // 8 bits continue into the following bytes' arithmetic.
                value = value + -delta + 3;
                cursor++;
                written++;
                bytes[written] = (byte) value;
                if (written == last) {
                    break;
                }
                delta = table[cursor];
            }
        }
        // The hibyte 0 constructor maps each byte to a char in 0..255, as in decodeByteStringA.
        out[0] = new String(bytes, 0);
    }

    // Lets a checked Throwable escape without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // After erasure the cast to T is unchecked, so the original Throwable is thrown unchanged.
        // The RuntimeException return type is never produced; it only lets callers write "throw
        // rethrowUnchecked(e)" so the compiler treats that path as ending.
        throw (T) thrown;
    }
}
