/*
 * Drives the JavaScript bridge of the library screen's banner WebView from the page's side. send()
 * injects events into the "dpsBridge" interface as page script would. input() reads back what the
 * app pushed by parsing the last javascript:page.input(...) URL loaded into the WebView. Each test
 * first calls ready(), which sends BridgeInitialized then LibraryAPIReady and returns one
 * service's initial state from the _initialize payload; call() then invokes a service method, and
 * update() checks the next _update push. setUp builds a LibraryActivity with a fixed ANDROID_ID
 * before every test, and closedScreenIsToldNothing destroys it to check that pushes stop
 * afterwards.
 */
package com.mirelix.French.jsapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.mirelix.French.LibraryActivity;
import com.mirelix.French.MainApplication;
import com.mirelix.French.LibraryScreen;
import com.mirelix.French.R;
import com.mirelix.French.entitlement.EntitlementService;
import com.mirelix.French.library.model.LibraryModel;
import com.mirelix.French.library.settings.SettingsActivity;
import com.mirelix.French.model.Folio;
import com.mirelix.French.model.vo.FolioDescriptor;

import java.io.File;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.EntitlementServer;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The test acts as the library page in the banner WebView of the library screen. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPageBridgeTest {
    private MainApplication _app;
    /**
     * Kept as a controller so closedScreenIsToldNothing can drive the activity through pause, stop
     * and destroy.
     */
    private ActivityController<LibraryActivity> _screen;
    private Activity _activity;
    /**
     * All bridge traffic in these tests goes through this WebView's shadow, which records
     * registered JavaScript interfaces and the URLs loaded.
     */
    private WebView _webView;

    @Before
    public void setUp() {
        _app = MainApplication.getApplication();
        // The deviceService test expects this value back as deviceId.
        Settings.Secure.putString(_app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        _screen = Robolectric.buildActivity(LibraryActivity.class).setup();
        _activity = _screen.get();
        ListView grid = _activity.findViewById(R.id.grid);
        // The WebView used is the banner inside the view that the grid's adapter gives for
        // position 0.
        _webView = grid.getAdapter().getView(0, null, grid).findViewById(R.id.banner);
    }

    /**
     * Idles the main looper first so that pushes posted to it have been loaded. It then requires
     * the last URL to be a page.input call with the given method name and parses the text between
     * prefix and suffix as a JSON array. For example, javascript:page.input([{...}],'_update')
     * with method _update gives [{...}]. Only the last load is seen, so each push must be checked
     * before the next one replaces it.
     */
    static JSONArray input(WebView webView, String method) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(webView).getLastLoadedUrl(), prefix = "javascript:page.input(", suffix = ",'" + method + "')";
        assertTrue(url, url.startsWith(prefix) && url.endsWith(suffix));
        return new JSONArray(url.substring(prefix.length(), url.length() - suffix.length()));
    }

    /**
     * Collects each element's "path" in array order; getString throws if an element has none.
     */
    static List<String> paths(JSONArray array) throws Exception {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) paths.add(array.getJSONObject(i).getString("path"));
        return paths;
    }

    /**
     * Calls out() on the mediator registered as "dpsBridge", wrapping the one event object in a
     * one-element array, in the same unquoted-key notation the tests use throughout.
     */
    private void send(String event) {
        ((JsApiMediator) shadowOf(_webView).getJavascriptInterface("dpsBridge")).out("[{event:" + event + "}]");
    }

    /**
     * Performs the page handshake, after which the app answers with an _initialize push listing
     * the services. Picks the entry whose path equals service and returns its "update" object, or
     * null when that entry has none. If no entry has that path, indexOf gives -1 and getJSONObject
     * throws.
     */
    private JSONObject ready(String service) throws Exception {
        send("{type:'BridgeInitialized',bridgeLocation:'page'}");
        send("{type:'LibraryAPIReady',version:'1.1',id:'banner'}");
        JSONArray init = input(_webView, "_initialize");
        return init.getJSONObject(paths(init).indexOf(service)).optJSONObject("update");
    }

    /**
     * Sends one LibraryAPIActions event with a single 'call' action; data is inserted verbatim, so
     * it must be an object literal carrying the method name and its arguments.
     */
    private void call(String destination, String data) {
        send("{type:'LibraryAPIActions',actions:[{destination:'" + destination + "',action:'call',data:" + data + "}]}");
    }

    /**
     * Requires the next push to be an _update and its first entry to be for path; callers then
     * read its "update" object.
     */
    private JSONObject update(String path) throws Exception {
        JSONObject update = input(_webView, "_update").getJSONObject(0);
        assertEquals(path, update.getString("path"));
        return update;
    }

    @Test
    public void pagesAreInitializedWithTheirServicesInRegistrationOrder() throws Exception {
        // The banner has loaded the bundled page before any handshake.
        assertEquals("file:///android_asset/banner/index.html", shadowOf(_webView).getLastLoadedUrl());
        ready("libraryService");
        assertEquals(Arrays.asList("authenticationService", "libraryService", "transactionService", "dialogService",
                "deviceService", "configurationService", "analyticsService", "settingsService"), paths(input(_webView, "_initialize")));

        // A reading page on its own WebView, behind a ReadingApiMediator, gets readingService and
        // folioDataService in place of the authentication, library and settings services. The five
        // shared services keep the same relative order in both lists.
        WebView reader = new WebView(_app);
        // Both handshake events go in one batched array here, where send() sends one event per
        // call.
        new ReadingApiMediator(reader).out("[{event:{type:'BridgeInitialized',bridgeLocation:'page'}},{event:{type:'ReadingAPIReady',version:'1.1',id:'r'}}]");
        assertEquals(Arrays.asList("readingService", "transactionService", "dialogService", "deviceService",
                "configurationService", "analyticsService", "folioDataService"), paths(input(reader, "_initialize")));
    }

    @Test
    public void displaySignInOpensSignInAndTheSignedInStateIsPushed() throws Exception {
        // The finally block stops this server and clears settings whatever the assertions do.
        EntitlementServer server = LibraryScreen.startServer();
        try {
            assertFalse(ready("authenticationService").getBoolean("isUserAuthenticated"));
            call("authenticationService", "{method:'displaySignIn'}");
            // Idling lets what was posted to the main looper run before the dialog is looked for.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

            EntitlementService service = _app.getApplicationGraph().get(EntitlementService.class);
            // Signing in through the service rather than the dialog still pushes a new
            // authenticationService state to the page.
            service.signIn("reader", "secret");
            JSONObject update = update("authenticationService").getJSONObject("update");
            // The three values are joined into one string so that a failure shows them all at
            // once.
            assertEquals("true reader " + service.getToken(), update.getBoolean("isUserAuthenticated") + " "
                    + update.getString("userName") + " " + update.getString("token"));
        } finally {
            server.stop();
            LibraryScreen.clearSettings();
        }
    }

    @Test
    public void analyticsCallsAreRecordedByTheTracker() throws Exception {
        ready("analyticsService");
        call("analyticsService", "{method:'trackCustomEvent',event:{analyticsEvent:'customEvent3',variables:{productId:'p1'}}}");
        call("analyticsService", "{method:'trackPurchaseComplete',event:{variables:{entitlementCategory:'single',purchasePrice:'0.99'}}}");
        // Custom event names are upper-cased with an underscore before the number, so customEvent3
        // gives CUSTOM_EVENT3. trackPurchaseComplete becomes FOLIO_PURCHASE_COMPLETE, and
        // entitlementCategory 'single' becomes purchaseType SINGLE.
        assertEquals(Arrays.asList("Event CUSTOM_EVENT3 {\"productId\":\"p1\"}",
                "Event FOLIO_PURCHASE_COMPLETE {\"purchaseType\":\"SINGLE\",\"purchasePrice\":\"0.99\"}"), trackedEvents());
    }

    /**
     * Tracked events are seen through ShadowLog: messages under the tag Dps.ANALYTICS that start
     * with "Event ".
     */
    private static List<String> trackedEvents() {
        return ShadowLog.getLogsForTag("Dps.ANALYTICS").stream().map(l -> l.msg).filter(m -> m.startsWith("Event ")).toList();
    }

    @Test
    public void configurationGivesVersionsAndAnswersCanOpenURL() throws Exception {
        JSONObject init = ready("configurationService");
        // The application id is the package name, and both version fields are expected to read
        // 1.0.
        assertEquals("com.mirelix.French 1.0 1.0", init.getString("applicationID") + " "
                + init.getString("applicationVersion") + " " + init.getString("adobeApplicationVersion"));

        // With no activity resolving a VIEW intent for the URL, canOpenURL answers false.
        call("configurationService", "{method:'canOpenURL',url:'http://example.com',callbackId:'c1'}");
        assertFalse(update("configurationService").getJSONObject("update").getBoolean("urlCanBeOpened"));

        // Registering a ResolveInfo for that exact VIEW intent makes the package manager resolve
        // it, so the same question now answers true and echoes callbackId c2.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        shadowOf(_app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com")), browser);
        call("configurationService", "{method:'canOpenURL',url:'http://example.com',callbackId:'c2'}");
        assertEquals("{\"callbackId\":\"c2\",\"urlCanBeOpened\":true}", update("configurationService").getJSONObject("update").toString());
    }

    @Test
    public void deviceStateIsSentAndConnectivityChangesArePushed() throws Exception {
        JSONObject init = ready("deviceService");
        // deviceId comes from the ANDROID_ID set in setUp; purchasing starts disabled and the
        // device starts online.
        assertEquals("dev-1 Android " + Build.VERSION.RELEASE + " false true", init.getString("deviceId") + " "
                + init.getString("os") + " " + init.getBoolean("isPurchasingEnabled") + " " + init.getBoolean("isOnline"));

        ConnectivityManager connectivity = (ConnectivityManager) _app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The change reaches the app through the CONNECTIVITY_ACTION broadcast; with no active
        // network the push reports networkType unknown and offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        _app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("{\"networkType\":\"unknown\",\"isOnline\":false}", update("deviceService").getJSONObject("update").toString());

        // A connected Wi-Fi network gives networkType wifi and online.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        _app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("{\"networkType\":\"wifi\",\"isOnline\":true}", update("deviceService").getJSONObject("update").toString());

        // Once the screen is destroyed, the same kind of change must load nothing more into the
        // WebView.
        closedScreenIsToldNothing(() -> {
            shadowOf(connectivity).setActiveNetworkInfo(null);
            _app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        });
    }

    /** After the library screen closes, the change reaches its page no more. */
    private void closedScreenIsToldNothing(Runnable change) {
        // Compares the last loaded URL before and after the sequence: destroy the activity, apply
        // the change, idle the looper. Any push made after destroy would change that URL and fail
        // the test.
        String last = shadowOf(_webView).getLastLoadedUrl();
        _screen.pause().stop().destroy();
        change.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(last, shadowOf(_webView).getLastLoadedUrl());
    }

    @Test
    public void libraryServiceSendsFolioMapAdditionsChangesAndRemovals() throws Exception {
        // The library starts with an empty folio map.
        assertEquals(0, ready("libraryService").getJSONArray("folioMap").length());
        LibraryModel model = _app.getApplicationGraph().get(LibraryModel.class);
        FolioDescriptor descriptor = new FolioDescriptor();
        descriptor.id = "f1";
        descriptor.title = "One";
        // The folio's root under the files dir is not created, so it reads as not installed.
        Folio folio = new Folio(descriptor, new File(_app.getFilesDir(), "f1"));

        // Putting a folio into the model's map pushes an "add" to libraryService.folioMap carrying
        // the folio's fields.
        model.getFolios().put("f1", folio);
        JSONObject added = update("libraryService.folioMap").getJSONArray("add").getJSONObject(0);
        assertEquals("f1 One false", added.getString("id") + " " + added.getString("magazineTitle") + " " + added.getBoolean("isInstalled"));

        descriptor.title = "Uno";
        // updateWith with the changed descriptor pushes only the changed field, under the folio's
        // own path libraryService.folioMap['f1'].
        folio.updateWith(null, descriptor);
        assertEquals("{\"magazineTitle\":\"Uno\"}", update("libraryService.folioMap['f1']").getJSONObject("update").toString());

        model.getFolios().remove("f1");
        // Removal pushes just the id.
        assertEquals("[\"f1\"]", update("libraryService.folioMap").getJSONArray("remove").toString());
    }

    @Test
    public void settingsScreenChangesTrackingAndThePageIsTold() throws Exception {
        // Tracking starts enabled; its state sits under settingsService.analytics.
        assertTrue(ready("settingsService").getJSONObject("analytics").getJSONObject("update").getBoolean("isEnabled"));

        // displaySettingsDialog starts SettingsActivity for a result from the library activity.
        call("settingsService", "{method:'displaySettingsDialog'}");
        Intent intent = shadowOf(_activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        // Robolectric only records the start, so the settings screen is built from the captured
        // intent and its checkbox clicked.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ((CheckBox) settings.findViewById(R.id.trackingEnabled)).performClick();
        assertEquals("{\"isEnabled\":false}", update("settingsService.analytics").getJSONObject("update").toString());

        // With tracking off, a tracked event is no longer logged.
        call("analyticsService", "{method:'trackCustomEvent',event:{analyticsEvent:'customEvent1',variables:{}}}");
        assertTrue(trackedEvents().isEmpty());
        // Clicking again after the library screen is destroyed must push nothing to its page.
        closedScreenIsToldNothing(() -> ((CheckBox) settings.findViewById(R.id.trackingEnabled)).performClick());
    }
}
