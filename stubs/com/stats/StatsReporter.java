package com.stats;

/**
 * Stand-in for the statistics reporter: it records nothing and sends nothing.
 */
public final class StatsReporter {
	private static final StatsReporter INSTANCE = new StatsReporter();

	public static StatsReporter getInstance() {
		return INSTANCE;
	}

	public void setUser(String user) {
	}

	public void setCoin(long coin) {
	}

	public void reportEvent(String event) {
	}
}
