/*
 * Declares an empty abstract base class with no members.
 */
package app.common

abstract class BaseRecord
