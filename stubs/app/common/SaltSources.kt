// Stand-in for the protection tool's salt and seed sources: each gives an int (the salts cancel in the dispatchers).
package app.common

object DispatchSeed {
    @JvmStatic fun value(): Int = 0
    @JvmStatic fun seed(): Int = 0
}

object DispatchKeys {
    object Source { @JvmStatic fun value(): Int = 0 }
}

object SeedSource {
    @JvmStatic fun value(): Int = 0
}

object SeedTable {
    object Entry { @JvmStatic fun value(): Int = 0 }
}

object CallKey {
    @JvmStatic fun value(): Int = 0
}

object CallSalt {
    @JvmStatic fun next(): Int = 0
    object Source { @JvmStatic fun value(): Int = 0 }
}

object IdGenerator {
    @JvmStatic fun next(): Int = 0
    @JvmStatic fun nextId(): Int = 0
}

object Tokens {
    object Seed { @JvmStatic fun next(): Int = 0 }
}

object DispatchTable {
    object Offset { @JvmStatic fun offset(): Int = 0 }
}

object VpnConfig {
    @JvmStatic fun nextCode(): Int = 0
}

object SaltTable {
    object Entry { @JvmStatic fun next(): Int = 0 }
}

object LogSalt {
    @JvmStatic fun next(): Int = 0
}

object CallToken {
    @JvmStatic fun value(): Int = 0
}
