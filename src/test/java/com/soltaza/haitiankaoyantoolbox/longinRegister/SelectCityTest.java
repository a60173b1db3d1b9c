/*
 * Robolectric tests of the city picker opened from the home title bar. begin() logs in, taps the
 * title and starts the captured intent itself, so the test can later pass the picker's result back
 * to home with receiveResult. A chosen city is written to the "data" preferences and to the stub
 * account, and the picker sets result code 1000.
 */
package com.soltaza.haitiankaoyantoolbox.longinRegister;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;

import mobleapi.Account;
import mobleapi.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SelectCityTest {

	private Activity home;
	private Intent request;
	private Activity select;

	@Before
	public void begin() {
		Host.begin();
		home = Host.logIn("liming", "liming123");
		Host.click(home.getWindow().getDecorView().findViewById(R.id.title_back));
		// Kept so that receiveResult can deliver the result for this same request.
		request = Host.nextStarted();
		select = Host.start(request);
	}

	private String row(ListView list, int position) {
		// Renders the row and strips the label text before ": " and the line breaks, leaving only
		// the shown name.
		return Host.texts(list.getAdapter().getView(position, null, list)).replaceAll(".*: |\n", "");
	}

	@Test
	public void aProvinceThenACityBecomesTheHomeCity() {
		ListView list = select.findViewById(R.id.arear_item);
		// Five provinces are listed; position 2 is Guangdong, and tapping it replaces the rows
		// with its cities.
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5, 5000);
		assertEquals("广东", row(list, 2));
		Host.clickItem(list, 2);
		assertEquals("深圳", row(list, 1));
		Host.clickItem(list, 1);
		assertEquals(1000, shadowOf(select).getResultCode());
		SharedPreferences data = home.getSharedPreferences("data", Context.MODE_PRIVATE);
		assertEquals("深圳", data.getString("city", ""));
		assertEquals("20", data.getString("cityid", ""));
		Host.waitFor(() -> "20".equals(StubServer.s(Account.user("liming"), "AearID")), 5000);
		// Delivers the picker's result to home by hand, after which home shows the new city in its
		// title.
		shadowOf(home).receiveResult(request, 1000, null);
		assertEquals("深圳", ((TextView) home.getWindow().getDecorView().findViewById(R.id.title_back)).getText().toString());
	}

	/** Taps the first suggestion of the drop-down. */
	private void pick(AutoCompleteTextView search) {
		// The suggestion drop-down never appears in the test, so a temporary ListView wrapping the
		// search adapter is passed as the parent to the click listener.
		ListView dropDown = new ListView(select);
		dropDown.setAdapter(search.getAdapter());
		search.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
	}

	@Test
	public void theSearchBoxFindsAProvinceAndItsCity() {
		ListView list = select.findViewById(R.id.arear_item);
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5, 5000);
		AutoCompleteTextView search = select.findViewById(R.id.city_autoCompelment);
		// "湖" matches one province; picking it narrows the list to that province, whose row is
		// then tapped to show its cities.
		search.setText("湖");
		Host.waitFor(() -> search.getAdapter().getCount() == 1, 5000);
		pick(search);
		assertEquals(1, list.getAdapter().getCount());
		Host.clickItem(list, 0);
		// "宜" matches one city, and picking it completes the choice just as a tap on the city row
		// would.
		search.setText("宜");
		Host.waitFor(() -> search.getAdapter().getCount() == 1, 5000);
		pick(search);
		assertEquals("宜昌", home.getSharedPreferences("data", Context.MODE_PRIVATE).getString("city", ""));
		assertEquals("22", home.getSharedPreferences("data", Context.MODE_PRIVATE).getString("cityid", ""));
		assertEquals(1000, shadowOf(select).getResultCode());
	}
}
