/*
 * Reads a whole response body as a string and parses it with Gson into the type captured at
 * construction.
 */
package com.mi.android.globallauncher.commonlib.converter;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

  private final Type type;
  private final Gson gson;

  public GsonResponseBodyConverter(Gson gson, Type type) {
    this.gson = gson;
    this.type = type;
  }

  @Override
  public T convert(ResponseBody value) throws java.io.IOException {
    try {
      return gson.fromJson(value.string(), type);
    } finally {
      // Closing in finally releases the body even when reading or parsing throws.
      value.close();
    }
  }
}
