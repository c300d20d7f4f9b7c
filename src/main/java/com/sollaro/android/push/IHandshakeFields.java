package com.sollaro.android.push;

/**
 * Keys for the "sollaro" ext map that sendMeta attaches to the handshake message.
 */
public interface IHandshakeFields {

  public static final String TIME_ZONE = "TimeZone";
  public static final String AUTH_TOKEN = "AuthToken";
  public static final String SYMBOL_FIDS = "SymbolFIDs";
  public static final String FIDS = "FIDs";
}
