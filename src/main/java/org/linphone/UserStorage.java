/*
 * Declares UserStorage, a public class with no members of its own.
 */
package org.linphone;

public class UserStorage {
}
