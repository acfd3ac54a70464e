/*
 * Retrofit converter factory that turns every response body, whatever the target type, into a
 * GsonResponseBodyConverter built with the Gson given at construction; request bodies are left to
 * other factories.
 */
package com.mi.android.globallauncher.commonlib.converter;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class GsonConverterFactory extends Converter.Factory {

  private Gson gson;

  public GsonConverterFactory(Gson gson) {
    this.gson = gson;
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, retrofit2.Retrofit retrofit) {
    return new GsonResponseBodyConverter<>(gson, type);
  }
}
