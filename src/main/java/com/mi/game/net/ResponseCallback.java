/*
 * Both handlers do nothing by default; responseClass tells HttpHelper which type to parse a
 * successful reply into.
 */
package com.mi.game.net;

public abstract class ResponseCallback<T> {

  Class<T> responseClass;

  public void onSuccess(T response) {
  }

  public void onFailure(int code, Exception exception) {
  }

  public ResponseCallback(Class<T> responseClass) {
    this.responseClass = responseClass;
  }
}
