package com.almefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.almefen.engine.EngineImpl;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The speech dialog: what the engine hears reaches the UiCallback, with the dialog's states between. */
@RunWith(RobolectricTestRunner.class)
public class RecognizerActivityTest {

    private final List<Integer> events = new ArrayList<>();
    private final List<RecognitionResult> results = new ArrayList<>();
    private RecognizerActivity dialog;

    @Before
    public void open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new RecognizerActivity(activity);
        dialog.setListener(new UiCallback() {
            @Override
            public void onEvent(int eid, Object result, Object resultAll) {
                events.add(eid);
            }

            @Override
            public void onResult(RecognitionResult result) {
                results.add(result);
            }
        });
    }

    @After
    public void clear() {
        EngineImpl.heard = null;
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void startHearing(String said) {
        EngineImpl.heard = said;
        dialog.start();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void heardTextIsTheResultAndTheDialogCloses() {
        startHearing("open the map");
        assertEquals(Arrays.asList(1, 2, 3, 6), events);
        assertEquals(1, results.size());
        assertEquals("RecognizeRslt", results.get(0).resultType);
        assertEquals(Arrays.asList("open the map"), results.get(0).recognizeResult.items);
        assertFalse(dialog.dialog.isShowing());
    }

    @Test
    public void nothingHeardOffersRetryAndRetryListensAgain() {
        startHearing(null);
        assertEquals(Arrays.asList(1, 9), events);
        assertEquals("ERROR", results.get(0).resultType);
        assertEquals(-202, results.get(0).errorCode);
        assertTrue(dialog.dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.retryButton.getVisibility());

        EngineImpl.heard = "again";
        dialog.retryButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("again"), results.get(1).recognizeResult.items);
        assertFalse(dialog.dialog.isShowing());
    }

    @Test
    public void unclearTextIsNoResult() {
        startHearing("#*#noise");
        assertEquals(Arrays.asList(1, 2, 11), events);
        assertTrue(results.isEmpty());
        assertEquals(UiStrings.notClearText, dialog.statusText.getText().toString());
        assertEquals(View.VISIBLE, dialog.retryButton.getVisibility());
    }

    @Test
    public void semanticModeAsksTheChatRobot() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> asked = new ArrayList<>();
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            byte[] body = ("<?xml version=\"1.0\" encoding=\"GBK\"?><result><errors><code>0</code></errors>"
                    + "<reply>sunny</reply></result>").getBytes(Charset.forName("GBK"));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The chat service's own address is reached through a proxy setting pointing at this machine.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
            dialog.setParam("EngineType", "Semantic");
            startHearing("weather");
            long end = System.currentTimeMillis() + 10000;
            while (results.size() < 2 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }
        assertEquals("RecognizeRslt", results.get(0).resultType);
        assertEquals("SemanticRslt", results.get(1).resultType);
        assertEquals("sunny", results.get(1).semanticResult.content);
        assertTrue(asked.get(0), asked.get(0).contains("/programd/?ask=weather"));
    }
}
