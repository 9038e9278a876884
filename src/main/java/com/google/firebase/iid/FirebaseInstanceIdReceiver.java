package com.google.firebase.iid;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.google.android.gms.cloudmessaging.CloudMessage;
import com.google.android.gms.cloudmessaging.CloudMessagingReceiver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import app.common.DecodeState;
import common.MessageProcessor;
import common.MessagingEvents;
import app.common.ReflectionCache;
import common.TaskWaiter;

public final class FirebaseInstanceIdReceiver extends CloudMessagingReceiver {
    private static short[] encodedChars;
    private static final byte[] lookupNameBytes = {};
    private static final int lookupNameKey;
    private static int decodeCounter;
    private static int decodeCounterAlt;
    private static final byte[] classNameBytes;
    private static final int classNameKey;
    private static final byte[] fieldNameBytes;
    private static final int fieldNameKey;
    private static int branchCounter;
    private static int branchCounterAlt;
    private static int positionKey;
    private static int countKey;
    private static int stepKey;
    private static byte[] encodedBytes;

    static {
        lookupNameKey = 215;
        decodeCounter = 0;
        decodeCounterAlt = 1;
        classNameBytes = new byte[]{};
        classNameKey = 59;
        fieldNameBytes = new byte[]{};
        fieldNameKey = 20;
        branchCounter = 0;
        branchCounterAlt = 1;
        positionKey = 333063278;
        countKey = -1889773183;
        stepKey = -1254099187;
        encodedBytes = new byte[]{};
    }

    @Override
    public final int onMessageReceive(Context context, CloudMessage message) {
        int unusedParity = 2 % 2;
        int resultCode;
        try {
            resultCode = TaskWaiter.awaitResult(new MessageProcessor(context).process(message.getIntent())).intValue();
        } catch (ExecutionException | InterruptedException e) {
            return 500;
        }
        int counter = branchCounter + 39;
        branchCounterAlt = counter % 128;
        if (counter % 2 == 0) {
            int trap = 27 / 0;
        }
        return resultCode;
    }

    @Override
    public final void onNotificationDismissed(Bundle bundle) {
        int unusedParity = 2 % 2;
        Intent intent = new Intent("com.google.firebase.messaging.NOTIFICATION_DISMISS").putExtras(bundle);
        if (intent != null && !"com.google.firebase.messaging.RECEIVE_DIRECT_BOOT".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null && "1".equals(extras.getString("google.c.a.e"))) {
                int counter = branchCounter + 27;
                branchCounterAlt = counter % 128;
                if (counter % 2 == 0) {
                    MessagingEvents.logDismiss("", intent.getExtras());
                    int trap = 39 / 0;
                } else {
                    MessagingEvents.logDismiss("", intent.getExtras());
                }
            }
        }
        int counter = branchCounter + 9;
        branchCounterAlt = counter % 128;
        if (counter % 2 == 0) {
            int trap = 62 / 0;
        }
    }

    // Runs the integrity check before passing the broadcast on to the base receiver
    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            Context targetContext = context;
            int unusedParity = 2 % 2;
            Object timestampField = ReflectionCache.lookup(-1446991170);
            int index = 0;
            if (timestampField == null) {
                int lookupStart = 72 - Color.argb(0, 0, 0, 0);
                char lookupKey = (char) (View.getDefaultSize(0, 0) + 31159);
                int lookupLength = 6 - View.getDefaultSize(0, 0);
                byte[] table = fieldNameBytes;
                byte first = (byte) (table[5] - 1);
                byte second = (byte) table[24];
                Object[] out = new Object[1];
                decodeFieldName(first, second, (byte) (second + 1), out);
                timestampField = ReflectionCache.resolve(lookupStart, lookupKey, lookupLength, 1629389103, false,
                        (String) out[0], null);
            }
            long storedShifted = ((Field) timestampField).getLong(null);
            byte classSign = (byte) (AndroidCharacter.getMirror('0') - 48);
            float length = PointF.length(0.0F, 0.0F);
            int classOffset = 1668907626 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
            int classStart = -122 - Color.alpha(0);
            int classIndex = -979611284 - TextUtils.getTrimmedLength("");
            short classMask = (short) (69 - Color.blue(0));
            Object[] classOut = new Object[1];
            decodeString(classSign, classOffset, classStart, classIndex, classMask, classOut);
            Class<?> sourceClass = Class.forName((String) classOut[0]);
            byte methodSign = (byte) TextUtils.getTrimmedLength("");
            int methodOffset = 1668907648 + (ViewConfiguration.getDoubleTapTimeout() >> 16);
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            int methodStart = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) - 122;
            int methodIndex = -979611280 + (ViewConfiguration.getScrollBarFadeDuration() >> 16);
            short methodMask = (short) (66 - (ViewConfiguration.getEdgeSlop() >> 16));
            Object[] methodOut = new Object[1];
            decodeString(methodSign, methodOffset, methodStart, methodIndex, methodMask, methodOut);
            long currentValue = ((Long) sourceClass.getDeclaredMethod((String) methodOut[0]).invoke(null)).longValue();
            Object baseField = ReflectionCache.lookup(1199207242);
            if (baseField == null) {
                int lookupStart = 71 - TextUtils.lastIndexOf("", '0', 0, 0);
                char lookupKey = (char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 31159);
                int lookupLength = 5 - ImageFormat.getBitsPerPixel(0);
                byte[] table = fieldNameBytes;
                byte first = (byte) table[17];
                byte second = (byte) table[25];
                Object[] out = new Object[1];
                decodeFieldName(first, (byte) (first | 0x28), second, out);
                baseField = ReflectionCache.resolve(lookupStart, lookupKey, lookupLength, -1885054757, false,
                        (String) out[0], null);
            }
            Object[] state;
            if (storedShifted == currentValue - (((Field) baseField).getLong(null) << 53 >>> 53) >> 11) {
                // Reuse the cached check result
                Object stateField = ReflectionCache.lookup(390247867);
                if (stateField == null) {
                    double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                    int lookupStart = 72 - (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1);
                    char lookupKey = (char) (31159 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    int lookupLength = 7 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
                    byte[] table = fieldNameBytes;
                    byte first = (byte) table[25];
                    byte second = (byte) (table[52] + 1);
                    Object[] out = new Object[1];
                    decodeFieldName(first, (byte) (first | 0x40), second, out);
                    stateField = ReflectionCache.resolve(lookupStart, lookupKey, lookupLength, -543384022, false,
                            (String) out[0], null);
                }
                Object[] cached = (Object[]) ((Field) stateField).get(null);
                state = new Object[4];
                state[1] = new int[1];
                int[] expected = (int[]) (state[2] = new int[1]);
                int[] actual = (int[]) (state[3] = new int[1]);
                int actualValue = ((int[]) cached[3])[0];
                int expectedValue = ((int[]) cached[2])[0];
                String[] messages = (String[]) cached[0];
                actual[0] = actualValue;
                expected[0] = expectedValue;
                int identityHashCode = System.identityHashCode(this);
                int inverted = ~identityHashCode;
                int mixed = 1675032761 + (identityHashCode | 0x1f1fffac) * 140 + (~(0x1f1fffac | inverted) | 0x800001) * -280
                        + (~(identityHashCode | 0xff7ffffe) | (~(0x14897721 | inverted) | 0xb16888c)) * 140 + 1478653861;
                int shifted = mixed << 13 ^ mixed;
                int folded = shifted ^ shifted >>> 17;
                ((int[]) state[1])[0] = folded ^ folded << 5;
                state[0] = messages;
            } else {
                if (context != null) {
                    if (context instanceof ContextWrapper) {
                        int counter = branchCounterAlt + 59;
                        branchCounter = counter % 128;
                        int parity = counter % 2;
                        if (((ContextWrapper) context).getBaseContext() == null) {
                            targetContext = null;
                        } else {
                            targetContext = context.getApplicationContext();
                        }
                    } else {
                        targetContext = context.getApplicationContext();
                    }
                }
                byte helperSign = (byte) KeyEvent.getDeadChar(0, 0);
                int helperOffset = (ViewConfiguration.getPressedStateDuration() >> 16) + 1668907663;
                int helperStart = -123 - ImageFormat.getBitsPerPixel(0);
                int helperIndex = -979611275 - (ViewConfiguration.getTapTimeout() >> 16);
                short helperMask = (short) (-81 - (ViewConfiguration.getScrollBarSize() >> 8));
                Object[] helperOut = new Object[1];
                decodeString(helperSign, helperOffset, helperStart, helperIndex, helperMask, helperOut);
                Class<?> helperClass = Class.forName((String) helperOut[0]);
                float maxVolume = AudioTrack.getMaxVolume();
                byte hashSign = (byte) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
                float minVolume = AudioTrack.getMinVolume();
                int hashOffset = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 1668907679;
                int hashStart = (ViewConfiguration.getScrollBarSize() >> 8) - 122;
                int hashIndex = -979611276 - (ViewConfiguration.getEdgeSlop() >> 16);
                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                short hashMask = (short) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 110);
                Object[] hashOut = new Object[1];
                decodeString(hashSign, hashOffset, hashStart, hashIndex, hashMask, hashOut);
                int hashValue = ((Integer) helperClass.getMethod((String) hashOut[0], Object.class).invoke(null, this)).intValue();
                byte firstSign = (byte) (android.os.Process.myPid() >> 22);
                int firstOffset = 1668907695 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                int firstStart = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 123;
                int firstIndex = View.combineMeasuredStates(0, 0) - 979611284;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                short firstMask = (short) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 82);
                String[] names = new String[2];
                Object[] firstOut = new Object[1];
                decodeString(firstSign, firstOffset, firstStart, firstIndex, firstMask, firstOut);
                names[0] = (String) firstOut[0];
                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                byte secondSign = (byte) (1 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1));
                int secondOffset = 1668907759 - KeyEvent.normalizeMetaState(0);
                int secondStart = -122 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
                long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                int secondIndex = (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1) - 979611285;
                long uptimeMillis = SystemClock.uptimeMillis();
                short secondMask = (short) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 33);
                Object[] secondOut = new Object[1];
                decodeString(secondSign, secondOffset, secondStart, secondIndex, secondMask, secondOut);
                names[1] = (String) secondOut[0];
                try {
                    Object[] args = new Object[5];
                    args[4] = 1478653861;
                    args[3] = 16;
                    args[2] = hashValue;
                    args[1] = names;
                    args[0] = targetContext;
                    byte[] table = classNameBytes;
                    byte classFirst = (byte) table[23];
                    byte classSecond = (byte) (classFirst + 1);
                    Object[] checkerOut = new Object[1];
                    decodeClassName(classFirst, classSecond, (byte) classSecond, checkerOut);
                    Class<?> checkerClass = Class.forName((String) checkerOut[0]);
                    byte methodKey = (byte) table[66];
                    Object[] checkOut = new Object[1];
                    decodeClassName((byte) 114, methodKey, (byte) methodKey, checkOut);
                    state = (Object[]) checkerClass.getMethod((String) checkOut[0], Context.class, String[].class, int.class,
                            int.class, int.class).invoke(null, args);
                } catch (Throwable thrown) {
                    Throwable cause = thrown.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw thrown;
                }
                int expectedCode = ((int[]) state[2])[0];
                int actualCode = ((int[]) state[3])[0];
                if (targetContext != null) {
                    // Store the fresh result together with the current timestamp
                    Object stateField = ReflectionCache.lookup(390247867);
                    if (stateField == null) {
                        long threadMillis = SystemClock.currentThreadTimeMillis();
                        int lookupStart = (threadMillis < -1L ? -1 : threadMillis == -1L ? 0 : 1) + 71;
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        char lookupKey = (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 31158);
                        int lookupLength = 6 - View.MeasureSpec.makeMeasureSpec(0, 0);
                        byte[] table = fieldNameBytes;
                        byte first = (byte) table[25];
                        byte second = (byte) (table[52] + 1);
                        Object[] out = new Object[1];
                        decodeFieldName(first, (byte) (first | 0x40), second, out);
                        stateField = ReflectionCache.resolve(lookupStart, lookupKey, lookupLength, -543384022, false,
                                (String) out[0], null);
                    }
                    ((Field) stateField).set(null, state);
                    long refreshedValue;
                    try {
                        byte refreshSign = (byte) TextUtils.indexOf("", "");
                        int refreshOffset = 1668907626 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                        int refreshStart = -122 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        int refreshIndex = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 979611285;
                        short refreshMask = (short) (69 - (ViewConfiguration.getKeyRepeatTimeout() >> 16));
                        Object[] refreshOut = new Object[1];
                        decodeString(refreshSign, refreshOffset, refreshStart, refreshIndex, refreshMask, refreshOut);
                        Class<?> refreshClass = Class.forName((String) refreshOut[0]);
                        byte callSign = (byte) (ViewConfiguration.getDoubleTapTimeout() >> 16);
                        int callOffset = TextUtils.indexOf("", '0', 0, 0) + 1668907649;
                        int callStart = -122 - (ViewConfiguration.getFadingEdgeLength() >> 16);
                        int callIndex = (android.os.Process.getThreadPriority(0) + 20 >> 6) - 979611280;
                        short callMask = (short) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 66);
                        Object[] callOut = new Object[1];
                        decodeString(callSign, callOffset, callStart, callIndex, callMask, callOut);
                        refreshedValue = ((Long) refreshClass.getDeclaredMethod((String) callOut[0]).invoke(null)).longValue();
                    } catch (Exception ex) {
                        throw new RuntimeException();
                    }
                    Long refreshed = refreshedValue;
                    Object storedBaseField = ReflectionCache.lookup(1199207242);
                    if (storedBaseField == null) {
                        int lookupStart = TextUtils.indexOf("", "", 0, 0) + 72;
                        char lookupKey = (char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 31159);
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        int lookupLength = 7 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
                        byte[] table = fieldNameBytes;
                        byte first = (byte) table[17];
                        byte second = (byte) table[25];
                        Object[] out = new Object[1];
                        decodeFieldName(first, (byte) (first | 0x28), second, out);
                        storedBaseField = ReflectionCache.resolve(lookupStart, lookupKey, lookupLength, -1885054757, false,
                                (String) out[0], null);
                    }
                    ((Field) storedBaseField).set(null, refreshed);
                    Long shiftedValue = refreshedValue >> 11;
                    Object shiftedField = ReflectionCache.lookup(-1446991170);
                    if (shiftedField == null) {
                        float volume = AudioTrack.getMaxVolume();
                        int lookupStart = (volume > 0.0F ? 1 : volume == 0.0F ? 0 : -1) + 71;
                        char lookupKey = (char) (31159 - Color.blue(0));
                        long uptime = SystemClock.uptimeMillis();
                        int lookupLength = 7 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1);
                        byte[] table = fieldNameBytes;
                        byte first = (byte) (table[5] - 1);
                        byte second = (byte) table[24];
                        Object[] out = new Object[1];
                        decodeFieldName(first, second, (byte) (second + 1), out);
                        shiftedField = ReflectionCache.resolve(lookupStart, lookupKey, lookupLength, 1629389103, false,
                                (String) out[0], null);
                    }
                    ((Field) shiftedField).set(null, shiftedValue);
                    int counter = branchCounter + 109;
                    branchCounterAlt = counter % 128;
                    int parity = counter % 2;
                }
            }
            int expectedCode = ((int[]) state[2])[0];
            int actualCode = ((int[]) state[3])[0];
            if (actualCode == expectedCode) {
                Object[] refreshedState = new Object[4];
                refreshedState[1] = new int[1];
                int[] expected = (int[]) (refreshedState[2] = new int[1]);
                int[] actual = (int[]) (refreshedState[3] = new int[1]);
                int seed = ((int[]) state[1])[0];
                int actualValue = ((int[]) state[3])[0];
                int expectedValue = ((int[]) state[2])[0];
                String[] messages = (String[]) state[0];
                actual[0] = actualValue;
                expected[0] = expectedValue;
                int identityHashCode = System.identityHashCode(this);
                int mixed = seed + (1096885414 + (~(0xc7d5feed | ~identityHashCode) | 0x4808a44) * -591
                        + (identityHashCode | 0xc7d5feed) * 591);
                int shifted = mixed << 13 ^ mixed;
                int folded = shifted ^ shifted >>> 17;
                ((int[]) refreshedState[1])[0] = folded ^ folded << 5;
                refreshedState[0] = messages;
                int counter = branchCounterAlt + 79;
                branchCounter = counter % 128;
                int parity = counter % 2;
                super.onReceive(context, intent);
                return;
            }
            List<String> messageList = new ArrayList<>();
            String[] messages = (String[]) state[0];
            if (messages != null) {
                int counter = branchCounterAlt + 1;
                branchCounter = counter % 128;
                int parity = counter % 2;
                for (; index < messages.length; index++) {
                    messageList.add(messages[index]);
                }
            }
            throw new RuntimeException(String.valueOf(actualCode));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Decodes an obfuscated string into out[0]
    private static void decodeString(byte xorKey, int position, int lengthSeed, int stepSeed, short addend, Object[] out) {
        try {
            int unusedParity = 2 % 2;
            DecodeState state = new DecodeState();
            StringBuilder builder = new StringBuilder();
            Throwable failure;
            decode: {
                int charCount;
                try {
                    Object[] args = new Object[2];
                    args[1] = countKey;
                    args[0] = lengthSeed;
                    Object mixMethod = ReflectionCache.lookup(2091307998);
                    if (mixMethod == null) {
                        int lookupStart = 83 - TextUtils.lastIndexOf("", '0', 0, 0);
                        char lookupKey = (char) ExpandableListView.getPackedPositionType(0L);
                        int lookupLength = Drawable.resolveOpacity(0, 0) + 6;
                        byte first = (byte) 0;
                        byte second = (byte) (first + 1);
                        mixMethod = ReflectionCache.resolve(lookupStart, lookupKey, lookupLength, -1267140529, false,
                                decodeLookupName(first, second, (byte) (second - 1)), new Class[]{int.class, int.class});
                    }
                    charCount = (Integer) ((Method) mixMethod).invoke(null, args);
                } catch (Throwable thrown) {
                    failure = thrown;
                    break decode;
                }
                int adjust;
                if (charCount == -1) {
                    int counter = decodeCounterAlt + 91;
                    decodeCounter = counter % 128;
                    int parity = counter % 2;
                    adjust = 1;
                } else {
                    adjust = 0;
                }
                if (adjust != 0) {
                    byte[] bytes = encodedBytes;
                    if (bytes != null) {
                        int counter = decodeCounterAlt + 85;
                        decodeCounter = counter % 128;
                        int parity = counter % 2;
                        int size = bytes.length;
                        byte[] copy = new byte[size];
                        for (int j = 0; j < size; j++) {
                            byte value = bytes[j];
                            byte converted;
                            try {
                                Object[] args = {(int) value};
                                Object convertMethod = ReflectionCache.lookup(-2015714125);
                                if (convertMethod == null) {
                                    long elapsedRealtime = SystemClock.elapsedRealtime();
                                    int lookupStart = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 71;
                                    char lookupKey = (char) (31159 - Color.red(0));
                                    float complexToFloat = TypedValue.complexToFloat(0);
                                    int lookupLength = 6 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
                                    byte zero = (byte) 0;
                                    convertMethod = ReflectionCache.resolve(lookupStart, lookupKey, lookupLength, 1325698850,
                                            false, decodeLookupName(zero, (byte) (zero | 0x13), zero), new Class[]{int.class});
                                }
                                converted = (Byte) ((Method) convertMethod).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decode;
                            }
                            copy[j] = converted;
                        }
                        bytes = copy;
                    }
                    if (bytes != null) {
                        byte[] table = encodedBytes;
                        int tableIndex;
                        try {
                            Object[] args = new Object[2];
                            args[1] = positionKey;
                            args[0] = position;
                            Object mixMethod = ReflectionCache.lookup(2091307998);
                            if (mixMethod == null) {
                                int lookupStart = ImageFormat.getBitsPerPixel(0) + 85;
                                char lookupKey = (char) Color.alpha(0);
                                int lookupLength = 6 - ExpandableListView.getPackedPositionGroup(0L);
                                byte first = (byte) 0;
                                byte second = (byte) (first + 1);
                                mixMethod = ReflectionCache.resolve(lookupStart, lookupKey, lookupLength, -1267140529, false,
                                        decodeLookupName(first, second, (byte) (second - 1)), new Class[]{int.class, int.class});
                            }
                            tableIndex = (Integer) ((Method) mixMethod).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break decode;
                        }
                        charCount = (byte) ((byte) (int) (table[tableIndex] ^ 0xb7795d768f5c59f8L)
                                + (int) (countKey ^ 0xb7795d768f5c59f8L));
                    } else {
                        charCount = (short) ((short) (int) (encodedChars[position
                                + (int) (positionKey ^ 0xb7795d768f5c59f8L)]
                                ^ 0xb7795d768f5c59f8L) + (int) (countKey ^ 0xb7795d768f5c59f8L));
                    }
                }
                if (charCount > 0) {
                    state.index = position + charCount - 2
                            + (int) (positionKey ^ 0xb7795d768f5c59f8L) + adjust;
                    Object appended;
                    try {
                        Object[] args = new Object[4];
                        args[3] = builder;
                        args[2] = stepKey;
                        args[1] = stepSeed;
                        args[0] = state;
                        Object stepMethod = ReflectionCache.lookup(37538813);
                        if (stepMethod == null) {
                            int lookupStart = TextUtils.getOffsetAfter("", 0) + 90;
                            char lookupKey = (char) (-1 - TextUtils.indexOf("", '0', 0, 0));
                            int lookupLength = View.MeasureSpec.getMode(0) + 6;
                            byte zero = (byte) 0;
                            byte zeroCopy = zero;
                            stepMethod = ReflectionCache.resolve(lookupStart, lookupKey, lookupLength, -891101076, false,
                                    decodeLookupName(zero, zeroCopy, zeroCopy),
                                    new Class[]{Object.class, int.class, int.class, Object.class});
                        }
                        appended = ((Method) stepMethod).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break decode;
                    }
                    ((StringBuilder) appended).append(state.current);
                    state.previous = state.current;
                    byte[] bytes = encodedBytes;
                    if (bytes != null) {
                        int size = bytes.length;
                        byte[] copy = new byte[size];
                        for (int j = 0; j < size; j++) {
                            copy[j] = (byte) (int) (bytes[j] ^ 0xb7795d768f5c59f8L);
                        }
                        bytes = copy;
                    }
                    int useBytes;
                    if (bytes != null) {
                        int counter = decodeCounter + 5;
                        decodeCounterAlt = counter % 128;
                        if (counter % 2 != 0) {
                            useBytes = 1;
                        } else {
                            useBytes = 0;
                        }
                    } else {
                        useBytes = 0;
                    }
                    state.count = 1;
                    while (state.count < charCount) {
                        if (useBytes != 0) {
                            byte value = (byte) (int) (encodedBytes[state.index--]
                                    ^ 0xb7795d768f5c59f8L);
                            state.current = (char) (state.previous + ((byte) (value + addend) ^ xorKey));
                        } else {
                            short value = (short) (int) (encodedChars[state.index--] ^ 0xb7795d768f5c59f8L);
                            state.current = (char) (state.previous + ((short) (value + addend) ^ xorKey));
                        }
                        builder.append(state.current);
                        state.previous = state.current;
                        state.count++;
                        int counter = decodeCounterAlt + 3;
                        decodeCounter = counter % 128;
                        int parity = counter % 2;
                    }
                }
                out[0] = builder.toString();
                return;
            }
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Builds a lookup name from the lookupNameBytes table
    private static String decodeLookupName(short first, short second, short third) {
        byte[] table = lookupNameBytes;
        int source = 4 - third * 4;
        int last = first * 3;
        int value = second * 3 + 65;
        byte[] result = new byte[last + 1];
        int pos;
        if (table == null) {
            value = -value + last;
            source++;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            result[pos] = (byte) value;
            if (pos == last) {
                return new String(result, 0);
            }
            pos++;
            value = -table[source] + value;
            source++;
        }
    }

    // Builds a field name from the fieldNameBytes table into out[0]
    private static void decodeFieldName(byte lengthKey, int start, short seed, Object[] out) {
        byte[] table = fieldNameBytes;
        int value = seed + 77;
        int source = start + 4;
        int scaled = lengthKey * 8;
        byte[] result = new byte[44 - scaled];
        int last = 43 - scaled;
        int pos = -1;
        if (table == null) {
            pos = -1;
            value = -source + last;
        }
        while (true) {
            pos++;
            result[pos] = (byte) value;
            source++;
            if (pos == last) {
                out[0] = new String(result, 0);
                return;
            }
            value = -table[source] + value;
        }
    }

    // Builds a class or method name from the classNameBytes table into out[0]
    private static void decodeClassName(int start, int lengthKey, byte seed, Object[] out) {
        int source = start + 4;
        int scaled = lengthKey * 88;
        byte[] table = classNameBytes;
        int value = 99 - seed * 17;
        byte[] result = new byte[116 - scaled];
        int last = 115 - scaled;
        int pos = -1;
        if (table == null) {
            value = last + value - 6;
        }
        while (true) {
            source++;
            pos++;
            result[pos] = (byte) value;
            if (pos == last) {
                out[0] = new String(result, 0);
                return;
            }
            value = value + table[source] - 6;
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
