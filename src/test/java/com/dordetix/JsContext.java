package com.dordetix;

import android.content.Context;
import com.facebook.react.bridge.BridgeReactContext;
import java.util.ArrayList;
import java.util.List;

/** Plays JS's side of a running React instance: active, and keeping every device event it is sent. */
public class JsContext extends BridgeReactContext {
  public final List<Object[]> events = new ArrayList<>();

  public JsContext(Context base) {
    super(base);
  }

  @Override
  public boolean hasActiveReactInstance() {
    return true;
  }

  @Override
  public void emitDeviceEvent(String eventName, Object data) {
    events.add(new Object[] {eventName, data});
  }
}
