package com.mi.android.globallauncher.commonlib.converter;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import okhttp3.aa;

import retrofit2.e;

public final class GsonResponseBodyConverter<T> implements e<aa, T> {

  private final Type type;
  private final Gson gson;

  public GsonResponseBodyConverter(Gson gson, Type type) {
    this.gson = gson;
    this.type = type;
  }

  @Override
  public T a(aa value) {
    // The body is closed in finally, so it is released even when parsing throws.
    try {
      return gson.fromJson(value.f(), type);
    } finally {
      value.close();
    }
  }
}
