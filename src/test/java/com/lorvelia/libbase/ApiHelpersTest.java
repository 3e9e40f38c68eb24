/*
 * Exercises the base networking helpers through the app's ApiManager against the test server. A
 * reply is cached with CacheManager and read back through cacheApiData while the shadow
 * connectivity reports no network. Multipart uploads are checked both in the server's JSON reply
 * and in its record of uploads. retryAndHandleError wraps an observable that fails a counted
 * number of times, and also a port with no listener. The shared helpers write files into the cache
 * dir and block until a retried request emits its single RxData.
 */
package com.lorvelia.libbase;

import android.content.Context;
import android.net.ConnectivityManager;

import com.blankj.utilcode.util.NetworkUtils;
import com.calvatia.physical.AppTest;
import com.calvatia.physical.api.ApiManager;
import com.calvatia.physical.beans.base.Teacher;
import com.fasterxml.jackson.databind.JsonNode;
import com.lorvelia.libbase.bean.RxData;
import com.lorvelia.libbase.bean.UploadFile;
import com.lorvelia.libbase.manaer.BaseApiManager;
import com.lorvelia.libbase.manaer.CacheManager;
import com.lorvelia.libbase.json.JSON;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.TestObserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * libbase.manaer.CacheManager with BaseApiManager.cacheApiData, and BaseApiManager's upload and retry helpers, which
 * the app does not call: through the app's ApiManager, pointed at the stand-in server. Also JSON's list and map reading.
 */
public class ApiHelpersTest extends AppTest {

    @Test
    public void offlineTheCachedReplyIsReadBack() {
        // The online source fails with an AssertionError, so the teacher emitted first has to
        // carry the fields stored under teacher_info.
        Teacher cached = cachedTeacherOffline().blockingFirst();
        assertEquals("T001", cached.getTeacherId());
        assertEquals("王老师", cached.getTeacherName());
    }

    @Test
    public void jsonListsAndMapsAreReadAsTheCallersModel() throws Exception {
        // Both parsers take the element class, so entries come back as Teacher objects rather than
        // generic JSON nodes.
        List<Teacher> list = JSON.parseArray("[{\"teacherId\":\"T001\"}]", Teacher.class);
        assertEquals("T001", list.get(0).getTeacherId());
        Map<String, Teacher> map = JSON.parseMap("{\"head\":{\"teacherId\":\"T002\"}}", Teacher.class);
        assertEquals("T002", map.get("head").getTeacherId());
    }

    @Test
    public void multipartUploadsReachTheServer() throws Exception {
        File record = file("成绩.txt", "C701 跳绳 182");
        File photo = file("photo.png", "\u0089PNG");
        // Both entries use the form name files: the first carries the text value C701 and a file,
        // the second only a file with a null value.
        List<UploadFile> sameKey = Arrays.asList(new UploadFile("C701", record, "files"), new UploadFile(null, photo, "files"));
        JsonNode listed = JSON.parse(ApiManager.instance().uploadMultiFileForSameKey("pe/upload", sameKey).blockingFirst());
        assertEquals(200, listed.get("code").asInt());
        StringBuilder listedParts = new StringBuilder();
        for (JsonNode part : listed.get("data")) {
            listedParts.append(part.get("name").asText()).append(':').append(part.path("filename").asText()).append(' ');
        }
        // Two entries give three parts, in order: the C701 value with no filename, then the two
        // files. path() returns a missing node for an absent filename, and its text is empty,
        // which explains the "files:" with nothing after the colon.
        assertEquals("files: files:成绩.txt files:photo.png ", listedParts.toString());
        // last() takes the newest recorded upload. Part 0 holds the text value and part 1 the
        // bytes of the record file.
        JsonNode parts = last(server.uploads());
        assertEquals("C701", new String(parts.get(0).get("bytes").binaryValue(), StandardCharsets.UTF_8));
        assertArrayEquals(Files.readAllBytes(record.toPath()), parts.get(1).get("bytes").binaryValue());

        // With distinct keys, a value-only entry and a file-only entry make exactly two parts.
        // Their order is not assumed, so each part is matched by its name.
        List<UploadFile> multiKey = Arrays.asList(new UploadFile("T001", null, "teacherId"), new UploadFile(null, record, "record"));
        ApiManager.instance().uploadMultiFileForMultiKey("pe/upload", multiKey).blockingFirst();
        parts = last(server.uploads());
        assertEquals(2, parts.size());
        for (JsonNode part : parts) {
            byte[] bytes = part.get("bytes").binaryValue();
            if ("teacherId".equals(part.get("name").asText())) {
                assertEquals("T001", new String(bytes, StandardCharsets.UTF_8));
            } else {
                assertEquals("record", part.get("name").asText());
                assertEquals("成绩.txt", part.get("filename").asText());
                assertArrayEquals(Files.readAllBytes(record.toPath()), bytes);
            }
        }
    }

    @Test
    public void requestsAreRetriedOnIOExceptionThenFallBack() throws Exception {
        // a dropped connection twice, then the upload goes through on the third attempt
        AtomicInteger attempts = new AtomicInteger();
        List<UploadFile> upload = Arrays.asList(new UploadFile("C701", null, "classId"));
        // defer re-runs the lambda on every subscription, so each retry increments attempts.
        // Attempts 1 and 2 fail with an IOException, and attempt 3 performs the real upload.
        Observable<String> flaky = Observable.defer(() -> attempts.incrementAndGet() < 3
                ? Observable.error(new IOException("connection reset"))
                : ApiManager.instance().uploadMultiFileForSameKey("pe/upload", upload));
        // With 2 retries the budget is 1 + 2 = 3 attempts, so success on the third still yields
        // data with a null throwable.
        RxData<String> ok = await(BaseApiManager.retryAndHandleError(flaky, 2, 10, "失败"));
        assertNull(ok.throwable);
        assertEquals(200, JSON.parse(ok.data).get("code").asInt());
        assertEquals(3, attempts.get());

        // nobody listens: each of the 1 + 2 attempts fails to connect, then the fallback is given
        int closed;
        // Binding port 0 gets a free port from the system. Closing the socket at once leaves that
        // port with no listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        AtomicInteger connects = new AtomicInteger();
        Observable<String> refused = ApiManager.instance()
                .uploadMultiFileForSameKey("http://127.0.0.1:" + closed + "/pe/upload", upload)
                .doOnSubscribe(d -> connects.incrementAndGet());
        // Once the three refused attempts are used up, the helper emits an RxData carrying the
        // fallback text and the IOException, rather than an error signal.
        RxData<String> failed = await(BaseApiManager.retryAndHandleError(refused, 2, 10, "失败"));
        assertEquals("失败", failed.data);
        assertTrue(failed.throwable instanceof IOException);
        assertEquals(3, connects.get());
    }

    /** cacheApiData on a teacher cached before, with no connection (the check stops before its ping). */
    private static Observable<Teacher> cachedTeacherOffline() {
        Context app = RuntimeEnvironment.getApplication();
        // Roots the cache in the app's cache dir under api with a 1 MiB limit. It is initialised
        // before addData writes the teacher.
        CacheManager.instance().init(new File(app.getCacheDir(), "api"), 1024 * 1024);
        Teacher teacher = new Teacher();
        teacher.setTeacherId("T001");
        teacher.setTeacherName("王老师");
        assertTrue(CacheManager.instance().addData(teacher, "teacher_info"));
        // A null active network makes NetworkUtils.isConnected false. The next line asserts this,
        // so the test fails early if the shadow did not take effect.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isConnected());
        Observable<Teacher> online = Observable.error(new AssertionError("offline, the network is not asked"));
        return ApiManager.instance().cacheApiData(online, Teacher.class, "teacher_info");
    }

    private static File file(String name, String text) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Overwrites any file of the same name, so each call starts from the given text.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static JsonNode last(List<JsonNode> uploads) {
        // Needs at least one recorded upload; an empty list throws IndexOutOfBoundsException.
        return uploads.get(uploads.size() - 1);
    }

    /** The one result, delivered on the main thread. */
    private static <T> RxData<T> await(Observable<RxData<T>> observable) {
        // test() subscribes at once. waitUntil then polls until a value arrives, and
        // assertComplete requires the stream to have ended after it.
        TestObserver<RxData<T>> observer = observable.test();
        waitUntil(() -> !observer.values().isEmpty());
        observer.assertComplete();
        return observer.values().get(0);
    }
}
