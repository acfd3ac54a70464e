/*
 * Retrofit converter factory attached to the browser host, matching NewsFlowConverterFactory
 * except that responses pass through NewsFlowUtils.decryptResponseData before Gson parsing.
 * Request bodies become an empty string tagged as UTF-8 JSON, independent of the value passed in,
 * and each response is read fully as text, decrypted, then converted to the service method's
 * declared type.
 */
package com.mi.android.pocolauncher.assistant.cards.newsflow.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.mi.android.pocolauncher.assistant.cards.newsflow.utils.NewsFlowUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class SecureConverterFactory extends Converter.Factory {
   private final Gson gson;

   public SecureConverterFactory(Gson gson) {
      this.gson = gson;
   }

   @Override
   public final Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] methodAnnotations, Retrofit retrofit) {
      return new EmptyRequestBodyConverter<>();
   }

   @Override
   public final Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
      TypeAdapter<?> typeAdapter = this.gson.getAdapter(TypeToken.get(type));
      return new SecureResponseBodyConverter<>(typeAdapter);
   }

   public static final class EmptyRequestBodyConverter<T> implements Converter<T, RequestBody> {
      /**
       * Parsed once when the class loads and shared by every request body built here.
       */
      private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

      @Override
      public final RequestBody convert(T value) {
         return RequestBody.create(MEDIA_TYPE, "");
      }
   }

   public static final class SecureResponseBodyConverter<T> implements Converter<ResponseBody, T> {
      private final TypeAdapter<T> adapter;

      public SecureResponseBodyConverter(TypeAdapter<T> adapter) {
         this.adapter = adapter;
      }

      @Override
      public final T convert(ResponseBody body) throws IOException {
         // An IOException from reading, decrypting or parsing reaches the call's onFailure through
         // Retrofit.
         String data = NewsFlowUtils.decryptResponseData(body.string());
         return this.adapter.fromJson(data);
      }
   }
}
