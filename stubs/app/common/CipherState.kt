// Stand-in for the protection tool's decode-state holder (cipher positions) and its char-table source:
// plain fields, no decoding of its own.
package app.common

class CipherState {
    @JvmField var index: Int = 0
    @JvmField var offset: Int = 0
    @JvmField var position: Int = 0
    @JvmField var first: Char = '\u0000'
    @JvmField var second: Char = '\u0000'
    @JvmField var row1: Int = 0
    @JvmField var row2: Int = 0
    @JvmField var col1: Int = 0
    @JvmField var col2: Int = 0
    @JvmField var left: Int = 0
    @JvmField var right: Int = 0
    @JvmField var firstRow: Int = 0
    @JvmField var secondRow: Int = 0
    @JvmField var firstColumn: Int = 0
    @JvmField var secondColumn: Int = 0

    companion object {
        /** Would give the decoded char table; it decodes nothing and answers an empty one. */
        @JvmStatic
        fun prepare(key: Long, chars: CharArray, offset: Int): CharArray = CharArray(0)

        /** Would prepare the round keys of a hidden string; the keys are stripped, so it leaves them as they are. */
        @JvmStatic
        fun prepareKeys(keys: IntArray) {
        }

        /** Would mix one half-block with the stripped keys; it gives nothing. */
        @JvmStatic
        fun roundFunction(value: Int): Int = 0
    }
}
