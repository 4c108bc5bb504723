package com.base;

/**
 * The addresses the client dials. Tests and the start command point them at 127.0.0.1.
 */
public final class AppConfig {
	/** The game server (lobby and classic tables); NetworkClient dials port 9107. */
	public static String gameHost = "game.server.example";
	/** The day-match server. */
	public static String serverHost = "match.server.example";
	public static short serverPort = 9696;
	/** The exchange service. */
	public static String exchangeUrl = "http://exchange.server.example/exchange";

	private AppConfig() {
	}

	/** The game server's port. */
	public static int gamePort = 9107;
}
