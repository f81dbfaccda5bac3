package com.dordetix;

import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import com.facebook.soloader.SoLoader;
import androidx.startup.InitializationProvider;
import org.robolectric.Robolectric;

/**
 * MainApplication with the host's part of a JVM start: no native libraries, default feature flags,
 * and the manifest's startup provider created first, as Android does.
 */
public class TestMainApplication extends MainApplication {
  @Override
  public void onCreate() {
    SoLoader.setInTestMode();
    ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
    Robolectric.setupContentProvider(InitializationProvider.class, "com.dordetix.androidx-startup");
    super.onCreate();
  }
}
