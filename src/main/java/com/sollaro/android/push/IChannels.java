/*
 * Channel paths for the push connection. DataListener drops messages on the padding and heartbeat
 * paths and treats the disconnect path as a disconnect.
 */
package com.sollaro.android.push;

public interface IChannels {

  public static final String TT_SYMBOLS = "/sollaro/symbols/";
  public static final String TT_NEWS_SOURCES = "/sollaro/news/sources/";
  public static final String HEARTBEAT = "/service/heartbeat";
  public static final String PADDING = "/service/padding";
  public static final String DISCONNECT = "/service/disconnect";

}
