package com.soltaza.haitiankaoyantoolbox.answerCenter;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.soltaza.haitiankaoyantoolbox.Host;
import com.soltaza.haitiankaoyantoolbox.R;

/** Steps the Q&A, notice and contact tests share: a home tile, the rows of a list, a choice made on another screen. */
public class Steps {

	/** The rows of a list (footer left out), each as the texts of its visible views run together. */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// A null adapter gives no rows. The footer rows at the end are left out.
		for (int k = 0; a != null && k < a.getCount() - list.getFooterViewsCount(); k++) {
			// Strips every "  label: " prefix made of word characters and joins the lines. A row
			// of "TextView: A" and "TextView: B" becomes "AB".
			rows.add(Host.texts(a.getView(k, null, list)).replaceAll("(?m)^ *\\w+: |\\n", ""));
		}
		return rows;
	}

	/** Waits until the list shows this many rows, and gives them. */
	public static List<String> rows(Activity activity, int listId, int count) {
		ListView list = (ListView) activity.findViewById(listId);
		// The count must match exactly; more rows than expected also time out.
		Host.waitFor(() -> rows(list).size() == count, 5000);
		return rows(list);
	}

	/** The "load more" footer of a list, or null when the list has none. */
	public static View loadMore(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		// Null once the last page has loaded and the footer has been removed.
		return list.getFooterViewsCount() == 0 ? null : list.findViewById(R.id.load_more);
	}

	/**
	 * On the screen `from` just started for a result (a subject or city list), taps the items at these positions in
	 * turn (or the view `viewId` when positions are empty), and hands its result back to `from`.
	 */
	public static Activity choose(Activity from, int listId, int viewId, int... positions) {
		// Takes the next started intent, so nothing else may be started before this.
		Intent request = Host.waitForStarted(5000);
		Activity chooser = Host.start(request);
		AdapterView<?> list = (AdapterView<?>) chooser.findViewById(listId);
		Host.waitFor(() -> list.getAdapter() != null, 5000);
		for (int p : positions) {
			Host.clickItem(list, p);
		}
		// With no positions, the view viewId is tapped instead, e.g. a confirm button.
		if (positions.length == 0) {
			Host.click(chooser, viewId);
		}
		// The chooser is not linked to `from`, so its result code and intent are delivered to
		// `from` by hand.
		shadowOf(from).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		return chooser;
	}
}
