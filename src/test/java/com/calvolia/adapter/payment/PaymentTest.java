package com.calvolia.adapter.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.calvolia.mscapp.AndroidAccess;
import com.calvolia.mscapp.AppServer;
import com.calvolia.mscapp.Host;
import com.calvolia.script.ScriptBridge;
import com.calvolia.widget.BasePage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Paying: the app's server answers a request of the page with a payment message
 * (type="payment", channel, the order as text); the script's Payment.onStart may refuse it and
 * Payment.onCompleted hears the outcome. The payment services are stand-ins: nothing is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private static final String PAGE = "<msc type=\"form\"><head><title>Shop</title><script>"
			+ "var allow = true;"
			+ "Payment.onStart = function(channel){ Trace.warn('start ' + channel); return allow; };"
			+ "Payment.onCompleted = function(channel, code, text, log){ Trace.warn([channel, code, text, log].join('|')); };"
			+ "function buy(){ location.href = '?act=pay'; }</script></head><body><span>Shop</span></body></msc>";

	private AppServer server;
	private ActivityController<AndroidAccess> host;
	private BasePage page;

	@Before
	public void openShop() throws Exception {
		server = new AppServer();
		Host.prepareStorage();
		Host.installApp("shop", "global.xml", "<msc appid=\"shop\" appname=\"Shop\" appver=\"1.0\"><home href=\"shop.xml\"/>"
				+ "<defaulturl url=\"" + server.url() + "/\"/></msc>", "shop.xml", PAGE);
		host = Host.launch("shop", null);
		page = Host.awaitFirstScreen();
		Host.awaitScript(page, "buy");
	}

	@After
	public void close() {
		Host.stop(host);
		server.stop();
	}

	private static List<String> trace() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MSC_trace")) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** The server answers the page's request with a payment on channel; the main looper runs until the script heard count times. */
	private List<String> buy(String channel, int count) throws InterruptedException {
		server.reply("/http.do", "text/xml", "<msc type=\"payment\" channel=\"" + channel + "\">order-17</msc>");
		ScriptBridge.executeScript("buy()", page.handle);
		for (int i = 0; i < 300 && trace().size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		return trace();
	}

	@Test
	public void alipayPaymentFromTheServerEndsUnpaid() throws Exception {
		assertEquals("[start alipay, alipay|1|\u652f\u4ed8\u5931\u8d25|{}]", buy("alipay", 2).toString());
		assertTrue(server.requests().get(0).bodyText(), server.requests().get(0).bodyText().endsWith("&act=pay"));
	}

	@Test
	public void unionPayPaymentEndsUnpaidAndTheScriptMayRefuseIt() throws Exception {
		assertEquals("[start unionpay, unionpay|1|\u652f\u4ed8\u5931\u8d25|fail]", buy("unionpay", 2).toString());
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("\u652f\u4ed8\u5931\u8d25", shadowOf(shown).getMessage().toString());

		ScriptBridge.executeScript("allow = false", page.handle);
		buy("unionpay", 3);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, trace().size());
		assertEquals("start unionpay", trace().get(2));
	}
}
