package com.chat.bot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import org.robolectric.RobolectricTestRunner;

/** The chat robot job: ChatRouter against a local server answering both service types. */
@RunWith(RobolectricTestRunner.class)
public class ChatRouterTest {

    private HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private int status = 200;
    private String reply = "";
    private String charset = "UTF-8";

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestURI());
            byte[] body = reply.getBytes(Charset.forName(charset));
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private ChatResult ask(int serviceType, String question, int topic) throws Exception {
        final Object[] got = new Object[2];
        ChatRouter router = new ChatRouter();
        router.start(host(), serviceType, (action, param) -> {
            got[0] = action;
            got[1] = param;
        });
        router.setUserInfo("u1", "tom", "bot7");
        assertEquals(0, router.ask("me", question, topic));
        long end = System.currentTimeMillis() + 10000;
        while (got[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(201238, got[0]);
        return (ChatResult) got[1];
    }

    @Test
    public void programdAnswerIsParsed() throws Exception {
        charset = "GBK";
        reply = "<?xml version=\"1.0\" encoding=\"GBK\"?><result><errors><code>0</code></errors>"
                + "<reply>\n明天 晴\n</reply><func><action>Weather</action><content>北京</content>"
                + "<item1>tomorrow</item1><item2>day</item2></func></result>";
        ChatResult result = ask(0, "天气 北京", 1);
        assertEquals("明天 晴", result.content);
        assertEquals("Weather", result.function);
        assertEquals("北京", result.param);
        assertEquals(Arrays.asList("tomorrow", "day"), result.args);
        String request = requests.get(0);
        assertTrue(request, request.startsWith(host() + " /programd/?ask=%E5%A4%A9%E6%B0%94+%E5%8C%97%E4%BA%AC"));
        assertTrue(request, request.endsWith("&username=tom&userid=bot7&topic=weather"));
    }

    @Test
    public void programdEmptyReplyStillAnswers() throws Exception {
        reply = "<result><errors><code>0</code></errors><reply/></result>";
        ChatResult result = ask(0, "hello", 0);
        assertEquals("", result.content);
    }

    @Test
    public void xiaoiAnswerGoesThroughTheProxyAndMapsItsCall() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        reply = "<Response><Type>1</Type><Content>xiaoi opens the map</Content>"
                + "<Call name=\"map\"><Arg>Beijing</Arg><Arg>zoom</Arg></Call><Record/></Response>";
        ChatResult result = ask(1, "map", 0);
        assertEquals(1, result.type);
        assertEquals("智能助手 opens the map", result.content);
        assertEquals("OpenProgram", result.function);
        assertEquals("地图", result.param);
        assertEquals(Arrays.asList("Beijing", "zoom"), result.args);
        assertTrue(result.record);
        assertTrue(requests.get(0), requests.get(0).startsWith(
                "italk.xiaoi.com http://italk.xiaoi.com/ask?ver=100&userId=u1&platform=android&format=xml&question=map"));
    }

    @Test
    public void errorAnswerReportsTheStatus() throws Exception {
        status = 503;
        ChatResult result = ask(0, "hello", 0);
        assertNotNull(result);
        assertEquals(-1, result.code);
        assertEquals("503", result.message);
    }
}
