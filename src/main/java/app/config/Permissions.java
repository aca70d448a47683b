/*
 * Holds the receive-permission string declared for the maps integration.
 */
package app.config;

public final class Permissions {
  public static final class MapsPermissions {
    public static final String MAPS_RECEIVE_PERMISSION = "com.cdcaccess.googlemapsv2.permission.MAPS_RECEIVE";
  }
}
