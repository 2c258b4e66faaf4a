/*
 * Calls a listener about every 100 ms while enabled, passing the seconds since the previous tick,
 * on the thread whose looper owns the Handler.
 */
package com.norvania;

import android.os.Handler;

public class Ticker {
  private final static int period = 100;

  public static interface Listener {
    public void onTick(float dt);
  }

  private boolean enabled = false;
  private long then;

  private Listener listener;
  /**
   * new Handler() binds to the creating thread's looper and throws on a thread without one.
   */
  private Handler handler = new Handler();
  private final Runnable callback = new Runnable() {
    @Override
    public void run() {
      if (enabled) {
        long now = System.currentTimeMillis();
        float dt = (now - then) / 1000f;
        then = now;
        listener.onTick(dt);
        handler.postDelayed(callback, period);
      }
    }
  };

  public Ticker(Listener listener) {
    this.listener = listener;
  }

  public void setEnabled(boolean enabled) {
    // The guard keeps a second enable from posting the callback twice.
    if (this.enabled != enabled) {
      this.enabled = enabled;
      if (this.enabled) {
        then = System.currentTimeMillis();
        handler.postDelayed(callback, period);
      } else {
        handler.removeCallbacks(callback);
      }
    }
  }

  public boolean getEnabled() { return this.enabled; }
}
