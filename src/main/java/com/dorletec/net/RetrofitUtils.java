/*
 * Builds RunApi proxies that all share one OkHttpClient, whose interceptor stamps each outgoing
 * request with the stored access token and the push client id. connToServer and connToLoginServer
 * differ only in base URL, and each call assembles a new Retrofit instance around the same client.
 * Parameters and results typed JSONObject pass through the nested converter factory: bodies go out
 * as JSON text and come back parsed. The interceptor reads RunApp's static fields when a request
 * is sent, so a token stored after login applies to every later call without rebuilding anything.
 */
package com.dorletec.net;

import android.content.Context;
import android.text.TextUtils;

import com.dorletec.runningman.Constants;
import com.dorletec.runningman.RunApp;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 网络请求工具：connToServer 连接业务服务器，connToLoginServer 连接登录服务器。
 */
public class RetrofitUtils {

    /**
     * Content type of every JSONObject request body built by the converter below.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    // The stored token goes with every request, the push client id too once it is known.
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    // newBuilder copies the original request; header() replaces any header of the
                    // same name rather than adding a second one.
                    Request.Builder builder = chain.request().newBuilder();
                    // A null or empty token adds no Authorization header, so calls made before
                    // login, such as the login call itself, go out without it.
                    if (!TextUtils.isEmpty(RunApp.xzkId)) {
                        builder.header("Authorization", "Bearer " + RunApp.xzkId);
                    }
                    if (!TextUtils.isEmpty(RunApp.clientId)) {
                        builder.header("X-Client-Id", RunApp.clientId);
                    }
                    return chain.proceed(builder.build());
                }
            })
            .build();

    public static RunApi connToServer(Context context) {
        return create(Constants.BASE_URL);
    }

    public static RunApi connToLoginServer(Context context) {
        return create(Constants.LOGIN_URL);
    }

    // The base URLs are read on each call, so they can be changed at run time.
    private static RunApi create(String baseUrl) {
        // A new Retrofit per call, but all of them share the single client above and so its
        // interceptor and connection pool.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(new JSONObjectConverterFactory())
                .build();
        return retrofit.create(RunApi.class);
    }

    /**
     * org.json 的 JSONObject 作为请求体（按 toString 发送）和响应体。
     */
    static class JSONObjectConverterFactory extends Converter.Factory {

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Returning null tells Retrofit this factory does not handle the type, so it asks any
            // other registered factory.
            if (type != JSONObject.class) {
                return null;
            }
            return new Converter<ResponseBody, JSONObject>() {
                @Override
                public JSONObject convert(ResponseBody value) throws IOException {
                    try {
                        // string() reads the whole body into memory; malformed JSON is rethrown as
                        // IOException, which Retrofit hands to the caller's onFailure.
                        return new JSONObject(value.string());
                    } catch (org.json.JSONException e) {
                        throw new IOException(e);
                    } finally {
                        // Closing the body on both the success and error paths releases the
                        // underlying connection.
                        value.close();
                    }
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            if (type != JSONObject.class) {
                return null;
            }
            return new Converter<JSONObject, RequestBody>() {
                @Override
                public RequestBody convert(JSONObject value) {
                    // toString() yields compact JSON text, for example {"lng":1.5,"lat":2.5}.
                    return RequestBody.create(JSON, value.toString());
                }
            };
        }
    }
}
