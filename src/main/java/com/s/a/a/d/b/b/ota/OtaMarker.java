/*
 * Holds the command type byte 0x77 shared by every OTA command and response in this package.
 */
package com.s.a.a.d.b.b.ota;

interface OtaMarker {

    byte TYPE = 0x77;
}
