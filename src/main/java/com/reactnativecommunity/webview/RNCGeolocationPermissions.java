/*
 * Stateless helpers for geolocation prompts: they classify permission names, check current grants
 * through a caller-supplied PermissionChecker, choose which permissions to request and collapse a
 * dialog result into one decision. Fine and coarse location count equally when checking grants, so
 * holding either one is enough.
 */
package com.reactnativecommunity.webview;

import android.Manifest;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Helpers for geolocation-permission handling.
 */
final class RNCGeolocationPermissions {
  /** Read-only view of permission state. */
  interface PermissionChecker {
    boolean isGranted(String permission);
  }

  static boolean isLocationPermission(String permission) {
    return (
      Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) ||
      Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)
    );
  }

  static boolean hasLocationPermission(PermissionChecker checker) {
    return (
      checker.isGranted(Manifest.permission.ACCESS_FINE_LOCATION) ||
      checker.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
    );
  }

  /**
   * A non-null array without fine location gets only coarse requested. A null array, or one that
   * includes fine location, gets both requested, with fine listed first.
   */
  static List<String> permissionsToRequest(String[] requestedPermissions) {
    if (
      requestedPermissions != null &&
      !Arrays.asList(requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION)
    ) {
      return Collections.singletonList(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    return Arrays.asList(
      Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.ACCESS_COARSE_LOCATION
    );
  }

  /**
   * Reduces a permission-dialog result to a single location-permission decision: true if any
   * location permission was granted, false if all location permissions present were denied,
   * and null when the result contains no location permission at all.
   */
  static Boolean locationResult(String[] permissions, int[] results) {
    Boolean granted = null;
    // The loop stops at the shorter array, so mismatched lengths never index out of bounds, and
    // surplus entries are ignored.
    for (int i = 0; i < permissions.length && i < results.length; i++) {
      if (!isLocationPermission(permissions[i])) {
        continue;
      }
      boolean isGranted = results[i] == PackageManager.PERMISSION_GRANTED;
      // Once any location entry is granted, the value stays true. For example, fine denied then
      // coarse granted gives false, then true, so the result is true; fine granted then coarse
      // denied keeps true.
      if (granted == null || !granted) {
        granted = isGranted;
      }
    }
    return granted;
  }
}
