package com.view;

public interface ToggleCallback {

  /**
   * Callback when the state is toggled.
   * @param on the new state
   */
   void onToggled(boolean on);
  }
