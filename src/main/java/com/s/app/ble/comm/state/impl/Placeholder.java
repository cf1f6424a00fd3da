/*
 * Empty package-private interface declaring no methods.
 */
package com.s.app.ble.comm.state.impl;

interface Placeholder {
}
