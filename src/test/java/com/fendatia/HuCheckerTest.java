package com.fendatia;

import static org.junit.Assert.assertEquals;

import com.game.Hand;
import com.game.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Hu detection of both checkers, the 2-wild one (HuChecker) and the 4-wild one (HuPaiChecker), as
 * MahjongDesk calls them: 128 means the hand wins, 0 that it does not. Tile codes: 0x11-0x17
 * honours, 0x21-0x29 / 0x41-0x49 / 0x81-0x89 the three suits.
 */
@RunWith(RobolectricTestRunner.class)
public class HuCheckerTest {
	/** wild kinds no test hand holds */
	private static final int NO_WILD = 0x17, NO_WILD2 = 0x16;

	private final HuChecker two = new HuChecker();
	private final HuPaiChecker four = new HuPaiChecker();

	static Hand hand(int... codes) {
		Hand h = new Hand();
		for (int c : codes) {
			Tile t = new Tile();
			t.setValue((short) c);
			h.tiles.add(t);
		}
		h.tileCount = (byte) codes.length;
		return h;
	}

	/** both checkers with the given wilds (the 4-wild one gets two more absent wilds) */
	private void assertBoth(int expected, Hand h, int wild1, int wild2, int huCard, boolean anyHu) {
		assertEquals("HuChecker", expected, two.check(h, wild1, wild2, huCard, anyHu, (char) 0));
		assertEquals("HuPaiChecker", expected, four.check(h, wild1, wild2, NO_WILD, NO_WILD, huCard, anyHu));
	}

	@Test
	public void completeHandsWin() {
		// four melds (run, run, triplet, honour triplet) and a pair
		Hand melds = hand(0x21, 0x22, 0x23, 0x45, 0x46, 0x47, 0x88, 0x88, 0x88, 0x11, 0x11, 0x11, 0x29, 0x29);
		assertBoth(128, melds, NO_WILD, NO_WILD2, 0x29, false);
		assertBoth(128, melds, NO_WILD, NO_WILD2, 0x29, true);
		// a 1-9 straight in one suit, a triplet and a pair
		Hand straight = hand(0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x12, 0x12, 0x12, 0x83, 0x83);
		assertBoth(128, straight, NO_WILD, NO_WILD2, 0x49, false);
		// seven tiles in a hand after kongs: two melds and a pair
		assertBoth(128, hand(0x24, 0x25, 0x26, 0x13, 0x13, 0x13, 0x87, 0x87), NO_WILD, NO_WILD2, 0x87, false);
	}

	@Test
	public void nearMissesAndHonourRunsLose() {
		// one tile off: 0x23 became 0x24
		assertBoth(0, hand(0x21, 0x22, 0x24, 0x45, 0x46, 0x47, 0x88, 0x88, 0x88, 0x11, 0x11, 0x11, 0x29, 0x29),
				NO_WILD, NO_WILD2, 0x29, true);
		// no pair
		assertBoth(0, hand(0x21, 0x22, 0x23, 0x45, 0x46, 0x47, 0x88, 0x88, 0x88, 0x11, 0x11, 0x11, 0x29, 0x28),
				NO_WILD, NO_WILD2, 0x28, true);
		// honours never run: east-south-west is no meld
		assertBoth(0, hand(0x11, 0x12, 0x13, 0x45, 0x46, 0x47, 0x88, 0x88, 0x88, 0x21, 0x22, 0x23, 0x29, 0x29),
				NO_WILD, NO_WILD2, 0x29, true);
		// a run across two suits is no meld
		assertBoth(0, hand(0x28, 0x29, 0x41, 0x45, 0x46, 0x47, 0x88, 0x88, 0x88, 0x11, 0x11, 0x11, 0x24, 0x24),
				NO_WILD, NO_WILD2, 0x24, true);
	}

	@Test
	public void wildsStandInForMissingTiles() {
		// the wild kind 0x85, held once, fills the gap of 0x21 _ 0x23
		Hand gap = hand(0x21, 0x85, 0x23, 0x45, 0x46, 0x47, 0x88, 0x88, 0x88, 0x11, 0x11, 0x11, 0x29, 0x29);
		assertBoth(128, gap, 0x85, NO_WILD2, 0x29, true);
		// without the wild the same hand loses
		assertBoth(0, gap, NO_WILD, NO_WILD2, 0x29, true);
		// two wilds (one of each kind) make the pair
		Hand pair = hand(0x21, 0x22, 0x23, 0x45, 0x46, 0x47, 0x88, 0x88, 0x88, 0x11, 0x11, 0x11, 0x85, 0x15);
		assertBoth(128, pair, 0x85, 0x15, 0x11, true);
		// a wild makes the third tile of an honour triplet
		Hand triplet = hand(0x21, 0x22, 0x23, 0x45, 0x46, 0x47, 0x88, 0x88, 0x88, 0x13, 0x13, 0x85, 0x29, 0x29);
		assertBoth(128, triplet, 0x85, NO_WILD2, 0x29, true);
		// the 4-wild checker also takes its third and fourth wild kinds
		assertEquals(128, four.check(gap, NO_WILD, NO_WILD2, 0x85, NO_WILD, 0x29, true));
		assertEquals(128, four.check(pair, NO_WILD, 0x85, NO_WILD2, 0x15, 0x11, true));
	}

	@Test
	public void anyHuAndModeFlags() {
		Hand withWild = hand(0x21, 0x85, 0x23, 0x45, 0x46, 0x47, 0x88, 0x88, 0x88, 0x11, 0x11, 0x11, 0x29, 0x29);
		// without anyHu a complete hand that holds a wild needs a special shape: this one has none
		assertEquals(0, two.check(withWild, 0x85, NO_WILD2, 0x29, false, (char) 0));
		assertEquals(0, four.check(withWild, 0x85, NO_WILD2, NO_WILD, NO_WILD, 0x29, false));
		// mode 1 (the 2-wild checker only) wins any complete hand
		assertEquals(128, two.check(withWild, 0x85, NO_WILD2, 0x29, false, (char) 1));
		// a losing hand loses in mode 1 too
		assertEquals(0, two.check(hand(0x21, 0x22, 0x24, 0x45, 0x46, 0x47, 0x88, 0x88, 0x88, 0x11, 0x11, 0x11, 0x29, 0x29),
				NO_WILD, NO_WILD2, 0x29, false, (char) 1));
	}
}
