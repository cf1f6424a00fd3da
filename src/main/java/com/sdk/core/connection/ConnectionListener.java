/*
 * Declares an empty package-private interface with no methods.
 */
package com.sdk.core.connection;

interface ConnectionListener {
}
