package com.rendalix;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;

import app.config.GameConfig;
import app.render.RenderItem;
import com.game.DrawableSprite;
import com.game.RuleSet;
import com.game.SelectableSprite;
import com.game.Tile;
import com.ixdato.mahjong.GameState;
import com.ixdato.mahjong.R;
import com.ixdato.mahjong.SeatInfo;
import com.util.Logger;

/**
 * D-pad focus on the classic desk: over the own hand tiles, the option buttons (peng, gang, hu,
 * pass, and the la-zhuang / huang-gang prompts), the gang candidates, the begin / continue / back
 * buttons and the results screen. Focus sits in one place at a time; -1 means none. A focused
 * hand tile is lifted (so OK discards it through the owner), a focused button or candidate is
 * marked (RenderItem.visible, Tile.focused). Any key first cancels trusteeship.
 * The classic twin of app.game.desk.GameKeyController.
 */
public final class ActionController {
	public TimerCallback owner;
	/** the hand has not had a focus yet this round; TableDrawer focuses the 13th tile once dealt */
	public boolean firstFocus = true;
	/** how TableDrawer.drawOptButtons lays the option buttons out: 5 = each at its own place */
	public byte actionType = 5;
	public boolean choosingChi;
	/** how many option buttons the last prompt offered */
	public byte visibleCount;
	/** a la-zhuang / zuo-zhuang prompt is shown */
	public boolean showing;
	/** the la-zhuang choice is still open */
	public boolean isChoosing;
	/** where the focus is: 0 the hand, 1 the option buttons */
	public byte focusIndex;
	/** the results screen's buttons: again (8) and leave (32) */
	public RenderItem beginButton;
	public RenderItem outButton;
	/** a tile was drawn into a hand of 12 (after a meld) */
	public boolean handled;

	private Context context;
	private RuleSet rules;
	private GameState desk;
	private DrawableSprite gameBorder;
	private DrawableSprite optBorder;
	private DrawableSprite mjBorder;
	private byte mjIndex = -1;
	private byte buttonIndex = -1;
	private byte gangIndex = -1;
	private boolean resultFocus;

	public ActionController(Context context, RuleSet rules, GameState desk) {
		this.context = context;
		this.rules = rules;
		this.desk = desk;
	}

	public final void load() {
		gameBorder = new DrawableSprite((short) 0, (short) 0, R.drawable.gamekuang);
		optBorder = new DrawableSprite((short) 0, (short) 0, R.drawable.opt_kuang);
		mjBorder = new DrawableSprite((short) 0, (short) 0, R.drawable.mj_kuang);
	}

	public final void onKey(int keyCode) {
		if (desk.dealerSeat > 1) {
			// 托管中: any key hands the play back to the player
			desk.dealerSeat = 0;
			Logger.log("按键取消托管");
			return;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			move(-1);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			move(1);
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (desk.isChiPending && buttonIndex == -1) {
				locateFocus();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (buttonIndex != -1 || gangIndex != -1) {
				clearButtonFocus();
				clearGangFocus();
				focusIndex = 0;
				focusTile(mjIndex == -1 ? (byte) (desk.players[0].tileCount - 1) : mjIndex);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			ok();
			break;
		default:
			break;
		}
	}

	private void move(int step) {
		if (resultFocus) {
			if (beginButton != null && outButton != null) {
				boolean begin = beginButton.visible;
				beginButton.visible = !begin;
				outButton.visible = begin;
			}
		} else if (desk.gangArea.ready && gangIndex != -1) {
			int n = desk.gangArea.tiles.size();
			for (int i = gangIndex + step; i >= 0 && i < n; i += step) {
				if (desk.gangArea.tiles.get(i).visible) {
					clearGangFocus();
					focusGang((byte) i);
					return;
				}
			}
		} else if (desk.isChiSelecting && desk.chiSeat != -1) {
			int n = desk.chiOptions.size();
			for (int i = desk.chiSeat + step; i >= 0 && i < n; i += step) {
				if (((SeatInfo) desk.chiOptions.get(i)).visible) {
					((SeatInfo) desk.chiOptions.get(desk.chiSeat)).selected = false;
					desk.chiSeat = (byte) i;
					((SeatInfo) desk.chiOptions.get(i)).selected = true;
					return;
				}
			}
		} else if (buttonIndex != -1) {
			int n = desk.buttons.size();
			for (int i = buttonIndex + step; i >= 0 && i < n; i += step) {
				if (isChoosable(i) && (desk.isChiPending || isRoomButton(i))) {
					button(buttonIndex).visible = false;
					buttonIndex = (byte) i;
					button(i).visible = true;
					return;
				}
			}
		} else if (roomButtonsShown()) {
			locateRoomFocus();
		} else if (desk.players[0].tileCount > 0) {
			byte count = desk.players[0].tileCount;
			byte next;
			if (mjIndex == -1) {
				next = step > 0 ? 0 : (byte) (count - 1);
			} else {
				next = (byte) ((mjIndex + step + count) % count);
			}
			focusTile(next);
		}
	}

	private void ok() {
		if (resultFocus) {
			if (beginButton != null && beginButton.visible) {
				owner.handleButtonKey(beginButton.getType());
			} else if (outButton != null && outButton.visible) {
				owner.handleButtonKey(outButton.getType());
			}
		} else if (desk.gangArea.ready && gangIndex != -1) {
			desk.selectedIdx = gangIndex;
			owner.confirmGang();
			clearGangFocus();
		} else if (desk.isChiSelecting && desk.chiSeat != -1) {
			owner.confirmChi();
		} else if (buttonIndex != -1) {
			RenderItem b = button(buttonIndex);
			b.visible = false;
			buttonIndex = -1;
			focusIndex = 0;
			owner.handleButtonKey(b.getType());
		} else if (mjIndex != -1 && mjIndex < desk.players[0].tileCount) {
			desk.touchIndex = mjIndex;
			owner.onCenterKey();
		} else if (roomButtonsShown()) {
			locateRoomFocus();
		}
	}

	private RenderItem button(int i) {
		return (RenderItem) desk.buttons.get(i);
	}

	/** shown and not disabled */
	private boolean isChoosable(int i) {
		return button(i).isFlagged() && button(i).getIndex() != 2;
	}

	private boolean isRoomButton(int i) {
		RenderItem b = button(i);
		return b == desk.beginButton || b == desk.continueButton || b == desk.backButton;
	}

	private boolean roomButtonsShown() {
		return !desk.isChiPending && (desk.isButtonsReady || desk.isContinueShown)
				&& (desk.beginButton.isFlagged() || desk.continueButton.isFlagged() || desk.backButton.isFlagged());
	}

	private void locateRoomFocus() {
		for (int i = 0; i < desk.buttons.size(); i++) {
			if (isRoomButton(i) && button(i).isFlagged()) {
				buttonIndex = (byte) i;
				button(i).visible = true;
				return;
			}
		}
	}

	private void focusTile(byte i) {
		if (i < 0 || i >= desk.players[0].tileCount) {
			return;
		}
		short rest = (short) (rules.handBaseY + 6);
		for (byte k = 0; k < desk.players[0].tileCount; k++) {
			Tile t = desk.players[0].tiles.get(k);
			if (k == i) {
				t.y = (short) (rest - GameConfig.bottomMargin);
				t.focused = true;
			} else {
				if (!desk.isTing && !desk.flagSeat[k]) {
					t.y = rest;
				}
				t.focused = false;
			}
		}
		mjIndex = i;
		desk.touchIndex = i;
	}

	private void clearTileFocus() {
		if (mjIndex >= 0 && mjIndex < desk.players[0].tiles.size()) {
			Tile t = desk.players[0].tiles.get(mjIndex);
			t.focused = false;
			if (!desk.isTing && !desk.flagSeat[mjIndex]) {
				t.y = (short) (rules.handBaseY + 6);
			}
		}
		desk.touchIndex = -1;
	}

	private void focusGang(byte i) {
		gangIndex = i;
		desk.gangArea.tiles.get(i).focused = true;
	}

	private void clearGangFocus() {
		if (gangIndex >= 0 && gangIndex < desk.gangArea.tiles.size()) {
			desk.gangArea.tiles.get(gangIndex).focused = false;
		}
		gangIndex = -1;
	}

	private void clearButtonFocus() {
		if (buttonIndex >= 0 && buttonIndex < desk.buttons.size()) {
			button(buttonIndex).visible = false;
		}
		buttonIndex = -1;
	}

	/** The hand tile i takes the focus (the 13th, once the deal is shown), or keeps it for when a shown option lets go. */
	public final void initFocus(byte i) {
		if (buttonIndex == -1 && gangIndex == -1) {
			focusTile(i);
		} else {
			mjIndex = i;
		}
	}

	/** Puts the focus on the first offered option button and returns its index (-1 none). */
	public final byte locateFocus() {
		clearButtonFocus();
		for (int i = 0; i < desk.buttons.size(); i++) {
			if (isChoosable(i) && button(i).getIndex() == 0 && !isRoomButton(i)) {
				buttonIndex = (byte) i;
				button(i).visible = true;
				focusIndex = 1;
				break;
			}
		}
		return buttonIndex;
	}

	/** The option panel opens: the hand keeps its place but loses the lift while a button has the focus. */
	public final void showButtons() {
		if (buttonIndex != -1 && mjIndex != -1) {
			clearTileFocus();
		}
	}

	public final void hideButtons() {
		clearButtonFocus();
		visibleCount = 0;
		showing = false;
		desk.isChiPending = false;
		focusIndex = 0;
		if (mjIndex != -1) {
			// A kong or peng may have left fewer tiles than the last focused index
			focusTile((byte) Math.min(mjIndex, desk.players[0].tileCount - 1));
		}
	}

	/** Before a prompt: no button is shown or focused. */
	public final void resetButtons() {
		clearButtonFocus();
		for (int i = 0; i < desk.buttons.size(); i++) {
			button(i).setFlagged(false);
			button(i).visible = false;
		}
		visibleCount = 0;
	}

	public final void focusZuoZhuang() {
		focusPrompt(desk.zuozhuangButton);
	}

	public final void focusLaZhuang() {
		focusPrompt(desk.laizhuangButton);
	}

	public final void focusZaiLa() {
		focusPrompt(desk.zailaiButton);
	}

	public final void focusPrompt(RenderItem b) {
		clearButtonFocus();
		clearTileFocus();
		buttonIndex = (byte) desk.buttons.indexOf(b);
		b.visible = true;
		isChoosing = true;
		focusIndex = 1;
	}

	/** The gang chooser opens with n candidates: the first shown one takes the focus. */
	public final void startDiscard(byte n) {
		clearButtonFocus();
		clearTileFocus();
		clearGangFocus();
		for (byte i = 0; i < desk.gangArea.tiles.size(); i++) {
			if (desk.gangArea.tiles.get(i).visible) {
				focusGang(i);
				break;
			}
		}
		Logger.log("杠牌选择 " + n + " 焦点 " + gangIndex);
	}

	/** Leaves the results screen: it is hidden and the keys go back to the table. */
	public final void showZhanJi(ZhanJiView view) {
		resultFocus = false;
		if (view != null) {
			view.visible = false;
			if (view.beginButton != null) {
				view.beginButton.visible = false;
			}
			if (view.outButton != null) {
				view.outButton.visible = false;
			}
		}
	}

	/** The results screen is up: its "again" button takes the focus. */
	public final void onResultReady() {
		clearButtonFocus();
		clearTileFocus();
		clearGangFocus();
		resultFocus = true;
		if (beginButton != null) {
			beginButton.visible = true;
		}
		if (outButton != null) {
			outButton.visible = false;
		}
	}

	/** The hands are laid open (cmd 15): no tile keeps the focus. */
	public final void beginHuResult() {
		clearTileFocus();
		for (int i = 0; i < desk.players[0].tiles.size(); i++) {
			desk.players[0].tiles.get(i).focused = false;
		}
		mjIndex = -1;
	}

	public final void endHuResult() {
		focusIndex = 0;
	}

	/** The own discard is about to leave the hand. */
	public final void beforeHandUpdate() {
		if (mjIndex >= 0 && mjIndex < desk.players[0].tiles.size()) {
			desk.players[0].tiles.get(mjIndex).focused = false;
		}
	}

	/** The hand shrank: the focus stays at the same place, or on the new last tile. */
	public final void afterHandUpdate() {
		byte count = desk.players[0].tileCount;
		if (count <= 0) {
			mjIndex = -1;
			return;
		}
		if (mjIndex >= count || mjIndex == -1) {
			mjIndex = (byte) (count - 1);
		}
		if (buttonIndex == -1 && gangIndex == -1) {
			focusTile(mjIndex);
		}
	}

	public final byte getButtonIndex() {
		return buttonIndex;
	}

	/** The gang candidate being chosen, -1 none. */
	public final byte getChosenIndex() {
		return gangIndex;
	}

	/** The la-zhuang prompt timed out: its choice is closed. */
	public final void clearChoice() {
		clearButtonFocus();
		isChoosing = false;
		showing = false;
	}

	/** A new round: no focus anywhere. */
	public final void reset() {
		clearButtonFocus();
		clearGangFocus();
		for (int i = 0; i < desk.players[0].tiles.size(); i++) {
			desk.players[0].tiles.get(i).focused = false;
		}
		mjIndex = -1;
		desk.touchIndex = -1;
		firstFocus = true;
		resultFocus = false;
		visibleCount = 0;
		showing = false;
		isChoosing = false;
		focusIndex = 0;
	}

	/** The frame around a focused tile (hand or gang candidate). */
	public final void drawIndicator(Canvas canvas, int x, int y) {
		if (mjBorder != null) {
			mjBorder.drawAt(canvas, x, y);
		}
	}

	/** The frame around a focused option button. */
	public final void drawMark(Canvas canvas, float x, float y) {
		if (gameBorder != null) {
			gameBorder.drawAt(canvas, x, y);
		}
	}

	public final void drawMarkSmall(Canvas canvas, float x, float y) {
		if (optBorder != null) {
			optBorder.drawAt(canvas, x, y);
		}
	}

	/** The frame around the focused begin / continue / back button. */
	public final void drawFocus(Canvas canvas) {
		RenderItem[] room = { desk.beginButton, desk.continueButton, desk.backButton };
		for (RenderItem b : room) {
			if (b != null && b.isFlagged() && b.visible) {
				drawMark(canvas, b.getX() - 13, b.getY() - 13);
			}
		}
	}

	/** The frame around the focused button of the results screen. */
	public final void drawResultFocus(Canvas canvas) {
		if (!resultFocus) {
			return;
		}
		if (beginButton != null && beginButton.visible) {
			drawMarkSmall(canvas, beginButton.getX() - 13, beginButton.getY() - 13);
		} else if (outButton != null && outButton.visible) {
			drawMarkSmall(canvas, outButton.getX() - 13, outButton.getY() - 13);
		}
	}

	public final void release() {
		gameBorder = null;
		optBorder = null;
		mjBorder = null;
		owner = null;
		desk = null;
		rules = null;
		context = null;
	}
}
