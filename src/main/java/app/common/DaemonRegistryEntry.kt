package app.common

/** A registry entry the daemon loader is given. */
class DaemonRegistryEntry
