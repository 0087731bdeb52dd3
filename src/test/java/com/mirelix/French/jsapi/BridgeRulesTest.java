/*
 * Tests how LibraryApiMediator handles messages from the page. out() takes a JSON array of
 * messages, here written in lenient JSON with unquoted keys and single quotes. Recorder is a
 * JsApiService put straight into the mediator's _services map; it supplies an init object and
 * records the data of each add and call action routed to it. LibraryPageBridgeTest.input reads
 * what the mediator sent to the page's _initialize.
 */
package com.mirelix.French.jsapi;

import static org.junit.Assert.*;

import android.webkit.WebView;

import com.mirelix.French.MainApplication;

import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BridgeRulesTest {
    private final WebView _webView = new WebView(MainApplication.getApplication());
    private final LibraryApiMediator _mediator = new LibraryApiMediator(_webView);

    static class Recorder extends JsApiService {
        final String _name;
        final JSONObject _init;
        final List<String> _actions = new ArrayList<>();

        Recorder(String name, JSONObject init) { _name = name; _init = init; }
        public String getName() { return _name; }
        protected JSONObject getInitJson() { return _init; }
        /**
         * Records which of the two handlers ran, together with the action's data as a string.
         */
        protected void add(JsApiAction a) { _actions.add("add " + a.data); }
        protected void call(JsApiAction a) { _actions.add("call " + a.data); }
    }

    private Recorder service(String name, JSONObject init) {
        Recorder recorder = new Recorder(name, init);
        _mediator._services.put(name, recorder);
        return recorder;
    }

    @Test
    public void batchesRunInOrderAndAMalformedEntryOrMessageIsLoggedAndEndsIt() throws Exception {
        _mediator._services.clear();
        // The empty middle entry is logged and ends the batch, so the LibraryAPIReady after it is
        // never handled.
        _mediator.out("[{event:{type:'BridgeInitialized',bridgeLocation:'page'}},{},{event:{type:'LibraryAPIReady',version:'1.1',id:'x'}}]");
        // Text that is not a complete array fails to parse and makes the second log line.
        _mediator.out("[{");
        assertNull(_mediator.getId());
        assertEquals(2, ShadowLog.getLogsForTag("Dps.JS_BRIDGE").stream().filter(l -> l.msg.startsWith("Can't parse JSON")).count());
        _mediator.out("[{event:{type:'LibraryAPIReady',version:'1.1',id:'x'}}]");
        // BridgeInitialized from the first batch still counts, so a LibraryAPIReady alone now
        // initializes the page; with no services the init array is empty.
        assertEquals("[]", LibraryPageBridgeTest.input(_webView, "_initialize").toString());
    }

    @Test
    public void actionsGoToTheirDestinationOnly() {
        Recorder a = service("a", null), b = service("b", null);
        // Only the first and fourth entries reach a service: an unknown destination or a missing
        // one is dropped, and the unknown action name "x" is logged.
        _mediator.out("[{event:{type:'LibraryAPIActions',actions:[{destination:'b',action:'call',data:{method:'m'}},"
                + "{destination:'nowhere',action:'call',data:{}},{action:'call'},{destination:'a',action:'add'},{destination:'a',action:'x'}]}}]");
        // An add with no data is recorded as an empty object.
        assertEquals("[add {}]", a._actions.toString());
        assertEquals("[call {\"method\":\"m\"}]", b._actions.toString());
        assertTrue(ShadowLog.getLogsForTag("Dps.JS_BRIDGE").stream().anyMatch(l -> l.msg.equals("Unknown JS action: x")));
    }

    @Test
    public void initObjectsThatAreNullAreLeftOut() throws Exception {
        _mediator._services.clear();
        service("a", new JSONObject("{path:'a'}"));
        service("b", null);
        service("c", new JSONObject("{path:'c'}"));
        _mediator.out("[{event:{type:'BridgeInitialized',bridgeLocation:'page'}},{event:{type:'LibraryAPIReady',version:'1.1',id:'x'}}]");
        // b's null init object is left out, so the page receives only the objects of a and c.
        assertEquals("[{\"path\":\"a\"},{\"path\":\"c\"}]", LibraryPageBridgeTest.input(_webView, "_initialize").toString());
    }
}
