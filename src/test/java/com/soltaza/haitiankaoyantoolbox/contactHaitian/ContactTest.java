/*
 * Robolectric checks of the contact screen. It opens on the user's city and loads that city's page
 * as HTML into a WebView, and a tel: link on the page becomes a VIEW intent for the dialer. The
 * title-bar picker switches to another city or to the head office, and a city with no page shows a
 * toast while its name still becomes the title.
 */
package com.soltaza.haitiankaoyantoolbox.contactHaitian;

import static com.soltaza.haitiankaoyantoolbox.answerCenter.Steps.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

	@Before
	public void begin() {
		Host.begin();
	}

	/** Waits until the page holds this text, and gives the page. */
	private static String page(Activity contact, String text) {
		WebView web = (WebView) contact.findViewById(R.id.contact_content);
		// The screen loads HTML through loadDataWithBaseURL, so the shadow's last such call holds
		// the page. The null check covers the time before any load, and polling for up to 5000 ms
		// covers the asynchronous fetch.
		Host.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text), 5000);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title_right)).getText().toString();
	}

	@Test
	public void theContactPageOfMyCityAndItsPhoneLink() {
		Activity contact = Host.tile("liming", "liming123", 11);
		assertEquals("联系海天", ((TextView) contact.findViewById(R.id.title_text)).getText().toString());
		assertEquals("北京", title(contact));
		String html = page(contact, "海天考研北京校区");
		assertTrue(html.contains("<a href=\"tel:010-62500001\">"));
		WebView web = (WebView) contact.findViewById(R.id.contact_content);
		// Calling the WebViewClient directly stands for a tap on the link. The client must start
		// an intent instead of letting the WebView load the tel: URL, and the intent is read back
		// on the next line.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:010-62500001");
		Intent dial = Host.nextStarted();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:010-62500001", dial.getDataString());
	}

	@Test
	public void anotherCityOrTheHeadOfficeShowsItsPageAndACityWithoutOneSaysSo() {
		Activity contact = Host.tile("liming", "liming123", 11);
		page(contact, "海天考研北京校区");
		Host.click(contact, R.id.title_right);
		// choose walks the arear_item picker with the indices 0, 1, 0, which this data maps to 上海,
		// as the title check confirms.
		choose(contact, R.id.arear_item, 0, 1, 0);
		assertEquals("上海", title(contact));
		assertTrue(page(contact, "海天考研上海校区").contains("mailto:sh@haitian.cn"));

		Host.click(contact, R.id.title_right);
		choose(contact, R.id.arear_item, 0, 3, 1);
		// The toast is the only sign that the city has no page; the title still switches, so it is
		// checked after the toast.
		Host.waitForToast("暂无数据", 5000);
		assertEquals("宜昌", title(contact));

		Host.click(contact, R.id.title_right);
		choose(contact, R.id.arear_item, R.id.haitian);
		assertEquals("海天总部", title(contact));
		page(contact, "海天考研总部");
	}
}
