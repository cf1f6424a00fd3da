/*
 * Holds the action codes that travel as the first byte of every OTA payload in this package. It
 * also holds a version number and eight-character hex-digit id strings.
 */
package com.s.a.a.d.b.b.ota;

public interface OtaConstants {

    byte ACTION_ZERO = 0x0;

    byte ACTION_ONE = 0x1;

    byte ACTION_TWO = 0x2;

    byte ACTION_THREE = 0x3;

    byte ACTION_FOUR = 0x4;

    byte ACTION_FIVE = 0x5;


    int VERSION = 259;

    String ID_ZERO = "00000000";
    String ID_A = "0000000A";

    String ID_B = "0000000B";

    String ID_C = "0000000C";

    String ID_D = "0000000D";

    String ID_E = "0000000E";

    String ID_F = "0000000F";

}
