/*
 * Unchecked exception for BLE errors; its four constructors pass message and cause to
 * RuntimeException.
 */
package com.s.a.a.errors;

public class BleException extends RuntimeException {

  private static final long VERSION_UID = -1148718416395480217l;

  public BleException() {}

  public BleException(String message) {
      super(message);
  }

  public BleException(String message, Throwable cause) {
      super(message, cause);
  }

  public BleException(Throwable cause) {
      super(cause);
  }

}
