package com.ixdato.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.game.Hand;
import com.game.RuleSet;
import com.game.Tile;

import app.config.GameConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The classic desk's rules on a real GameState: the wall cursors, hand sorting with one and four
 * wild kinds, pair/triplet/kong-candidate detection, the op dispatcher (chi, pong and the four
 * kongs) and the discard path.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionApplierTest {
	private Context context;
	private RuleSet rules;
	private GameState state;
	private ActionApplier logic;

	@Before
	public void setUp() {
		GameConfig.mode = 0;
		context = RuntimeEnvironment.getApplication();
		rules = new RuleSet(context);
		state = new GameState(context, rules);
		logic = new ActionApplier(context);
	}

	@After
	public void tearDown() {
		GameConfig.mode = 0;
	}

	/** puts the codes into the first slots of a hand; each tile's image is its code times 10 */
	private static void give(Hand hand, int... codes) {
		for (int i = 0; i < codes.length; i++) {
			Tile t = hand.tiles.get(i);
			t.setValue((short) codes[i]);
			t.resId = codes[i] * 10;
			t.visible = true;
		}
		hand.tileCount = (byte) codes.length;
	}

	/** the held codes in hex, and checks that every image still travels with its code */
	private static String held(Hand hand) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < hand.tileCount; i++) {
			Tile t = hand.tiles.get(i);
			assertEquals("image of slot " + i, t.getValue() * 10, t.resId);
			sb.append(i == 0 ? "" : " ").append(Integer.toHexString(t.getValue()));
		}
		return sb.toString();
	}

	private static int op(int code, int mj1) {
		return code << 16 | mj1;
	}

	@Test
	public void wallLayoutAndCursors() {
		// dice 3,4,2,5 (low byte first), turn 0: start 96, side cursor two behind, draws 48 on
		ActionApplier.layoutWall((byte) 0, 0x05020403, state);
		assertEquals(8, state.wallCursor);
		assertEquals(94, state.sideCursor);
		assertEquals(96, state.winCursor);
		// dice 1,1,6,6 start at 130 and the draw cursor wraps past 136
		ActionApplier.layoutWall((byte) 0, 0x06060101, state);
		assertEquals(42, state.wallCursor);
		assertEquals(128, state.sideCursor);

		// drawing from the front hides the tile under the cursor and wraps 135 -> 0
		state.wallCursor = 135;
		state.wallTiles[135].visible = true;
		ActionApplier.refreshTiles(state);
		assertFalse(state.wallTiles[135].visible);
		assertEquals(0, state.wallCursor);

		// drawing from the back walks the pairs backwards: 10, 11, then 8; 1 wraps to 134
		for (int i = 0; i < 136; i++) {
			state.wallTiles[i].visible = true;
		}
		state.gangCursor = 60;
		state.sideCursor = 10;
		state.discardCursor = 60;
		logic.splitWall(state, rules);
		assertFalse(state.wallTiles[10].visible);
		assertEquals(11, state.sideCursor);
		logic.splitWall(state, rules);
		assertFalse(state.wallTiles[11].visible);
		assertEquals(8, state.sideCursor);
		assertEquals(58, state.discardCursor);
		state.sideCursor = 1;
		logic.splitWall(state, rules);
		assertEquals(134, state.sideCursor);
		// an already taken tile is skipped
		state.sideCursor = 8;
		state.wallTiles[8].visible = false;
		logic.splitWall(state, rules);
		assertFalse(state.wallTiles[9].visible);
		assertEquals(6, state.sideCursor);
	}

	@Test
	public void laiziIndicatorInTheWall() {
		for (int i = 0; i < 136; i++) {
			state.wallTiles[i].visible = true;
		}
		rules.wallOffsetX3 = 5;
		rules.wallOffsetY3 = 4;
		// side cursor 116, cursorY 3: the indicator lies at 116 - 6 + 2 = 112, on side 3
		state.sideCursor = 116;
		state.cursorY = 3;
		state.tileAnchor.setValue((short) 0x25);
		logic.layoutSplitWall(state, rules);
		assertEquals(112, state.gangCursor);
		assertEquals(112, state.discardCursor);
		assertEquals(state.wallTiles[112].x + 10, state.tileAnchor.x);
		assertEquals(state.wallTiles[112].y + 8, state.tileAnchor.y);
		assertTrue(state.tileAnchor.visible);
		assertTrue(state.laiziBox.visible);
		assertEquals(context.getResources().getIdentifier("r737", "drawable", context.getPackageName()),
				state.tileAnchor.resId);

		// taking the indicator pair from the back hides both tiles, moves the limit back and lets
		// the anchor follow the cursor with the same (doubled) side offset
		state.sideCursor = 112;
		logic.splitWall(state, rules);
		assertFalse(state.wallTiles[112].visible);
		assertFalse(state.wallTiles[113].visible);
		assertEquals(110, state.sideCursor);
		assertEquals(110, state.discardCursor);
		assertTrue(state.isCanHu);
		assertEquals(state.wallTiles[110].x + 10, state.tileAnchor.x);
	}

	@Test
	public void sortingWithOneAndFourWildKinds() {
		Hand hand = state.players[0];
		// laizi 0x25 then its pi 0x26 first, the rest by suit 8x, 4x, 2x, 1x and rank
		give(hand, 0x23, 0x11, 0x25, 0x45, 0x21, 0x26, 0x25, 0x81, 0x45, 0x17);
		hand.tiles.get(10).setValue((short) 0x99);
		ActionApplier.applyLaiziSingle(hand, (short) 0x25, (short) 0x26);
		assertEquals("25 25 26 81 45 45 21 23 11 17", held(hand));
		assertEquals("tiles past tileCount stay out", 0x99, hand.tiles.get(10).getValue());

		// four wild kinds go first in ascending order of their codes
		give(hand, 0x29, 0x87, 0x45, 0x82, 0x11, 0x23, 0x45, 0x14, 0x41);
		ActionApplier.applyLaiziMelds(hand, (short) 0x45, (short) 0x11, (short) 0x87, (short) 0x23);
		assertEquals("11 23 45 45 87 82 41 29 14", held(hand));

		// after the deal the own hand is sorted and every tile shows its face
		give(hand, 0x29, 0x13, 0x41, 0x21);
		logic.arrangeHand(state);
		String faces = "";
		for (int i = 0; i < 4; i++) {
			Tile t = hand.tiles.get(i);
			assertTrue(t.visible);
			assertEquals(context.getResources().getIdentifier("o" + (t.getValue() + 100), "drawable",
					context.getPackageName()), t.resId);
			faces += Integer.toHexString(t.getValue()) + " ";
		}
		assertEquals("41 21 29 13 ", faces);
	}

	@Test
	public void pairsTripletsAndKongCandidates() {
		Hand hand = state.players[0];
		give(hand, 0x21, 0x21, 0x21, 0x21, 0x83, 0x45, 0x45, 0x17);
		assertTrue(ActionApplier.canTouchTile((short) 0x45, hand));
		assertFalse(ActionApplier.canTouchTile((short) 0x17, hand));
		assertTrue(ActionApplier.hasTripletOf((short) 0x21, hand));
		assertFalse(ActionApplier.hasTripletOf((short) 0x45, hand));
		assertFalse(ActionApplier.hasOptionTile(hand));

		// a pong of 0x17 laid down: the held 0x17 can be added to it
		hand.melds.get(0).count = 0x17;
		hand.melds.get(0).flipped = true;
		hand.meldCount = 1;
		assertTrue(ActionApplier.hasOptionTile(hand));

		// four of a kind (32) and the added kong (64) fill slots 4 and 5
		assertEquals(2, ActionApplier.markQuadCandidates(state));
		assertEquals(0x21, state.gangArea.tiles.get(4).getValue());
		assertEquals(32, state.gangArea.tiles.get(4).priority);
		assertEquals(0x17, state.gangArea.tiles.get(5).getValue());
		assertEquals(64, state.gangArea.tiles.get(5).priority);
		assertFalse(state.gangArea.tiles.get(6).visible);
		// asked again the next turn, the old candidates do not block the slots
		assertEquals(2, ActionApplier.markQuadCandidates(state));
		hand.meldCount = 0;
		assertEquals(1, ActionApplier.markQuadCandidates(state));
		assertFalse(state.gangArea.tiles.get(5).visible);
	}

	@Test
	public void dispatcherAppliesPongAndKongs() throws Exception {
		Hand hand = state.players[0];
		short x0 = hand.tiles.get(0).x;

		// pong of 0x45 where one copy is the last tile: the gap is filled and the hand re-sorted
		give(hand, 0x81, 0x45, 0x23, 0x13, 0x45);
		logic.playCard((byte) 0, op(8, 0x45), 0x45 << 16, state, (byte) 0, rules);
		assertEquals("81 23 13", held(hand));
		assertEquals(1, hand.meldCount);
		assertEquals(0x45, hand.melds.get(0).count);
		assertTrue(hand.melds.get(0).flipped);
		assertEquals(1, state.currentSeat);
		assertEquals(x0 + 3 * rules.tileWidth + 8, hand.tiles.get(0).x);

		// exposed kong from the hand: three tiles leave it
		give(hand, 0x82, 0x29, 0x29, 0x11, 0x29, 0x13);
		logic.playCard((byte) 0, op(16, 0x29), 0, state, (byte) 0, rules);
		assertEquals("82 11 13", held(hand));
		assertEquals(2, hand.meldCount);
		assertEquals(0x29, hand.melds.get(1).count);
		assertEquals(2, state.currentSeat);

		// concealed kong (mode 0): four tiles leave, the meld is marked 0x91
		state.currentSeat = 1;
		give(hand, 0x41, 0x87, 0x41, 0x41, 0x22, 0x41, 0x12);
		logic.playCard((byte) 0, op(32, 0x41), 0, state, (byte) 0, rules);
		assertEquals("87 22 12", held(hand));
		assertEquals(3, hand.meldCount);
		assertEquals(0x91, hand.melds.get(2).count);
		assertEquals(2, state.currentSeat);

		// added kong on the pong of 0x45: the held copy leaves, huSeat names slot 0 of seat 0
		state.currentSeat = 1;
		give(hand, 0x45, 0x87, 0x22, 0x12);
		logic.playCard((byte) 0, op(64, 0), 0x45, state, (byte) 0, rules);
		assertEquals("87 22 12", held(hand));
		assertEquals(0, state.huSeat);
		assertEquals(hand.melds.get(0).handPile.resId, hand.melds.get(0).wallPile.resId);
		assertEquals(2, state.currentSeat);
		assertEquals(3, hand.meldCount);
	}

	@Test
	public void aChiWhoseFirstTileIsLastKeepsTheTileBeforeIt() throws Exception {
		Hand hand = state.players[0];
		// chi of 0x21 (the last slot) with 0x22 (the first): 0x45 is the one unmatched tail tile
		give(hand, 0x22, 0x81, 0x13, 0x45, 0x21);
		logic.playCard((byte) 0, op(4, 0x21), 0x22 << 16, state, (byte) 0, rules);
		assertEquals("81 45 13", held(hand));
		assertEquals(1, hand.meldCount);
	}

	@Test
	public void windAndDragonKongs() throws Exception {
		GameConfig.mode = 1;
		Hand hand = state.players[0];
		give(hand, 0x81, 0x15, 0x16, 0x42, 0x17, 0x21, 0x11);
		short x0 = hand.tiles.get(0).x;
		state.meldCounts[0] = 1;
		state.meldCounts[1] = 2;
		state.meldCounts[2] = 4;
		state.currentSeat = 1;
		// op 32 with tiles 0x15 / 0x16 / 0x17: the three dragons
		logic.playCard((byte) 0, op(32, 0x15), 0x16 << 16 | 0x17, state, (byte) 0, rules);
		assertEquals("81 42 21 11", held(hand));
		assertEquals(0x91, hand.melds.get(0).count);
		assertEquals(2, state.currentSeat);
		// the hand moves on screen by x, where the tiles are drawn and hit
		assertEquals(x0 + 3 * rules.tileWidth + 8, hand.tiles.get(0).x);
		assertEquals(0, hand.tiles.get(0).offsetX);

		// wind kong: the four winds at the positions markSpecialTiles found, tiles 0x12 / 0x11
		state.currentSeat = 1;
		give(hand, 0x11, 0x81, 0x12, 0x13, 0x42, 0x14, 0x21);
		state.seatTurns[0] = 0;
		state.seatTurns[1] = 2;
		state.seatTurns[2] = 3;
		state.seatTurns[3] = 5;
		logic.playCard((byte) 0, op(32, 0x11), 0x12 << 16 | 0x11, state, (byte) 0, rules);
		assertEquals("81 42 21", held(hand));
		assertEquals(2, hand.meldCount);
		assertEquals(2, state.currentSeat);
		// the panel shows three backs and the kong's face on top
		assertEquals(state.backRes[0], hand.melds.get(1).handPile.resId);
		assertEquals(context.getResources().getIdentifier("o" + (900 + 0x11), "drawable", context.getPackageName()),
				hand.melds.get(1).wallPile.resId);
	}

	@Test
	public void discardLeavesTheHandSortedAndShowsTheTile() throws Exception {
		Hand hand = state.players[0];
		hand.serverSeat = 1;
		give(hand, 0x82, 0x41, 0x29, 0x21, 0x13, 0x27);
		state.outCard.setValue((short) 0x29);
		logic.showOutCard((byte) 1, (short) 0x29, (short) 0, state, rules);
		assertEquals("82 41 21 27 13", held(hand));
		assertTrue(state.outCard.visible);
		assertTrue(state.isOutCardVisible);
		assertEquals(rules.seat0OutX, state.outCard.x);
		assertEquals(context.getResources().getIdentifier("o" + (900 + 0x29), "drawable", context.getPackageName()),
				state.outCard.resId);

		// another seat (server seat 8 is client seat 1, the next bit down from 1) just loses one tile
		Hand left = state.players[1];
		left.tileCount = 13;
		logic.showOutCard((byte) 8, (short) 0x33, (short) 0, state, rules);
		assertEquals(12, left.tileCount);
		assertEquals(rules.seat1OutX, state.outCard.x);
		assertEquals(1, state.outTiles.direction);
	}
}
