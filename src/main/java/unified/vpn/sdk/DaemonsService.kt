/*
 * Hosts a set of daemon handlers in an Android bound service and forwards binder messages to them.
 * On creation it either checks static fields that earlier runs stored against a value from a
 * reflectively found method, or rebuilds a four-slot state array through a reflectively found
 * verifier. Slot 0 of that array holds names and slots 1 to 3 hold single ints. Creation goes on
 * to super.onCreate and daemon startup only when slots 2 and 3 match, and otherwise throws. The
 * nested DaemonRegistry is the binder. It owns an IO coroutine scope, a mutex and the daemon list,
 * and the start in onCreate, the cleanup in onDestroy and sendMessage each hold the mutex while
 * they touch the list.
 */
package unified.vpn.sdk

import android.app.Service
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.Bundle
import android.os.IBinder
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Field
import java.lang.reflect.Method
import app.common.DaemonList
import app.common.CipherState
import app.common.ReflectionCache
import app.common.DaemonLoader
import app.common.DaemonsAvailability
import app.common.ComponentRegistry
import app.common.IDaemonsService
import app.common.DaemonRegistryEntry
import app.common.ForegroundServiceHandler
import app.common.DaemonProcessObject
import app.common.SdkLogger
import app.common.ServiceCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Every lifecycle method reaches the daemons through the single lazily built registry, so binder
 * clients and the start and stop code share one daemon list per service instance.
 */
class DaemonsService : Service() {

    /**
     * Kotlin's default lazy is synchronized, so this instance is built at most once even if
     * onCreate, onBind and onDestroy race. It captures this service for availability checks,
     * attach and handleCommand.
     */
    private val registry: Lazy<DaemonRegistry> = lazy {
        val zero = 2 % 2
        val created = DaemonRegistry(this)
        val step = counterC + 43
        counterD = step % 128
        val parity = step % 2
        created
    }

    override fun onCreate() {
        val zero = 2 % 2
        // A cache miss (null) resolves the field from a decoded name. The same lookup id and
        // resolve id pair is used again before the last store of the rebuild branch, so this reads
        // the value that branch wrote, which is its refreshed value shifted right by 11.
        var seedField: Any? = ReflectionCache.lookup(-1446991170)
        var index = 0
        if (seedField == null) {
            val start = TextUtils.lastIndexOf("", '0') + 73
            val key = (Color.blue(0) + 31159).toChar()
            val length = 54 - AndroidCharacter.getMirror('0').code
            val bs = fieldNameTable
            val mark = (bs[52] + 1).toByte()
            val shift = bs[24]
            val nameOut = arrayOfNulls<Any>(1)
            decodeFieldName(mark, shift, (shift + 1).toByte().toInt(), nameOut)
            seedField = ReflectionCache.resolve(start, key, length, 1629389103, false, nameOut[0] as String, null)
        }
        // Reads a static long. The field is static, so getLong takes null as its receiver.
        val storedKey = (seedField as Field).getLong(null)
        val uptimeMillis = SystemClock.uptimeMillis()
        val clockOffset = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) - 1
        val clockClassName = arrayOfNulls<Any>(1)
        // decodeCipherString writes the decoded class name into slot 0 of the out array. Here the
        // offset works out to 0 for any positive uptime.
        decodeCipherString(charArrayOf(), clockOffset, clockClassName)
        val clockClass = Class.forName(clockClassName[0] as String)
        val clockMethodOffset = ViewConfiguration.getMaximumDrawingCacheSize() shr 24
        val clockMethodName = arrayOfNulls<Any>(1)
        decodeCipherString(charArrayOf(), clockMethodOffset, clockMethodName)
        // The method is looked up by its decoded name, takes no arguments and is invoked
        // statically, and its result must unbox to Long.
        val currentValue = clockClass.getDeclaredMethod(clockMethodName[0] as String).invoke(null) as Long
        // Uses the same ids that the rebuild branch uses when it stores the full refreshed value,
        // so this field holds the untruncated counterpart of storedKey.
        var maskField: Any? = ReflectionCache.lookup(1199207242)
        if (maskField == null) {
            val start = View.MeasureSpec.getSize(0) + 72
            val key = (android.os.Process.getGidForName("") + 31160).toChar()
            val length = 6 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
            val bs = fieldNameTable
            val mark = (bs[8] + 1).toByte()
            val shift = bs[17]
            val nameOut = arrayOfNulls<Any>(1)
            decodeFieldName(mark, (mark.toInt() or 0xa).toByte(), shift.toInt(), nameOut)
            maskField = ReflectionCache.resolve(start, key, length, -1885054757, false, nameOut[0] as String, null)
        }
        // Reflection-based state check; creation is aborted when the check values differ.
        val state: Array<Any?>
        // Shifting left by 53 and then unsigned right by 53 keeps the low 11 bits of the stored
        // value. Example: stored value 5000 gives key 5000 shr 11 = 2 and low bits 904. A
        // currentValue of 7000 gives (7000 − 904) shr 11 = 2 and passes, while 9000 gives 3 and
        // takes the rebuild branch. The check therefore passes for currentValue from 5000 to 7047.
        if (storedKey == ((currentValue - (((maskField as Field).getLong(null) shl 53) ushr 53)) shr 11)) {
            val step = counterD + 13
            counterC = step % 128
            val parity = step % 2
            // Same field ids as the store in the rebuild branch, so this reads the state array
            // saved by an earlier successful rebuild.
            var stateField: Any? = ReflectionCache.lookup(390247867)
            if (stateField == null) {
                val start = 72 - Color.red(0)
                val key = (31159 - TextUtils.getOffsetAfter("", 0)).toChar()
                val length = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 6
                val bs = fieldNameTable
                val mark = (bs[5] - 1).toByte()
                val shift = bs[25]
                val nameOut = arrayOfNulls<Any>(1)
                decodeFieldName(mark, (mark.toInt() or 0x45).toByte(), shift.toInt(), nameOut)
                stateField = ReflectionCache.resolve(start, key, length, -543384022, false, nameOut[0] as String, null)
            }
            val stored = (stateField as Field).get(null) as Array<Any?>
            // A fresh array is built rather than reusing the stored one. Slots 0, 2 and 3 are
            // copied and slot 1 is derived anew for this service instance.
            state = arrayOfNulls(4)
            state[1] = IntArray(1)
            val second = IntArray(1)
            state[2] = second
            val third = IntArray(1)
            state[3] = third
            val storedThird = (stored[3] as IntArray)[0]
            val storedSecond = (stored[2] as IntArray)[0]
            val storedNames = stored[0] as Array<String>?
            third[0] = storedThird
            second[0] = storedSecond
            val identityHashCode = System.identityHashCode(this)
            val inverted = identityHashCode.inv()
            // The token depends on System.identityHashCode of this service, so each instance gets
            // its own slot-1 value even when the stored state is the same. The result is 32-bit
            // and wraps on overflow.
            val mixed = ((0xf453364a.toInt() or identityHashCode).inv() or (0xd80352e7.toInt() or inverted).inv() or (inverted or 0xbacc9b5).inv()) * 959 + 1884555164 +
                ((identityHashCode or 0xbacc9b5).inv() or ((inverted or 0xf453364a.toInt()).inv() or (0xd80352e7.toInt() or identityHashCode).inv())) * 959 + 504044913
            // These lines and the next apply xor-shift steps of 13, 17 and 5 bits to spread the
            // mixed bits.
            val shifted = mixed xor (mixed shl 13)
            val folded = shifted xor (shifted ushr 17)
            (state[1] as IntArray)[0] = folded xor (folded shl 5)
            state[0] = storedNames
        } else {
            // The rebuild needs a Context. It prefers this service's base context, which
            // attachBaseContext sets before onCreate, and otherwise invokes a no-argument static
            // method found by decoded names.
            var context: Context? = baseContext
            if (context == null) {
                val step = counterD + 71
                counterC = step % 128
                val parity = step % 2
                val holderOffset = -1 - ImageFormat.getBitsPerPixel(0)
                val holderClassName = arrayOfNulls<Any>(1)
                decodeCipherString(charArrayOf(), holderOffset, holderClassName)
                val holderClass = Class.forName(holderClassName[0] as String)
                val holderMethodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.codePointAt(13) - 115
                val holderMethodName = arrayOfNulls<Any>(1)
                decodeCipherString(charArrayOf(), holderMethodOffset, holderMethodName)
                context = holderClass.getMethod(holderMethodName[0] as String).invoke(null) as Context?
            }
            if (context != null) {
                // A wrapper with no base context is treated as having no context. If context ends
                // up null here, the state is still computed but nothing is stored, so the next
                // onCreate repeats the rebuild.
                context = if (context is ContextWrapper && context.baseContext == null) {
                    null
                } else {
                    context.applicationContext
                }
            }
            // Packing group 0 yields 0, so checkOffset is 0 here.
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val checkOffset = if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1
            val checkClassName = arrayOfNulls<Any>(1)
            decodeCipherString(charArrayOf(), checkOffset, checkClassName)
            val checkClass = Class.forName(checkClassName[0] as String)
            val checkMethodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 36
            val checkMethodName = arrayOfNulls<Any>(1)
            decodeCipherString(charArrayOf(), checkMethodOffset, checkMethodName)
            // checkValue comes from a static method that takes this service as its only argument.
            // It becomes the verifier's third argument.
            val checkValue = checkClass.getMethod(checkMethodName[0] as String, Any::class.java).invoke(null, this) as Int
            // substring(0, 2).length − 2 is 0 whenever the resource string has at least two
            // characters.
            val firstNameOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131953503)
                .substring(0, 2).length - 2
            // The two decoded strings become the verifier's String[] argument.
            val names = arrayOfNulls<String>(2)
            val firstName = arrayOfNulls<Any>(1)
            decodeCipherString(charArrayOf(), firstNameOffset, firstName)
            names[0] = firstName[0] as String
            val secondNameOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131953516)
                .substring(0, 2).codePointAt(0) - 49
            val secondName = arrayOfNulls<Any>(1)
            decodeCipherString(charArrayOf(), secondNameOffset, secondName)
            names[1] = secondName[0] as String
            val step = counterC + 121
            counterD = step % 128
            val parity = step % 2
            // The arguments line up with the looked-up signature (Context, String[], int, int,
            // int). The boxed Ints unbox into the three primitive parameters.
            state = try {
                // The last argument is the same constant that is added at the end of the token mix
                // in the check branch.
                val arguments = arrayOfNulls<Any>(5)
                arguments[4] = 504044913
                arguments[3] = 16
                arguments[2] = checkValue
                arguments[1] = names
                arguments[0] = context
                val bs = verifierNameTable
                val first = bs[22]
                val last = bs[25]
                val verifierClassName = arrayOfNulls<Any>(1)
                // The same table yields both the class and the method name. The two calls only
                // swap which bytes, at 22 and 25, are passed.
                decodeVerifierName(first.toShort(), last, last.toShort(), verifierClassName)
                val verifierClass = Class.forName(verifierClassName[0] as String)
                val methodFirst = bs[25]
                val methodLast = bs[22]
                val verifierMethodName = arrayOfNulls<Any>(1)
                decodeVerifierName(methodFirst.toShort(), methodLast, methodLast.toShort(), verifierMethodName)
                verifierClass.getMethod(
                    verifierMethodName[0] as String,
                    Context::class.java,
                    Array<String>::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                ).invoke(null, *arguments) as Array<Any?>
            } catch (e: Throwable) {
                // Method.invoke wraps a thrown exception in InvocationTargetException. Rethrowing
                // the cause surfaces the verifier's own exception, and an exception with no cause
                // is rethrown as is.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            val checkSecond = (state[2] as IntArray)[0]
            val checkThird = (state[3] as IntArray)[0]
            // Saves the new state, the refreshed full value and that value shifted right by 11, in
            // that order. The next onCreate then takes the check branch while its current value
            // stays in the same 2048-wide window.
            if (context != null) {
                val storeStep = counterD + 1
                counterC = storeStep % 128
                val storeParity = storeStep % 2
                var stateField: Any? = ReflectionCache.lookup(390247867)
                if (stateField == null) {
                    val start = 72 - ExpandableListView.getPackedPositionType(0L)
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val key = (31160 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar()
                    val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val length = 6 - (if (convertQuartSecToDecDegrees > 0.0) 1 else if (convertQuartSecToDecDegrees == 0.0) 0 else -1)
                    val bs = fieldNameTable
                    val mark = (bs[5] - 1).toByte()
                    val shift = bs[25]
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeFieldName(mark, (mark.toInt() or 0x45).toByte(), shift.toInt(), nameOut)
                    stateField = ReflectionCache.resolve(start, key, length, -543384022, false, nameOut[0] as String, null)
                }
                (stateField as Field).set(null, state)
                // Taken from another reflectively found no-argument method. Like the earlier
                // lookup, it must return a Long.
                val refreshedValue: Long = try {
                    val refreshClassOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.resources.getString(2131952510)
                        .substring(0, 8).length - 8
                    val refreshClassName = arrayOfNulls<Any>(1)
                    decodeCipherString(charArrayOf(), refreshClassOffset, refreshClassName)
                    val refreshClass = Class.forName(refreshClassName[0] as String)
                    val refreshMethodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.length - 24
                    val refreshMethodName = arrayOfNulls<Any>(1)
                    decodeCipherString(charArrayOf(), refreshMethodOffset, refreshMethodName)
                    refreshClass.getDeclaredMethod(refreshMethodName[0] as String).invoke(null) as Long
                } catch (e: Exception) {
                    // Any failure here becomes a RuntimeException with no message or cause, so the
                    // original reason is not reported.
                    throw RuntimeException()
                }
                var valueField: Any? = ReflectionCache.lookup(1199207242)
                if (valueField == null) {
                    val start = android.os.Process.getGidForName("") + 73
                    val key = (-16746057 - Color.rgb(0, 0, 0)).toChar()
                    val length = View.resolveSize(0, 0) + 6
                    val bs = fieldNameTable
                    val mark = (bs[8] + 1).toByte()
                    val shift = bs[17]
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeFieldName(mark, (mark.toInt() or 0xa).toByte(), shift.toInt(), nameOut)
                    valueField = ReflectionCache.resolve(start, key, length, -1885054757, false, nameOut[0] as String, null)
                }
                (valueField as Field).set(null, refreshedValue)
                // Example: a refreshed value of 5000 stores 2 in the key field and 5000 in the
                // value field.
                val shiftedValue: Long = refreshedValue shr 11
                var keyField: Any? = ReflectionCache.lookup(-1446991170)
                if (keyField == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val start = 73 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val key = ((if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 31159).toChar()
                    val length = TextUtils.indexOf("", "") + 6
                    val bs = fieldNameTable
                    val mark = (bs[52] + 1).toByte()
                    val shift = bs[24]
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeFieldName(mark, shift, (shift + 1).toByte().toInt(), nameOut)
                    keyField = ReflectionCache.resolve(start, key, length, 1629389103, false, nameOut[0] as String, null)
                }
                (keyField as Field).set(null, shiftedValue)
            }
        }
        // Both branches converge here. Startup continues only when the ints in slots 2 and 3 are
        // equal.
        val expected = (state[2] as IntArray)[0]
        val actual = (state[3] as IntArray)[0]
        if (actual == expected) {
            val step = counterD + 17
            counterC = step % 128
            val parity = step % 2
            // A new array carries names and slots 2 and 3 forward, with a slot-1 token recomputed
            // from the previous token and this instance's identity hash.
            val verified = arrayOfNulls<Any>(4)
            verified[1] = IntArray(1)
            val verifiedSecond = IntArray(1)
            verified[2] = verifiedSecond
            val verifiedThird = IntArray(1)
            verified[3] = verifiedThird
            val token = (state[1] as IntArray)[0]
            val third = (state[3] as IntArray)[0]
            val second = (state[2] as IntArray)[0]
            val verifiedNames = state[0] as Array<String>?
            verifiedThird[0] = third
            verifiedSecond[0] = second
            val identityHashCode = System.identityHashCode(this)
            val mixed = token + (-1687142225 + ((identityHashCode.inv() or 0x441b750) * 1324) +
                (((identityHashCode or 0x2665bf7c).inv() or (0xd43b751 or identityHashCode).inv()) * -1324) - 1806097314)
            // These lines apply the same xor-shift steps of 13, 17 and 5 as in the check branch.
            val shifted = (mixed shl 13) xor mixed
            val folded = shifted xor (shifted ushr 17)
            (verified[1] as IntArray)[0] = folded xor (folded shl 5)
            verified[0] = verifiedNames
            // super.onCreate is reached only after the state check passes. Daemon startup is
            // queued after it.
            super.onCreate()
            val log = LOG
            val checkToken = (verified[1] as IntArray)[0]
            val squared = checkToken * checkToken
            val scaled = -(1764987995 * checkToken)
            val sum = (squared and scaled) + (squared or scaled) - (-(checkToken * -2018346759)).inv() - 1
            val masked = (sum and 0x5ce868e4) + (0x5ce868e4 or sum)
            val high = ((masked shr 28) - 31) / 16
            val highAdjusted = ((high or 1) shl 1) - (high xor 1)
            val middle = ((masked shr 20) - 8191) / 4096
            val combined = -(((masked xor highAdjusted) + ((highAdjusted and masked) shl 1)) xor ((middle and 1) + (middle or 1)))
            val doubled = ((combined or 3) shl 1) - (combined xor 3)
            val top = doubled shr 24
            val topAdjusted = ((top and 0x1fe.inv()) + (top or 0xfffffe01.toInt())) / 256 + 1
            val argCount = 0 / (((-(((topAdjusted or 1) shl 1) - (1 xor topAdjusted))) and doubled) * 1455)
            // Zero divided by any nonzero int is 0, so debug receives an empty argument array.
            val args = arrayOfNulls<Any>(argCount)
            log.debug(null, "onCreate", *args)
            val daemonRegistry = registry.value
            // Startup is launched on the registry's IO scope, so onCreate returns before the
            // daemons load. Holding the mutex makes a sendMessage that arrives early wait until
            // loading and attach finish.
            daemonRegistry.scope.launch {
                daemonRegistry.mutex.withLock {
                    // loadDaemons returns at once if the list is already filled, so a sendMessage
                    // that won the mutex first does not cause a second load.
                    daemonRegistry.loadDaemons()
                    logger().log(null, "Start daemons")
                    for (daemon in daemonRegistry.daemons) {
                        daemon.attach(daemonRegistry.service)
                    }
                }
            }
            val exitStep = counterC + 11
            counterD = exitStep % 128
            if (exitStep % 2 == 0) {
                throw NullPointerException()
            }
            return
        }
        val collected = ArrayList<Any?>()
        val names = state[0] as Array<String>?
        if (names != null) {
            while (index < names.size) {
                val loopStep = counterC + 119
                counterD = loopStep % 128
                val loopParity = loopStep % 2
                collected.add(names[index])
                index++
            }
        }
        // On a slot mismatch the service throws with slot 3's int as the message and never calls
        // super.onCreate or starts any daemon.
        throw RuntimeException(actual.toString())
    }

    /**
     * Cleanup is queued on the same scope and mutex as startup, so it runs after any pending start
     * or message. super.onDestroy does not wait for it.
     */
    override fun onDestroy() {
        val zero = 2 % 2
        LOG.debug(null, "onDestroy")
        val daemonRegistry = registry.value
        daemonRegistry.scope.launch {
            daemonRegistry.mutex.withLock {
                logger().log(null, "Stop daemons")
                for (daemon in daemonRegistry.daemons) {
                    // If loading never succeeded, the list is empty and no daemon is cleaned up.
                    daemon.cleanup()
                }
            }
        }
        super.onDestroy()
        val step = counterC + 3
        counterD = step % 128
        val parity = step % 2
    }

    /**
     * Every bind gets the same registry whatever the intent, so all clients share one daemon list.
     */
    override fun onBind(intent: Intent): IBinder {
        val zero = 2 % 2
        val step = counterD + 21
        counterC = step % 128
        val parity = step % 2
        LOG.debug(null, "onBind")
        val binder: IBinder = registry.value
        val exitStep = counterD + 107
        counterC = exitStep % 128
        if (exitStep % 2 != 0) {
            throw NullPointerException()
        }
        return binder
    }

    public override fun attachBaseContext(context: Context?) {
        val zero = 2 % 2
        val step = counterD + 69
        counterC = step % 128
        val parity = step % 2
        // Android calls this before onCreate, so the base context that onCreate reads is set here.
        super.attachBaseContext(context)
        if (parity != 0) {
            val unreachable = 24 / 0
        }
        val exitStep = counterD + 73
        counterC = exitStep % 128
        if (exitStep % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Binder stub for IDaemonsService. Each incoming call is moved onto its own coroutine scope
     * instead of running on the binder thread.
     */
    class DaemonRegistry(
        internal val service: Service,
    ) : IDaemonsService.Stub() {
        internal val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
        /**
         * This is a plain ArrayList, so access goes only through code that holds the mutex:
         * onCreate's start, onDestroy's cleanup and sendMessage.
         */
        internal val daemons: MutableList<ForegroundServiceHandler> = ArrayList()
        internal val mutex: Mutex = Mutex()

        // Loads the daemons once; a failed load leaves the list empty and is retried on the next use.
        suspend fun loadDaemons() {
            // A non-empty list means a previous load succeeded. Because loader results are added
            // in one addAll, an empty list means no load has succeeded yet.
            if (daemons.isNotEmpty()) {
                return
            }
            withContext(Dispatchers.IO) {
                // When canLoad is false, nothing is added, and every later call checks
                // availability again.
                if (DaemonsAvailability.canLoad(service)) {
                    try {
                        // Both lookups pass null as the second argument. If the loader throws, the
                        // catch below leaves the list unchanged.
                        val daemonList = ComponentRegistry.instance().get(DaemonList::class.java, null)
                        val registryEntry = ComponentRegistry.instance().get(DaemonRegistryEntry::class.java, null)
                        val processObject = DaemonProcessObject.getInstance()
                        val loader = DaemonLoader(registryEntry, daemonList, processObject)
                        daemons.addAll(loader.load())
                    } catch (throwable: Throwable) {
                        Result.failure<Unit>(throwable)
                    }
                }
            }
        }

        /**
         * Returns to the binder caller at once. The message is handled later under the mutex,
         * after a load attempt.
         */
        override fun sendMessage(daemonId: Int, bundle: Bundle, callback: ServiceCallback) {
            scope.launch {
                mutex.withLock {
                    loadDaemons()
                    for (daemon in daemons) {
                        // Every daemon with a matching id handles the message, so duplicate ids
                        // each get it. If no id matches, nothing here touches the callback.
                        if (daemon.getDaemonId() == daemonId) {
                            logger().debug(null, "Handling message with daemon id: %d", daemonId)
                            daemon.handleCommand(service, bundle, callback)
                        }
                    }
                }
            }
        }
    }

    /**
     * Companion state is shared by all service instances in the process, including the seed, the
     * name tables and the step counters.
     */
    companion object {
        /**
         * Set once by initSeed in the companion init. decodeCipherString combines it with a
         * constant for CipherState.prepare and passes it unchanged to each per-character decode
         * call.
         */
        private var seed: Long = 0L
        /**
         * Read by decodeMethodName, which subtracts one of these bytes for each output byte after
         * the first.
         */
        private val methodNameTable: ByteArray = byteArrayOf()
        private val methodNameSeed: Int = 193
        private var stateA: Int = 0
        private var stateB: Int = 1
        /**
         * Read by decodeVerifierName. Both the class name and the method name of the verifier come
         * from bytes of this table.
         */
        private val verifierNameTable: ByteArray = byteArrayOf()
        private val verifierNameSeed: Int = 179
        /**
         * Read by decodeFieldName and also indexed directly in onCreate to derive its arguments.
         */
        private val fieldNameTable: ByteArray = byteArrayOf()
        private val fieldNameSeed: Int = 85
        /**
         * Counters updated as sums reduced modulo 128 at many entry points, so each stays in 0 to
         * 127.
         */
        private var counterA: Int = 0
        private var counterB: Int = 1
        private var counterC: Int = 0
        private var counterD: Int = 1
        /**
         * Assigned in the companion init, after initSeed.
         */
        private val LOG: SdkLogger

        init {
            // initSeed runs first, so seed is set before any decode helper can run.
            initSeed()
            LOG = SdkLogger.create("DaemonsService")
            val step = counterA + 63
            counterB = step % 128
            if (step % 2 == 0) {
                val unreachable = 88 / 0
            }
        }

        @JvmStatic
        fun logger(): SdkLogger {
            val zero = 2 % 2
            var step = counterD
            val firstStep = step + 87
            counterC = firstStep % 128
            val result: SdkLogger
            if (firstStep % 2 != 0) {
                result = LOG
                val unreachable = 93 / 0
            } else {
                result = LOG
            }
            step += 69
            counterC = step % 128
            if (step % 2 != 0) {
                val unreachable = 5 / 0
            }
            return result
        }

        private fun initSeed() {
            seed = 2526760463904157726L
        }

        // Decodes an encrypted string; the result is written to out[0].
        private fun decodeCipherString(cs: CharArray, offset: Int, out: Array<Any?>) {
            val zero = 2 % 2
            // The first four chars of the prepared array serve as a key. Each later char is xored
            // with key[index % 4] and sent, with its position counted from 0 and the seed, to a
            // reflectively found method that returns the replacement char.
            val cursor = CipherState()
            val decoded = CipherState.prepare(seed xor 0x4677c06f989a8482L, cs, offset)
            cursor.index = 4
            val step = stateB + 57
            stateA = step % 128
            val parity = step % 2
            // The loop body never changes cursor.index itself. The cursor is handed only to the
            // advance call at the end of each pass.
            while (cursor.index < decoded.size) {
                val loopStep = stateA + 35
                stateB = loopStep % 128
                val loopParity = loopStep % 2
                cursor.offset = cursor.index - 4
                val position = cursor.index
                // Example: at index 5 the char is xored with key char 1 (5 % 4), and charIndex is
                // 1.
                val mixed = (decoded[cursor.index].code xor decoded[cursor.index % 4].code).toLong()
                val charIndex = cursor.offset.toLong()
                val currentSeed = seed
                try {
                    var decodeMethod: Any? = ReflectionCache.lookup(-244206940)
                    if (decodeMethod == null) {
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val length = PointF.length(0.0f, 0.0f)
                        decodeMethod = ReflectionCache.resolve(
                            7 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1),
                            ((if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 39498).toChar(),
                            -16777210 - Color.rgb(0, 0, 0), 967809333, false, "",
                            arrayOf<Class<*>?>(Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType),
                        )
                    }
                    // The result is written back in place, so when the loop ends, chars from index
                    // 4 on hold the decoded text.
                    decoded[position] = (decodeMethod as Method).invoke(null, mixed, charIndex, currentSeed) as Char
                    var advanceMethod: Any? = ReflectionCache.lookup(-2019432689)
                    if (advanceMethod == null) {
                        val start = View.getDefaultSize(0, 0) + 72
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val key = ((if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 31159).toChar()
                        val length = ExpandableListView.getPackedPositionGroup(0L) + 6
                        val mark: Byte = 0
                        val markCopy: Byte = mark
                        advanceMethod = ReflectionCache.resolve(
                            start, key, length, 1333775518, false, decodeMethodName(mark, markCopy, markCopy.toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        )
                    }
                    (advanceMethod as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    // Unwraps the reflective InvocationTargetException, so callers see the
                    // exception thrown by the invoked method.
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            // The four key chars are dropped. A prepared array of length 10 yields a 6-char
            // string.
            out[0] = String(decoded, 4, decoded.size - 4)
        }

        /**
         * Builds size × 3 + 1 bytes. The first is base × 2 + 119, and each later byte is the
         * previous one minus the table byte at the next source index. The index starts at 3 −
         * start × 3 and advances before each read.
         */
        private fun decodeMethodName(start: Byte, size: Byte, base: Short): String {
            var value = base * 2 + 119
            var source = 3 - start * 3
            val bs = methodNameTable
            val last = size * 3
            val result = ByteArray(last + 1)
            var position: Int
            if (bs == null) {
                position = 0
                value = -source + value
            } else {
                position = 0
            }
            while (true) {
                result[position] = value.toByte()
                source++
                if (position == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the string length equals
                    // the byte count.
                    return String(result, Charsets.ISO_8859_1)
                }
                val delta = bs[source]
                position++
                value = -delta + value
            }
        }

        /**
         * Output length is 44 − size × 8. The first byte is 114 − base, and each later byte
         * subtracts the table byte at the next index, which starts at start + 4 and advances
         * before each read. Example: size 5 gives 4 bytes.
         */
        private fun decodeFieldName(base: Byte, start: Byte, size: Int, out: Array<Any?>) {
            var source = start + 4
            val scaled = size * 8
            val bs = fieldNameTable
            var value = 114 - base
            val result = ByteArray(44 - scaled)
            val last = 43 - scaled
            var position: Int
            if (bs == null) {
                position = 0
                value = source + -last
            } else {
                position = 0
            }
            while (true) {
                result[position] = value.toByte()
                source++
                if (position == last) {
                    // The decoded name goes to out[0], which the callers cast to String and pass
                    // to ReflectionCache.resolve.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                position++
                value += -bs[source]
            }
        }

        /**
         * Output length is size × 19 + 9. The first byte is 111 − base × 29, and each later byte
         * adds the table byte at the next index minus 2, starting from 11 − start × 8. Example:
         * size 0 gives 9 bytes.
         */
        private fun decodeVerifierName(start: Short, size: Byte, base: Short, out: Array<Any?>) {
            val scaled = size * 19
            var source = 11 - start * 8
            var value = 111 - base * 29
            val bs = verifierNameTable
            val result = ByteArray(scaled + 9)
            val last = scaled + 8
            var position: Int
            if (bs == null) {
                value = value + last - 2
                position = 0
            } else {
                position = 0
            }
            while (true) {
                result[position] = value.toByte()
                source++
                val next = position + 1
                if (position == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // Byte arithmetic is done in Int and truncated by toByte when stored, so values
                // outside −128 to 127 wrap.
                value = value + bs[source] - 2
                position = next
            }
        }
    }
}
