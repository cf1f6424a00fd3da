/*
 * Empty package-private marker interface; it declares no methods.
 */
package com.s.app.ble.comm.state;

interface Tag {
}
