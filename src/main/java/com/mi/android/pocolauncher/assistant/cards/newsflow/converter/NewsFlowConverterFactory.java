/*
 * Retrofit converter factory for the news host. Request bodies become an empty JSON-typed body
 * whatever value is passed, while each response body is read whole as a string, passed through
 * NewsFlowUtils.decryptNewsFlowsContent and only then parsed by a Gson adapter for the declared
 * return type, e.g. NewsFlowItem for the timeline call.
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

public final class NewsFlowConverterFactory extends Converter.Factory {
   private final Gson gson;

   public NewsFlowConverterFactory(Gson gson) {
      this.gson = gson;
   }

   @Override
   public final Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] methodAnnotations, Retrofit retrofit) {
      return new EmptyRequestBodyConverter<>();
   }

   @Override
   public final Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
      // The adapter is looked up for whatever type Retrofit asks for, so one factory serves any
      // return type.
      TypeAdapter<?> typeAdapter = this.gson.getAdapter(TypeToken.get(type));
      return new NewsFlowResponseBodyConverter<>(typeAdapter);
   }

   public static final class EmptyRequestBodyConverter<T> implements Converter<T, RequestBody> {
      private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

      @Override
      public final RequestBody convert(T value) {
         return RequestBody.create(MEDIA_TYPE, "");
      }
   }

   public static final class NewsFlowResponseBodyConverter<T> implements Converter<ResponseBody, T> {
      private final TypeAdapter<T> adapter;

      public NewsFlowResponseBodyConverter(TypeAdapter<T> adapter) {
         this.adapter = adapter;
      }

      @Override
      public final T convert(ResponseBody body) throws IOException {
         // body.string() buffers the whole response in memory and closes it; decryption must
         // finish before JSON parsing starts.
         String data = NewsFlowUtils.decryptNewsFlowsContent(body.string());
         return this.adapter.fromJson(data);
      }
   }
}
