/*
 * Checks the decision helpers behind the WebView's file chooser and geolocation permission flow by
 * calling them directly with booleans, arrays and lambdas, without a live WebView or activity. The
 * expected values read as a table of the helpers' rules.
 */
package com.reactnativecommunity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import com.reactnativecommunity.webview.RNCFileChooser.Action;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RNCWebViewPermissionHelpersTest {
  private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
  private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
  /**
   * Grant codes are matched by index to the permission array passed beside them.
   */
  private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
  private static final int DENIED = PackageManager.PERMISSION_DENIED;

  @Test
  public void fileChooserCapturesOnlyWithCameraPermissionAndAsksWhereItMay() {
    // A false in either of the first two arguments gives CHOOSE_FILE, whatever the last two are;
    // the last two decide only when the first two are both true.
    assertEquals(Action.CHOOSE_FILE, RNCFileChooser.getAction(false, true, true, true));
    assertEquals(Action.CHOOSE_FILE, RNCFileChooser.getAction(true, false, true, true));
    assertEquals(Action.CAPTURE, RNCFileChooser.getAction(true, true, true, false));
    // When the third argument is false, a true fourth asks for the camera permission, and a false
    // fourth falls back to CHOOSE_FILE.
    assertEquals(Action.REQUEST_CAMERA_PERMISSION, RNCFileChooser.getAction(true, true, false, true));
    assertEquals(Action.CHOOSE_FILE, RNCFileChooser.getAction(true, true, false, false));

    String[] camera = {"image/*", Manifest.permission.CAMERA};
    assertTrue(RNCFileChooser.needsCameraPermission(camera, false));
    assertFalse(RNCFileChooser.needsCameraPermission(camera, true));
    assertFalse(RNCFileChooser.needsCameraPermission(null, false));
  }

  @Test
  public void geolocationAsksForWhatIsMissingAndAnyGrantCounts() {
    // The predicate answers for each permission name; granting only COARSE is enough for true.
    assertTrue(RNCGeolocationPermissions.hasLocationPermission(COARSE::equals));
    assertFalse(RNCGeolocationPermissions.hasLocationPermission(p -> false));

    assertEquals(Collections.singletonList(COARSE), RNCGeolocationPermissions.permissionsToRequest(new String[] {COARSE}));
    assertEquals(Arrays.asList(FINE, COARSE), RNCGeolocationPermissions.permissionsToRequest(null));

    assertEquals(Boolean.TRUE, RNCGeolocationPermissions.locationResult(new String[] {FINE, COARSE}, new int[] {DENIED, GRANTED}));
    assertEquals(Boolean.TRUE, RNCGeolocationPermissions.locationResult(new String[] {FINE, COARSE}, new int[] {GRANTED, DENIED}));
    // A grant of an unrelated name does not count: COARSE denied and "x" granted gives FALSE.
    assertEquals(Boolean.FALSE, RNCGeolocationPermissions.locationResult(new String[] {COARSE, "x"}, new int[] {DENIED, GRANTED}));
    // With no location permission in the result at all, null comes back rather than FALSE.
    assertNull(RNCGeolocationPermissions.locationResult(new String[] {Manifest.permission.CAMERA}, new int[] {GRANTED}));
  }
}
