/*
 * Holds one compile-time flag, chat, fixed at false.
 */
package com.sollaro.android;

public class Chat {
    public static final boolean chat = false;
}
