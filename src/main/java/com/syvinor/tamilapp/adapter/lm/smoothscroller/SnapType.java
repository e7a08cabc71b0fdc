package com.syvinor.tamilapp.adapter.lm.smoothscroller;

/** Where the target item ends up after a smooth scroll. */
public enum SnapType {
  START,
  END,
  CENTER,
  VISIBLE
}
