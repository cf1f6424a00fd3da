/*
 * Declares an empty package-private interface with no methods.
 */
package com.meldavex.apdu;

interface ApduListener{
}
