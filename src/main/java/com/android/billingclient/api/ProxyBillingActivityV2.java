package com.android.billingclient.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.common.AlternativeBillingResultCallback;
import app.common.DebugLog;
import app.common.DecodeState;
import app.common.ExternalPaymentResultCallback;
import app.common.OfferFlowResultCallback;
import app.common.ReflectionCache;

public class ProxyBillingActivityV2 extends ComponentActivity {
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
    private static char[] charTable;
    private static int charTableKey;
    private static boolean useCharIndices;
    private static boolean useByteIndices;
    public ResultReceiver alternativeBillingReceiver;
    public ResultReceiver offerFlowReceiver;
    private ActivityResultLauncher<IntentSenderRequest> offerFlowLauncher;
    private ActivityResultLauncher<IntentSenderRequest> alternativeBillingLauncher;
    private ActivityResultLauncher<IntentSenderRequest> externalPaymentLauncher;
    public ResultReceiver externalPaymentReceiver;

    static {
        lookupNameKey = 228;
        decodeCounter = 0;
        decodeCounterAlt = 1;
        classNameBytes = new byte[]{};
        classNameKey = 52;
        fieldNameBytes = new byte[]{};
        fieldNameKey = 163;
        branchCounter = 0;
        branchCounterAlt = 1;
        charTable = new char[]{};
        charTableKey = 541191516;
        useCharIndices = true;
        useByteIndices = true;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        try {
            int ignored = 2 % 2;
            super.onCreate(bundle);
            alternativeBillingLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
                    new AlternativeBillingResultCallback(this));
            Object stampHighField = ReflectionCache.lookup(-1446991170);
            if (stampHighField == null) {
                int loadArg = TextUtils.indexOf("", '0', 0, 0) + 73;
                char loadKey = (char) (31159 - (ViewConfiguration.getPressedStateDuration() >> 16));
                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                int loadLength = 7 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1);
                byte[] nameBytes = fieldNameBytes;
                byte valueSeed = (byte) (nameBytes[52] + 1);
                byte indexSeed = (byte) nameBytes[24];
                Object[] nameOut = new Object[1];
                decodeFieldName(valueSeed, indexSeed, (byte) (indexSeed + 1), nameOut);
                stampHighField = ReflectionCache.resolve(loadArg, loadKey, loadLength, 1629389103, false, (String) nameOut[0], null);
            }
            long cachedStampHigh = ((Field) stampHighField).getLong(null);
            int stampClassKey = ((Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null, null)).getApplicationContext().getPackageName().codePointAt(2) + 18;
            byte[] stampClassIndices = {};
            Object[] stampClassOut = new Object[1];
            decodeString(stampClassKey, null, null, stampClassIndices, stampClassOut);
            Class<?> stampClass = Class.forName((String) stampClassOut[0]);
            int stampMethodKey = ((Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null, null)).getApplicationContext().getResources().getString(2131952556).substring(0, 7)
                    .length() + 120;
            byte[] stampMethodIndices = {};
            Object[] stampMethodOut = new Object[1];
            decodeString(stampMethodKey, null, null, stampMethodIndices, stampMethodOut);
            long currentStamp = ((Long) stampClass.getDeclaredMethod((String) stampMethodOut[0]).invoke(null)).longValue();
            Object stampField = ReflectionCache.lookup(1199207242);
            if (stampField == null) {
                int loadArg = (byte) KeyEvent.getModifierMetaStateMask() + 73;
                char loadKey = (char) (31159 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                int loadLength = Color.green(0) + 6;
                byte valueSeed = (byte) (fieldNameKey & 0x78);
                byte lengthSeed = (byte) fieldNameBytes[17];
                Object[] nameOut = new Object[1];
                decodeFieldName(valueSeed, (byte) (valueSeed | 0xa), lengthSeed, nameOut);
                stampField = ReflectionCache.resolve(loadArg, loadKey, loadLength, -1885054757, false, (String) nameOut[0], null);
            }
            Object[] checkResult;
            // The cached check result is reused while the stored value still matches the current one
            if (cachedStampHigh == currentStamp - (((Field) stampField).getLong(null) << 53 >>> 53) >> 11) {
                Object resultField = ReflectionCache.lookup(390247867);
                if (resultField == null) {
                    float maxVolume = AudioTrack.getMaxVolume();
                    int loadArg = 73 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
                    float minVolume = AudioTrack.getMinVolume();
                    char loadKey = (char) (31159 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
                    int loadLength = 6 - View.getDefaultSize(0, 0);
                    byte[] nameBytes = fieldNameBytes;
                    byte valueSeed = (byte) (nameBytes[5] - 1);
                    byte lengthSeed = (byte) nameBytes[25];
                    Object[] nameOut = new Object[1];
                    decodeFieldName(valueSeed, (byte) (valueSeed | 0x45), lengthSeed, nameOut);
                    resultField = ReflectionCache.resolve(loadArg, loadKey, loadLength, -543384022, false, (String) nameOut[0], null);
                }
                Object[] cachedResult = (Object[]) ((Field) resultField).get(null);
                checkResult = new Object[4];
                checkResult[1] = new int[1];
                int[] expected = (int[]) (checkResult[2] = new int[1]);
                int[] actual = (int[]) (checkResult[3] = new int[1]);
                int cachedActual = ((int[]) cachedResult[3])[0];
                int cachedExpected = ((int[]) cachedResult[2])[0];
                String[] entries = (String[]) cachedResult[0];
                ((int[]) actual)[0] = cachedActual;
                ((int[]) expected)[0] = cachedExpected;
                int screenHeightDp = ((Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null, null)).getResources().getConfiguration().screenHeightDp;
                int inverted = ~screenHeightDp;
                int mixed = 1631529461 + (screenHeightDp | 0xcd86fb5) * 140 + (~(0xcd86fb5 | inverted) | 0x22010008) * -280
                        + (~(screenHeightDp | 0xddfefff7) | (~(0x26d10718 | inverted) | 0x80868a5)) * 140 + 1431427867;
                int shifted = mixed << 13 ^ mixed;
                int folded = shifted ^ shifted >>> 17;
                ((int[]) checkResult[1])[0] = folded ^ folded << 5;
                checkResult[0] = entries;
            } else {
                Context baseContext = getBaseContext();
                if (baseContext == null) {
                    int step = branchCounterAlt + 99;
                    branchCounter = step % 128;
                    int parity = step % 2;
                    int contextClassKey = 127 - TextUtils.getTrimmedLength("");
                    byte[] contextClassIndices = {};
                    Object[] contextClassOut = new Object[1];
                    decodeString(contextClassKey, null, null, contextClassIndices, contextClassOut);
                    Class<?> contextClass = Class.forName((String) contextClassOut[0]);
                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                    int contextMethodKey = (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 126;
                    byte[] contextMethodIndices = {};
                    Object[] contextMethodOut = new Object[1];
                    decodeString(contextMethodKey, null, null, contextMethodIndices, contextMethodOut);
                    baseContext = (Context) contextClass.getMethod((String) contextMethodOut[0]).invoke(null, null);
                }
                if (baseContext != null) {
                    if (baseContext instanceof ContextWrapper) {
                        int step = branchCounter + 113;
                        branchCounterAlt = step % 128;
                        int parity = step % 2;
                        if (((ContextWrapper) baseContext).getBaseContext() == null) {
                            baseContext = null;
                        } else {
                            baseContext = baseContext.getApplicationContext();
                        }
                    } else {
                        baseContext = baseContext.getApplicationContext();
                    }
                }
                int checkerClassKey = 127 - TextUtils.getOffsetAfter("", 0);
                byte[] checkerClassIndices = {};
                Object[] checkerClassOut = new Object[1];
                decodeString(checkerClassKey, null, null, checkerClassIndices, checkerClassOut);
                Class<?> checkerClass = Class.forName((String) checkerClassOut[0]);
                int idMethodKey = (ViewConfiguration.getTouchSlop() >> 8) + 127;
                byte[] idMethodIndices = {};
                Object[] idMethodOut = new Object[1];
                decodeString(idMethodKey, null, null, idMethodIndices, idMethodOut);
                int instanceCode = ((Integer) checkerClass.getMethod((String) idMethodOut[0], Object.class).invoke(null, this)).intValue();
                int firstNameKey = TextUtils.getCapsMode("", 0, 0) + 127;
                byte[] firstNameIndices = {};
                String[] names = new String[2];
                Object[] firstNameOut = new Object[1];
                decodeString(firstNameKey, null, null, firstNameIndices, firstNameOut);
                names[0] = (String) firstNameOut[0];
                int secondNameKey = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 127;
                byte[] secondNameIndices = {};
                Object[] secondNameOut = new Object[1];
                decodeString(secondNameKey, null, null, secondNameIndices, secondNameOut);
                names[1] = (String) secondNameOut[0];
                try {
                    Object[] checkArgs = new Object[5];
                    checkArgs[4] = 1431427867;
                    checkArgs[3] = 16;
                    checkArgs[2] = instanceCode;
                    checkArgs[1] = names;
                    checkArgs[0] = baseContext;
                    byte valueSeed = (byte) 0;
                    byte indexSeed = (byte) valueSeed;
                    Object[] verifierClassOut = new Object[1];
                    decodeClassName(valueSeed, indexSeed, (byte) indexSeed, verifierClassOut);
                    Class<?> verifierClass = Class.forName((String) verifierClassOut[0]);
                    byte methodValueSeed = (byte) 1;
                    byte methodIndexSeed = (byte) methodValueSeed;
                    Object[] verifierMethodOut = new Object[1];
                    decodeClassName(methodValueSeed, methodIndexSeed, (byte) (methodIndexSeed - 1), verifierMethodOut);
                    checkResult = (Object[]) verifierClass.getMethod((String) verifierMethodOut[0], Context.class, String[].class, int.class, int.class,
                            int.class).invoke(null, checkArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int freshExpected = ((int[]) checkResult[2])[0];
                int freshActual = ((int[]) checkResult[3])[0];
                if (baseContext != null) {
                    Object storedResultField = ReflectionCache.lookup(390247867);
                    if (storedResultField == null) {
                        int loadArg = (byte) KeyEvent.getModifierMetaStateMask() + 73;
                        char loadKey = (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 31159);
                        int loadLength = (ViewConfiguration.getFadingEdgeLength() >> 16) + 6;
                        byte[] nameBytes = fieldNameBytes;
                        byte valueSeed = (byte) (nameBytes[5] - 1);
                        byte lengthSeed = (byte) nameBytes[25];
                        Object[] nameOut = new Object[1];
                        decodeFieldName(valueSeed, (byte) (valueSeed | 0x45), lengthSeed, nameOut);
                        storedResultField = ReflectionCache.resolve(loadArg, loadKey, loadLength, -543384022, false, (String) nameOut[0], null);
                    }
                    ((Field) storedResultField).set(null, checkResult);
                    long refreshedStamp;
                    try {
                        int refreshClassKey = ((Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                                .invoke(null, null)).getApplicationContext().getResources().getString(2131953274)
                                .substring(0, 3).codePointAt(2) + 41;
                        byte[] refreshClassIndices = {};
                        Object[] refreshClassOut = new Object[1];
                        decodeString(refreshClassKey, null, null, refreshClassIndices, refreshClassOut);
                        Class<?> refreshClass = Class.forName((String) refreshClassOut[0]);
                        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                        int refreshMethodKey = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 127;
                        byte[] refreshMethodIndices = {};
                        Object[] refreshMethodOut = new Object[1];
                        decodeString(refreshMethodKey, null, null, refreshMethodIndices, refreshMethodOut);
                        refreshedStamp = ((Long) refreshClass.getDeclaredMethod((String) refreshMethodOut[0]).invoke(null)).longValue();
                    } catch (Exception e) {
                        throw new RuntimeException();
                    }
                    Long boxedStamp = refreshedStamp;
                    Object storedStampField = ReflectionCache.lookup(1199207242);
                    if (storedStampField == null) {
                        int loadArg = 72 - ExpandableListView.getPackedPositionGroup(0L);
                        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        char loadKey = (char) ((convertQuartSecToDecDegrees > 0.0 ? 1
                                : convertQuartSecToDecDegrees == 0.0 ? 0 : -1) + 31159);
                        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                        int loadLength = 7 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
                        byte valueSeed = (byte) (fieldNameKey & 0x78);
                        byte lengthSeed = (byte) fieldNameBytes[17];
                        Object[] nameOut = new Object[1];
                        decodeFieldName(valueSeed, (byte) (valueSeed | 0xa), lengthSeed, nameOut);
                        storedStampField = ReflectionCache.resolve(loadArg, loadKey, loadLength, -1885054757, false, (String) nameOut[0], null);
                    }
                    ((Field) storedStampField).set(null, boxedStamp);
                    Long boxedStampHigh = refreshedStamp >> 11;
                    Object storedStampHighField = ReflectionCache.lookup(-1446991170);
                    if (storedStampHighField == null) {
                        int loadArg = 72 - KeyEvent.getDeadChar(0, 0);
                        char loadKey = (char) (TextUtils.getCapsMode("", 0, 0) + 31159);
                        int loadLength = 6 - (KeyEvent.getMaxKeyCode() >> 16);
                        byte[] nameBytes = fieldNameBytes;
                        byte valueSeed = (byte) (nameBytes[52] + 1);
                        byte indexSeed = (byte) nameBytes[24];
                        Object[] nameOut = new Object[1];
                        decodeFieldName(valueSeed, indexSeed, (byte) (indexSeed + 1), nameOut);
                        storedStampHighField = ReflectionCache.resolve(loadArg, loadKey, loadLength, 1629389103, false, (String) nameOut[0], null);
                    }
                    ((Field) storedStampHighField).set(null, boxedStampHigh);
                }
            }
            int expectedValue = ((int[]) checkResult[2])[0];
            int actualValue = ((int[]) checkResult[3])[0];
            Object[] verifiedResult;
            if (actualValue == expectedValue) {
                verifiedResult = new Object[4];
                verifiedResult[1] = new int[1];
                int[] expected = (int[]) (verifiedResult[2] = new int[1]);
                int[] actual = (int[]) (verifiedResult[3] = new int[1]);
                int previousCheck = ((int[]) checkResult[1])[0];
                int previousActual = ((int[]) checkResult[3])[0];
                int previousExpected = ((int[]) checkResult[2])[0];
                String[] entries = (String[]) checkResult[0];
                ((int[]) actual)[0] = previousActual;
                ((int[]) expected)[0] = previousExpected;
                int myPid = android.os.Process.myPid();
                int inverted = ~myPid;
                int mask = ~(0x347404b | inverted) | 0xc80808a4 | ~(0x36f0b719 | inverted);
                int mixed = previousCheck + (112020487 + (~(myPid | 0xfdbffff6) | mask) * 590 + mask * -1180
                        + (~(0xc90f48e6 | inverted) | ~(inverted | 0xfcb8bfb4)) * 590);
                int shifted = mixed << 13 ^ mixed;
                int folded = shifted ^ shifted >>> 17;
                ((int[]) verifiedResult[1])[0] = folded ^ folded << 5;
                verifiedResult[0] = entries;
            } else {
                List entryList = new ArrayList<>();
                String[] entries = (String[]) checkResult[0];
                if (entries != null) {
                    for (int index = 0; index < entries.length; index++) {
                        entryList.add(entries[index]);
                    }
                }
                // Mismatched check values end in a division by zero
                Toast.makeText(null, actualValue / ((actualValue - 1) * actualValue % 2), 0).show();
                verifiedResult = new Object[4];
                verifiedResult[1] = new int[1];
                int[] expected = (int[]) (verifiedResult[2] = new int[1]);
                int[] actual = (int[]) (verifiedResult[3] = new int[1]);
                int previousCheck = ((int[]) checkResult[1])[0];
                int previousActual = ((int[]) checkResult[3])[0];
                int previousExpected = ((int[]) checkResult[2])[0];
                String[] copiedEntries = (String[]) checkResult[0];
                ((int[]) actual)[0] = previousActual;
                ((int[]) expected)[0] = previousExpected;
                int identityHashCode = System.identityHashCode(this);
                int inverted = ~(identityHashCode | 0xefeea324);
                int mixed = previousCheck + (-2085191734 + (~(~identityHashCode | 0xefeea324) | 0x10014409) * -245 + inverted * -245
                        + (inverted | 0x239819f2) * 245);
                int shifted = mixed << 13 ^ mixed;
                int folded = shifted ^ shifted >>> 17;
                ((int[]) verifiedResult[1])[0] = folded ^ folded << 5;
                verifiedResult[0] = copiedEntries;
            }
            this.externalPaymentLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
                    new ExternalPaymentResultCallback(this));
            offerFlowLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
                    new OfferFlowResultCallback(this));
            if (bundle == null) {
                int step = branchCounterAlt + 109;
                branchCounter = step % 128;
                if (step % 2 != 0) {
                    DebugLog.log("Launching Play Store billing dialog", "ProxyBillingActivityV2");
                    getIntent().hasExtra("ALTERNATIVE_BILLING_ONLY_DIALOG_INTENT");
                    throw null;
                }
                DebugLog.log("Launching Play Store billing dialog", "ProxyBillingActivityV2");
                if (getIntent().hasExtra("ALTERNATIVE_BILLING_ONLY_DIALOG_INTENT")) {
                    PendingIntent pendingIntent = (PendingIntent) getIntent()
                            .getParcelableExtra("ALTERNATIVE_BILLING_ONLY_DIALOG_INTENT");
                    alternativeBillingReceiver = (ResultReceiver) getIntent()
                            .getParcelableExtra("alternative_billing_only_dialog_result_receiver");
                    alternativeBillingLauncher.launch(new IntentSenderRequest.Builder(pendingIntent).build(), null);
                    return;
                }
                if (getIntent().hasExtra("external_payment_dialog_pending_intent")) {
                    PendingIntent pendingIntent = (PendingIntent) getIntent()
                            .getParcelableExtra("external_payment_dialog_pending_intent");
                    externalPaymentReceiver = (ResultReceiver) getIntent().getParcelableExtra("external_payment_dialog_result_receiver");
                    externalPaymentLauncher.launch(new IntentSenderRequest.Builder(pendingIntent).build(), null);
                    return;
                }
                if (getIntent().hasExtra("external_offer_flow_pending_intent")) {
                    PendingIntent pendingIntent = (PendingIntent) getIntent()
                            .getParcelableExtra("external_offer_flow_pending_intent");
                    offerFlowReceiver = (ResultReceiver) getIntent()
                            .getParcelableExtra("external_offer_flow_result_receiver");
                    offerFlowLauncher.launch(new IntentSenderRequest.Builder(pendingIntent).build(), null);
                    return;
                }
            } else {
                int check = ((int[]) verifiedResult[1])[0];
                int square = check * check - ~-(1624731977 * check) - 1;
                int product = -(check * -1117159677);
                int sum = (square ^ product) + ((product & square) << 1);
                int offsetSum = (sum ^ 0xb5e3a5a4) + ((0xb5e3a5a4 & sum) << 1);
                int high16 = offsetSum >> 16;
                int adjusted16 = (((0xfffe0001 | high16) << 1) - (high16 ^ 0xfffe0001)) / 65536 + 1;
                int high24 = offsetSum >> 24;
                int adjusted24 = ((high24 ^ 0xfffffe01) + ((high24 & ~0x1fe) << 1)) / 256;
                int combined = -((offsetSum ^ adjusted16) + ((adjusted16 & offsetSum) << 1) ^ (adjusted24 ^ 1) + ((adjusted24 & 1) << 1)) + 3;
                int high23 = combined >> 23;
                int adjusted23 = ((high23 & ~0x3fe) + (high23 | 0xfffffc01)) / 512;
                int incremented = ((adjusted23 | 1) << 1) - (adjusted23 ^ 1);
                // The substring start is derived from the check value computed above
                if (!!bundle.containsKey("8/10/28/21/alternative_billing_only_dialog_result_receiver"
                        .substring(65142 / ((combined & -(((incremented | 1) << 1) - (incremented ^ 1))) * 1974)))) {
                    alternativeBillingReceiver = (ResultReceiver) bundle.getParcelable("alternative_billing_only_dialog_result_receiver");
                }
                if (bundle.containsKey("external_payment_dialog_result_receiver")) {
                    int step = branchCounterAlt + 19;
                    branchCounter = step % 128;
                    int parity = step % 2;
                    externalPaymentReceiver = (ResultReceiver) bundle.getParcelable("external_payment_dialog_result_receiver");
                }
                if (bundle.containsKey("external_offer_flow_result_receiver")) {
                    offerFlowReceiver = (ResultReceiver) bundle.getParcelable("external_offer_flow_result_receiver");
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Builds a string from the character table, picking entries through one of the index arrays
    private static void decodeString(int offset, char[] charIndices, int[] intIndices, byte[] byteIndices, Object[] out) {
        try {
            int ignored = 2 % 2;
            DecodeState state = new DecodeState();
            char[] table = charTable;
            Throwable failure;
            decode: {
                if (table != null) {
                    int step = decodeCounterAlt + 49;
                    decodeCounter = step % 128;
                    int length;
                    char[] transformed;
                    int position;
                    if (step % 2 != 0) {
                        length = table.length;
                        transformed = new char[length];
                        position = 1;
                    } else {
                        length = table.length;
                        transformed = new char[length];
                        position = 0;
                    }
                    for (; position < length; position++) {
                        char original = table[position];
                        char charValue;
                        try {
                            Object[] args = {(int) original};
                            Object transform = ReflectionCache.lookup(-2016071617);
                            if (transform == null) {
                                float minVolume = AudioTrack.getMinVolume();
                                int loadArg = 72 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
                                char loadKey = (char) (31159 - View.MeasureSpec.getMode(0));
                                int loadLength = View.resolveSize(0, 0) + 6;
                                byte indexSeed = (byte) -1;
                                byte lengthSeed = (byte) (indexSeed + 1);
                                transform = ReflectionCache.resolve(loadArg, loadKey, loadLength, 1326128046, false, decodeLookupName(indexSeed, lengthSeed, lengthSeed),
                                        new Class[]{int.class});
                            }
                            charValue = (Character) ((Method) transform).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        transformed[position] = charValue;
                    }
                    table = transformed;
                }
                int tableKey = charTableKey;
                int key;
                try {
                    Object[] args = {tableKey};
                    Object keyMethod = ReflectionCache.lookup(-1873015235);
                    key = (Integer) ((Method) (keyMethod == null
                            ? ReflectionCache.resolve(108 - (ViewConfiguration.getWindowTouchSlop() >> 8),
                            (char) (62132 - KeyEvent.getDeadChar(0, 0)), Color.green(0) + 6, 1484924332, false, "",
                            new Class[]{int.class}) : keyMethod)).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break decode;
                }
                if (useByteIndices) {
                    state.length = byteIndices.length;
                    char[] decoded = new char[state.length];
                    state.index = 0;
                    while (state.index < state.length) {
                        decoded[state.index] = (char) (table[byteIndices[state.length
                                - 1 - state.index] + offset] - key);
                        try {
                            Object[] args = {state, state};
                            Object advance = ReflectionCache.lookup(-599218550);
                            if (advance == null) {
                                advance = ReflectionCache.resolve(KeyEvent.keyCodeFromString("") + 114,
                                        (char) (32726 - TextUtils.indexOf("", "")), 6 - Color.argb(0, 0, 0, 0),
                                        345410843, false, "", new Class[]{Object.class, Object.class});
                            }
                            ((Method) advance).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                    }
                    String decodedString = new String(decoded);
                    int step = decodeCounter + 13;
                    decodeCounterAlt = step % 128;
                    if (step % 2 == 0) {
                        throw null;
                    }
                    out[0] = decodedString;
                    return;
                }
                if (useCharIndices) {
                    int step = decodeCounterAlt + 71;
                    decodeCounter = step % 128;
                    int parity = step % 2;
                    state.length = charIndices.length;
                    char[] decoded = new char[state.length];
                    state.index = 0;
                    while (true) {
                        if (state.index >= state.length) {
                            out[0] = new String(decoded);
                            return;
                        }
                        int innerStep = decodeCounter + 3;
                        decodeCounterAlt = innerStep % 128;
                        if (innerStep % 2 == 0) {
                            decoded[state.index] = (char) (table[charIndices[(state.length
                                    - 1) * state.index] << offset] * key);
                            try {
                                Object[] args = {state, state};
                                Object advance = ReflectionCache.lookup(-599218550);
                                if (advance == null) {
                                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                    int loadArg = 113
                                            - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
                                    char loadKey = (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 32726);
                                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                    advance = ReflectionCache.resolve(loadArg, loadKey,
                                            7 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1),
                                            345410843, false, "", new Class[]{Object.class, Object.class});
                                }
                                ((Method) advance).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                        } else {
                            decoded[state.index] = (char) (table[charIndices[state.length
                                    - 1 - state.index] - offset] - key);
                            try {
                                Object[] args = {state, state};
                                Object advance = ReflectionCache.lookup(-599218550);
                                if (advance == null) {
                                    int loadArg = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 114;
                                    float complexToFloat = TypedValue.complexToFloat(0);
                                    advance = ReflectionCache.resolve(loadArg,
                                            (char) ((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)
                                            + 32726), Drawable.resolveOpacity(0, 0) + 6, 345410843, false, "",
                                            new Class[]{Object.class, Object.class});
                                }
                                ((Method) advance).invoke(null, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                        }
                    }
                }
                state.length = intIndices.length;
                char[] decoded = new char[state.length];
                state.index = 0;
                while (state.index < state.length) {
                    decoded[state.index] = (char) (table[intIndices[state.length
                            - 1 - state.index] - offset] - key);
                    state.index++;
                }
                String decodedString = new String(decoded);
                int step = decodeCounterAlt + 7;
                decodeCounter = step % 128;
                int parity = step % 2;
                out[0] = decodedString;
                return;
            }
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        int ignored = 2 % 2;
        int step = branchCounter + 105;
        branchCounterAlt = step % 128;
        int parity = step % 2;
        super.onSaveInstanceState(bundle);
        ResultReceiver receiver = alternativeBillingReceiver;
        if (receiver != null) {
            int innerStep = branchCounterAlt + 113;
            branchCounter = innerStep % 128;
            int innerParity = innerStep % 2;
            bundle.putParcelable("alternative_billing_only_dialog_result_receiver", receiver);
        }
        ResultReceiver paymentReceiver = this.externalPaymentReceiver;
        if (paymentReceiver != null) {
            int innerStep = branchCounter + 11;
            branchCounterAlt = innerStep % 128;
            if (innerStep % 2 == 0) {
                bundle.putParcelable("external_payment_dialog_result_receiver", paymentReceiver);
                throw null;
            }
            bundle.putParcelable("external_payment_dialog_result_receiver", paymentReceiver);
        }
        ResultReceiver offerReceiver = offerFlowReceiver;
        if (offerReceiver != null) {
            int innerStep = branchCounterAlt + 117;
            branchCounter = innerStep % 128;
            int innerParity = innerStep % 2;
            bundle.putParcelable("external_offer_flow_result_receiver", offerReceiver);
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        int ignored = 2 % 2;
        int step = branchCounter + 11;
        branchCounterAlt = step % 128;
        int parity = step % 2;
        super.attachBaseContext(context);
        if (parity == 0) {
            throw null;
        }
    }

    @Override
    public void onPause() {
        int ignored = 2 % 2;
        int step = branchCounterAlt + 107;
        branchCounter = step % 128;
        int parity = step % 2;
        super.onPause();
        if (parity != 0) {
            throw null;
        }
        int nextStep = branchCounter + 61;
        branchCounterAlt = nextStep % 128;
        int nextParity = nextStep % 2;
    }

    @Override
    public void onResume() {
        int ignored = 2 % 2;
        int step = branchCounter + 9;
        branchCounterAlt = step % 128;
        int parity = step % 2;
        super.onResume();
        if (parity == 0) {
            throw null;
        }
    }

    @Override
    public void onStart() {
        int ignored = 2 % 2;
        int step = branchCounter + 97;
        branchCounterAlt = step % 128;
        int parity = step % 2;
        super.onStart();
        int nextStep = branchCounterAlt + 77;
        branchCounter = nextStep % 128;
        int nextParity = nextStep % 2;
    }

    // Builds the member name used for a reflective lookup
    private static String decodeLookupName(int indexSeed, int lengthSeed, int valueSeed) {
        int scaled = lengthSeed * 3;
        int index = indexSeed + 4;
        int value = 110 - valueSeed * 2;
        byte[] source = lookupNameBytes;
        byte[] result = new byte[1 - scaled];
        int last = 0 - scaled;
        int position;
        if (source == null) {
            value = index + value;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            result[position] = (byte) value;
            if (position == last) {
                return new String(result, 0);
            }
            index++;
            position++;
            value += source[index];
        }
    }

    // Builds a field name from the field name bytes
    private static void decodeFieldName(byte valueSeed, byte indexSeed, int lengthSeed, Object[] out) {
        int value = 114 - valueSeed;
        int index = indexSeed + 4;
        byte[] source = fieldNameBytes;
        int scaled = lengthSeed * 8;
        byte[] result = new byte[44 - scaled];
        int last = 43 - scaled;
        int position;
        if (source == null) {
            position = 0;
            value += -last;
        } else {
            position = 0;
        }
        while (true) {
            result[position] = (byte) value;
            if (position == last) {
                out[0] = new String(result, 0);
                return;
            }
            index++;
            position++;
            value += -source[index];
        }
    }

    // Builds a class or method name from the class name bytes
    private static void decodeClassName(int valueSeed, short indexSeed, short lengthSeed, Object[] out) {
        int index = indexSeed * 4 + 4;
        byte[] source = classNameBytes;
        int value = valueSeed * 8 + 111;
        int length = lengthSeed * 4 + 5;
        byte[] result = new byte[length];
        int position;
        if (source == null) {
            index++;
            value = -value + length;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            result[position] = (byte) value;
            if (++position == length) {
                out[0] = new String(result, 0);
                return;
            }
            byte delta = source[index];
            index++;
            value = -delta + value;
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
