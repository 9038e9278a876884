package app.common

/** Helpers over [Result]. */
object Outcomes {
    fun <T> valueOrNull(outcome: Result<T>): T? = outcome.getOrNull()
}
