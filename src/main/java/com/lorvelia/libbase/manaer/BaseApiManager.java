/*
 * Builds one OkHttp client and Retrofit instance per subclass from its base URL, timeouts,
 * interceptors and log settings, then hands out cached Retrofit API proxies plus helpers for
 * multipart uploads, disk caching and RxJava retry and error wrapping. Every request passes
 * through CustomInterceptor, added after the subclass interceptors, which copies the shared
 * headerMap into the request and, when logging is on, times the call and assembles a log from the
 * ApiLogConfig flags. The subclass hooks obtainBaseUrl, changeTimeOut, obtainInterceptor and
 * obtainLogConfig are all called from this constructor, so they run before any subclass field
 * initializers. Upload helpers turn UploadFile items into multipart parts posted through the
 * private FileUpload interface, and cacheApiData writes results to CacheManager or reads them back
 * when offline.
 */
package com.lorvelia.libbase.manaer;

import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.lorvelia.libbase.bean.RxData;
import com.lorvelia.libbase.bean.UploadFile;
import com.lorvelia.libbase.log.LogUtil;
import com.lorvelia.libbase.util.BaseUtil;
import com.lorvelia.libbase.util.MimeUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * 网络请求管理器基类
 */
public abstract class BaseApiManager {
    /**
     * Log tag for the static helpers, which cannot reach the per-instance TAG.
     */
    private static final String STATIC_TAG = "BaseApiManager";
    private final OkHttpClient httpClient;
    /**
     * Read by CustomInterceptor on OkHttp threads while callers may change it from others; the map
     * is synchronized, and the interceptor also locks it while iterating.
     */
    protected final Map<String, String> headerMap = Collections.synchronizedMap(new HashMap<>());
    protected String TAG = getClass().getSimpleName();
    private final Retrofit mRetrofit;
    /**
     * Retrofit proxies keyed by interface class name, so getApi creates each proxy once and then
     * reuses it.
     */
    private final Map<String, Object> API_MAP = new HashMap<>();
    /**
     * Set in obtainHttpClient during construction and read by CustomInterceptor on every request,
     * so it must be non-null before the first call.
     */
    private ApiLogConfig mConfig;

    public BaseApiManager() {
        String baseUrl = obtainBaseUrl();
        // An empty URL is only logged here; the Retrofit builder below still parses it and throws.
        if (TextUtils.isEmpty(baseUrl)) {
            LogUtil.e(TAG, "基础地址为空,Retrofit初始化失败");
        }
        httpClient = obtainHttpClient();
        mRetrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.createSynchronous())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * 统一初始化 okhttp 配置
     */
    public static void initOkHttp(Interceptor interceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
    }

    /**
     * 初始化OkHttp
     */
    private OkHttpClient obtainHttpClient() {
        // Filled by changeTimeOut: index 0 is the read timeout and index 1 the write timeout, in
        // seconds; a slot an override leaves at 0 means no timeout in OkHttp.
        int[] timeOut = new int[2];
        changeTimeOut(timeOut);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(timeOut[0], TimeUnit.SECONDS)
                .writeTimeout(timeOut[1], TimeUnit.SECONDS);
        // Subclass interceptors are added first, so they run outside CustomInterceptor: they see
        // the request before the shared headers are added and their own time is not part of the
        // logged timing.
        List<Interceptor> interceptors = obtainInterceptor();
        if (interceptors != null && interceptors.size() > 0) {
            for (Interceptor interceptor : interceptors) {
                if (interceptor != null) {
                    builder.addInterceptor(interceptor);
                }
            }
            // The returned list is cleared after use, so obtainInterceptor must return a mutable
            // list or clear() throws.
            interceptors.clear();
        }
        mConfig = obtainLogConfig();
        builder.addInterceptor(new CustomInterceptor());
        return builder.build();
    }

    /**
     * 可修改默认超时时间，单位为秒，默认均为15 数组0下标为读取超时 1下标为写入超时
     */
    protected void changeTimeOut(int[] timeOut) {
        timeOut[0] = 15;
        timeOut[1] = 15;
    }

    /**
     * 配置日志打印的内容
     */
    protected ApiLogConfig obtainLogConfig() {
        // By default printLog is false, so the header and parameter flags have no effect until a
        // subclass turns logging on; printTime stays false.
        ApiLogConfig apiLogConfig = new ApiLogConfig();
        apiLogConfig.printLog = false;
        apiLogConfig.printRequestHeader = true;
        apiLogConfig.printParameter = true;
        apiLogConfig.printResponseHeader = false;
        return apiLogConfig;
    }

    /**
     * Flag holder read by CustomInterceptor on each request; printLog gates every other flag.
     */
    public static class ApiLogConfig {
        /**
         * 打印网络日志
         */
        public boolean printLog;
        /**
         * 是否打印网络耗时
         */
        public boolean printTime;
        /**
         * 是否打印请求参数
         */
        public boolean printParameter;
        /**
         * 是否打印请求体
         */
        private final boolean printBody = true;
        /**
         * 是否打印请求头
         */
        public boolean printRequestHeader;
        /**
         * 是否打印响应头
         */
        public boolean printResponseHeader;
    }

    /**
     * 将日志打印交给使用者自行处理
     *
     * @param apiLog 日志内容
     */
    protected void printNetApiLog(String apiLog) {
        // Called once per logged request with the whole assembled text, including calls that
        // failed with an IOException; override to send it elsewhere.
        LogUtil.d(TAG, apiLog);
    }

    /**
     * 添加拦截器
     */
    protected List<Interceptor> obtainInterceptor() {
        // Null or an empty list adds no extra interceptors.
        return null;
    }

    /**
     * 返回网络请求地址
     */
    protected abstract String obtainBaseUrl();

    /**
     * 获取retrofit api
     */
    public <T> T getApi(Class<T> clz) {
        String clzName = clz.getName();
        // A key stored with a null value falls through and a new proxy is created and stored.
        if (API_MAP.containsKey(clzName)) {
            Object o = API_MAP.get(clzName);
            if (o != null) {
                return (T) o;
            }
        }
        Object api = mRetrofit.create(clz);
        API_MAP.put(clzName, api);
        return (T) api;
    }

    public void addHeader(String key, String value) {
        // Changes apply to requests that reach CustomInterceptor after this call; earlier requests
        // keep the headers they already got.
        headerMap.remove(key);
        headerMap.put(key, value);
    }

    public void addHeader(Map<String, String> header) {
        if (header == null || header.isEmpty()) return;
        for (Map.Entry<String, String> entry : header.entrySet()) {
            //先移除已有的同名header，再添加新的值
            headerMap.remove(entry.getKey());
            headerMap.put(entry.getKey(), entry.getValue());
        }
    }

    public void removeHeader(String key) {
        headerMap.remove(key);
    }

    public void removeAllHeader() {
        headerMap.clear();
    }

    /**
     * Goes through getApi, so the upload proxy is created once and cached like any other API.
     */
    public FileUpload getFileUpload() {
        return getApi(FileUpload.class);
    }

    /**
     * 从网络获取的数据，会缓存到本地
     *
     * @param cacheClass 用于本地缓存的实体类
     * @param key        要获取数据的key
     * @param <T>        实体类泛型
     */
    public <T> Observable<T> cacheApiData(Observable<T> observable, final Class<T> cacheClass, final String key) {
        // Connectivity is checked once, when this method is called, not when the Observable is
        // subscribed, so the chosen branch stays fixed for later subscriptions.
        if (NetworkUtils.isConnected() && NetworkUtils.isAvailableByPing()) {
            // The filter always passes; it only writes each emitted item to the cache as JSON
            // under key. If CacheManager was not initialized, the IllegalStateException turns into
            // onError.
            return observable.filter(o -> {
                CacheManager.instance().addData((Object) o, key);
                return true;
            }).subscribeOn(Schedulers.io());
        } else {
            // Offline: emits the cached object if one exists, otherwise completes with no items,
            // so subscribers may see no onNext at all.
            return Observable.<T>create(emitter -> {
                T t = CacheManager.instance().getData(cacheClass, key);
                if (t != null) {
                    emitter.onNext(t);
                }
                emitter.onComplete();
            }).subscribeOn(Schedulers.io());
        }
    }

    /**
     * 多文件上传，每个文件使用各自的key
     * 支持文本/file 类型
     */
    public Observable<String> uploadMultiFileForMultiKey(String url, List<UploadFile> list) {
        // Keyed by upKey, so a later item with the same key replaces an earlier one, and HashMap
        // order means the parts are sent in no fixed order.
        Map<String, MultipartBody.Part> map = new HashMap<>();
        for (UploadFile uploadFile : list) {
            RequestBody body = null;
            String fileName = null;
            // When both content and an existing file are set, the file body overwrites the text
            // body and the part carries the file name; text-only parts have a null file name.
            if (!TextUtils.isEmpty(uploadFile.content)) {
                body = toRequestBody(uploadFile.content);
            }
            if (uploadFile.file != null && uploadFile.file.exists() && uploadFile.file.isFile()) {
                body = toRequestBody(uploadFile.file);
                fileName = uploadFile.file.getName();
            }
            // Items with no usable body or an empty upKey are dropped without notice.
            if (body != null && !TextUtils.isEmpty(uploadFile.upKey)) {
                map.put(uploadFile.upKey, MultipartBody.Part.createFormData(uploadFile.upKey, fileName, body));
            }
        }
        // With no valid items the array is empty; OkHttp requires at least one multipart part, so
        // the call then ends in an error.
        return getFileUpload().uploadFile(url, map.values().toArray(new MultipartBody.Part[0])).subscribeOn(Schedulers.io());
    }

    /**
     * 多文件上传，以多个part形式提交
     *
     * @param list 上传的数据
     */
    public Observable<String> uploadMultiFileForSameKey(String url, List<UploadFile> list) {
        // Unlike the multi-key variant, one item can add two parts (text and file) under the same
        // upKey, and parts with repeated keys are all kept in list order.
        List<MultipartBody.Part> bodyList = new ArrayList<>();
        MultipartBody.Part part;
        for (UploadFile uploadFile : list) {
            if (!TextUtils.isEmpty(uploadFile.content)) {
                part = toMultipartBodyPart(uploadFile.upKey, uploadFile.content);
                bodyList.add(part);
            }
            if (uploadFile.file != null && uploadFile.file.exists() && uploadFile.file.isFile()) {
                part = toMultipartBodyPart(uploadFile.upKey, uploadFile.file);
                bodyList.add(part);
            }
        }
        if (bodyList.isEmpty()) {
            // Nothing to send, so an empty string is emitted and no request is made.
            return Observable.just("");
        }
        //要先去空再创建大小
        List<MultipartBody.Part> resultList = BaseUtil.listRemoveNull(bodyList);
        // The array is sized from the list after nulls are removed, so no empty slots reach
        // Retrofit; the loop copies parts in list order.
        MultipartBody.Part[] parts = new MultipartBody.Part[resultList.size()];
        MultipartBody.Part body;
        int index = 0;
        Iterator<MultipartBody.Part> iterator = resultList.iterator();
        while (iterator.hasNext()) {
            body = iterator.next();
            parts[index++] = body;
        }
        return getFileUpload().uploadFile(url, parts).subscribeOn(Schedulers.io());
    }

    public static RequestBody toRequestBody(String str) {
        // Null or empty text gives a null body; other text becomes a text/plain body.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return RequestBody.create(str, MediaType.parse("text/plain"));
    }

    /**
     * 文件转RequestBody
     */
    public static RequestBody toRequestBody(File file) {
        String mime = MimeUtil.getFileMime(file);
        return RequestBody.create(file, MediaType.parse(mime == null ? "*/*" : mime));
    }

    /**
     * uri类型文件转RequestBody
     */
    public static RequestBody toRequestBody(Uri uri, String contentType) throws IOException {
        // Reads the whole stream into memory; a URI that cannot be opened gives null, and
        // MediaType.get throws IllegalArgumentException for an invalid contentType.
        InputStream uriStream = BaseUtil.convertUri(uri);
        if (uriStream == null) {
            return null;
        }
        return RequestBody.create(ConvertUtils.inputStream2Bytes(uriStream), MediaType.get(contentType));
    }

    /**
     * 输入流转RequestBody
     * 注意：该方式不支持大文件上传，OOM
     */
    public static RequestBody toRequestBody(InputStream inputStream, String contentType) {
        if (inputStream == null) {
            return null;
        }
        return RequestBody.create(ConvertUtils.inputStream2Bytes(inputStream), MediaType.get(contentType));
    }

    public static MultipartBody.Part toMultipartBodyPart(String key, String content) {
        // Plain form field with no file name and no content type.
        return MultipartBody.Part.createFormData(key, content);
    }

    public static MultipartBody.Part toMultipartBodyPart(String key, File file) {
        RequestBody body = toRequestBody(file);
        // The file name is sent as the part's filename, and its MIME type comes from
        // toRequestBody(File).
        return MultipartBody.Part.createFormData(key, file.getName(), body);
    }

    public static MultipartBody.Part toMultipartBodyPart(String key, Uri uri, String contentType) throws IOException {
        // The key serves as both the field name and the part's file name.
        return MultipartBody.Part.createFormData(key, key, toRequestBody(uri, contentType));
    }

    public static MultipartBody.Part toMultipartBodyPart(String key, InputStream inputStream, String contentType) {
        return MultipartBody.Part.createFormData(key, key, toRequestBody(inputStream, contentType));
    }

    /**
     * 同步执行GET请求并返回响应
     *
     * @param url api 地址
     * @return 响应
     */
    public static Response getResponseCode(OkHttpClient client, String url) throws IOException {
        // Blocks the calling thread; the caller owns the returned Response and must close it to
        // free the connection.
        return client.newCall(new Request.Builder().url(url).get().build()).execute();
    }

    /**
     * 处理api错误，并转换为 RxData
     */
    public static <T> Observable<RxData<T>> handleErrorResponse(Observable<T> observable, T error) {
        // Success becomes RxData(data, null) and failure becomes RxData(error, throwable), so the
        // stream ends with a value instead of onError.
        return observable.map(data -> new RxData<>(data, null))
                .onErrorReturn(t -> {
                    LogUtil.e(STATIC_TAG, "异常：" + t.getMessage());
                    return new RxData<>(error, t);
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * 重试预设API请求的次数
     */
    public static <T> Observable<T> retryRequest(Observable<T> observable, int maxRetryCount, int waitRetryTime) {
        // Only IOExceptions are retried, up to maxRetryCount times, each after waitRetryTime
        // milliseconds; other errors pass straight through.
        return observable.retryWhen(new RxRetryHelper(maxRetryCount, waitRetryTime));
    }

    /**
     * 运行RxJava请求api
     */
    public static <T> Observable<RxData<T>> retryAndHandleError(Observable<T> observable, int maxRetryCount, int waitRetryTime, T error) {
        // Retries run before error wrapping, so only the final failure becomes an RxData,
        // delivered on the Android main thread. Example: maxRetryCount 3 and waitRetryTime 500
        // allow four attempts with 500 ms pauses, then emit RxData carrying error and the last
        // IOException.
        return handleErrorResponse(retryRequest(observable, maxRetryCount, waitRetryTime), error)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Multipart POST to the given URL, which is resolved against the base URL when relative; each
     * array element becomes one part.
     */
    private interface FileUpload {
        @Multipart
        @POST
        Observable<String> uploadFile(@Url String url, @Part MultipartBody.Part[] partArray);
    }

    /**
     * api请求重试帮助类
     */
    private static class RxRetryHelper implements Function<Observable<? extends Throwable>, Observable<?>> {
        int maxRetryCount;
        /**
         * One helper is made per retryRequest call, so this count is shared by every subscription
         * to the Observable that call returns.
         */
        int currentRetryCount = 0;
        private int waitRetryTime;

        RxRetryHelper(int maxCount, int waitTime) {
            this.maxRetryCount = maxCount;
            this.waitRetryTime = waitTime;
        }

        @Override
        public Observable<?> apply(Observable<? extends Throwable> observable) throws Exception {
            // Each upstream error becomes either a timer, whose emission resubscribes the source,
            // or an error that ends retrying. Example with maxRetryCount 2: the first two
            // IOExceptions raise the count to 1 and 2 and schedule retries; the third raises it to
            // 3 and is passed on.
            return observable.flatMap(throwable -> {
                if (throwable instanceof IOException) {
                    if (++currentRetryCount <= maxRetryCount) {
                        return Observable.timer(waitRetryTime, TimeUnit.MILLISECONDS);
                    }
                    return Observable.error(throwable);
                }
                // 其他异常不执行重试
                return Observable.error(throwable);
            });
        }
    }

    /**
     * OkHttp 拦截器，统一添加headers并按配置打印网络日志
     */
    private final class CustomInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            // Nothing to add and nothing to log, so the original request goes through untouched.
            if (headerMap.isEmpty() && !mConfig.printLog) {
                return chain.proceed(chain.request());
            }
            Request.Builder builder = chain.request().newBuilder();
            // Iterating a synchronized map's view needs its lock, or a concurrent addHeader could
            // break the loop; Request.Builder.addHeader appends, so a header the request already
            // has ends up with two values.
            synchronized (headerMap) {
                for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            Request request = builder.build();
            // Shared headers are applied even when logging is off.
            if (!mConfig.printLog) {
                return chain.proceed(request);
            }
            StringBuilder apiLogBuilder = new StringBuilder();
            apiLogBuilder.append("Request Url: \n");
            apiLogBuilder.append("  ").append(request.method()).append("  ").append(request.url().url().toString()).append("\n");
            // The wall-clock span covers the rest of the chain, including the network round trip.
            long startTime = System.currentTimeMillis();
            Response response = null;
            IOException exception = null;
            // The IOException is held so the partial log can be printed before it is rethrown.
            try {
                response = chain.proceed(request);
            } catch (IOException e) {
                exception = e;
            }
            long endTime = System.currentTimeMillis();
            if (mConfig.printTime) {
                apiLogBuilder.append("  startTime: ").append(startTime).append("  endTime: ").append(endTime).append("\n");
            }
            //捕获异常，打印错误信息
            if (exception != null || response == null) {
                // On failure the header, parameter and response sections are skipped; only the URL
                // and optional timing are printed.
                apiLogBuilder.append("Response Error\n");
                printNetApiLog(apiLogBuilder.toString());
                throw exception;
            }
            if (mConfig.printRequestHeader) {
                // These are the headers as sent, including the shared ones added above.
                Headers headers = request.headers();
                if (headers.size() > 0) {
                    apiLogBuilder.append("RequestHeader: \n");
                    for (Pair<? extends String, ? extends String> pair : headers) {
                        String first = pair.component1();
                        String second = pair.component2();
                        apiLogBuilder.append("    ").append(first).append("=").append(second).append("\n");
                    }
                } else {
                    apiLogBuilder.append("RequestHeader: ").append("Not Fount\n");
                }
            }
            if (mConfig.printParameter) {
                RequestBody body = request.body();
                // contentLength is -1 when unknown, which also lands in the empty-body branch.
                if (body != null && body.contentLength() > 0) {
                    apiLogBuilder.append("RequestBody: \n");
                    if (body instanceof FormBody) {
                        apiLogBuilder.append("  FormBody: \n");
                        FormBody tempBody = (FormBody) body;
                        int size = tempBody.size();
                        if (size > 0) {
                            // All fields go on one line, followed by a single newline.
                            for (int i = 0; i < size; i++) {
                                apiLogBuilder.append("    ").append(tempBody.name(i)).append("=").append(tempBody.value(i));
                            }
                            apiLogBuilder.append("\n");
                        } else {
                            apiLogBuilder.append("    Not Fount\n");
                        }
                    } else if (body instanceof MultipartBody) {
                        apiLogBuilder.append("  暂时不支持打印MultipartBody数据\n");
                    } else {
                        apiLogBuilder.append("  未知的参数体\n");
                    }
                } else {
                    apiLogBuilder.append("RequestBody: Not Fount\n");
                }
            }
            if (mConfig.printResponseHeader) {
                // Reached only when a response exists, since the failure branch above has already
                // thrown.
                Headers headers = response.headers();
                if (headers.size() > 0) {
                    apiLogBuilder.append("ResponseHeader:\n");
                    for (Pair<? extends String, ? extends String> pair : headers) {
                        String first = pair.component1();
                        String second = pair.component2();
                        apiLogBuilder.append("  ").append(first).append("=").append(second).append("\n");
                    }
                } else {
                    apiLogBuilder.append("ResponseHeader: Not Fount").append("\n");
                }
            }
            apiLogBuilder.append("Response: ").append("\n");
            apiLogBuilder.append("  Code: ").append(response.code()).append("\n");
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                apiLogBuilder.append("  Body: Not Fount\n");
            } else {
                apiLogBuilder.append("  Body: \n");
                // The whole body is pulled into the source's buffer before reading.
                BufferedSource source = responseBody.source();
                // Buffer the entire body.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.getBuffer();
                // Reading a clone leaves the buffered bytes in place, so the caller still gets the
                // full body; the text is decoded as UTF-8 whatever charset the response declares.
                apiLogBuilder.append("    ").append(buffer.clone().readString(StandardCharsets.UTF_8)).append("\n");
            }
            printNetApiLog(apiLogBuilder.toString());
            return response;
        }

    }
}
