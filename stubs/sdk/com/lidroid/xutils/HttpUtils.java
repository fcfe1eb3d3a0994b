// Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils): sends requests and downloads files through
// Apache HttpClient 4.5 on a background thread, and calls back on the main looper: onStart, then
// onLoading while a file arrives, then onSuccess (status below 300) or onFailure (the reason phrase of
// another status, or the I/O error). Plain http only: HttpClient's TLS classes clash with the legacy
// org.apache.http ones that android-all carries.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    private static final int TIMEOUT = 15 * 1000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static CloseableHttpClient client;

    private static synchronized CloseableHttpClient client() {
        if (client == null) {
            PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
                    RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
            manager.setDefaultMaxPerRoute(10);
            // a kept-alive connection that the server has closed meanwhile is found before reuse
            manager.setValidateAfterInactivity(1);
            client = HttpClients.custom().setConnectionManager(manager).build();
        }
        return client;
    }

    /**
     * Returns nothing, unlike xUtils, whose send gives back an HttpHandler that the caller can use
     * to cancel the request.
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
            RequestCallBack<String> callBack) {
        // Any method other than POST is sent as GET here, while xUtils sends the request with the
        // HttpMethod it is given, such as PUT, DELETE or HEAD.
        HttpRequestBase request = method == HttpRequest.HttpMethod.POST ? new HttpPost(url) : new HttpGet(url);
        if (params != null) {
            for (Header header : params.getHeaders()) {
                request.addHeader(header);
            }
            if (request instanceof HttpPost && params.getEntity() != null) {
                ((HttpPost) request).setEntity(params.getEntity());
            }
        }
        execute(request, null, false, callBack);
    }

    /**
     * As with send, no HttpHandler is returned, so a download started here cannot be cancelled.
     */
    public void download(String url, String target, RequestCallBack<File> callBack) {
        download(url, target, false, false, callBack);
    }

    /**
     * autoResume asks only for the missing end of a partly downloaded file; autoRename (naming the file
     * after the server's Content-Disposition) is not supported: the file keeps the given name.
     */
    public void download(String url, String target, boolean autoResume, boolean autoRename,
            RequestCallBack<File> callBack) {
        execute(new HttpGet(url), new File(target), autoResume, callBack);
    }

    private static <T> void execute(final HttpRequestBase request, final File target, final boolean autoResume,
            final RequestCallBack<T> callBack) {
        request.setConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build());
        callBack.setRequestUrl(request.getURI().toString());
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpException error;
                String msg;
                try {
                    long start = autoResume && target.exists() ? target.length() : 0;
                    if (start > 0) {
                        request.addHeader("Range", "bytes=" + start + "-");
                    }
                    // A request that fails with an I/O error goes straight to onFailure here,
                    // while xUtils by default retries such a request before giving up.
                    CloseableHttpResponse response = client().execute(request);
                    try {
                        int status = response.getStatusLine().getStatusCode();
                        HttpEntity entity = response.getEntity();
                        if (status < 300) {
                            final Object result;
                            if (target == null) {
                                result = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
                            } else {
                                result = save(entity, target, status == 206 ? start : 0, callBack, handler);
                            }
                            handler.post(new Runnable() {
                                @Override
                                @SuppressWarnings("unchecked")
                                public void run() {
                                    callBack.onSuccess(new ResponseInfo<T>((T) result));
                                }
                            });
                            return;
                        }
                        EntityUtils.consumeQuietly(entity);
                        msg = status == 416 && autoResume ? "maybe the file has downloaded completely"
                                : response.getStatusLine().getReasonPhrase();
                        error = new HttpException(msg);
                    } finally {
                        response.close();
                    }
                } catch (IOException e) {
                    msg = e.getMessage();
                    error = new HttpException(e);
                }
                final HttpException failure = error;
                final String failureMsg = msg;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(failure, failureMsg);
                    }
                });
            }
        });
    }

    /** Writes the body to target, after its first start bytes when start is not 0. */
    private static File save(HttpEntity entity, File target, long start, final RequestCallBack<?> callBack,
            Handler handler) throws IOException {
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        final long total = start + entity.getContentLength();
        long current = start;
        InputStream in = entity.getContent();
        OutputStream out = new FileOutputStream(target, start > 0);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                current += count;
                final long loaded = current;
                // onLoading is posted after every read of up to 8192 bytes, while xUtils holds
                // these calls back to the callback's rate, by default once a second.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoading(total, loaded, false);
                    }
                });
            }
        } finally {
            out.close();
            in.close();
        }
        return target;
    }
}
