package app.common

import java.lang.ref.WeakReference

/** Holds the listener an engine proxy forwards to; the engine keeps no strong reference to it. */
abstract class BaseListenerProxy<T> {
    @JvmField
    protected var mListener: WeakReference<T>? = null

    fun setListener(listener: T?) {
        mListener = if (listener != null) WeakReference(listener) else null
    }
}
