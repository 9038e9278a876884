// Stand-in for the protection tool's decode-state holder: a plain cursor, no decoding of its own.
package app.common

class IndexHolder {
    @JvmField var index: Int = 0
    @JvmField var value: Char = '\u0000'
}
