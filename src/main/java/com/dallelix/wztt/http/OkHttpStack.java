/*
 * Lets Volley send its requests through OkHttp and get back the Apache HttpResponse that HttpStack
 * must return. performRequest derives a client with the request's timeout and merges the headers.
 * It then sets method and body through setMethod and body, and runs the call synchronously on the
 * calling thread. Finally it converts the status line, body stream and headers back into Apache
 * types, using protocolVersion for the version.
 */
package com.dallelix.wztt.http;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.HttpStack;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Volley's HttpStack carried out by OkHttp.
 */
public class OkHttpStack implements HttpStack {

    /**
     * This is the base client; newBuilder derives per-request clients that share its connection
     * pool and dispatcher.
     */
    private final OkHttpClient mClient = new OkHttpClient();

    @Override
    public HttpResponse performRequest(com.android.volley.Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // One value limits connect, read and write separately. For example, 2500 ms allows 2500 ms
        // for each phase, not 2500 ms for the whole call.
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient client = mClient.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        Request.Builder builder = new Request.Builder().url(request.getUrl());
        // The copy keeps putAll from altering the request's own map; on equal names,
        // additionalHeaders overwrite the request's value.
        Map<String, String> headers = new HashMap<String, String>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        setMethod(builder, request);

        // execute blocks the calling thread, and its IOException propagates to Volley.
        Response response = client.newCall(builder.build()).execute();
        BasicHttpResponse httpResponse = new BasicHttpResponse(
                new BasicStatusLine(protocolVersion(response.protocol()), response.code(), response.message()));
        ResponseBody body = response.body();
        if (body != null) {
            BasicHttpEntity entity = new BasicHttpEntity();
            // The stream is left open for Volley to read later; contentLength is -1 when the
            // length is unknown.
            entity.setContent(body.byteStream());
            entity.setContentLength(body.contentLength());
            // The header is null when it is absent, which leaves the entity without an encoding.
            entity.setContentEncoding(response.header("Content-Encoding"));
            MediaType type = body.contentType();
            if (type != null) {
                entity.setContentType(type.toString());
            }
            httpResponse.setEntity(entity);
        }
        // Every response header is copied in order, including repeated names.
        for (int i = 0; i < response.headers().size(); i++) {
            httpResponse.addHeader(new BasicHeader(response.headers().name(i), response.headers().value(i)));
        }
        return httpResponse;
    }

    private static void setMethod(Request.Builder builder, com.android.volley.Request<?> request)
            throws AuthFailureError {
        switch (request.getMethod()) {
            // For Volley's legacy type, the request becomes a POST only when getPostBody returns
            // bytes; otherwise the builder keeps its default GET.
            case com.android.volley.Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getPostBodyContentType()), postBody));
                }
                break;
            case com.android.volley.Request.Method.GET:
                builder.get();
                break;
            case com.android.volley.Request.Method.DELETE:
                // DELETE, POST, PUT and PATCH always get a body through body(), empty when the
                // request has none, because OkHttp rejects POST, PUT and PATCH without a body.
                builder.delete(body(request));
                break;
            case com.android.volley.Request.Method.POST:
                builder.post(body(request));
                break;
            case com.android.volley.Request.Method.PUT:
                builder.put(body(request));
                break;
            case com.android.volley.Request.Method.HEAD:
                builder.head();
                break;
            case com.android.volley.Request.Method.OPTIONS:
                // OPTIONS and TRACE are sent with no body.
                builder.method("OPTIONS", null);
                break;
            case com.android.volley.Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case com.android.volley.Request.Method.PATCH:
                builder.patch(body(request));
                break;
            default:
                // An unknown method code fails before any network call is made.
                throw new IllegalStateException("Unknown method type.");
        }
    }

    private static RequestBody body(com.android.volley.Request<?> request) throws AuthFailureError {
        byte[] content = request.getBody();
        // A null body becomes zero bytes, so RequestBody.create always gets an array.
        if (content == null) {
            content = new byte[0];
        }
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), content);
    }

    private static ProtocolVersion protocolVersion(Protocol protocol) {
        // HTTP/1.0 and HTTP/2 map to their own versions, and any other protocol is reported as
        // HTTP/1.1.
        if (protocol == Protocol.HTTP_1_0) {
            return new ProtocolVersion("HTTP", 1, 0);
        } else if (protocol == Protocol.HTTP_2) {
            return new ProtocolVersion("HTTP", 2, 0);
        }
        return new ProtocolVersion("HTTP", 1, 1);
    }
}
