// Stand-in for the protection tool's decode-state holder: a plain cursor, no decoding of its own.
package app.common

class DecodeCounter {
    @JvmField var index: Int = 0
}
