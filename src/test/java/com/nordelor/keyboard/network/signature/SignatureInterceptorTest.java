/*
 * Runs requests through the app's HttpManager and HttpCall against a local SignedApiServer, with
 * the interceptor's API base pointed at that server. One test expects a successful call whose body
 * is the server's answer, and exactly one request logged as a POST with its path and form
 * parameters. The other expects execute to throw IOException when the server holds a different
 * secret. setUp must run before any request so the base points at the stub, and tearDown restores
 * the base that was saved.
 */
package com.nordelor.keyboard.network.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.base.http.HttpManager;
import com.base.http.call.HttpCall;
import com.base.http.request.HttpRequest;
import com.base.http.response.HttpResponse;
import com.nordelor.keyboard.stub.SignedApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

/**
 * A request to the API, built as the app builds it, goes signed and encrypted; the answer comes back decrypted, and
 * one that does not decrypt fails the call.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureInterceptorTest {

    private SignedApiServer server;
    /**
     * The base in force before the test, kept so tearDown can restore it even after a test swaps
     * in another server.
     */
    private String savedBase;

    @Before
    public void setUp() throws Exception {
        // The key and secret are the code's own ("").
        server = new SignedApiServer("", "").start();
        savedBase = SignatureInterceptor.getApiBase();
        SignatureInterceptor.setApiBase(server.baseUrl());
    }

    @After
    public void tearDown() {
        SignatureInterceptor.setApiBase(savedBase);
        server.stop();
    }

    @Test
    public void faceAnalysisRequestIsSignedAndItsAnswerDecrypted() throws Exception {
        server.setAnswer("{\"face_type\":\"face_3\",\"skin_color\":1}");
        HttpRequest request = HttpManager.newRequest().url(SignatureInterceptor.getApiBase())
                .path("/api/public/v1/research/face_analysis4")
                .addHeader("X-Encrypt-Device", "1")
                .param("device", "dev1")
                .param("gender", "0")
                .build();

        HttpResponse resp = new HttpCall(request).execute();

        assertTrue(resp.isSuccessful());
        assertEquals("{\"face_type\":\"face_3\",\"skin_color\":1}", resp.body());
        List<String> received = server.requests();
        assertEquals(1, received.size());
        assertEquals("POST /api/public/v1/research/face_analysis4 device=dev1&gender=0", received.get(0));
    }

    @Test
    public void anAnswerThatDoesNotDecryptFailsTheCall() throws Exception {
        SignedApiServer otherSecret = new SignedApiServer("", "another secret").start();
        try {
            // The base is moved to the second server as well; tearDown still restores the value
            // saved in setUp.
            SignatureInterceptor.setApiBase(otherSecret.baseUrl());
            HttpRequest request = HttpManager.newRequest().url(otherSecret.baseUrl())
                    .path("/api/public/v1/research/face_analysis4").build();
            new HttpCall(request).execute();
            // fail throws AssertionError, which the IOException catch does not take, so a call
            // that succeeds still fails the test.
            fail("an answer that does not decrypt came back as a success");
        } catch (IOException expected) {
        } finally {
            otherSecret.stop();
        }
    }
}
