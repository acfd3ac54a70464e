/*
 * Turns one HTTP response body into a T: it reads the whole body as text and parses it with Gson
 * against the stored Type.
 */
package com.mi.android.newsflow.network;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public final class GsonResponseConverter<T> implements retrofit2.Converter<ResponseBody, T>
{
    private final Gson gson;
    private final Type type;

    public GsonResponseConverter( Gson gson, Type type )
    {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public final T convert( ResponseBody value ) throws java.io.IOException
    {
        try
        {
            // string() loads the entire body into memory before parsing.
            String response = value.string();
            return gson.fromJson( response, type );
        }
        finally
        {
            // The body is closed in finally, so its connection is released even when reading or
            // parsing throws.
            value.close();
        }
    }
}
