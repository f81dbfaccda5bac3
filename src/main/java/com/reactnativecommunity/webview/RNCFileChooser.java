/*
 * Pure decision helpers for a file chooser: getAction maps four booleans to one of three Actions,
 * and needsCameraPermission tests a list of accepted types. Neither reads device state, so callers
 * pass in the permission status themselves.
 */
package com.reactnativecommunity.webview;

import android.Manifest;

import java.util.Arrays;

/**
 * Helpers for file-chooser camera permission handling.
 */
final class RNCFileChooser {
  enum Action {
    REQUEST_CAMERA_PERMISSION,
    CAPTURE,
    CHOOSE_FILE
  }

  static Action getAction(
    boolean acceptsCamera,
    boolean requestedCapture,
    boolean hasCameraPermission,
    boolean canRequestPermission
  ) {
    // If either flag is false, the result is CHOOSE_FILE no matter what the two permission flags
    // say.
    if (!acceptsCamera || !requestedCapture) {
      return Action.CHOOSE_FILE;
    }
    if (hasCameraPermission) {
      return Action.CAPTURE;
    }
    return canRequestPermission ? Action.REQUEST_CAMERA_PERMISSION : Action.CHOOSE_FILE;
  }

  /**
   * This is true only when the array is non-null, holds the camera permission string and that
   * permission is not held; a null array gives false.
   */
  static boolean needsCameraPermission(String[] acceptedTypes, boolean hasCameraPermission) {
    return (
      acceptedTypes != null &&
      Arrays.asList(acceptedTypes).contains(Manifest.permission.CAMERA) &&
      !hasCameraPermission
    );
  }
}
