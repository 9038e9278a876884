// Stand-in for the protection tool's decode-state holder: plain fields, no decoding of its own.
package app.common

class DecodeState {
    @JvmField var index: Int = 0
    @JvmField var current: Char = '\u0000'
    @JvmField var rotation: Int = 0
    @JvmField var position: Int = 0
    @JvmField var previous: Char = '\u0000'
    @JvmField var count: Int = 0
    @JvmField var length: Int = 0
    @JvmField var value: Char = '\u0000'
}
