package com.ralvevo.touch_me_pucca.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import net.daum.mobilead.MobileAdView;
import net.daum.mobilead_private.AdClickViewActivity;
import net.daum.mobilead_private.AdConfig;
import net.daum.mobilead_private.AdException;
import net.daum.mobilead_private.AdItem;
import net.daum.mobilead_private.AdLoader;
import net.daum.mobilead_private.AdXmlHandler;
import net.daum.mobilead_private.DownloadState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.xml.sax.InputSource;

import server.AdServer;

/**
 * Banner ads: the network chosen by the locale, the project's own ad view fed by the ad-server
 * stand-in, the one visible banner, and the parsing and loading rules beneath.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

	private Locale locale;
	private AdServer server;
	private GameHost host = new GameHost();
	private ArrayList ads = null;

	@Before
	public void setUp() throws Exception {
		locale = Locale.getDefault();
		server = new AdServer();
		AdConfig.setValue("host", server.host());
	}

	@After
	public void tearDown() {
		host.stop();
		server.stop();
		Locale.setDefault(locale);
	}

	/**
	 * In Korea the ad view shows the server's banner, then on its refresh the text ad, as the one
	 * visible banner; a click opens the ad's page.
	 */
	@Test
	public void koreanAdViewShowsBannerThenTextAdAndOpensItsPage() {
		Locale.setDefault(Locale.KOREA);
		server.serveBanner(server.url("/click/banner"));
		refreshEverySecond();
		ActivityMain activity = host.start();
		MobileAdView view = (MobileAdView) activity.findViewById(R.id.AdViewMobileAd);
		View bannerAd = (View) GameHost.field(view, "bannerAdLayout");
		View textAd = (View) GameHost.field(view, "textAdLayout");
		host.waitFor(() -> shown(activity) == view);
		assertEquals(View.VISIBLE, bannerAd.getVisibility());

		server.serveText("Touch me now", server.url("/click/text"));
		host.waitFor(() -> textAd.getVisibility() == View.VISIBLE);
		assertEquals("Touch me now", ((TextView) GameHost.field(view, "textView")).getText().toString());
		assertEquals(View.INVISIBLE, bannerAd.getVisibility());
		assertSame(view, shown(activity));

		view.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdClickViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(server.url("/click/text"), intent.getStringExtra("webview_url"));
	}

	/**
	 * The ad view shows a one-letter text ad, reports an ad whose image holds nothing as invalid
	 * and goes on refreshing.
	 */
	@Test
	public void koreanAdViewShowsShortTextAndReportsImageItCannotShow() {
		Locale.setDefault(Locale.KOREA);
		server.serveText("A", server.url("/click/text"));
		refreshEverySecond();
		ActivityMain activity = host.start();
		MobileAdView view = (MobileAdView) activity.findViewById(R.id.AdViewMobileAd);
		TextView textView = (TextView) GameHost.field(view, "textView");
		host.waitFor(() -> textView.getText().toString().equals("A"));

		server.serve(AdServer.dap("<type>B</type><image>" + server.url("/img/empty.png") + "</image>"));
		host.waitFor(() -> logged("DaumAdListener", "invalid AD"));
		server.serveBanner(server.url("/click/banner"));
		View bannerAd = (View) GameHost.field(view, "bannerAdLayout");
		host.waitFor(() -> bannerAd.getVisibility() == View.VISIBLE);
	}

	/**
	 * Outside Korea (AdMob, which never fills) and in Korea with the ad server failing, the house
	 * ad stays the banner; the failure's code reaches DaumAdErrorLogger.
	 */
	@Test
	public void houseAdStaysWhileNoAdComes() {
		server.serveBanner(server.url("/click/banner"));
		ActivityMain activity = host.start();
		assertTrue(logged("AdMobListener", "onFailedToReceiveAd"));
		assertNull(GameHost.field(activity.findViewById(R.id.AdViewMobileAd), "adListener"));
		assertHouseAd(activity);
		host.stop();

		Locale.setDefault(Locale.KOREA);
		server.fail();
		host = new GameHost();
		ActivityMain korean = host.start();
		host.waitFor(() -> logged("DaumAdListener", "HTTP failed : 500"));
		assertHouseAd(korean);
	}

	/** AdXmlHandler keeps a complete B or T ad (either case) of a DAP's MOBILEAD collection only. */
	@Test
	public void parserKeepsOnlyCompleteAdsOfKnownTypes() throws Exception {
		String image = "<image>http://127.0.0.1/i.png</image>";
		String text = "<text>Touch me</text><ctypeimg>http://127.0.0.1/t.png</ctypeimg>"
				+ "<bgcolor>#000000</bgcolor>";
		assertEquals("B", parse(AdServer.dap("<type>b</type>" + image)).get(0).getAdType());
		String color = "<txcolor>#FFFFFF</txcolor>";
		assertEquals("T", parse(AdServer.dap("<type>t</type>" + image + text + color)).get(0).getAdType());
		assertEquals(0, parse(AdServer.dap("<type>X</type>" + image)).size());
		assertEquals(0, parse(AdServer.dap("<type>B</type>")).size());
		assertEquals(0, parse(AdServer.dap("<type>T</type>" + image + text)).size());
		assertEquals(0, parse(AdServer.dap("<type>B</type>" + image).replace("MOBILEAD", "OTHER")).size());
		assertEquals(0, parse(AdServer.dap("<type>B</type>" + image).replaceAll("</?DAP[^>]*>", "")).size());
	}

	/**
	 * AdLoader finishes once the ad's needed images are buffered; a failed image, a collection
	 * with no ad or a cut-off document fails with no ad.
	 */
	@Test
	public void loaderStateAfterEachImage() {
		server.serveBanner(server.url("/click"));
		assertEquals(DownloadState.PROCESS_DOWNLOAD_AD_FINISH, load(false).getState());
		assertTrue(((AdItem) ads.get(0)).getMainImage().length() > 0);

		server.serveText("Touch me now", server.url("/click"));
		assertEquals(DownloadState.PROCESS_DOWNLOAD_AD_FINISH, load(false).getState());
		assertNotNull(((AdItem) ads.get(0)).getLineImage());
		assertNotNull(((AdItem) ads.get(0)).getBackgroundImage());

		// a type image answered with no image: the icon comes, the ad does not finish
		server.serve(AdServer.dap("<type>T</type><text>Touch me</text><image>" + server.url("/img/icon.png")
				+ "</image><ctypeimg>" + server.url("/mobilead") + "</ctypeimg>"
				+ "<bgcolor>#000000</bgcolor><txcolor>#FFFFFF</txcolor>"));
		assertEquals(DownloadState.PROCESS_DOWNLOAD_AD_ICON, load(false).getState());
		assertNull(((AdItem) ads.get(0)).getLineImage());

		server.serve(AdServer.dap("<type>B</type><image>" + server.url("/none.png") + "</image>"));
		AdLoader loader = load(true);
		assertEquals(DownloadState.PROCESS_DOWNLOAD_AD_NONE, loader.getState());
		assertEquals(404, loader.getStatusCode());
		assertTrue(ads.isEmpty());

		// a collection with no ad
		server.serve(AdServer.dap("").replace("<AD></AD>", ""));
		load(true);
		assertTrue(ads.isEmpty());

		String banner = "<type>B</type><image>" + server.url("/img/banner.png") + "</image>";
		server.serve(AdServer.dap(banner).replace("</DAP>", ""));
		assertEquals(DownloadState.PROCESS_DOWNLOAD_AD_NONE, load(true).getState());
		assertTrue(ads.isEmpty());
	}

	/** Loads the served ad into ads; returns the loader after its last step. */
	private AdLoader load(boolean fails) {
		ads = new ArrayList();
		AdLoader loader = new AdLoader(ads, null, null, null);
		try {
			loader.loadAd(server.url("/mobilead"));
			assertFalse(fails);
		} catch (AdException e) {
			assertTrue(fails);
		}
		return loader;
	}

	private static List<AdItem> parse(String document) throws Exception {
		ArrayList ads = new ArrayList();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new InputSource(new StringReader(document)), new AdXmlHandler(ads));
		return ads;
	}

	/** The one visible banner view; null while more or fewer are visible. */
	private static View shown(Activity activity) {
		View shown = null;
		for (int id : new int[] {R.id.AdViewAdMob, R.id.AdViewMobileAd, R.id.ImageViewBannerHouseAd}) {
			View view = activity.findViewById(id);
			if (view.getVisibility() == View.VISIBLE) {
				if (shown != null) {
					return null;
				}
				shown = view;
			}
		}
		return shown;
	}

	/** The house ad shows on top and the ad views beneath it hold nothing. */
	private static void assertHouseAd(ActivityMain activity) {
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ImageViewBannerHouseAd).getVisibility());
		assertFalse((Boolean) GameHost.field(activity, "bannerShown"));
		assertFalse(((MobileAdView) activity.findViewById(R.id.AdViewMobileAd)).hasAd());
	}

	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Sets the game screen's ad view to refresh every second before its start asks for an ad. */
	private static void refreshEverySecond() {
		Application application = RuntimeEnvironment.getApplication();
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPreStarted(Activity activity) {
				View view = activity.findViewById(R.id.AdViewMobileAd);
				if (view != null) {
					try {
						Field field = MobileAdView.class.getDeclaredField("refreshInterval");
						field.setAccessible(true);
						field.setInt(view, 1);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle state) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}
}
