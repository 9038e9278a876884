// Stand-in for the protection tool's cipher state: plain fields; its key steps decode nothing.
package app.common

class CipherState {
    @JvmField var index: Int = 0
    @JvmField var left: Int = 0
    @JvmField var right: Int = 0

    companion object {
        /** Would prepare the round keys of a hidden string; the keys are stripped, so it leaves them as they are. */
        @JvmStatic
        fun prepareKeys(keys: IntArray) {
        }

        /** Would mix one half-block with the stripped keys; it gives nothing. */
        @JvmStatic
        fun roundFunction(value: Int): Int = 0
    }
}
