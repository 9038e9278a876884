package com.telteno.ucf.smsprotection.data

/** What is kept of one received SMS: its id, its sender and when it arrived (epoch millis). */
data class SmsMetaData(val messageId: String, val sender: String, val receivedAt: Long)

/** The store of SMS metadata. */
open class SmsMetaDataStore {
    private val entries = LinkedHashMap<String, SmsMetaData>()

    @Synchronized
    fun add(metaData: SmsMetaData) {
        entries[metaData.messageId] = metaData
    }

    @Synchronized
    fun all(): List<SmsMetaData> = entries.values.toList()

    /** Deletes the given entries; an entry that is not stored makes the whole delete fail. */
    @Synchronized
    open fun delete(metaData: List<SmsMetaData>): Int {
        val missing = metaData.filterNot { entries[it.messageId] == it }
        if (missing.isNotEmpty()) {
            throw NoSuchElementException("not stored: ${missing.map { it.messageId }}")
        }
        metaData.forEach { entries.remove(it.messageId) }
        return metaData.size
    }
}
