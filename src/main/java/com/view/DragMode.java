package com.view;

/**
 * Dragging modes
 */
public enum DragMode {
  MOVE,
  CLIPPING;
  }
