package app.common

/** The caller's callback that travels with a daemon command. */
interface ServiceCallback
