/*
 * Declares an empty interface; implementing it requires no members.
 */
package unnamed

interface Marker
