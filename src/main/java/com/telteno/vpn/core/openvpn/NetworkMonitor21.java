/*
 * Watches the device's non-VPN networks for a VpnService, keeps the subset currently fit to carry
 * traffic, and reports changes to that subset and to each member's link properties through
 * NetworkListener. Events arrive from a ConnectivityManager network callback held by
 * NetworkCallbackRegistry and from the CONNECTIVITY_ACTION broadcast handled by onReceive; they
 * add or drop entries in knownNetworks or update a snapshot. Most paths end in refreshNetworks,
 * which rebuilds currentNetworks with collectCurrent, swaps it under the instance monitor, logs
 * the difference and wakes threads blocked in waitForNetwork. Several operations are reached
 * through dispatch, which picks a handler from a value computed from its integer arguments, and
 * the class, method and field names used by onReceive are produced at run time by the decode
 * helpers and resolved through ReflectionCache. The constructor registers both the callback and
 * the receiver, so stop must be called to release them.
 */
package com.telteno.vpn.core.openvpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.RouteInfo;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import app.common.DecodeState;
import app.common.LinkSnapshot;
import app.common.VpnCoreLog;
import app.common.NetworkCallbackRegistry;
import app.common.NetworkUtils;
import app.common.SaltSource;
import app.common.ReflectionCache;

/**
 * Registered by its own constructor as a receiver for CONNECTIVITY_ACTION; the same instance owns
 * the network callback, so one object handles both event sources and the shared knownNetworks and
 * currentNetworks lists.
 */
public class NetworkMonitor21 extends BroadcastReceiver {
    /**
     * Both methods are called synchronously from refreshNetworks or updateLinkProperties.
     * onCurrentNetworksChanged gets the new list only when it differs from the previous one by
     * network; onLinkChanged fires for a network that stays current but whose LinkSnapshot is not
     * sameAs the old one.
     */
    public interface NetworkListener {
        void onCurrentNetworksChanged(List<NetworkEntry> list);

        void onLinkChanged(Network network, LinkSnapshot linkSnapshot);
    }

    // Tables read by the string decoders
    private static char[] symbolTable;
    /**
     * Read by decodeText; when non-null, every char is first passed through a reflected mapping
     * helper before a slice is copied out. Assigned in initChars.
     */
    private static char[] symbolChars;
    /**
     * Assigned in initSymbols and passed as the third argument of the mixing helper in
     * decodeChars, so every decoded character depends on it.
     */
    private static long seedKey;
    /**
     * Delta pool that decodeKey walks after its first byte; with the length seed every call in
     * this class passes, no delta is read from it.
     */
    private static final byte[] emptyBytes = {};
    /**
     * Fixed at 26 and only used to derive decodeKey seeds in decodeText: 26 & 0x2c gives 8 and 26
     * >>> 2 gives 6.
     */
    private static final int shiftBase;
    /**
     * cursorA and cursorB are stepped against each other by the decoders, each write reduced mod
     * 128; decodeChars chooses its per-character branch from the parity of cursorB + 101.
     */
    private static int cursorA;
    private static int cursorB;
    /**
     * Delta pool read by decodeName; onReceive also takes seed bytes from it before calling
     * decodeName.
     */
    private static final byte[] nameBytes;
    private static final int nameOffset;
    /**
     * Delta pool read by decodeSeq; onReceive takes its seed bytes from fixed positions in it.
     */
    private static final byte[] textBytes;
    private static final int textOffset;
    // Counters stepped by the inserted control-flow checks
    private static int sequenceIndex;
    /**
     * sequenceIndex and sequenceBase are only ever assigned a non-negative sum reduced mod 128, so
     * both stay within 0..127; many methods below test the parity of such a sum and pick a branch
     * or throw on it.
     */
    private static int sequenceBase;
    private static int unusedState;
    private static int sequenceSpare;

    /**
     * Round-robin position for waitForNetworkOp when detection gives no answer; it is taken modulo
     * the current list size, so it may grow past that size.
     */
    private int lastChoice;
    /**
     * Every network reported as available, or seeded by the constructor, and not yet lost;
     * addNetwork checks contains first, so it holds no duplicates. collectCurrent filters it into
     * currentNetworks.
     */
    private final List<Network> knownNetworks = new ArrayList<>();
    /**
     * Replaced as a whole by refreshNetworks under synchronized(this) rather than edited, so a
     * reader holding the monitor sees one consistent list; only an entry's snapshot is changed in
     * place, by updateLinkProperties.
     */
    private List<NetworkEntry> currentNetworks = new ArrayList<>();
    /**
     * Used only for wait and notifyAll between refreshNetworks and waitForNetworkOp, separate from
     * the instance monitor that guards currentNetworks.
     */
    private final Object lock = new Object();
    /**
     * Source of the probe address octets in randomAddress.
     */
    private final Random random = new Random();
    private final Context context;
    private final VpnService vpnService;
    private final NetworkListener listener;
    private final ConnectivityManager connectivityManager;
    /**
     * Owns the ConnectivityManager callback; registered in the constructor and unregistered in
     * stop.
     */
    private final NetworkCallbackRegistry callbackRegistry;

    static {
        // The fields are set before initSymbols and initChars run, and initChars reads
        // sequenceBase, so it must stay after sequenceBase = 1: it then computes 1 + 125 = 126 and
        // 1 + 121 = 122, both even, and returns without throwing.
        shiftBase = 26;
        cursorA = 0;
        cursorB = 1;
        nameBytes = new byte[]{};
        nameOffset = 172;
        textBytes = new byte[]{};
        textOffset = 160;
        sequenceIndex = 0;
        sequenceBase = 1;
        unusedState = 0;
        sequenceSpare = 1;
        initSymbols();
        initChars();
        // With sequenceSpare at 1 this gives 86, an even value, so the division below is not
        // reached during class initialisation.
        int next = sequenceSpare + 85;
        unusedState = next % 128;
        if (next % 2 != 0) {
            int crash = 20 / 0;
        }
    }

    // Decodes the operation number from the arguments and runs it
    public static Object dispatch(int key, int noise1, int check, Object[] args, int noise2, int noise3,
            int noise4) {
        // Every shown caller fills noise1 to noise4 from SaltSource.next() and chooses only key
        // and check; op is a wrapping int polynomial of all seven values and decides the handler
        // below. The wrappers currentNetworkType, waitForNetwork, detectNetwork,
        // dispatchReadyCheck and dispatchAddNetwork each carry one fixed key and check pair, and
        // waitForNetworkOp and NetworkCallbackHandler reuse those pairs.
        int notKey = ~key;
        int mixA = check | notKey | ~noise2;
        int notCheck = ~check;
        int mixB = ~(noise2 | notKey) | ~(notKey | notCheck);
        int sum = key + check + noise1 + -92689393 * noise4 + 1942122663 * noise3;
        int sumSquared = sum * sum;
        int stage = key * 1048061654 + 1366922925 + check * 1048062268 + mixA * -307 + notCheck * 307
                + mixB * 307 + noise1 * 1048061961 + noise4 * 439444615 + noise3 * -1279783457
                + sumSquared * 173867008;
        int op = -665130586 * key - 357761024 + -674687396 * check + 4778405 * mixA + notCheck * -4778405
                + -4778405 * mixB + -669908992 * noise1 + -1056047104 * noise4 + -742522880 * noise3
                + -592117760 * sumSquared + stage * stage * -1898250240;
        boolean fallback = true;
        Object result;
        // Routing: op 1 returns a Boolean built from the counters, 2 runs detectNetworkOp, 3
        // waitForNetworkOp, 4 currentTypeOp, and any other value falls through to addNetworkOp.
        // Each handler casts args by position with the monitor in args[0], so the array a caller
        // builds must match the handler it reaches.
        if (op != 1) {
            result = op != 2
                    ? op != 3
                    ? op != 4 ? addNetworkOp(args) : currentTypeOp(args)
                    : waitForNetworkOp(args) : detectNetworkOp(args);
        } else {
            int zero = 2 % 2;
            int next = sequenceBase + 27;
            sequenceIndex = next % 128;
            // Returns false when sequenceBase + 27 is even and true when it is odd.
            result = next % 2 == 0 ? false : fallback;
        }
        return result;
    }

    /**
     * args[0] is the monitor and args[1] the Network. The add happens before the parity test, so
     * the network is already added even when the call then ends in an exception.
     */
    private static Object addNetworkOp(Object[] args) {
        NetworkMonitor21 monitor = (NetworkMonitor21) args[0];
        Network network = (Network) args[1];
        int zero = 2 % 2;
        int next = sequenceBase + 87;
        sequenceIndex = next % 128;
        int parity = next % 2;
        monitor.addNetwork(network);
        if (parity != 0) {
            int crash = 85 / 0;
        }
        return null;
    }

    /**
     * Entry point for NetworkCallbackHandler.onLost; the removal and its refresh run before either
     * parity test, so the lists are already updated if an exception follows.
     */
    static void handleLost(NetworkMonitor21 monitor, Network network) {
        int zero = 2 % 2;
        int next = sequenceBase + 9;
        sequenceIndex = next % 128;
        int parity = next % 2;
        monitor.removeNetwork(network);
        if (parity != 0) {
            int crash = 54 / 0;
        }
        int after = sequenceBase + 1;
        sequenceIndex = after % 128;
        if (after % 2 != 0) {
            throw null;
        }
    }

    /**
     * Called from NetworkCallbackHandler.onCapabilitiesChanged; updateCapabilities decides whether
     * the change affects the current list.
     */
    static void handleCapabilitiesChanged(NetworkMonitor21 monitor, Network network,
            NetworkCapabilities capabilities) {
        int zero = 2 % 2;
        int next = sequenceIndex + 47;
        sequenceBase = next % 128;
        int parity = next % 2;
        monitor.updateCapabilities(network, capabilities);
        if (parity == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        int after = sequenceIndex + 59;
        sequenceBase = after % 128;
        if (after % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
    }

    /**
     * Returns false on every path; only the counters change. onAvailable calls it and ignores the
     * result.
     */
    static boolean isReady() {
        int zero = 2 % 2;
        int next = sequenceBase + 95;
        int index = sequenceIndex = next % 128;
        int parity = next % 2;
        int after = index + 7;
        sequenceBase = after % 128;
        int afterParity = after % 2;
        return false;
    }

    /**
     * Called from NetworkCallbackHandler.onLinkPropertiesChanged; updateLinkProperties does the
     * work before the counter checks.
     */
    static void handleLinkPropertiesChanged(NetworkMonitor21 monitor, Network network, LinkProperties properties) {
        int zero = 2 % 2;
        int next = sequenceIndex + 107;
        sequenceBase = next % 128;
        int parity = next % 2;
        monitor.updateLinkProperties(network, properties);
        if (parity == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        int after = sequenceBase + 65;
        sequenceIndex = after % 128;
        if (after % 2 != 0) {
            throw null;
        }
    }

    // Decodes a string from symbolTable through reflectively loaded helpers
    private static void decodeChars(int offset, char key, int length, Object[] out) {
        // Fills out[0] with a string of length chars. For each position a symbol is read from
        // symbolTable, turned into a long by a reflected one-int helper, mixed with the position,
        // seedKey and key by a reflected four-argument helper, and stored; a second pass narrows
        // each long to a char. Each helper Method is cached in ReflectionCache under a fixed int
        // id and built with resolve only on a cache miss.
        try {
            int zero = 2 % 2;
            DecodeState counter = new DecodeState();
            long[] decoded = new long[length];
            counter.index = 0;
            int next = cursorA + 81;
            cursorB = next % 128;
            int parity = next % 2;
            // Nothing in this loop changes counter.index except the reflected advance helper
            // called with counter twice, so the loop only ends if that helper moves the index
            // forward.
            while (counter.index < length) {
                int step = cursorB + 101;
                cursorA = step % 128;
                Throwable failure;
                attempt: {
                    // Both branches make the same three reflected calls; they differ only in how
                    // the symbolTable index is formed from offset and position and in the platform
                    // calls that feed resolve on a cache miss.
                    if (step % 2 != 0) {
                        int position = counter.index;
                        char symbol = symbolTable[offset / position];
                        long expanded;
                        try {
                            Object[] expandArgs = {(int) symbol};
                            Object expandMethod = ReflectionCache.lookup(-1815429232);
                            if (expandMethod == null) {
                                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                int start = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 95;
                                char seed = (char) (26423 - (ViewConfiguration.getLongPressTimeout() >> 16));
                                int size = View.MeasureSpec.makeMeasureSpec(0, 0) + 6;
                                byte zeroByte = (byte) 0;
                                expandMethod = ReflectionCache.resolve(start, seed, size, 1528075265, false,
                                        decodeKey((byte) 15, zeroByte, (byte) zeroByte), new Class[]{int.class});
                            }
                            // invoke is given a null receiver, so the resolved Method must be
                            // static; its result is unboxed from Long.
                            expanded = (Long) ((Method) expandMethod).invoke(null, expandArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break attempt;
                        }
                        long positionValue = position;
                        long seedValue = seedKey;
                        long mixed;
                        try {
                            Object[] mixArgs = new Object[4];
                            mixArgs[3] = (int) key;
                            mixArgs[2] = seedValue;
                            mixArgs[1] = positionValue;
                            mixArgs[0] = expanded;
                            Object mixMethod = ReflectionCache.lookup(544760007);
                            if (mixMethod == null) {
                                mixMethod = ReflectionCache.resolve(View.MeasureSpec.getSize(0) + 30,
                                        (char) (1802 - android.os.Process.getGidForName("")),
                                        TextUtils.getTrimmedLength("") + 6, -391754922, false, "",
                                        new Class[]{long.class, long.class, long.class, int.class});
                            }
                            mixed = (Long) ((Method) mixMethod).invoke(null, mixArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break attempt;
                        }
                        // decoded is indexed by the position read before the calls, so the value
                        // lands at the index its symbol came from even though the advance helper
                        // changes counter.index.
                        decoded[position] = mixed;
                        try {
                            Object[] advanceArgs = {counter, counter};
                            Object advanceMethod = ReflectionCache.lookup(-814216503);
                            if (advanceMethod == null) {
                                advanceMethod = ReflectionCache.resolve((ViewConfiguration.getKeyRepeatDelay() >> 16) + 30,
                                        (char) (1803 - Color.alpha(0)), 6 - Color.red(0), 128328024, false, "",
                                        new Class[]{Object.class, Object.class});
                            }
                            ((Method) advanceMethod).invoke(null, advanceArgs);
                            continue;
                        } catch (Throwable e) {
                            failure = e;
                        }
                    } else {
                        int position = counter.index;
                        char symbol = symbolTable[offset + position];
                        long expanded;
                        try {
                            Object[] expandArgs = {(int) symbol};
                            Object expandMethod = ReflectionCache.lookup(-1815429232);
                            if (expandMethod == null) {
                                int start = 96 - TextUtils.indexOf("", "", 0, 0);
                                char seed = (char) (26423 - (ViewConfiguration.getJumpTapTimeout() >> 16));
                                int size = 6 - (ViewConfiguration.getPressedStateDuration() >> 16);
                                byte zeroByte = (byte) 0;
                                expandMethod = ReflectionCache.resolve(start, seed, size, 1528075265, false,
                                        decodeKey((byte) 15, zeroByte, (byte) zeroByte), new Class[]{int.class});
                            }
                            expanded = (Long) ((Method) expandMethod).invoke(null, expandArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break attempt;
                        }
                        long positionValue = position;
                        long seedValue = seedKey;
                        long mixed;
                        try {
                            Object[] mixArgs = new Object[4];
                            mixArgs[3] = (int) key;
                            mixArgs[2] = seedValue;
                            mixArgs[1] = positionValue;
                            mixArgs[0] = expanded;
                            Object mixMethod = ReflectionCache.lookup(544760007);
                            if (mixMethod == null) {
                                mixMethod = ReflectionCache.resolve(30 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
                                        (char) (1803 - Color.blue(0)), 5 - TextUtils.lastIndexOf("", '0', 0, 0),
                                        -391754922, false, "",
                                        new Class[]{long.class, long.class, long.class, int.class});
                            }
                            mixed = (Long) ((Method) mixMethod).invoke(null, mixArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break attempt;
                        }
                        decoded[position] = mixed;
                        try {
                            Object[] advanceArgs = {counter, counter};
                            Object advanceMethod = ReflectionCache.lookup(-814216503);
                            if (advanceMethod == null) {
                                advanceMethod = ReflectionCache.resolve(30 - ExpandableListView.getPackedPositionType(0L),
                                        (char) (ExpandableListView.getPackedPositionChild(0L) + 1804),
                                        (ViewConfiguration.getKeyRepeatDelay() >> 16) + 6, 128328024, false, "",
                                        new Class[]{Object.class, Object.class});
                            }
                            ((Method) advanceMethod).invoke(null, advanceArgs);
                            continue;
                        } catch (Throwable e) {
                            failure = e;
                        }
                    }
                }
                // Reached only through break attempt. A failing reflective call wraps the helper's
                // own exception as its cause, so the cause is thrown when present and the failure
                // itself otherwise.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            char[] chars = new char[length];
            counter.index = 0;
            while (counter.index < length) {
                // The cast keeps only the low 16 bits of each mixed long; the advance helper again
                // drives the index.
                chars[counter.index] = (char) (int) decoded[counter.index];
                try {
                    Object[] advanceArgs = {counter, counter};
                    Object advanceMethod = ReflectionCache.lookup(-814216503);
                    if (advanceMethod == null) {
                        int start = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 30;
                        float maxVolume = AudioTrack.getMaxVolume();
                        advanceMethod = ReflectionCache.resolve(start,
                                (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 1802),
                                6 - (ViewConfiguration.getScrollDefaultDelay() >> 16), 128328024, false, "",
                                new Class[]{Object.class, Object.class});
                    }
                    ((Method) advanceMethod).invoke(null, advanceArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            String text = new String(chars);
            int finish = cursorA + 53;
            cursorB = finish % 128;
            int finishParity = finish % 2;
            out[0] = text;
        } catch (Throwable t) {
            // rethrow lets checked throwables leave without a throws clause; on any failure out[0]
            // is left unassigned.
            throw rethrow(t);
        }
    }

    /**
     * Order matters: the callback and receiver are registered before the seeding loop, and each
     * network added while seeding goes through addNetwork, so the listener may already be called
     * several times before the constructor returns.
     */
    public NetworkMonitor21(Context context, VpnService service, NetworkListener listener) {
        this.context = context;
        vpnService = service;
        this.listener = listener;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        callbackRegistry = new NetworkCallbackRegistry(new Handler(Looper.getMainLooper()), connectivityManager,
                new NetworkCallbackHandler());
        // The request asks for the same six capabilities that matchesCapabilities checks in strict
        // mode: internet, not restricted, not a VPN, validated, foreground and not suspended.
        NetworkRequest.Builder builder = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND);
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED);
        callbackRegistry.register(builder.build());
        // Registered without a scheduler Handler, so onReceive runs on the main thread; stop
        // undoes this registration.
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // A result of -1 means no active network and skips seeding entirely; otherwise only
        // networks of the active legacy type are seeded.
        int activeType = activeNetworkType();
        if (activeType >= 0) {
            Network[] allNetworks = connectivityManager.getAllNetworks();
            int length = allNetworks.length;
            int index = 0;
            while (index < length) {
                int next = sequenceBase + 5;
                sequenceIndex = next % 128;
                candidate: {
                    Network network;
                    // The counter parity picks strict or relaxed capability checking; in relaxed
                    // mode isUsable never returns false, so on that branch only the NetworkInfo
                    // checks below filter.
                    if (next % 2 != 0) {
                        network = allNetworks[index];
                        if (!isUsable(network, false)) {
                            break candidate;
                        }
                    } else {
                        network = allNetworks[index];
                        if (!isUsable(network, true)) {
                            break candidate;
                        }
                    }
                    // getNetworkInfo may give null for a network that went away after
                    // getAllNetworks; such a network is skipped.
                    NetworkInfo info = connectivityManager.getNetworkInfo(network);
                    if (info != null && info.getType() == activeType) {
                        int step = sequenceBase + 5;
                        sequenceIndex = step % 128;
                        int stepParity = step % 2;
                        // addNetwork refreshes the current list for each network, so every seeded
                        // network can trigger listener calls.
                        addNetwork(network);
                        if (stepParity != 0) {
                            throw null;
                        }
                    }
                }
                index++;
                int zero = 2 % 2;
            }
        }
        int next = sequenceBase + 65;
        sequenceIndex = next % 128;
        if (next % 2 != 0) {
            int crash = 83 / 0;
        }
    }

    // Decodes a string from symbolChars through reflectively loaded helpers
    private static void decodeText(byte[] flags, boolean reverse, int[] params, Object[] out) {
        // params holds start, length, shift and rotation in that order. The chars are optionally
        // remapped, sliced, run through a chained per-character transform chosen by flags,
        // rotated, reversed and shifted down, in exactly that order, and changing the order
        // changes the result. The string goes to out[0]; any failure is rethrown unchecked with
        // out[0] left unset.
        try {
            int zero = 2 % 2;
            DecodeState counter = new DecodeState();
            int start = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] source = symbolChars;
            Throwable failure;
            attempt: {
                // When symbolChars is non-null a mapped copy is built with one reflected call per
                // char; the table itself is not changed.
                if (source != null) {
                    int sourceLength = source.length;
                    char[] mapped = new char[sourceLength];
                    for (int i = 0; i < sourceLength; i++) {
                        char symbol = source[i];
                        char mappedChar;
                        try {
                            Object[] mapArgs = {(int) symbol};
                            Object mapMethod = ReflectionCache.lookup(-2130826549);
                            if (mapMethod == null) {
                                mapMethod = ReflectionCache.resolve(48 - ExpandableListView.getPackedPositionGroup(0L),
                                        (char) (Color.rgb(0, 0, 0) + 16777216),
                                        6 - (android.os.Process.getThreadPriority(0) + 20 >> 6), 1210057050, false, "",
                                        new Class[]{int.class});
                            }
                            mappedChar = (Character) ((Method) mapMethod).invoke(null, mapArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break attempt;
                        }
                        mapped[i] = mappedChar;
                    }
                    source = mapped;
                }
                char[] chars = new char[length];
                // start and length must lie within the source array or arraycopy throws
                // IndexOutOfBoundsException.
                System.arraycopy(source, start, chars, 0, length);
                if (flags != null) {
                    int next = cursorB + 45;
                    cursorA = next % 128;
                    int parity = next % 2;
                    char[] decoded = new char[length];
                    counter.index = 0;
                    char previous = '\0';
                    while (true) {
                        if (counter.index >= length) {
                            int done = cursorA + 71;
                            cursorB = done % 128;
                            int doneParity = done % 2;
                            chars = decoded;
                            break;
                        }
                        // flags[i] equal to 1 picks one two-argument helper and any other value
                        // picks a second; both receive the current char and the previous output
                        // char. flags must hold at least length bytes.
                        if (flags[counter.index] == 1) {
                            int position = counter.index;
                            char current = chars[counter.index];
                            char result;
                            try {
                                Object[] pairArgs = new Object[2];
                                pairArgs[1] = (int) previous;
                                pairArgs[0] = (int) current;
                                Object pairMethod = ReflectionCache.lookup(-1885859905);
                                if (pairMethod == null) {
                                    int loadStart = 71 - (byte) KeyEvent.getModifierMetaStateMask();
                                    float pointLength = PointF.length(0.0F, 0.0F);
                                    char seed = (char) ((pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 31159);
                                    int size = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 6;
                                    byte zeroByte = (byte) 0;
                                    byte zeroCopy = (byte) zeroByte;
                                    pairMethod = ReflectionCache.resolve(loadStart, seed, size, 1195779118, false,
                                            decodeKey(zeroByte, zeroCopy, (byte) zeroCopy),
                                            new Class[]{int.class, int.class});
                                }
                                result = (Character) ((Method) pairMethod).invoke(null, pairArgs);
                            } catch (Throwable e) {
                                failure = e;
                                break attempt;
                            }
                            decoded[position] = result;
                            int step = cursorA + 45;
                            cursorB = step % 128;
                            int stepParity = step % 2;
                        } else {
                            int position = counter.index;
                            char current = chars[counter.index];
                            char result;
                            try {
                                Object[] pairArgs = new Object[2];
                                pairArgs[1] = (int) previous;
                                pairArgs[0] = (int) current;
                                Object pairMethod = ReflectionCache.lookup(-2015648309);
                                if (pairMethod == null) {
                                    int loadStart = Color.rgb(0, 0, 0) + 16777306;
                                    float scrollFriction = ViewConfiguration.getScrollFriction();
                                    char seed = (char) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
                                    int size = (android.os.Process.myPid() >> 22) + 6;
                                    byte maskedByte = (byte) (shiftBase & 0x2c);
                                    byte zeroByte = (byte) 0;
                                    pairMethod = ReflectionCache.resolve(loadStart, seed, size, 1325764186, false,
                                            decodeKey(maskedByte, zeroByte, (byte) zeroByte),
                                            new Class[]{int.class, int.class});
                                }
                                result = (Character) ((Method) pairMethod).invoke(null, pairArgs);
                            } catch (Throwable e) {
                                // A failure here is thrown at once instead of breaking out of
                                // attempt; the outer catch still rethrows it unchanged.
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            decoded[position] = result;
                        }
                        // Chaining: each output char becomes the second argument for the next
                        // position, and the first position uses '\0'.
                        previous = decoded[counter.index];
                        try {
                            Object[] advanceArgs = {counter, counter};
                            Object advanceMethod = ReflectionCache.lookup(1311391820);
                            if (advanceMethod == null) {
                                int loadStart = AndroidCharacter.getMirror('0') + 48;
                                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                char seed = (char) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)
                                        + 26422);
                                int size = TextUtils.lastIndexOf("", '0', 0) + 7;
                                byte shiftedByte = (byte) (shiftBase >>> 2);
                                byte zeroByte = (byte) 0;
                                advanceMethod = ReflectionCache.resolve(loadStart, seed, size, -2030801955, false,
                                        decodeKey(shiftedByte, zeroByte, (byte) zeroByte),
                                        new Class[]{Object.class, Object.class});
                            }
                            ((Method) advanceMethod).invoke(null, advanceArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break attempt;
                        }
                    }
                }
                // Rotates left by rotation: with length 5 and rotation 2, abcde becomes cdeab,
                // since copy[0..1] moves to the last two slots and copy[2..4] to the front.
                // rotation must not exceed length.
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int split = length - rotation;
                    System.arraycopy(copy, 0, chars, split, rotation);
                    System.arraycopy(copy, rotation, chars, 0, split);
                }
                // Reverses after rotation, so in the example above cdeab becomes baedc.
                if (reverse) {
                    char[] reversed = new char[length];
                    counter.index = 0;
                    while (counter.index < length) {
                        int step = cursorA + 21;
                        cursorB = step % 128;
                        int stepParity = step % 2;
                        reversed[counter.index] = chars[length - counter.index - 1];
                        counter.index++;
                    }
                    chars = reversed;
                }
                // Subtracts params[2] from every char, so 101 with a shift of 3 becomes 98; this
                // runs last, after reversal.
                if (shift > 0) {
                    counter.index = 0;
                    int step = cursorB + 49;
                    cursorA = step % 128;
                    if (step % 2 != 0) {
                        int quotient = 2 / 4;
                    }
                    while (counter.index < length) {
                        chars[counter.index] = (char) (chars[counter.index] - params[2]);
                        counter.index++;
                    }
                }
                out[0] = new String(chars);
                return;
            }
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Unregisters the network callback and then the receiver. It must run only once per instance:
     * a second call asks unregisterReceiver to drop a receiver that is no longer registered, which
     * the platform rejects with IllegalArgumentException.
     */
    public final void stop() {
        int zero = 2 % 2;
        int next = sequenceIndex + 117;
        sequenceBase = next % 128;
        int parity = next % 2;
        callbackRegistry.unregister();
        context.unregisterReceiver(this);
        int after = sequenceIndex + 95;
        sequenceBase = after % 128;
        if (after % 2 == 0) {
            throw null;
        }
    }

    /**
     * args[0] is the monitor and args[1] a Number timeout in milliseconds. It first blocks on lock
     * only while no network is current and the timeout is positive, woken by refreshNetworks or
     * the timeout, then picks under the instance monitor: one current network is returned as is,
     * several are settled by a probe through detectNetworkOp with round robin as fallback, and
     * none gives null.
     */
    private static Object waitForNetworkOp(Object[] args) {
        NetworkMonitor21 monitor = (NetworkMonitor21) args[0];
        long timeout = ((Number) args[1]).longValue();
        synchronized (monitor.lock) {
            // A single wait, not a loop: an early wakeup, or a notify whose list emptied again,
            // falls through to the second block, which then returns null.
            if (monitor.currentNetworks.isEmpty() && timeout > 0L) {
                try {
                    monitor.lock.wait(timeout);
                } catch (InterruptedException e) {
                    // Interruption ends the wait early and restores the interrupt flag so callers
                    // can still see it.
                    Thread.currentThread().interrupt();
                }
            }
        }
        // The list is read again under the instance monitor because it may have changed between
        // the two blocks; refreshNetworks swaps it under this same monitor.
        synchronized (monitor) {
            if (!monitor.currentNetworks.isEmpty()) {
                if (monitor.currentNetworks.size() == 1) {
                    return monitor.currentNetworks.get(0).network;
                }
                // A random address from randomAddress on port 9, sent with the key pair
                // detectNetwork uses; connecting the UDP socket in detectNetworkOp only selects a
                // route and local address and sends no datagram.
                Object[] detectArgs = {monitor, new InetSocketAddress(monitor.randomAddress(), 9)};
                int noise2 = SaltSource.next();
                int noise1 = SaltSource.next();
                int noise4 = SaltSource.next();
                Network network = (Network) dispatch(-7427174, noise1, 7427176, detectArgs, noise2,
                        SaltSource.next(), noise4);
                if (network == null) {
                    // Round-robin over the current networks when detection fails
                    int choice = monitor.lastChoice % monitor.currentNetworks.size();
                    List<NetworkEntry> entries = monitor.currentNetworks;
                    // Example: three current networks and lastChoice 4 give choice 1, and
                    // lastChoice becomes 2, so the next fallback takes index 2.
                    monitor.lastChoice = choice + 1;
                    network = entries.get(choice).network;
                }
                // Log lines go to VpnCoreLog.sink only when a sink is set; with none the message
                // is built and dropped.
                StringBuilder message = new StringBuilder("chose network ");
                String tag = "";
                String text = message.append(network).toString();
                VpnCoreLog.LogSink sink = VpnCoreLog.sink;
                if (sink != null) {
                    sink.log(Log.DEBUG, tag, text);
                }
                return network;
            }
        }
        return null;
    }

    /**
     * Returns the legacy type of the first current entry, or -1 when the list is empty; reading
     * only the first entry is enough because collectCurrent hands back lists whose entries share
     * one type.
     */
    private static Object currentTypeOp(Object[] args) {
        NetworkMonitor21 monitor = (NetworkMonitor21) args[0];
        int type;
        found: {
            synchronized (monitor) {
                if (!monitor.currentNetworks.isEmpty()) {
                    type = monitor.currentNetworks.get(0).type;
                    break found;
                }
            }
            return -1;
        }
        return type;
    }

    // Builds a random probe address from four octets
    private String randomAddress() {
        // The first octet is 11..99, since nextInt(89) gives 0..88 before adding 11, which keeps
        // 0.x, 10.x and 127.x out; the other three are 0..255. Draws of 46, 3, 200 and 14 give
        // 57.3.200.14. Locale.US keeps the digits ASCII whatever the device locale.
        int zero = 2 % 2;
        int next = sequenceIndex + 111;
        sequenceBase = next % 128;
        int parity = next % 2;
        Object[] octets = new Object[4];
        int first = random.nextInt(89);
        int second = random.nextInt(256);
        int third = random.nextInt(256);
        int fourth = random.nextInt(256);
        octets[0] = first + 11;
        octets[1] = second;
        octets[2] = third;
        octets[3] = fourth;
        String address = String.format(Locale.US, "%d.%d.%d.%d", octets);
        int after = sequenceBase + 115;
        sequenceIndex = after % 128;
        int afterParity = after % 2;
        return address;
    }

    public static Network[] noNetworks() {
        // Returns null and never an array. Both parity tests start from the same sequenceBase: an
        // even start fails the first test, while an odd one passes both, since odd + 67 and odd +
        // 97 are even, and then returns null.
        int zero = 2 % 2;
        int base = sequenceBase;
        int next = base + 67;
        sequenceIndex = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        base += 97;
        sequenceIndex = base % 128;
        if (base % 2 != 0) {
            throw null;
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Before the broadcast is handled a four-slot state array is obtained: slot 0 a String
        // array, slots 1 to 3 single-int arrays. If the stored stamp still matches, the state is
        // copied from a cached static field; otherwise a reflectively called method computes it
        // and, given a non-null application context, it is written back with a new stamp. The
        // broadcast is handled only when slots 2 and 3 hold equal ints; otherwise a
        // RuntimeException carrying slot 3 is thrown.
        try {
            Context appContext = context;
            int zero = 2 % 2;
            int next = sequenceBase + 63;
            sequenceIndex = next % 128;
            int parity = next % 2;
            // Each field or method handle is looked up by fixed id in ReflectionCache and built on
            // a miss from a name decoded at run time; the refresh branch reuses the same ids, so
            // both branches address the same static fields.
            Object stampField = ReflectionCache.lookup(-1446991170);
            int nameIndex = 0;
            if (stampField == null) {
                int start = TextUtils.getCapsMode("", 0, 0) + 72;
                long packed = ExpandableListView.getPackedPositionForChild(0, 0);
                char seed = (char) (31158 - (packed < 0L ? -1 : packed == 0L ? 0 : 1));
                long packedAgain = ExpandableListView.getPackedPositionForChild(0, 0);
                int size = 5 - (packedAgain < 0L ? -1 : packedAgain == 0L ? 0 : 1);
                byte first = (byte) (textBytes[5] - 1);
                byte second = (byte) first;
                Object[] fieldName = new Object[1];
                decodeSeq(first, second, (byte) (second | 0x25), fieldName);
                stampField = ReflectionCache.resolve(start, seed, size, 1629389103, false, (String) fieldName[0], null);
            }
            // getLong(null) reads a static long field.
            long stamp = ((Field) stampField).getLong(null);
            int classOffset = ViewConfiguration.getKeyRepeatDelay() >> 16;
            long packedChild = ExpandableListView.getPackedPositionForChild(0, 0);
            char classKey = (char) ((packedChild < 0L ? -1 : packedChild == 0L ? 0 : 1) + 1);
            int classLength = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 22;
            Object[] className = new Object[1];
            // The class and method names come from decodeChars; the method takes no arguments and
            // returns a long, used as value in the comparison below.
            decodeChars(classOffset, classKey, classLength, className);
            Class<?> valueClass = Class.forName((String) className[0]);
            int methodOffset = 22 - TextUtils.getOffsetBefore("", 0);
            float minVolume = AudioTrack.getMinVolume();
            char methodKey = (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
            int methodLength = 14 - ExpandableListView.getPackedPositionChild(0L);
            Object[] methodName = new Object[1];
            decodeChars(methodOffset, methodKey, methodLength, methodName);
            long value = ((Long) valueClass.getDeclaredMethod((String) methodName[0]).invoke(null)).longValue();
            Object baseField = ReflectionCache.lookup(1199207242);
            if (baseField == null) {
                int start = (ViewConfiguration.getEdgeSlop() >> 16) + 72;
                long packedBase = ExpandableListView.getPackedPositionForChild(0, 0);
                char seed = (char) ((packedBase < 0L ? -1 : packedBase == 0L ? 0 : 1) + 31160);
                int size = Color.argb(0, 0, 0, 0) + 6;
                byte[] pool = textBytes;
                byte first = (byte) pool[17];
                byte second = (byte) pool[58];
                Object[] fieldName = new Object[1];
                decodeSeq(first, second, (byte) (second & 0xf0), fieldName);
                baseField = ReflectionCache.resolve(start, seed, size, -1885054757, false, (String) fieldName[0], null);
            }
            Object[] state;
            // Shift binds looser than minus, so the test is stamp == (value - low11(base)) >> 11,
            // where << 53 >>> 53 keeps base's low 11 bits. After the refresh branch stores r in
            // the base field and r >> 11 as the stamp, it holds exactly for value in r .. r +
            // 2047. Example: r = 10000 has low bits 1808 and stamp 4; value 11500 gives 9692 >> 11
            // = 4, a match, while 12100 gives 10292 >> 11 = 5, a miss.
            if (stamp == value - (((Field) baseField).getLong(null) << 53 >>> 53) >> 11) {
                int step = sequenceBase + 41;
                sequenceIndex = step % 128;
                int stepParity = step % 2;
                Object cacheField = ReflectionCache.lookup(390247867);
                if (cacheField == null) {
                    int start = 72 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
                    char seed = (char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 31159);
                    double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                    int size = 6 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1);
                    byte[] pool = textBytes;
                    byte first = (byte) pool[25];
                    byte third = (byte) (pool[5] - 1);
                    Object[] fieldName = new Object[1];
                    decodeSeq(first, (byte) 70, third, fieldName);
                    cacheField = ReflectionCache.resolve(start, seed, size, -543384022, false, (String) fieldName[0],
                            null);
                }
                // The cached array is not reused directly: the new state keeps its names and slots
                // 2 and 3, while slot 1 gets a fresh token from this receiver's identity hash,
                // mixed and then scrambled by shift-and-xor steps of 13, 17 and 5.
                Object[] cached = (Object[]) ((Field) cacheField).get(null);
                state = new Object[4];
                state[1] = new int[1];
                int[] stateSecond = (int[]) (state[2] = new int[1]);
                int[] stateThird = (int[]) (state[3] = new int[1]);
                int cachedThird = ((int[]) cached[3])[0];
                int cachedSecond = ((int[]) cached[2])[0];
                String[] cachedNames = (String[]) cached[0];
                stateThird[0] = cachedThird;
                stateSecond[0] = cachedSecond;
                int identity = ~System.identityHashCode(this);
                int mixed = -1667370899 + (~(identity | 0x26bf3a0b) | 0xd100c134) * -160
                        + (~(identity | 0xf315c33d) | 0x26bf3a0b) * 160 - 1812884037;
                int shifted = mixed << 13 ^ mixed;
                int folded = shifted ^ shifted >>> 17;
                ((int[]) state[1])[0] = folded ^ folded << 5;
                state[0] = cachedNames;
            } else {
                // A ContextWrapper with no base context yields null, which later skips writing the
                // cache; any other non-null context is swapped for its application context, and a
                // null context stays null.
                if (context != null) {
                    if (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() == null) {
                        appContext = null;
                    } else {
                        appContext = context.getApplicationContext();
                    }
                }
                long packedGroupChild = ExpandableListView.getPackedPositionForChild(0, 0);
                int checkedOffset = (packedGroupChild < 0L ? -1 : packedGroupChild == 0L ? 0 : 1) + 38;
                char checkedKey = (char) (-1 - TextUtils.indexOf("", '0'));
                int checkedLength = 15 - ExpandableListView.getPackedPositionChild(0L);
                Object[] checkedClassName = new Object[1];
                decodeChars(checkedOffset, checkedKey, checkedLength, checkedClassName);
                Class<?> checkedClass = Class.forName((String) checkedClassName[0]);
                long packedGroup = ExpandableListView.getPackedPositionForGroup(0);
                int checkedMethodOffset = (packedGroup < 0L ? -1 : packedGroup == 0L ? 0 : 1) + 53;
                char checkedMethodKey = (char) ((ViewConfiguration.getTapTimeout() >> 16) + 65111);
                int checkedMethodLength = 16 - (android.os.Process.myPid() >> 22);
                Object[] checkedMethodName = new Object[1];
                decodeChars(checkedMethodOffset, checkedMethodKey, checkedMethodLength, checkedMethodName);
                // The decoded method takes one Object and is called with this receiver; its int
                // result is passed on to the check call below.
                int checkedValue = ((Integer) checkedClass.getMethod((String) checkedMethodName[0], Object.class)
                        .invoke(null, this)).intValue();
                int firstOffset = 69 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                float maxVolume = AudioTrack.getMaxVolume();
                char firstKey = (char) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
                int firstLength = ImageFormat.getBitsPerPixel(0) + 65;
                // Two more decoded names form the String array handed to the check method.
                String[] names = new String[2];
                Object[] firstName = new Object[1];
                decodeChars(firstOffset, firstKey, firstLength, firstName);
                names[0] = (String) firstName[0];
                int secondOffset = 133 - Drawable.resolveOpacity(0, 0);
                char secondKey = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                int secondLength = 64 - View.getDefaultSize(0, 0);
                Object[] secondName = new Object[1];
                decodeChars(secondOffset, secondKey, secondLength, secondName);
                names[1] = (String) secondName[0];
                int step = sequenceBase + 33;
                sequenceIndex = step % 128;
                int stepParity = step % 2;
                try {
                    // Arguments are placed in the order of the parameter list looked up below:
                    // Context, String[], then three ints.
                    Object[] checkArgs = new Object[5];
                    checkArgs[4] = -1812884037;
                    checkArgs[3] = 16;
                    checkArgs[2] = checkedValue;
                    checkArgs[1] = names;
                    checkArgs[0] = appContext;
                    byte[] pool = nameBytes;
                    byte first = pool[23];
                    byte firstCopy = (byte) first;
                    Object[] checkClassName = new Object[1];
                    decodeName((byte) (first - 1), firstCopy, (byte) (firstCopy - 1), checkClassName);
                    Class<?> checkClass = Class.forName((String) checkClassName[0]);
                    byte again = pool[23];
                    byte againCopy = (byte) again;
                    Object[] checkMethodName = new Object[1];
                    decodeName(againCopy, (byte) (againCopy - 1), (byte) again, checkMethodName);
                    // The check class and method names come from decodeName; the method is static
                    // and returns the Object[] state.
                    state = (Object[]) checkClass.getMethod((String) checkMethodName[0], Context.class,
                            String[].class, int.class, int.class, int.class).invoke(null, checkArgs);
                } catch (Throwable e) {
                    // Unwraps the reflective wrapper so the check method's own exception leaves
                    // onReceive.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int storedSecond = ((int[]) state[2])[0];
                int storedThird = ((int[]) state[3])[0];
                // Only with a context is the new state cached; the refresh value r goes into the
                // base field and r >> 11 into the stamp field, which is what lets the comparison
                // above match for later broadcasts.
                if (appContext != null) {
                    Object cacheField = ReflectionCache.lookup(390247867);
                    if (cacheField == null) {
                        int start = 71 - ImageFormat.getBitsPerPixel(0);
                        char seed = (char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 31159);
                        int size = View.resolveSizeAndState(0, 0, 0) + 6;
                        byte[] pool = textBytes;
                        byte first = (byte) pool[25];
                        byte third = (byte) (pool[5] - 1);
                        Object[] fieldName = new Object[1];
                        decodeSeq(first, (byte) 70, third, fieldName);
                        cacheField = ReflectionCache.resolve(start, seed, size, -543384022, false, (String) fieldName[0],
                                null);
                    }
                    ((Field) cacheField).set(null, state);
                    long refreshed;
                    try {
                        int refreshOffset = TextUtils.indexOf("", '0') + 1;
                        char refreshKey = (char) Color.argb(0, 0, 0, 0);
                        int refreshLength = 22 - Color.red(0);
                        Object[] refreshClassName = new Object[1];
                        decodeChars(refreshOffset, refreshKey, refreshLength, refreshClassName);
                        Class<?> refreshClass = Class.forName((String) refreshClassName[0]);
                        int refreshMethodOffset = 22 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                        char refreshMethodKey = (char) (ViewConfiguration.getTouchSlop() >> 8);
                        int refreshMethodLength = 14 - TextUtils.lastIndexOf("", '0');
                        Object[] refreshMethodName = new Object[1];
                        decodeChars(refreshMethodOffset, refreshMethodKey, refreshMethodLength, refreshMethodName);
                        refreshed = ((Long) refreshClass.getDeclaredMethod((String) refreshMethodName[0])
                                .invoke(null)).longValue();
                    } catch (Exception e) {
                        throw new RuntimeException();
                    }
                    Long refreshedBox = refreshed;
                    Object baseCacheField = ReflectionCache.lookup(1199207242);
                    if (baseCacheField == null) {
                        int start = 72 - (ViewConfiguration.getFadingEdgeLength() >> 16);
                        float maxVolumeAgain = AudioTrack.getMaxVolume();
                        char seed = (char) ((maxVolumeAgain > 0.0F ? 1 : maxVolumeAgain == 0.0F ? 0 : -1) + 31158);
                        int size = 6 - (ViewConfiguration.getLongPressTimeout() >> 16);
                        byte[] pool = textBytes;
                        byte first = (byte) pool[17];
                        byte second = (byte) pool[58];
                        Object[] fieldName = new Object[1];
                        decodeSeq(first, second, (byte) (second & 0xf0), fieldName);
                        baseCacheField = ReflectionCache.resolve(start, seed, size, -1885054757, false,
                                (String) fieldName[0], null);
                    }
                    ((Field) baseCacheField).set(null, refreshedBox);
                    Long shiftedBox = refreshed >> 11;
                    Object stampCacheField = ReflectionCache.lookup(-1446991170);
                    if (stampCacheField == null) {
                        int start = 72 - TextUtils.indexOf("", "");
                        char seed = (char) (TextUtils.indexOf("", '0', 0) + 31160);
                        int size = 6 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                        byte first = (byte) (textBytes[5] - 1);
                        byte second = (byte) first;
                        Object[] fieldName = new Object[1];
                        decodeSeq(first, second, (byte) (second | 0x25), fieldName);
                        stampCacheField = ReflectionCache.resolve(start, seed, size, 1629389103, false,
                                (String) fieldName[0], null);
                    }
                    ((Field) stampCacheField).set(null, shiftedBox);
                    int finish = sequenceBase + 3;
                    sequenceIndex = finish % 128;
                    int finishParity = finish % 2;
                }
            }
            int currentSecond = ((int[]) state[2])[0];
            int currentThird = ((int[]) state[3])[0];
            // Equal slots 2 and 3 mean the broadcast is handled; the copy below gets another token
            // mixed with the current free memory, and the arithmetic that follows derives the
            // start index used with the literal.
            if (currentThird == currentSecond) {
                Object[] copy = new Object[4];
                copy[1] = new int[1];
                int[] copySecond = (int[]) (copy[2] = new int[1]);
                int[] copyThird = (int[]) (copy[3] = new int[1]);
                int token = ((int[]) state[1])[0];
                int sourceThird = ((int[]) state[3])[0];
                int sourceSecond = ((int[]) state[2])[0];
                String[] sourceNames = (String[]) state[0];
                copyThird[0] = sourceThird;
                copySecond[0] = sourceSecond;
                int freeMemory = (int) Runtime.getRuntime().freeMemory();
                int mixed = token + ((~(0xe2215b91 | freeMemory) | 0x8147631) * 262 + 1552431789
                        + (~(~freeMemory | 0xe2215b91) | 0x8147631) * 262);
                int shifted = mixed << 13 ^ mixed;
                int folded = shifted ^ shifted >>> 17;
                Object tokenArray = copy[1];
                ((int[]) tokenArray)[0] = folded ^ folded << 5;
                copy[0] = sourceNames;
                int scrambled = ((int[]) tokenArray)[0];
                int square = scrambled * scrambled;
                int product = -(832851223 * scrambled);
                int sum = (square ^ product) + ((square & product) << 1) - ~-(scrambled * 810187369) - 1;
                int masked = ((sum | 0xa35e1000) << 1) - (0xa35e1000 ^ sum);
                int high = masked >> 19;
                int highPart = ((high ^ 0xffffc001) + ((high & ~0x3ffe) << 1)) / 8192;
                int topPart = ((masked >> 24) - 511) / 256;
                int combined = -(masked - ~(((highPart | 1) << 1) - (highPart ^ 1)) - 1
                        ^ ((topPart | 1) << 1) - (topPart ^ 1));
                int offsetBits = (combined ^ 6) + ((combined & 6) << 1);
                int signBits = offsetBits >> 27;
                int adjust = (((signBits | 0xffffffc1) << 1) - (signBits ^ 0xffffffc1)) / 32;
                // Compares the action with a computed suffix of the literal
                if ("30/19/3/android.net.conn.CONNECTIVITY_CHANGE"
                        .substring(76176 / ((-(((adjust | 1) << 1) - (adjust ^ 1) - -1) & offsetBits) * 1587))
                        .equals(intent.getAction())
                        && intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1) != ConnectivityManager.TYPE_VPN
                        && knownNetworks.size() > 1) {
                    // A refresh runs only when the action matches, the broadcast's
                    // EXTRA_NETWORK_TYPE is not TYPE_VPN (a missing extra reads as -1 and passes),
                    // and more than one network is known; otherwise the broadcast changes nothing.
                    // forceLog is false, so nothing is logged unless the list changed.
                    refreshNetworks(false);
                }
                return;
            }
            // Reached only when slots 2 and 3 differ: the names in slot 0 are gathered and a
            // RuntimeException is thrown with slot 3's value as its message, which the catch below
            // passes on unchanged.
            List<String> failedNames = new ArrayList<>();
            String[] stateNames = (String[]) state[0];
            if (stateNames != null) {
                for (; nameIndex < stateNames.length; nameIndex++) {
                    int step = sequenceBase + 89;
                    sequenceIndex = step % 128;
                    int stepParity = step % 2;
                    failedNames.add(stateNames[nameIndex]);
                }
            }
            throw new RuntimeException(String.valueOf(currentThird));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns the legacy type of the active network, or -1 when there is none; callers treat any
     * negative value as no active network.
     */
    private int activeNetworkType() {
        int zero = 2 % 2;
        int next = sequenceBase + 59;
        sequenceIndex = next % 128;
        int parity = next % 2;
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        if (activeInfo != null) {
            int step = sequenceBase + 97;
            sequenceIndex = step % 128;
            int stepParity = step % 2;
            return activeInfo.getType();
        }
        return -1;
    }

    // Finds the network that routes to the address and has a default route
    private static Object detectNetworkOp(Object[] args) {
        // args[0] is the monitor and args[1] the probe address. protect keeps the socket out of
        // the VPN, so the route picked on connect is the underlying one; the local address connect
        // selects is mapped to a Network by NetworkUtils.findNetwork, and that network counts only
        // if its routes include a default route. Try-with-resources closes the socket on every
        // path.
        NetworkMonitor21 monitor = (NetworkMonitor21) args[0];
        InetSocketAddress address = (InetSocketAddress) args[1];
        int zero = 2 % 2;
        try (DatagramSocket socket = new DatagramSocket()) {
            monitor.vpnService.protect(socket);
            socket.connect(address);
            InetAddress localAddress = socket.getLocalAddress();
            Network network = NetworkUtils.findNetwork(monitor.connectivityManager, localAddress);
            // No network owns the selected local address, so detection gives no answer.
            if (network == null) {
                return null;
            }
            int next = sequenceBase + 109;
            sequenceIndex = next % 128;
            int parity = next % 2;
            if (parity != 0) {
                monitor.connectivityManager.getLinkProperties(network);
                throw null;
            }
            LinkProperties linkProperties = monitor.connectivityManager.getLinkProperties(network);
            // Missing link properties or no default route yields null, and waitForNetworkOp then
            // falls back to round robin.
            if (linkProperties != null) {
                Iterator<RouteInfo> iterator = linkProperties.getRoutes().iterator();
                while (iterator.hasNext()) {
                    int step = sequenceIndex + 105;
                    sequenceBase = step % 128;
                    int stepParity = step % 2;
                    if (iterator.next().isDefaultRoute()) {
                        return network;
                    }
                }
            }
            return null;
        } catch (SocketException e) {
            String tag = "";
            String text = new StringBuilder("detect failed: ").append(e.getMessage()).toString();
            VpnCoreLog.LogSink sink = VpnCoreLog.sink;
            if (sink != null) {
                sink.log(Log.WARN, tag, text);
            }
            return null;
        }
    }

    /**
     * Duplicates are ignored. forceLog is true so logAvailable runs even when the new network does
     * not change the current list, for example one that collectCurrent filters out.
     */
    private void addNetwork(Network network) {
        int zero = 2 % 2;
        if (!knownNetworks.contains(network)) {
            int next = sequenceIndex + 97;
            sequenceBase = next % 128;
            int parity = next % 2;
            knownNetworks.add(network);
            refreshNetworks(true);
            int after = sequenceIndex + 27;
            sequenceBase = after % 128;
            int afterParity = after % 2;
        }
    }

    /**
     * Linear search by Network.equals; returns the first matching entry, or null when none
     * matches.
     */
    private static NetworkEntry findEntry(Network network, List<NetworkEntry> entries) {
        int zero = 2 % 2;
        int next = sequenceBase + 105;
        sequenceIndex = next % 128;
        if (next % 2 != 0) {
            entries.iterator();
            throw null;
        }
        for (NetworkEntry entry : entries) {
            if (!entry.network.equals(network)) {
                continue;
            }
            int found = sequenceBase + 101;
            sequenceIndex = found % 128;
            if (found % 2 != 0) {
                throw null;
            }
            return entry;
        }
        int missed = sequenceIndex + 61;
        sequenceBase = missed % 128;
        if (missed % 2 == 0) {
            throw null;
        }
        return null;
    }

    /**
     * True when currentNetworks holds an entry for this network; updateCapabilities compares this
     * with the capability test.
     */
    private boolean hasCurrentEntry(Network network) {
        int zero = 2 % 2;
        int next = sequenceBase + 125;
        sequenceIndex = next % 128;
        int parity = next % 2;
        if (findEntry(network, currentNetworks) != null) {
            int step = sequenceIndex + 69;
            int base = sequenceBase = step % 128;
            int stepParity = step % 2;
            int after = base + 125;
            sequenceIndex = after % 128;
            if (after % 2 != 0) {
                ((Object) null).hashCode();
                throw null;
            }
            return true;
        }
        return false;
    }

    /**
     * previous is read outside the lock; the swap is the only write and happens under the instance
     * monitor. List equality goes through NetworkEntry.equals, which compares only the Network, so
     * a snapshot change alone does not count here and the last loop handles it. Example: previous
     * [A, B] and updated [B, C] logs A as no longer current, logs B and C, calls the listener once
     * and wakes waiters, then compares B's old and new snapshots.
     */
    private void refreshNetworks(boolean forceLog) {
        List<NetworkEntry> previous = currentNetworks;
        List<NetworkEntry> updated = collectCurrent();
        synchronized (this) {
            currentNetworks = updated;
        }
        boolean sameNetworks = previous.equals(updated);
        if (!sameNetworks) {
            for (NetworkEntry entry : previous) {
                if (!updated.contains(entry)) {
                    Locale locale = Locale.US;
                    Object[] formatArgs = {entry};
                    String tag = "";
                    String text = String.format(locale, "No longer current: %s", formatArgs);
                    VpnCoreLog.LogSink sink = VpnCoreLog.sink;
                    if (sink != null) {
                        sink.log(Log.DEBUG, tag, text);
                    }
                }
            }
            Iterator<NetworkEntry> iterator = updated.iterator();
            while (iterator.hasNext()) {
                Object[] formatArgs = new Object[2];
                NetworkEntry entry = iterator.next();
                Locale locale = Locale.US;
                LinkSnapshot snapshot = entry.snapshot;
                formatArgs[0] = entry;
                formatArgs[1] = snapshot;
                String tag = "";
                String text = String.format(locale, "Current network: %s %s", formatArgs);
                VpnCoreLog.LogSink sink = VpnCoreLog.sink;
                if (sink != null) {
                    sink.log(Log.DEBUG, tag, text);
                }
            }
            listener.onCurrentNetworksChanged(updated);
            // Waiters are woken only when there is something to return; a list that became empty
            // leaves them to their timeout.
            if (!updated.isEmpty()) {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }
        // logAvailable runs on a change or when the caller forces it, as addNetwork and
        // removeNetwork do.
        if (forceLog || !sameNetworks) {
            logAvailable();
        }
        for (NetworkEntry entry : updated) {
            int index = previous.indexOf(entry);
            // indexOf finds the old entry by network; a network new to the list has index -1 and
            // is skipped, since the listener already got it in the full list.
            if (index >= 0 && !previous.get(index).snapshot.sameAs(entry.snapshot)) {
                Locale locale = Locale.US;
                Object[] formatArgs = new Object[2];
                LinkSnapshot snapshot = entry.snapshot;
                formatArgs[0] = entry;
                formatArgs[1] = snapshot;
                String tag = "";
                String text = String.format(locale, "Link properties changed: %s %s", formatArgs);
                VpnCoreLog.LogSink sink = VpnCoreLog.sink;
                if (sink != null) {
                    sink.log(Log.DEBUG, tag, text);
                }
                listener.onLinkChanged(entry.network, entry.snapshot);
            }
        }
    }

    /**
     * Rebuilds the candidate list from knownNetworks on each call. Because isUsable(network,
     * false) never returns false, the real filters are a non-null NetworkInfo, non-null
     * LinkProperties and at least one link address. Each kept network gets a fresh NetworkEntry
     * with a new LinkSnapshot, so snapshots set on earlier entries do not carry over.
     */
    private List<NetworkEntry> collectCurrent() {
        int zero = 2 % 2;
        List<NetworkEntry> entries = new ArrayList<>();
        Iterator<Network> iterator = knownNetworks.iterator();
        while (iterator.hasNext()) {
            int next = sequenceBase + 89;
            sequenceIndex = next % 128;
            int parity = next % 2;
            Network network = iterator.next();
            if (isUsable(network, false)) {
                NetworkInfo info = connectivityManager.getNetworkInfo(network);
                if (info != null) {
                    LinkProperties properties = connectivityManager.getLinkProperties(network);
                    if (properties != null) {
                        int step = sequenceIndex + 91;
                        sequenceBase = step % 128;
                        if (step % 2 == 0) {
                            properties.getLinkAddresses().isEmpty();
                            throw null;
                        }
                        // A known network without link addresses is left out, so it cannot be
                        // chosen until an address appears.
                        if (!properties.getLinkAddresses().isEmpty()) {
                            entries.add(new NetworkEntry(network, info, new LinkSnapshot(properties)));
                            int after = sequenceIndex + 39;
                            sequenceBase = after % 128;
                            int afterParity = after % 2;
                        }
                    }
                }
            }
        }
        // With mixed network types keep only those of the active type, or none
        if (entries.size() > 1 && !entries.stream().allMatch(entry -> {
            int zeroValue = 2 % 2;
            int step = sequenceIndex + 79;
            sequenceBase = step % 128;
            int stepParity = step % 2;
            int type = entry.type;
            if (stepParity == 0 ? type == entries.get(1).type : type == entries.get(0).type) {
                return true;
            }
            int after = sequenceIndex + 43;
            sequenceBase = after % 128;
            if (after % 2 == 0) {
                throw null;
            }
            return false;
        })) {
            // Reached only when the list holds more than one type; the active type decides which
            // ones stay.
            int next = sequenceIndex + 65;
            sequenceBase = next % 128;
            int parity = next % 2;
            int activeType = activeNetworkType();
            if (activeType >= 0 && entries.stream().anyMatch(entry -> {
                int zeroValue = 2 % 2;
                int type = entry.type;
                boolean fallback = false;
                if (type == activeType) {
                    int step = sequenceBase + 25;
                    sequenceIndex = step % 128;
                    return step % 2 == 0 ? true : fallback;
                }
                int step = sequenceIndex + 81;
                sequenceBase = step % 128;
                if (step % 2 == 0) {
                    int crash = 73 / 0;
                }
                return false;
            })) {
                // Keeps only entries of the active type; anyMatch returned true only through an
                // entry of that type, so the result is not empty.
                entries.removeIf(entry -> {
                    int zeroValue = 2 % 2;
                    if (entry.type != activeType) {
                        int step = sequenceBase + 107;
                        sequenceIndex = step % 128;
                        int stepParity = step % 2;
                        return true;
                    }
                    int step = sequenceBase + 77;
                    sequenceIndex = step % 128;
                    int stepParity = step % 2;
                    return false;
                });
                return entries;
            }
            // When activeType is negative or the match test fails, the list is emptied rather than
            // left with mixed types.
            entries.clear();
        }
        // Every list handed back holds a single network type: at most one entry, all entries
        // matching one type, only active-type entries, or none; currentTypeOp relies on this by
        // reading only the first entry.
        return entries;
    }

    /**
     * Ignores networks it does not know. For a current entry whose new properties carry addresses,
     * it replaces the snapshot in place and calls the listener only when the new snapshot is not
     * sameAs the old one, without a full refresh. When the entry is missing or the new properties
     * have no addresses, refreshNetworks(false) re-evaluates membership instead, which can add or
     * drop the network.
     */
    private void updateLinkProperties(Network network, LinkProperties linkProperties) {
        int zero = 2 % 2;
        int next = sequenceBase + 39;
        sequenceIndex = next % 128;
        int parity = next % 2;
        if (knownNetworks.contains(network)) {
            NetworkEntry entry = findEntry(network, currentNetworks);
            if (entry != null && !linkProperties.getLinkAddresses().isEmpty()) {
                LinkSnapshot snapshot = new LinkSnapshot(linkProperties);
                if (!snapshot.sameAs(entry.snapshot)) {
                    int step = sequenceIndex + 81;
                    sequenceBase = step % 128;
                    int stepParity = step % 2;
                    // The entry object is the one in the list readers see, so the new snapshot
                    // becomes visible through currentNetworks without a swap and without the
                    // instance monitor.
                    entry.snapshot = snapshot;
                    Locale locale = Locale.US;
                    Object[] formatArgs = {entry, linkProperties};
                    String tag = "";
                    String text = String.format(locale, "Link properties changed: %s %s", formatArgs);
                    VpnCoreLog.LogSink sink = VpnCoreLog.sink;
                    if (sink != null) {
                        sink.log(Log.DEBUG, tag, text);
                        int after = sequenceIndex + 19;
                        sequenceBase = after % 128;
                        int afterParity = after % 2;
                    }
                    listener.onLinkChanged(network, snapshot);
                    return;
                }
            } else {
                refreshNetworks(false);
            }
        }
    }

    /**
     * Refreshes only for a known network whose capability test disagrees with its presence in the
     * current list. The relaxed test used here never returns false, so in effect a refresh happens
     * for a known network that is not yet current, and one already current is left alone.
     */
    private void updateCapabilities(Network network, NetworkCapabilities capabilities) {
        int zero = 2 % 2;
        if (knownNetworks.contains(network)
                && matchesCapabilities(capabilities, false) != hasCurrentEntry(network)) {
            int next = sequenceIndex + 25;
            sequenceBase = next % 128;
            // The parity only decides whether logAvailable is forced.
            if (next % 2 == 0) {
                refreshNetworks(true);
            } else {
                refreshNetworks(false);
            }
            int after = sequenceBase + 93;
            sequenceIndex = after % 128;
            int afterParity = after % 2;
        }
    }

    /**
     * Fetches the capabilities afresh; getNetworkCapabilities can return null for a network that
     * is gone, which the strict test rejects and the relaxed test ignores.
     */
    private boolean isUsable(Network network, boolean strict) {
        int zero = 2 % 2;
        int next = sequenceIndex + 67;
        sequenceBase = next % 128;
        int parity = next % 2;
        boolean usable = matchesCapabilities(connectivityManager.getNetworkCapabilities(network), strict);
        int after = sequenceIndex + 105;
        sequenceBase = after % 128;
        if (after % 2 == 0) {
            throw null;
        }
        return usable;
    }

    /**
     * Strict mode requires all six capabilities of the constructor's request and rejects null.
     * Relaxed mode returns true without looking at the capabilities, even for null.
     */
    private static boolean matchesCapabilities(NetworkCapabilities capabilities, boolean strict) {
        int zero = 2 % 2;
        int next = sequenceBase + 103;
        int index = next % 128;
        sequenceIndex = index;
        int parity = next % 2;
        if (strict) {
            if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)) {
                int step = sequenceBase + 125;
                sequenceIndex = step % 128;
                int stepParity = step % 2;
                if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND)) {
                    int check = sequenceIndex + 63;
                    sequenceBase = check % 128;
                    int checkParity = check % 2;
                    if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)) {
                        int found = sequenceBase + 5;
                        sequenceIndex = found % 128;
                        int foundParity = found % 2;
                        return true;
                    }
                }
            }
            return false;
        }
        int relaxed = index + 65;
        sequenceBase = relaxed % 128;
        int relaxedParity = relaxed % 2;
        index += 9;
        sequenceBase = index % 128;
        int indexParity = index % 2;
        return true;
    }

    /**
     * Logs knownNetworks and currentNetworks at DEBUG through Arrays.toString, which prints each
     * entry through its toString.
     */
    private void logAvailable() {
        int zero = 2 % 2;
        int next = sequenceBase + 41;
        sequenceIndex = next % 128;
        int parity = next % 2;
        Object[] formatArgs = {Arrays.toString(knownNetworks.toArray()),
                Arrays.toString(currentNetworks.toArray())};
        String tag = "";
        String text = String.format(Locale.US, "Available: %s Current: %s", formatArgs);
        VpnCoreLog.LogSink sink = VpnCoreLog.sink;
        if (sink != null) {
            int step = sequenceBase + 41;
            sequenceIndex = step % 128;
            int stepParity = step % 2;
            sink.log(Log.DEBUG, tag, text);
        }
        int after = sequenceIndex + 43;
        sequenceBase = after % 128;
        if (after % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
    }

    /**
     * A network not in knownNetworks is ignored; otherwise it is removed and refreshNetworks(true)
     * drops its entry and tells the listener.
     */
    private void removeNetwork(Network network) {
        int zero = 2 % 2;
        int next = sequenceBase + 37;
        sequenceIndex = next % 128;
        if (next % 2 != 0) {
            knownNetworks.contains(network);
            throw null;
        }
        if (knownNetworks.contains(network)) {
            knownNetworks.remove(network);
            refreshNetworks(true);
            int after = sequenceIndex + 59;
            sequenceBase = after % 128;
            int afterParity = after % 2;
        }
    }

    /**
     * Sets the table and seed that decodeChars reads; the static initializer calls it before any
     * decode can run.
     */
    static void initSymbols() {
        symbolTable = new char[]{};
        seedKey = 1417304178324140332L;
    }

    /**
     * Sets the table decodeText reads; the static initializer calls it after setting sequenceBase
     * to 1.
     */
    static void initChars() {
        int zero = 2 % 2;
        int base = sequenceBase;
        int next = base + 125;
        sequenceIndex = next % 128;
        int parity = next % 2;
        symbolChars = new char[]{};
        int after = base + 121;
        sequenceIndex = after % 128;
        if (after % 2 != 0) {
            throw null;
        }
    }

    /**
     * Goes through dispatch with the pair that reaches currentTypeOp and unboxes its Integer; -1
     * means no current network.
     */
    final int currentNetworkType() {
        Object[] args = {this};
        int noise2 = SaltSource.next();
        int noise1 = SaltSource.next();
        int noise4 = SaltSource.next();
        return ((Integer) dispatch(1193600265, noise1, -1193600261, args, noise2, SaltSource.next(),
                noise4)).intValue();
    }

    /**
     * Blocks for up to timeout milliseconds while no network is current, through dispatch to
     * waitForNetworkOp; the result may be null, and a non-positive timeout does not wait at all.
     */
    final Network waitForNetwork(long timeout) {
        Object[] args = {this, timeout};
        int noise2 = SaltSource.next();
        int noise1 = SaltSource.next();
        int noise4 = SaltSource.next();
        return (Network) dispatch(196153251, noise1, -196153248, args, noise2, SaltSource.next(), noise4);
    }

    /**
     * Asks which network routes to address, through dispatch to detectNetworkOp; null when
     * undetermined or on socket errors.
     */
    private Network detectNetwork(InetSocketAddress address) {
        Object[] args = {this, address};
        int noise2 = SaltSource.next();
        int noise1 = SaltSource.next();
        int noise4 = SaltSource.next();
        return (Network) dispatch(-7427174, noise1, 7427176, args, noise2, SaltSource.next(), noise4);
    }

    /**
     * Uses the same key pair as NetworkCallbackHandler.onAvailable and onLost and casts the result
     * to Boolean.
     */
    static boolean dispatchReadyCheck() {
        Object[] args = new Object[0];
        int noise2 = SaltSource.next();
        int noise1 = SaltSource.next();
        int noise4 = SaltSource.next();
        return (Boolean) dispatch(1771704508, noise1, -1771704507, args, noise2, SaltSource.next(), noise4);
    }

    /**
     * Passes the monitor and network in the order addNetworkOp reads them;
     * NetworkCallbackHandler.onAvailable uses the same key pair.
     */
    static void dispatchAddNetwork(NetworkMonitor21 monitor, Network network) {
        Object[] args = {monitor, network};
        int noise2 = SaltSource.next();
        int noise1 = SaltSource.next();
        int noise4 = SaltSource.next();
        dispatch(42856931, noise1, -42856931, args, noise2, SaltSource.next(), noise4);
    }

    /**
     * Builds 1 - 2 * lengthSeed bytes: the first is base + 103 and each later one adds the next
     * emptyBytes byte, starting at 2 * offsetSeed + 4. Every call in this class passes 0 as
     * lengthSeed, so the result is a single byte and no pool byte is read. String(byte[], int)
     * with a high byte of 0 maps each byte to the char of its unsigned value.
     */
    private static String decodeKey(int base, int lengthSeed, short offsetSeed) {
        int value = base + 103;
        int position = offsetSeed * 2 + 4;
        byte[] pool = emptyBytes;
        int doubled = lengthSeed * 2;
        byte[] result = new byte[1 - doubled];
        int last = 0 - doubled;
        int index;
        // emptyBytes is final and set to an array, so this branch is not taken.
        if (pool == null) {
            int advanced = position;
            advanced++;
            index = 0;
            value = position + last;
            position = advanced;
        } else {
            index = 0;
        }
        while (true) {
            result[index] = (byte) value;
            int following = index + 1;
            if (index == last) {
                return new String(result, 0);
            }
            byte delta = pool[position];
            position++;
            index = following;
            value += delta;
        }
    }

    /**
     * Builds 44 - 8 * lengthSeed bytes: the first is 114 - valueSeed and each later one subtracts
     * the next textBytes byte, read from offsetSeed + 4 onward. The bytes become a String through
     * the high-byte constructor and go to out[0]; onReceive uses the results as field names for
     * ReflectionCache.resolve.
     */
    private static void decodeSeq(int lengthSeed, byte offsetSeed, byte valueSeed, Object[] out) {
        int position = offsetSeed + 4;
        int value = 114 - valueSeed;
        int scaled = lengthSeed * 8;
        byte[] pool = textBytes;
        byte[] result = new byte[44 - scaled];
        int last = 43 - scaled;
        done: {
            int delta;
            int index;
            if (pool == null) {
                delta = last;
                index = 0;
            } else {
                int current = 0;
                result[current] = (byte) value;
                index = current + 1;
                if (current == last) {
                    break done;
                }
                delta = pool[position];
            }
            while (true) {
                value += -delta;
                position++;
                int current = index;
                result[current] = (byte) value;
                index = current + 1;
                if (current == last) {
                    break;
                }
                delta = pool[position];
            }
        }
        out[0] = new String(result, 0);
    }

    /**
     * Builds 116 - 88 * lengthSeed bytes: the first is 99 - 17 * valueSeed, and each later one is
     * the previous minus the next nameBytes byte minus 6, read from 119 - 115 * positionSeed
     * onward because the position advances before each byte is stored. onReceive uses the results
     * as a class name and a method name.
     */
    private static void decodeName(int lengthSeed, byte positionSeed, short valueSeed, Object[] out) {
        byte[] pool = nameBytes;
        int scaled = lengthSeed * 88;
        int value = 99 - valueSeed * 17;
        int position = 118 - positionSeed * 115;
        byte[] result = new byte[116 - scaled];
        int last = 115 - scaled;
        int index;
        if (pool == null) {
            index = 0;
            value = value + -position - 6;
        } else {
            index = 0;
        }
        while (true) {
            position++;
            result[index] = (byte) value;
            if (index == last) {
                out[0] = new String(result, 0);
                return;
            }
            index++;
            value = value + -pool[position] - 6;
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is, checked or not; the
        // declared RuntimeException return never happens and only lets callers write throw
        // rethrow(t) so the compiler sees the path end.
        throw (T) thrown;
    }

    /**
     * Routes ConnectivityManager callbacks into the enclosing monitor; monitor is simply the outer
     * instance, captured at construction.
     */
    final class NetworkCallbackHandler extends ConnectivityManager.NetworkCallback {
        private NetworkMonitor21 monitor;

        NetworkCallbackHandler() {
            monitor = NetworkMonitor21.this;
        }

        @Override
        public final void onAvailable(Network network) {
            // isReady and the Boolean dispatch only move the counters and their results are
            // dropped; the add itself goes through dispatch with the monitor and network in the
            // order addNetworkOp reads them.
            NetworkMonitor21.isReady();
            Object[] readyArgs = new Object[0];
            int noise2 = SaltSource.next();
            int noise1 = SaltSource.next();
            int noise4 = SaltSource.next();
            ((Boolean) NetworkMonitor21.dispatch(1771704508, noise1, -1771704507, readyArgs, noise2,
                    SaltSource.next(), noise4)).booleanValue();
            Object[] addArgs = {monitor, network};
            int addNoise2 = SaltSource.next();
            int addNoise1 = SaltSource.next();
            int addNoise4 = SaltSource.next();
            NetworkMonitor21.dispatch(42856931, addNoise1, -42856931, addArgs, addNoise2, SaltSource.next(),
                    addNoise4);
        }

        @Override
        public final void onLinkPropertiesChanged(Network network, LinkProperties properties) {
            NetworkMonitor21.handleLinkPropertiesChanged(monitor, network, properties);
        }

        @Override
        public final void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
            NetworkMonitor21.handleCapabilitiesChanged(monitor, network, capabilities);
        }

        @Override
        public final void onLost(Network network) {
            // Runs the same Boolean dispatch as onAvailable, then removes the network through
            // handleLost.
            Object[] readyArgs = new Object[0];
            int noise2 = SaltSource.next();
            int noise1 = SaltSource.next();
            int noise4 = SaltSource.next();
            ((Boolean) NetworkMonitor21.dispatch(1771704508, noise1, -1771704507, readyArgs, noise2,
                    SaltSource.next(), noise4)).booleanValue();
            NetworkMonitor21.handleLost(monitor, network);
        }

        /**
         * Losing warnings are ignored; the monitor acts only once onLost arrives.
         */
        @Override
        public final void onLosing(Network network, int maxMsToLive) {}
    }

    /**
     * One current network with its legacy type and description captured from NetworkInfo at
     * creation. Identity is the Network alone, so equals, contains and indexOf on entry lists
     * match by network regardless of snapshot, type or description.
     */
    public static final class NetworkEntry {
        public final Network network;
        /**
         * Mutable: updateLinkProperties replaces it in place on an entry that is already in the
         * shared list.
         */
        public LinkSnapshot snapshot;
        /**
         * Read by currentTypeOp and by the type filtering in collectCurrent.
         */
        final int type;
        private final String description;

        /**
         * info must be non-null; collectCurrent checks that before building an entry.
         */
        NetworkEntry(Network network, NetworkInfo info, LinkSnapshot snapshot) {
            this.network = network;
            this.snapshot = snapshot;
            this.type = info.getType();
            this.description = NetworkUtils.describe(info);
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof NetworkEntry)) {
                return false;
            }
            return network.equals(((NetworkEntry) o).network);
        }

        @Override
        public final int hashCode() {
            // Hashes only the network, matching equals.
            return Objects.hash(network);
        }

        @Override
        public final String toString() {
            // Used in the log lines of refreshNetworks and logAvailable, as network:description.
            return network + ":" + description;
        }
    }
}
