/*
 * Each test runs against a MockWebServer that setUp starts and sets as the SDK's quote URL. Its
 * dispatcher decrypts every request with decrypt, records the SERVICE_ID in serviceIds, and
 * replies with a fixed ANSWERS envelope: MSG_CODE is the current msgCode and the rows come from
 * answer. The test instance is subscribed to the default EventBus, so each QHTEvent the SDK posts
 * lands in events. Asynchronous results are awaited by polling: await advances the Robolectric
 * main looper and sleeps until a condition holds. awaitEvent builds on it to find an answer event
 * by cmd and func id.
 */
package com.zalderel.quote;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.fennovik.util.des.KDDes;
import com.zalderel.quote.base.BaseActivity;
import com.zalderel.quote.base.BaseFragment;
import com.zalderel.quote.base.BaseFragmentActivity;
import com.zalderel.quote.base.DatabaseHelper;
import com.zalderel.quote.base.ResultChecker;
import com.zalderel.quote.callback.BooleanCallback;
import com.zalderel.quote.callback.FlagCallback;
import com.zalderel.quote.callback.IndexCallback;
import com.zalderel.quote.callback.UiDelegate;
import com.zalderel.quote.db.MySelfDao;
import com.zalderel.quote.db.SearchHistoryDao;
import com.zalderel.quote.entity.BasketEntity;
import com.zalderel.quote.entity.MySelfEntity;
import com.zalderel.quote.entity.SearchStockHistoryTable;
import com.zalderel.quote.request.QuoteQuery;
import com.zalderel.quote.util.RepeatTimer;
import com.zenvavo.entity.IStickEntity;
import com.zenvavo.entity.ListChartData;
import com.zenvavo.entity.OHLCEntity;
import com.zenvatix.lib.ZenvaTixConst;
import com.zenvatix.lib.entity.KLineRequestEntity;
import com.zenvatix.lib.event.QHTEvent;
import com.zenvatix.lib.model.ZenvaTixModel;
import com.zenvatix.lib.net.entity.CommonEntity;
import com.zenvatix.lib.view.KLineChart;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quote core under its host: start-up, the encrypted quote protocol against a loopback server,
 * the k-line engine, the local database, host delegates, charts and the timer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuoteCoreTest {

    /** Private half of the test key whose public half ships as assets/rsa_public_key.pem. */
    private static final String PRIVATE_KEY = "MIICwTXYSMOGTvcazdzD0j7TUGHWQHOMNwWajmMoExRMAkVFMV7KvNOTN4OtoGoMmv27AkzOCgrDAw/QcnE/+fbfEqf/+2aI"
            + "TAUq+9XfKl6LUXypl98Oj7UU6B97rYAtFh7iFzLu7mS5O1k41SSecLdYLaUSTtGFe7ZKsMMGydV1Da0CBvTMm9hZx28VFcSn"
            + "hB6uzHafllb1duHKe70pws9ESdFqIpAJNZBNdBNM2cjnfP1OhM5Pb1S9LqPCdPum1NPuPkKGoCVnBJmmqRuHK5EN9866BgVi"
            + "FXD+qs3tpT0zPlkEiVmAt/87SJG1cDjj2fq/HjsZUXiC/fOHO60D72HPHcV5tW0C7ROySVIdAwYBQTzKf4Z3nVNqIdCQIGXC"
            + "NUfvQjPJ3UmGhiMAGG2HLLF80OevGneAS9p4/nwGivDXegcmbu0xowF0RBMILzWPec5huSbO9ztmfg+4RnGVZm/3Cxba4RF6"
            + "5gtrQirgNsuhCrAT4ghhmWhtzNIKi4VYhU2tP7fdB6meEEo7e+RhXOuK0KuvUJmAvc3+fHnKE4gwVLOCwHl5N41yjl8ANidH"
            + "VrN1leKFK3FSE4CyWCjfs7gl4pVvW7CJFYF6f92++Opf4SpaELjG4EH9eg4F/E1gD1rjo2gwFI8S1KDNvmV0mSEzHlk2aiRW"
            + "AMbeoJemjYSenEk3aW7OdVNwpyP4gO5lv8f416Lva1fyAmD8Sdpl2944kJiOUaFzSqVdV1j7BnuAj8Y0BY7H70aRYBPHXqgh"
            + "ioHyOUzkbiMrFndMRjZVtlF7v+TB22XRDVsZ+GN1dxUVkjFR0A3GlM3Scqz35mFbMd50K+YkHnadhqM2";

    /**
     * Created in setUp and shut down in tearDown. Its URL becomes the SDK's quote server URL, so
     * the requests of the code under test arrive at the dispatcher below.
     */
    private MockWebServer server;
    /**
     * SERVICE_ID of each request the dispatcher decoded, in arrival order. The list is
     * copy-on-write because server threads append while the test thread reads.
     */
    private final List<String> serviceIds = new CopyOnWriteArrayList<String>();
    /**
     * Every QHTEvent delivered to onEvent. awaitEvent iterates it while deliveries may still
     * append, which a copy-on-write list allows without a ConcurrentModificationException.
     */
    private final List<QHTEvent> events = new CopyOnWriteArrayList<QHTEvent>();
    /**
     * MSG_CODE written into every answer. The dispatcher reads it per request, so a test that sets
     * it before sending gets answers with that code, as failedAnswerFailsEverySuccessCheck does
     * with "1".
     */
    private String msgCode = "0";

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // Only the first entry of REQUESTS is read. Its SERVICE_ID picks the rows from answer, and
        // those rows are wrapped in one ANSWERS entry with the current msgCode and an empty
        // MSG_TEXT.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    String plain = decrypt(request.getBody().readUtf8());
                    String id = JSON.parseObject(plain).getJSONArray("REQUESTS").getJSONObject(0)
                            .getJSONObject("REQ_MSG_HDR").getString("SERVICE_ID");
                    serviceIds.add(id);
                    return new MockResponse().setBody("{\"ANSWERS\":[{\"ANS_MSG_HDR\":{\"MSG_CODE\":\"" + msgCode
                            + "\",\"MSG_TEXT\":\"\"},\"ANS_COMM_DATA\":" + answer(id) + "}]}");
                } catch (Exception e) {
                    // Any failure to decrypt or parse, such as a body without three '|' parts or
                    // JSON of another shape, becomes an HTTP 500 instead of an answer body.
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
        // The two nulls leave the other server URLs at their current values, the rule
        // setServerUrlsKeepsDefaultsForEmptyValues checks.
        AppInitializer.setServerUrls(server.url("/kesb_req").toString(), null, null);
        // Registering with the process-wide default bus lets onEvent see what the SDK posts.
        // tearDown must undo this, or an earlier test's instance would keep collecting events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        server.shutdown();
    }

    /**
     * EventBus calls this for every QHTEvent posted while the instance is registered, by default
     * on the posting thread.
     */
    @Subscribe
    public void onEvent(QHTEvent event) {
        events.add(event);
    }

    /** The server's side of the protocol: "L|" + RSA(DES key) + "|" + DES(request). */
    private static String decrypt(String body) throws Exception {
        // split takes a regex, so the '|' must be escaped. parts[0] is the prefix and is not
        // checked, parts[1] is the Base64 RSA block, and parts[2] is the DES text.
        String[] parts = body.split("\\|");
        // The key is rebuilt from PKCS#8 Base64 on each call. It must pair with the public key the
        // SDK encrypts with; otherwise doFinal throws and the dispatcher answers 500.
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, key);
        // The RSA plaintext is a UTF-8 JSON object whose RSAKEY field is the DES key for the
        // request part.
        String desKey = JSON.parseObject(new String(rsa.doFinal(Base64.getDecoder().decode(parts[1])), "UTF-8"))
                .getString("RSAKEY");
        return new KDDes().deCrypt(parts[2], desKey);
    }

    /**
     * Gives the rows for each SERVICE_ID, as the JSON array placed in ANS_COMM_DATA. Prices are
     * strings of scaled integers: dayKLineIsConvertedByTheEngine expects "90000" to read back as
     * 9.0, a factor of 10000.
     */
    private static String answer(String serviceId) {
        if ("9107101".equals(serviceId)) {
            return "[{\"DATE\":\"20261214\",\"TIME\":\"100000\"}]";
        } else if ("9107102".equals(serviceId)) {
            return "[{\"MKT_TP_CODE\":\"SH\",\"OPEN_TIME1\":930,\"CLOSE_TIME1\":1130,\"OPEN_TIME2\":1300,\"CLOSE_TIME2\":1500}]";
        } else if ("9103010".equals(serviceId)) {
            return "[{\"SCR_CODE\":\"600000\"},{\"SCR_CODE\":\"600001\"}]";
        } else if ("9103001".equals(serviceId)) {
            return "[{\"DT\":20261211,\"TDY_OPN_QTN_PRICE\":\"100000\",\"HIGH_PRICE\":\"110000\",\"LWS_PRICE\":\"90000\","
                    + "\"TDY_CLS_QTN_PRICE\":\"105000\",\"BGN_TOT_NUM\":\"1000\"},{\"DT\":20261210,\"TDY_OPN_QTN_PRICE\":\"90000\","
                    + "\"HIGH_PRICE\":\"100000\",\"LWS_PRICE\":\"85000\",\"TDY_CLS_QTN_PRICE\":\"98000\",\"BGN_TOT_NUM\":\"2000\"}]";
        }
        // Any other service gets an empty array, so requests a test does not inspect still
        // succeed, with no rows.
        return "[]";
    }

    /**
     * Polls done for up to 10 seconds of wall time. Each round advances the main looper by 10 ms,
     * running posted and delayed work, then sleeps 10 ms so the HTTP threads can progress. The
     * final assert fails the test if done is still false.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private QHTEvent awaitEvent(final String cmd, final String funcId) throws Exception {
        // A one-slot array lets the anonymous Callable hand its result out, since a captured local
        // must be effectively final.
        final QHTEvent[] found = new QHTEvent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The whole list is scanned each round and the last match wins, so when the same
                // cmd and func id arrive twice the later event is returned.
                for (QHTEvent e : events) {
                    if (cmd.equals(e.getCmd()) && funcId.equals(e.getFuncId())) {
                        found[0] = e;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void initializeCreatesTablesAndCachesMarketTimes() throws Exception {
        // The SH times can only come from the 9107102 rows in answer, and they reach
        // MarketTimeCache only after that reply is parsed, hence the wait.
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MarketTimeCache.getInstance().getTimeMap().containsKey("SH");
            }
        });
        // CLOSE_TIME2 of the SH row is 1500 in answer, so this shows the cached entry is the
        // parsed server row.
        assertEquals(1500, MarketTimeCache.getInstance().getTimeMap().get("SH").getCLOSE_TIME2());
        assertTrue(serviceIds.contains("9107101"));
        // Counts the app's own tables, leaving out android_metadata and SQLite's internal tables
        // by name prefix. initialize is expected to have created exactly three.
        Cursor c = DatabaseHelper.getInstance().getReadableDatabase()
                .rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'android%' AND name NOT LIKE 'sqlite%'", null);
        c.moveToFirst();
        assertEquals(3, c.getInt(0));
        c.close();
    }

    @Test
    public void setServerUrlsKeepsDefaultsForEmptyValues() {
        String hot = Constants2.hotUrl;
        String zx = Constants2.zxUrl;
        // A non-empty first argument replaces serverUrl, while the empty and null arguments leave
        // hotUrl and zxUrl as they were. Constants2 fields are static, so the changed serverUrl
        // stays set until the next setUp sets it again.
        AppInitializer.setServerUrls("http://127.0.0.1:1/q", "", null);
        assertEquals("http://127.0.0.1:1/q", Constants2.serverUrl);
        assertEquals(hot, Constants2.hotUrl);
        assertEquals(zx, Constants2.zxUrl);
    }

    /**
     * This subclass exposes the luProxyManager that BaseActivity holds, so the test can call
     * requestState on a really created activity.
     */
    static class ProbeActivity extends BaseActivity {
        boolean ask(Context context, FlagCallback callback) {
            return luProxyManager.requestState(context, callback);
        }
    }

    @Test
    public void hostUiDelegateReceivesStateRequests() {
        final List<FlagCallback> asked = new ArrayList<FlagCallback>();
        // Only openUi records anything, because this request is expected to reach the host through
        // openUi alone.
        AppInitializer.addListener(new UiDelegate() {
            public void openUi(Context context, FlagCallback callback) {
                asked.add(callback);
            }
            public void addListener(BooleanCallback booleanCallback) {
            }
            public void removeListener(BooleanCallback booleanCallback) {
            }
            public void showMessage(android.app.Activity context, boolean isSuccess, String msg) {
            }
            public void showChoiceDialog(Context ctx, String title, String msg, CharSequence[] items, IndexCallback callback) {
            }
        });
        ProbeActivity activity = Robolectric.buildActivity(ProbeActivity.class).create().get();
        FlagCallback callback = new FlagCallback() {
            public void onStateChanged(boolean state) {
            }
        };
        // requestState returns true and hands the host the very callback object it was given,
        // checked below by identity rather than equality.
        assertTrue(activity.ask(activity, callback));
        assertEquals(1, asked.size());
        assertTrue(asked.get(0) == callback);
    }

    @Test
    public void basketQuoteArrivesAsQuoteAnswer() throws Exception {
        // Two stocks are joined by a comma, each written as market then code. The answer has two
        // rows, and the test checks that they keep the server's order.
        new QuoteQuery(RuntimeEnvironment.getApplication()).queryBasketQuote("SH600000,SH600001", "0", 2, "flag");
        QHTEvent event = awaitEvent(ZenvaTixConst.EVENT_QUOTE_ANS, "func_query_basket_quote");
        assertTrue(serviceIds.contains("9103010"));
        List<BasketEntity> rows = (List<BasketEntity>) event.getData().get("data_query_basket_quote");
        assertEquals(2, rows.size());
        // The server row's SCR_CODE "600001" appears as SECU_CODE on the second entity, so the SDK
        // maps that field across.
        assertEquals("600001", rows.get(1).SECU_CODE);
        // With msgCode left at "0", ResultChecker reports success even when its first argument is
        // null.
        assertTrue(ResultChecker.getInstance().isSuccess(null, event, 0));
    }

    @Test
    public void dayKLineIsConvertedByTheEngine() throws Exception {
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        KLineRequestEntity request = new KLineRequestEntity();
        request.setMarket("SH");
        request.setStockCode("600000");
        request.setPeriodId("D");
        ZenvaTixModel.queryKLine(RuntimeEnvironment.getApplication(), Constants2.serverUrl, request, 3, 0, null);
        // The engine turns the two 9103001 rows into bars ordered oldest first, with prices
        // divided by 10000. Element 0 is the older row, whose open "90000" gives 9.0; element 1 is
        // the newer row, whose high "110000" gives 11.0.
        QHTEvent answer = awaitEvent(ZenvaTixConst.EVENT_HQ_ANS, ZenvaTixConst.HQ_FUNC_KLINE_DAY);
        List<OHLCEntity> ohlc = (List<OHLCEntity>) answer.getData().get(ZenvaTixConst.HQ_DATA_KLINE_DAY);
        assertEquals(2, ohlc.size());
        assertEquals(9.0, ohlc.get(0).getOpen(), 0.001);
        assertEquals(11.0, ohlc.get(1).getHigh(), 0.001);
        // Volumes go to a separate chart series under their own data key, one entry per bar.
        assertEquals(2, ((ListChartData) answer.getData().get(ZenvaTixConst.HQ_DATA_KLINE_DAY_VOL)).size());
    }

    @Test
    public void failedAnswerFailsEverySuccessCheck() throws Exception {
        // Set before the query, so the dispatcher stamps MSG_CODE "1" on this answer.
        msgCode = "1";
        new QuoteQuery(RuntimeEnvironment.getApplication()).queryBasketQuote("SH600000", "0", 1, "flag");
        final QHTEvent event = awaitEvent(ZenvaTixConst.EVENT_QUOTE_ANS, "func_query_basket_quote");
        // The answer header reaches the event as a CommonEntity under MSG_COMMON, carrying the
        // failing code.
        assertEquals("1", ((CommonEntity) event.getData().get("MSG_COMMON")).MSG_CODE);
        // Anonymous subclasses reach each base class's own success checks, and every one of them
        // must reject the same failed event.
        assertFalse(new BaseActivity() {
            boolean check() {
                return checkCommData(event);
            }
        }.check());
        assertFalse(new BaseFragment() {
            boolean check() {
                return isSuccess(event) || isSuccessful(event) || checkResponse(event);
            }
        }.check());
        assertFalse(new BaseFragmentActivity() {
            boolean check() {
                return isSuccess(event) || isEventValid(event);
            }
        }.check());
    }

    @Test
    public void kdDesDecryptsWhatItEncrypts() {
        KDDes des = new KDDes();
        // Round trip with one key: deCrypt of enCrypt's output under the same key must give back
        // the text. decrypt relies on this pairing for request bodies.
        assertEquals("{\"SERVICE_ID\":\"9103010\"}", des.deCrypt(des.enCrypt("{\"SERVICE_ID\":\"9103010\"}", "abcd1234"), "abcd1234"));
    }

    @Test
    public void myStocksAndSearchHistoryAreKeptLocally() {
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        MySelfDao dao = new MySelfDao();
        // Cleared first so the counts below reflect only this test's inserts.
        dao.clear();
        MySelfEntity stock = new MySelfEntity();
        stock.MARKET = "SH";
        stock.SECU_CODE = "600000";
        dao.addIfAbsent(stock);
        // A second add of the same market and code is ignored, leaving one row.
        dao.addIfAbsent(stock);
        assertEquals(1, dao.getAll().size());
        dao.removeByStock(stock);
        assertFalse(dao.exists(stock));

        SearchHistoryDao history = new SearchHistoryDao(RuntimeEnvironment.getApplication());
        // Twelve rows with codes built from i, so the newest is i = 11. getRecent keeps only ten
        // and lists the newest first.
        for (int i = 0; i < 12; i++) {
            SearchStockHistoryTable row = new SearchStockHistoryTable();
            row.MARKET = "SH";
            row.SECU_CODE = "60000" + i;
            history.add(row);
        }
        List<SearchStockHistoryTable> recent = history.getRecent();
        assertEquals(10, recent.size());
        assertEquals("60000" + 11, recent.get(0).SECU_CODE);
    }

    @Test
    public void kLineChartAveragesFiveCloses() {
        KLineChart chart = new KLineChart(RuntimeEnvironment.getApplication());
        List<IStickEntity> bars = new ArrayList<IStickEntity>();
        for (int i = 1; i <= 5; i++) {
            // All four prices of bar i equal i, so the closes run from 1 to 5.
            bars.add(new OHLCEntity(i, i, i, i, 20261200 + i));
        }
        chart.setStickData(bars);
        // Index 4 is the first point with five closes behind it: (1 + 2 + 3 + 4 + 5) / 5 = 3, read
        // from the first line series.
        assertEquals(3f, chart.getLinesData().get(0).getLineData().get(4).getValue(), 0.001f);
    }

    @Test
    public void repeatTimerTicksEveryFiveSecondsAndStopRunsTheHook() {
        final int[] counts = new int[2];
        RepeatTimer timer = new RepeatTimer(new RepeatTimer.TickListener() {
            public void onTick() {
                counts[0]++;
            }
            public void onTimerStopped() {
                counts[1]++;
            }
        });
        timer.start();
        // This is virtual time only. 4999 ms falls just short of the first tick, so nothing has
        // fired, which also shows start does not tick at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertEquals(0, counts[0]);
        // 4999 + 5001 = 10000 ms in all, which covers ticks at 5000 and 10000 ms, hence two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5001));
        assertEquals(2, counts[0]);
        timer.stop();
        // stop calls onTimerStopped exactly once, synchronously, with no looper idling needed.
        assertEquals(1, counts[1]);
    }
}
