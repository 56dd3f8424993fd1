package com.view;

/**
 * The different actions taken by the pointer
 */
public enum PointerAction {
  DOWN,
  POINTER_DOWN;
  }
