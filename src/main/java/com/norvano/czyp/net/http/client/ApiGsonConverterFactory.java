/*
 * Retrofit converter factory that hands everything to a Gson converter, except responses whose
 * declared type is exactly String.
 */
package com.norvano.czyp.net.http.client;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gson for the server's JSON, except that a String result is the server's message, taken as the
 * body's text.
 */
public final class ApiGsonConverterFactory extends Converter.Factory {

    private final GsonConverterFactory gsonFactory;

    private ApiGsonConverterFactory(Gson gson) {
        gsonFactory = GsonConverterFactory.create(gson);
    }

    public static ApiGsonConverterFactory create(Gson gson) {
        return new ApiGsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Only the exact String class matches, so a List<String> or a wrapper type still goes to
        // Gson. The body is read whole as text, so a JSON reply comes back unparsed, quotes and
        // all.
        if (type == String.class) {
            return (Converter<ResponseBody, String>) ResponseBody::string;
        }
        return gsonFactory.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Request bodies are always Gson-encoded, Strings included.
        return gsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
