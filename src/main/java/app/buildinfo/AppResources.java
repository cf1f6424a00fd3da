/*
 * Holds the int resource id of the app's name string.
 */
package app.buildinfo;

/**
 * String resource ids.
 */
public final class AppResources {

  public static final class Strings {
    public static final int app_name = 2131558435;
  }
}
