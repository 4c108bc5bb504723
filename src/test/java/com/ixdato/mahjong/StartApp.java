package com.ixdato.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: the stand-in servers on 127.0.0.1 (game server, day-match server, match config
 * over HTTP), then WelcomeActivity -> LoginActivity -> the hall through the app's own start chain;
 * the hall is saved to target/screens/hall.png. mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class StartApp {
	HallRig rig;

	standin.MatchServer matchServer;
	standin.ConfigHttpServer configServer;

	@After
	public void tearDown() {
		rig.close();
		matchServer.close();
		configServer.close();
	}

	/** The match port is a short setting (AppConfig.serverPort): a free port below 32768. */
	static standin.MatchServer matchServerOnShortPort() throws Exception {
		for (int port = 20000 + new java.util.Random().nextInt(10000);; port++) {
			try {
				return new standin.MatchServer(port);
			} catch (java.net.BindException e) {
				// taken: the next one
			}
		}
	}

	@Test
	public void startChainReachesTheHall() throws Exception {
		rig = new HallRig();
		configServer = new standin.ConfigHttpServer(0);
		rig.server.setMatchConfig(configServer.url(), configServer.md5());
		matchServer = matchServerOnShortPort();
		com.base.AppConfig.serverPort = (short) matchServer.getPort();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WelcomeActivity.SPLASH_MILLIS));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals(login, LoginActivity.instance);
		((EditText) login.findViewById(R.id.login_user)).setText("tester");
		((EditText) login.findViewById(R.id.login_pwd)).setText("secret");
		HallRig.select(login, login.findViewById(R.id.login_ok));
		next = shadowOf(login).getNextStartedActivity();
		assertEquals(PhoneMajiongActivity.class.getName(), next.getComponent().getClassName());

		PhoneMajiongActivity hall = rig.startHall(next);
		HallRig.waitUntil(() -> hall.moneyText != null && hall.moneyText.getText().length() > 0, "hall");
		assertEquals("测试玩家", hall.accountText.getText().toString());
		assertEquals("52000", hall.moneyText.getText().toString());
		HallRig.saveScreen(hall.getWindow().getDecorView(), "hall.png");

		// The day-match config came from the 869 reply's URL; the arena grid opens from the hall.
		HallRig.waitUntil(() -> configServer.requests() >= 2, "match config fetched");
		HallRig.selectItem(hall, hall.parentGrid, 1);
		HallRig.waitUntil(() -> hall.backType == 3, "arena grid");
		HallRig.saveScreen(hall.getWindow().getDecorView(), "arena.png");
	}
}
