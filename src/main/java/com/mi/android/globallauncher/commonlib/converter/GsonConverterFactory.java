package com.mi.android.globallauncher.commonlib.converter;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.aa;

import retrofit2.e;

public final class GsonConverterFactory extends e.a {

  private Gson gson;

  public GsonConverterFactory(Gson gson) {
    this.gson = gson;
  }

  @Override
  public e<aa, ?> a(Type type, Annotation[] annotations) {
    return new GsonResponseBodyConverter<>(gson, type);
  }
}
