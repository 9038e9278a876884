// Stand-in for the protection tool's decode-state holder: plain fields; its key preparation decodes nothing.
package app.common

class CipherState {
    @JvmField var index: Int = 0
    @JvmField var offset: Int = 0
    @JvmField var first: Char = '\u0000'
    @JvmField var second: Char = '\u0000'
    @JvmField var firstRow: Int = 0
    @JvmField var secondRow: Int = 0
    @JvmField var firstColumn: Int = 0
    @JvmField var secondColumn: Int = 0

    companion object {
        /** Would unpack a hidden string's characters; the tables are stripped, so it gives none. */
        @JvmStatic
        fun prepare(key: Long, encoded: CharArray, seed: Int): CharArray = CharArray(0)
    }
}
