package com.dordetix;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableMap;

/**
 * A JS promise: what it was resolved with, or the code it was rejected with. Rejections are kept
 * here rather than built as a native map, which no JVM loads.
 */
public class Settled extends PromiseImpl {
  public Object value;
  public String rejectCode;
  public boolean done;

  public Settled() {
    super(null, null);
  }

  @Override
  public void resolve(Object result) {
    value = result;
    done = true;
  }

  @Override
  public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
    rejectCode = code;
    done = true;
  }
}
