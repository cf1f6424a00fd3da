/*
 * Declares a package-private marker interface that has no members.
 */
package com.s.lib.api.service.ble;

interface ManagerMarker {

}
