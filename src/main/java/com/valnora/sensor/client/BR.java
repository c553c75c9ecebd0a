package com.valnora.sensor.client;

/**
 * Ids of the data-binding variables, the same numbers as DataBinderMapperImpl's InnerBrLookup and
 * the literals the binding classes check in setVariable.
 */
public class BR {
  public static final int _all = 0;

  public static final int power = 1;

  public static final int sensor = 2;

  public static final int sensorType = 3;

  public static final int viewModel = 4;
}
