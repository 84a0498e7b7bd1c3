package com.ellenia.chaomeng;

/**
 * Ids of the data-binding variables, in the order the data-binding compiler numbers them
 * (alphabetical, _all first). The checked-in bindings use 5 for "model" literally.
 */
public class BR {
  public static final int _all = 0;

  public static final int address = 1;

  public static final int addressHint = 2;

  public static final int detailAddress = 3;

  public static final int input = 4;

  public static final int model = 5;
}
