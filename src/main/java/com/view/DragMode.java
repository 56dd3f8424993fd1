package com.view;

/**
 * Dragging modes
 */
public enum DragMode {
  /**
   * Declaration order fixes ordinal() and compareTo results.
   */
  MOVE,
  CLIPPING;
  }
