package com.example.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.caltarel.volleyTool.MyApplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import stubserver.StubServer;

/**
 * Runs the app as its manifest and MyApplication start it, against the stub server
 * in this process: the JVM's HTTP proxy setting points every request at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static StubServer server;

	public interface Condition {
		boolean holds() throws Exception;
	}

	@Before
	public void startServer() throws IOException {
		if (server == null) {
			server = StubServer.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		server.reset();
		ShadowToast.reset();
	}

	/** Lets the main looper run and the requests come back until the condition holds. */
	protected static void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Lets the main looper run until every request sent has been answered. */
	protected static void waitForRequests() throws Exception {
		waitFor("answers", new Condition() {
			public boolean holds() {
				final int[] open = { 0 };
				MyApplication.get().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
					public boolean apply(Request<?> request) {
						open[0]++;
						return false;
					}
				});
				return open[0] == 0;
			}
		});
	}

	/** Sends the app's requests to a closed port, as when the network is down, or back to the stub server. */
	protected static void network(boolean up) {
		System.setProperty("http.proxyPort", up ? String.valueOf(server.getPort()) : "1");
	}

	/** Sends the app's requests to a port that takes them and answers none; closing it fails them all. */
	protected static ServerSocket unanswered() throws IOException {
		ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		return socket;
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor("toast " + text, new Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static void waitForText(final Activity activity, final int id, final String text) throws Exception {
		waitFor(text, new Condition() {
			public boolean holds() {
				return ((TextView) activity.findViewById(id)).getText().toString().contains(text);
			}
		});
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the screen that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		return launch(expected, intent);
	}

	/** Logs in from LoginActivity with the code the server sent; returns the login screen, whose next screen is the role's home. */
	protected static LoginActivity login(String loginSign, String mobile) throws Exception {
		final LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("LoginSign", loginSign));
		type(login, R.id.no, mobile);
		click(login, R.id.getIdentifyingcode_tv);
		waitForToast("发送成功");
		type(login, R.id.code, server.lastCode(mobile));
		click(login, R.id.login);
		waitFor("login", new Condition() {
			public boolean holds() {
				return shadowOf(login).peekNextStartedActivity() != null;
			}
		});
		return login;
	}

	/** The list or grid with the given id, or the one inside the pull-to-refresh view with that id. */
	@SuppressWarnings("unchecked")
	protected static <T extends AbsListView> T list(Activity activity, int id) {
		View view = activity.findViewById(id);
		return (T) (view instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) view).getRefreshableView() : view);
	}

	/** Pulls a pull-to-refresh view up (next page) or down (refresh) through the listener the screen registered, as a finger's pull ends. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected static void pull(Activity screen, int id, boolean up) throws Exception {
		PullToRefreshBase<?> view = (PullToRefreshBase<?>) screen.findViewById(id);
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) f.get(view);
		if (up) {
			listener.onPullUpToRefresh(view);
		} else {
			listener.onPullDownToRefresh(view);
		}
	}

	/** Row i of a list or grid as its adapter makes it, header rows left out. */
	protected static View row(AbsListView list, int i) {
		int from = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		return list.getAdapter().getView(from + i, null, list);
	}

	/** The text of one view in every row (header and footer rows left out), joined by ",". */
	protected static String rows(AbsListView list, int id) {
		int extra = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount() : 0;
		int n = list.getAdapter() == null ? 0 : list.getAdapter().getCount() - extra;
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(i > 0 ? "," : "").append(((TextView) row(list, i).findViewById(id)).getText());
		}
		return s.toString();
	}

	protected static void waitForRows(final AbsListView list, final int id, final String rows) throws Exception {
		waitFor(rows, new Condition() {
			public boolean holds() {
				return rows(list, id).equals(rows);
			}
		});
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Clicks the view and expects the given toast. */
	protected static void refuses(Activity activity, int id, String toast) {
		ShadowToast.reset();
		click(activity, id);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
