package app.common

/** A JSON value kept as its JSON text. */
data class SerializableStringData(val value: String)
