package com.view;

/**
 * Has one abstract method, so a lambda or anonymous class fits.
 */
public interface ToggleCallback {

  /**
   * Callback when the state is toggled.
   * @param on the new state
   */
   void onToggled(boolean on);
  }
