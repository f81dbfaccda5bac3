/*
 * Drives a one-off app start inside a JUnit test and prints the results instead of asserting them.
 * It builds the launch intent from system properties and runs MainActivity through setup. It then
 * prints the launch state the process recorded, configures Superwall and polls until user
 * attributes appear.
 */
package com.dordetix;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import com.dordetix.launch.LaunchSourceTracker;
import com.superwall.sdk.Superwall;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches MainActivity in a fresh process under Robolectric with the
 * launch intent given by -Dstart.extras=key=value,... and -Dstart.data=URI, then configures
 * Superwall as JS would, and prints what came of it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
  @Test
  public void start() throws InterruptedException {
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
    // Each comma-separated piece splits at its first '=', so a=b=c gives key a and value b=c. A
    // piece without '=', including the empty default, is skipped, and every value is put as a
    // String extra.
    for (String pair : System.getProperty("start.extras", "").split(",")) {
      if (pair.contains("=")) intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
    }
    String data = System.getProperty("start.data", "");
    // Any given data also switches the action from MAIN to VIEW, while the launcher category stays
    // on the intent.
    if (!data.isEmpty()) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));

    MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    System.out.println("started:           " + activity.getComponentName().flattenToShortString()
        + (activity.isFinishing() ? " (finishing)" : " (resumed)"));
    // The cast expects the decor view's background to be a ColorDrawable, and the colour prints as
    // eight hex digits including alpha.
    System.out.println("window background: " + String.format("#%08X",
        ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor()));
    System.out.println("launch:            " + LaunchSourceTracker.INSTANCE.snapshot());
    System.out.println("intent data:       " + activity.getIntent().getData()
        + (data.isEmpty() ? "" : " (given " + data + ")"));

    Superwall.Companion.configure("start-command");
    // Waits up to 50 rounds of 20 ms, about one second, and stops as soon as any attribute is
    // present. The next line prints whatever is there, which may be empty.
    for (int i = 0; i < 50 && Superwall.Companion.getInstance().getUserAttributes().isEmpty(); i++) Thread.sleep(20);
    System.out.println("superwall:         " + Superwall.Companion.getInstance().getUserAttributes());
  }
}
