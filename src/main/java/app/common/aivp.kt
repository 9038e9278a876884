package app.common

/** Loads the daemons named by the SDK's daemon list. */
class aivp(private val ajff: ajff, private val acir: acir, private val gwi: gwi) {
    fun IconCompatParcelizer(): Collection<ForegroundServiceHandler> =
        acir.daemons.map { it.getDeclaredConstructor().newInstance() }
}
