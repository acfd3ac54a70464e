/*
 * Empty interface; init stores the instance it is given through SdkGlobals.setSdkConfig.
 */
package com.mi.game;

public interface SdkCallback {
}
