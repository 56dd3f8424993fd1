package com.view;

/**
 * The different actions taken by the pointer
 */
public enum PointerAction {
  /**
   * Declaration order fixes ordinal() and compareTo results.
   */
  DOWN,
  POINTER_DOWN;
  }
