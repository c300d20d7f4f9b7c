package com.sollaro.android.push;

/**
 * Keys and values for "sollaro" ext maps. DATE_TIME_FORMAT_LONG is sent at handshake;
 * PUSH_TYPE_BAR and FIDS are sent on subscribe.
 */
public interface ISubscriptionFields {

  public static final String PUSH_TYPE = "PushType";
  public static final String PUSH_TYPE_BAR = "Bar";
  public static final String PUSH_TYPE_EVERYTHING = "Everything";
  public static final String PUSH_TYPE_SNAPSHOT = "Snapshot";
  public static final String DATE_TIME_FORMAT = "DateTimeFormat";
  public static final String DATE_TIME_FORMAT_JSON = "JsonTimeFormat";
  public static final String DATE_TIME_FORMAT_LONG = "LongDateTime";
  public static final String FIDS = "FIDs";
}
