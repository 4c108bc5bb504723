package com.solsalio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.base.AppConfig;
import com.ixdato.mahjong.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import app.config.GameConfig;
import standin.ExchangeServer;

/** The exchange shop as the hall opens it, against the stand-in exchange service on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class ExchangeShopTest {
    /**
     * Sent as the uname extra; every order line the server records starts with it.
     */
    private static final String USER = "player1";
    private ExchangeServer server;

    @Before
    public void startService() throws Exception {
        // A new server for each test, so stock and orders never carry over between tests.
        server = new ExchangeServer();
        AppConfig.exchangeUrl = server.url();
        // The hall sets the one screen scale (960 px against the 1920 design) before it opens the shop
        GameConfig.offsetX = 0.5f;
        GameConfig.offsetY = 0.5f;
        // Clears toasts left by earlier tests, so getTextOfLatestToast only sees this test's
        // messages.
        ShadowToast.reset();
    }

    @After
    public void stopService() {
        server.stop();
    }

    /** Opens the shop the way the hall's exchange button does, and waits for the counts. */
    private ExchangeActivity open() {
        Intent intent = new Intent().putExtra("uname", USER).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityController<ExchangeActivity> c = Robolectric.buildActivity(ExchangeActivity.class, intent).setup();
        ExchangeActivity shop = c.get();
        // The loading dialog is set to null once the counts have loaded or the request has failed,
        // so this waits for either outcome.
        waitFor(() -> shop.loadingDialog == null);
        return shop;
    }

    private static void waitFor(BooleanSupplier done) {
        // Unlike the plain poll, this one fails the test after 5 seconds instead of returning.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Idles the main looper each round so callbacks posted from the request thread run
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static String jade(ExchangeActivity shop) {
        return ((TextView) shop.findViewById(R.id.feicuinum)).getText().toString();
    }

    /** Moves the remote's focus to a cell of the grid and presses OK on it. */
    private static void pick(ExchangeActivity shop, int position) {
        GridView grid = (GridView) shop.findViewById(R.id.exchangeList);
        grid.requestFocusFromTouch(); // as the first remote key does, it leaves touch mode
        grid.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // A DOWN then an UP of DPAD_CENTER is one OK press on the selected cell.
        shop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        shop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the open form (null leaves a field as it is) and presses 兑换. */
    private static void submit(ExchangeActivity shop, String... fields) {
        View form = shop.popup.getPopup().getContentView();
        // fields[i] goes to ids[i], so giving two values fills only the two phone boxes and giving
        // none just presses OK.
        int[] ids = {R.id.exchangepopup_tel, R.id.exchangepopup_tel2, R.id.exchangepopup_address, R.id.exchangepopup_idcard,
                R.id.exchangepopup_name};
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) {
                ((EditText) form.findViewById(ids[i])).setText(fields[i]);
            }
        }
        form.findViewById(R.id.exchangepopup_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(View view, View popup, String name) throws Exception {
        // The bitmap takes the view's laid-out size, so the view must already be measured and laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        // The form lives in its own popup window, not in the activity's decor view, so it is drawn
        // on top separately.
        if (popup != null) {
            // The code shows the form at the centre (gravity 17)
            canvas.translate((view.getWidth() - popup.getWidth()) / 2, (view.getHeight() - popup.getHeight()) / 2);
            popup.draw(canvas);
        }
        // Creates the output folder if needed, since FileOutputStream does not create parent
        // folders.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void openShowsTheUsersCountsOrTheFailure() throws Exception {
        // The first count is jade and the second is the phone-card count read back as cardCount.
        server.setStock(USER, 1200, 3, 0, 0, 0, 1);
        ExchangeActivity shop = open();
        assertEquals("1200", jade(shop));
        assertEquals(3, shop.cardCount);
        assertEquals(1, shop.giftPackCount);
        // The grid always holds 8 items, whatever the user owns.
        assertEquals(8, ((GridView) shop.findViewById(R.id.exchangeList)).getAdapter().getCount());
        save(shop.getWindow().getDecorView(), null, "shop.png");

        // The service is not there: the loading box closes and the failure is shown
        int port;
        // Binding port 0 gets a free port, and closing it leaves nothing listening there, so the
        // shop's request is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        AppConfig.exchangeUrl = "http://127.0.0.1:" + port + "/exchange";
        shop = open();
        assertEquals("网络连接失败,请稍后再试", ShadowToast.getTextOfLatestToast());
        // When loading fails, the jade count shows 0.
        assertEquals("0", jade(shop));
    }

    @Test
    public void redeemingAnAffordableItemChangesTheCounts() throws Exception {
        server.setStock(USER, 1200, 1, 0, 0, 2, 1);
        ExchangeActivity shop = open();

        // 10元话费 (one phone card, phone number twice): the card is spent on that number
        pick(shop, 0);
        submit(shop, "13800138000", "13800138000");
        waitFor(() -> shop.loadingDialog == null);
        assertEquals(0, shop.cardCount);
        // The order line carries the grid position plus one: position 0 gives item 1, position 2
        // gives 3 and position 6 gives 7.
        assertEquals(USER + " 1 13800138000 13800138000", server.getOrders().get(0));

        // 10元手机充值卡 (1000 jade, no form): it goes into the pack, and no phone number goes with it
        shop.popup.getPopup().dismiss();
        pick(shop, 2);
        // An item without form fields still opens the popup, so the user sees their counts before
        // confirming.
        assertTrue(shop.popup.getPopup().isShowing());
        TextView own = (TextView) shop.popup.getPopup().getContentView().findViewById(R.id.exchangepopup_own);
        assertTrue(own.getText().toString().endsWith("88元小胡鸭礼包 1  238元小胡鸭礼盒 2"));
        submit(shop);
        waitFor(() -> shop.loadingDialog == null);
        assertEquals("兑换成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(USER + " 3", server.getOrders().get(1));
        // 1200 jade minus the 1000 this item costs leaves 200, and the bought card takes cardCount
        // from 0 to 1.
        assertEquals("200", jade(shop));
        assertEquals(1, shop.cardCount);
        assertArrayEquals(new int[]{200, 1, 0, 0, 2, 1}, server.getStock(USER));
        // The popup's counts line is refreshed after the redeem, not only the main screen.
        assertTrue(own.getText().toString().startsWith("您拥有: 翡翠 200  10手机充值卡 1"));
        assertTrue(own.getText().toString().endsWith("88元小胡鸭礼包 1  238元小胡鸭礼盒 2"));
    }

    @Test
    public void anItemTheUserCannotAffordIsRefused() throws Exception {
        // 999 jade is one short of the 1000 needed, so the shop refuses on its own counts and no
        // popup opens.
        server.setStock(USER, 999, 0, 0, 0, 0, 0);
        ExchangeActivity shop = open();
        pick(shop, 2);
        assertFalse(shop.popup.getPopup().isShowing());
        assertEquals("您的翡翠或道具不够,无法兑换物品，请购买使用香烟获得翡翠!", ShadowToast.getTextOfLatestToast());

        // The client's counts are stale: the service checks its own stock and refuses
        server.setStock(USER, 1000, 0, 0, 0, 0, 0);
        shop = open();
        ExchangeActivity stale = shop;
        // The shop still shows 1000, but the server now holds only 10, so the client lets the
        // order through and the server turns it down.
        server.setStock(USER, 10, 0, 0, 0, 0, 0);
        pick(stale, 2);
        submit(stale);
        waitFor(() -> stale.loadingDialog == null);
        assertEquals("您的翡翠或道具不够,兑换失败", ShadowToast.getTextOfLatestToast());
        // A refused order leaves the shown jade unchanged, and the server records nothing.
        assertEquals("1000", jade(stale));
        assertTrue(server.getOrders().isEmpty());
    }

    @Test
    public void anIncompleteFormIsNotSent() throws Exception {
        server.setStock(USER, 0, 5, 0, 1, 0, 0);
        ExchangeActivity shop = open();
        pick(shop, 0);
        // Checks run in form order: an empty phone number is caught first, then two numbers that
        // differ.
        submit(shop, "", "");
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        submit(shop, "13800138000", "13800138001");
        assertEquals("两次输入手机号码不一致，请重新输入手机号码", ShadowToast.getTextOfLatestToast());

        // 领取联想平板电脑: phone, address, ID card and name
        shop.popup.getPopup().dismiss();
        pick(shop, 6);
        save(shop.getWindow().getDecorView(), shop.popup.getPopup().getContentView().getRootView(), "shop_form.png");
        // Each row fills one more field and leaves the earlier ones as they were, so each submit
        // gets past one more check: address, ID card, name, and finally the name check, which
        // refuses 张3.
        String[][] forms = {{"13800138000", null, "", "", ""}, {null, null, "天津市 和平区", "", ""},
                {null, null, null, "120101199001011234", ""}, {null, null, null, null, "张3"}};
        String[] toasts = {"领奖地址不能为空", "身份证号不能为空", "领奖姓名不能为空", "请输入正确的姓名"};
        for (int i = 0; i < forms.length; i++) {
            submit(shop, forms[i]);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // No loading dialog and no order show that none of the refused forms reached the server.
        assertNull(shop.loadingDialog);
        assertTrue(server.getOrders().isEmpty());
        submit(shop, null, null, null, null, "张三");
        waitFor(() -> shop.loadingDialog == null);
        // The address is sent as 天津市和平区, without the space typed between its two parts.
        assertEquals(USER + " 7 13800138000 天津市和平区 120101199001011234 张三", server.getOrders().get(0));
        assertEquals(0, shop.laptopCount);
    }

    @Test
    public void backReturnsToTheHall() {
        ExchangeActivity shop = open();
        // On opening, focus starts on the back key, so a first OK press from the remote leaves the
        // shop.
        assertTrue(shop.findViewById(R.id.backKey).hasFocus());
        shop.findViewById(R.id.backKey).performClick();
        assertTrue(shop.isFinishing());
    }
}
