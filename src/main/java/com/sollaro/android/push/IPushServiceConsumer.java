package com.sollaro.android.push;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Implemented by consumers of the push data.
 */
public interface IPushServiceConsumer {

  /**
   * Return the application's handler.
   */
  public Handler getHandler();

  /**
   * Return the subscription list.
   * 
   * @return ArrayList of symbol IDs
   */
  public ArrayList<String> getSubscriptionList();

  /**
   * Return whether bar mode is active.
   */
  public boolean getBarMode();

  /**
   * Return the FID mask.
   */
  public int getFidMask();

}
