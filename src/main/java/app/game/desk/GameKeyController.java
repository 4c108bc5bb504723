/*
 * Routes D-pad and Enter key presses on the game desk to focus changes and commands. onKeyDown
 * picks its branch from three flags that setNoGameState, setGamingState and setGameOverState keep
 * mutually exclusive. While gaming, focus lives in one of three byte indices, with -1 meaning no
 * focus in that area: mjIndex over player 0's hand, gangIndex over the visible gang choices, and
 * buttonIndex over eligible option buttons. Focus is shown by mutating the GameState renderers
 * directly: a focused hand tile is selected and raised GameConfig.speed above cutLine, a focused
 * gang is locked, and a focused button is made visible. Confirmed choices go to commander or are
 * posted as message 1 to the handler, and the discard and revert hooks realign the indices with
 * the hand.
 */
package app.game.desk;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.KeyEvent;

import app.config.GameConfig;
import app.game.view.GameState;
import com.util.Logger;
import app.model.sprite.Sprite;
import app.render.RenderItem;
import com.ixdato.mahjong.R;
import game.results.ResultsView;

public final class GameKeyController {
	/**
	 * Shared desk state whose renderers every key handler reads and changes in place.
	 */
	public GameState deskInfo;
	public Context context;
	/**
	 * Taken from the results view's beginButton in setScoreBoard; in the game-over state it is the
	 * alternative to ruleButton, and its visible flag marks which of the two has focus.
	 */
	public RenderItem cancelOption;
	public boolean enabled = false;
	/**
	 * Public and assigned by the caller; it receives refresh, onButtonSelected, moveCursor,
	 * onOptionSelected, endRound and discardTile when a key confirms something.
	 */
	public GameControl commander;
	public byte mode;
	/**
	 * Wraps this controller so that key handlers can post message 1 instead of acting directly.
	 */
	private Handler handler;
    private Sprite gameBorder;
    private Sprite optBorder;
    private Sprite mjBorder;

	/**
	 * All three flags start false, so onKeyDown ignores every key until one of the state setters
	 * has run.
	 */
	private boolean noGame = false;
	private boolean gaming = false;
	private boolean gameOver = false;
	/**
	 * Each index is a byte holding -1 when its area has no focus.
	 */
	private byte buttonIndex = -1;
	private byte mjIndex = -1;
	private byte gangIndex = -1;

	/**
	 * Each border sprite is built at the origin; drawOptBorder and drawMjBorder supply the real
	 * position when drawing.
	 */
	public GameKeyController(Context gamecontext, GameState gamestate) {
		context = gamecontext;
		deskInfo = gamestate;
		handler = new MessageHandler(this);
		if (gameBorder == null) {
			gameBorder = new Sprite((short) 0, (short) 0, R.drawable.gamekuang);
		}
		if (optBorder == null) {
			optBorder = new Sprite((short) 0, (short) 0, R.drawable.opt_kuang);
		}
		if (mjBorder == null) {
			mjBorder = new Sprite((short) 0, (short) 0, R.drawable.mj_kuang);
		}
	}

	/**
	 * Branches are tried in a fixed priority: an enabled panel swallows the key with refresh, then
	 * the effect choices, then gang choices, then option buttons, and only then the hand. A branch
	 * that matches returns even when nothing moves, so a lower area never sees the key.
	 */
	private void dealKeyLeft() {
		try {
			if (deskInfo.panelRenderer.enabled) {
				commander.refresh();
				Logger.log("ok键取消托管：");
				return;
			} else if (deskInfo.effectRenderer.enabled) {
				// Left always means lazhuangItem: it becomes visible and cancelItem is hidden; a
				// second press changes nothing.
				if (!deskInfo.effectRenderer.lazhuangItem.visible) {
					deskInfo.effectRenderer.lazhuangItem.visible = true;
					deskInfo.effectRenderer.cancelItem.visible = false;
					return;
				}
				return;
			} else if (deskInfo.playerRenderer.visible && gangIndex > 0) {
				Logger.log("dealKeyLeft -- >gangindex1 : " + gangIndex);
				// Scans backward for the nearest visible gang, for example from gangIndex 2 with
				// gang 1 hidden and gang 0 visible it lands on 0; if none is found focus stays and
				// does not wrap.
				for (byte i = (byte) (gangIndex - 1); i >= 0; i--) {
					if (deskInfo.playerRenderer.gangs.get(i).visible) {
						deskInfo.playerRenderer.gangs.get(gangIndex).locked = false;
						gangIndex = i;
						deskInfo.playerRenderer.gangs.get(gangIndex).locked = true;
						Logger.log("dealKeyLeft -- >gangindex2 : " + gangIndex);
						return;
					}
				}
				return;
			} else if (deskInfo.animationRenderer.visible && buttonIndex > 0 && deskInfo.animationRenderer.buttons.get(buttonIndex).visible) {
				Logger.log("dealKeyLeft --> buttonindex1 :  " + buttonIndex);
				for (byte i = (byte) (buttonIndex - 1); i >= 0; i--) {
					// A button is eligible only when flagged and its getIndex() is 0, the same
					// test setOnOpt uses when first entering the buttons.
					if (deskInfo.animationRenderer.buttons.get(i).isFlagged() == true && deskInfo.animationRenderer.buttons.get(i).getIndex() == 0) {
						deskInfo.animationRenderer.buttons.get(buttonIndex).visible = false;
						buttonIndex = i;
						deskInfo.animationRenderer.buttons.get(buttonIndex).visible = true;
						Logger.log("dealKeyLeft --> buttonindex2 :  " + buttonIndex);
						return;
					}
				}
				return;
			}
			dealMjLeft();

		} catch (Exception e) {
			Logger.log("err in dealKeyLeft: " + e.toString());
		}
	}

	/**
	 * Moves the hand focus one tile left and rewrites every tile, so only the focused one stays
	 * selected and raised, and records it in lastDiscard. With mjIndex -1 neither branch matches
	 * and nothing changes.
	 */
	private void dealMjLeft() {
		Logger.log("dealMjLeft： mjindex： " + mjIndex);
		if (mjIndex > 0) {
			mjIndex--;
			// Example: handCount 14 and mjIndex 5 gives mjIndex 4; tile 4 gets y = cutLine -
			// speed, all others go back to cutLine.
			for (byte i = 0; i < deskInfo.handRenderer.players[0].handCount; i++) {
				if (mjIndex == i) {
					deskInfo.handRenderer.players[0].hand.get(i).y = (short) (deskInfo.cutLine - GameConfig.speed);
					deskInfo.lastDiscard = i;
					deskInfo.handRenderer.players[0].hand.get(i).selected = true;
					Logger.log("dealMjLeft mjindex = " + mjIndex);
				} else {
					deskInfo.handRenderer.players[0].hand.get(i).y = deskInfo.cutLine;
					deskInfo.handRenderer.players[0].hand.get(i).selected = false;
				}
			}
		} else if (mjIndex == 0) {
			if (mjIndex == 0) {
				/**
				 * 游戏进行中,焦点在第一张牌上时继续按方向左键,焦点移到最后一张牌.
				 */
				Logger.log("焦点在第一张牌上，继续点击左键");
				// Wraps from the first tile to the last; with handCount 14 focus becomes 13, and
				// only tile 0 needs lowering before the new tile is raised.
				deskInfo.handRenderer.players[0].hand.get(mjIndex).selected = false;
				deskInfo.handRenderer.players[0].hand.get(mjIndex).y = deskInfo.cutLine;
				mjIndex = (byte) (deskInfo.handRenderer.players[0].handCount - 1);
				deskInfo.handRenderer.players[0].hand.get(mjIndex).y = (short) (deskInfo.cutLine - GameConfig.speed);
				deskInfo.lastDiscard = mjIndex;
				deskInfo.handRenderer.players[0].hand.get(mjIndex).selected = true;
				Logger.log("dealMjLeft mjindex = " + mjIndex);
			}
		}
	}

	/**
	 * Mirror of dealKeyLeft with the same branch priority, except that right always selects
	 * cancelItem among the effect choices.
	 */
	private void dealKeyRight() {
		try {
			if (deskInfo.panelRenderer.enabled) {
				commander.refresh();
				Logger.log("ok键取消托管：");
				return;
			} else if (deskInfo.effectRenderer.enabled) {
				if (!deskInfo.effectRenderer.cancelItem.visible) {
					deskInfo.effectRenderer.lazhuangItem.visible = false;
					deskInfo.effectRenderer.cancelItem.visible = true;
					return;
				}
				return;
			} else if (deskInfo.playerRenderer.visible && gangIndex >= 0 && gangIndex < 3) {
				Logger.log("dealKeyRight -- >gangindex1 : " + gangIndex);
				for (byte i = (byte) (gangIndex + 1); i < deskInfo.playerRenderer.gangs.size(); i++) {
					if (deskInfo.playerRenderer.gangs.get(i).visible) {
						deskInfo.playerRenderer.gangs.get(gangIndex).locked = false;
						gangIndex = i;
						deskInfo.playerRenderer.gangs.get(gangIndex).locked = true;
						Logger.log("dealKeyRight -- >gangindex2 : " + gangIndex);
						return;
					}
				}
				return;
			} else if (deskInfo.animationRenderer.visible && buttonIndex >= 0 && buttonIndex <= 3 && deskInfo.animationRenderer.buttons.get(buttonIndex).visible) {
				Logger.log("dealKeyRight -- >buttonindex1 : " + buttonIndex);
				for (byte i = (byte) (buttonIndex + 1); i < deskInfo.animationRenderer.buttons.size(); i++) {
					if (deskInfo.animationRenderer.buttons.get(i).isFlagged() == true && deskInfo.animationRenderer.buttons.get(i).getIndex() == 0) {
						deskInfo.animationRenderer.buttons.get(buttonIndex).visible = false;
						buttonIndex = i;
						deskInfo.animationRenderer.buttons.get(buttonIndex).visible = true;
						Logger.log("dealKeyRight -- >buttonindex2 : " + buttonIndex);
						return;
					}
				}
				return;
			}
			dealMjRight();
		} catch (Exception e) {
			Logger.log("err in dealKeyRight: " + e.toString());
		}
	}

	/**
	 * Because -1 is below handCount - 1, a right press with no hand focus puts focus on tile 0.
	 */
	private void dealMjRight() {
		Logger.log("dealMjRight: mjindex:" + mjIndex);
		if (mjIndex < deskInfo.handRenderer.players[0].handCount - 1) {
			mjIndex++;
			for (byte i = 0; i < deskInfo.handRenderer.players[0].handCount; i++) {
				if (mjIndex == i) {
					deskInfo.handRenderer.players[0].hand.get(i).y = (short) (deskInfo.cutLine - GameConfig.speed);
					deskInfo.lastDiscard = i;
					deskInfo.handRenderer.players[0].hand.get(i).selected = true;
					Logger.log("dealMjRight mjindex = " + mjIndex);
				} else {
					deskInfo.handRenderer.players[0].hand.get(i).y = deskInfo.cutLine;
					deskInfo.handRenderer.players[0].hand.get(i).selected = false;
				}
			}
		} else if (mjIndex == deskInfo.handRenderer.players[0].handCount - 1) {
			deskInfo.handRenderer.players[0].hand.get(mjIndex).y = deskInfo.cutLine;
			deskInfo.handRenderer.players[0].hand.get(mjIndex).selected = false;
			Logger.log("焦点在最后一张牌上继续点击右键1" + "dealMjRight mjindex = " + mjIndex);
			mjIndex = 0;
			deskInfo.handRenderer.players[0].hand.get(mjIndex).y = (short) (deskInfo.cutLine - GameConfig.speed);
			deskInfo.lastDiscard = mjIndex;
			deskInfo.handRenderer.players[0].hand.get(mjIndex).selected = true;
			Logger.log("焦点在最后一张牌上继续点击右键2" + "dealMjRight mjindex = " + mjIndex);
		}
	}

	private void setOnInWhichGang() {
		// Clears the hand focus before focus moves to the first offered gang choice, unless a gang
		// choice already has focus. setWhichGang does the same focusing but leaves the hand focus
		// alone.
		if ((mjIndex >= 0 && mjIndex <= 13)) {
			Logger.log("setOnInWhitchGang从手牌上移到杠牌的选择上mjindex： " + mjIndex + " gangindex: " + gangIndex);
			deskInfo.handRenderer.players[0].hand.get(mjIndex).selected = false;
			deskInfo.handRenderer.players[0].hand.get(mjIndex).y = deskInfo.cutLine;
			mjIndex = -1;
		}
		for (byte i = 0; i < deskInfo.playerRenderer.gangs.size() && gangIndex == -1; i++) {
			if (deskInfo.playerRenderer.gangs.get(i).visible) {
				gangIndex = i;
				deskInfo.playerRenderer.gangs.get(i).locked = true;
				break;
			}
		}
	}

	/**
	 * Showing ruleButton here is what lets Enter in the no-game state post message 1.
	 */
	public final void setNoGameState() {
		noGame = true;
		gaming = false;
		gameOver = false;
		deskInfo.matchRuleButton.ruleButton.visible = true;
	}

	/**
	 * Focuses tile i without lowering any other raised tile, so it suits the first focus of a
	 * hand; i must be inside the hand list.
	 */
	public final void setMjState(byte i) {
		Logger.log("setMjState: " + i);
		deskInfo.handRenderer.players[0].hand.get(i).selected = true;
		deskInfo.handRenderer.players[0].hand.get(i).y = (short) (deskInfo.cutLine - GameConfig.speed);
		mjIndex = i;
		Logger.log("第一次初始化麻将焦点： " + mjIndex);
	}

	/**
	 * Keys other than the listed D-pad and Enter codes fall through every switch and are ignored;
	 * each case has its own try so a failure only logs.
	 */
	public final void onKeyDown(int keyCode) {
		try {
			Logger.log("onkeydown 游戏状态，nogame：" + noGame + " gameing: " + gaming
					+ " gameover: " + gameOver);
			if (noGame) {
				Logger.log("第一次进入游戏： " + keyCode);
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					try {
						if (deskInfo.matchRuleButton.ruleButton.visible) {
							// Posts only while ruleButton is shown, so the button's visibility
							// also gates the action.
							handler.sendEmptyMessage(1);
						}
					} catch (Exception ex) {
						Logger.log("err in dealNoGame: " + ex.toString());
					}
					return;
				}

			} else if (gaming) {
				Logger.log("竞技场游戏中： " + keyCode);
				switch (keyCode) {
				// Up moves focus from the hand into the gang choices or the option buttons; both
				// helpers clear the hand focus first.
				case KeyEvent.KEYCODE_DPAD_UP:
					try {
						if (deskInfo.panelRenderer.enabled) {
							commander.refresh();
							Logger.log("ok键取消托管：");
						} else if (deskInfo.playerRenderer.visible) {
							Logger.log("杠上移: " + gangIndex);
							setOnInWhichGang();
						} else if (deskInfo.animationRenderer.visible) {
							Logger.log("操作码上移: ");
							setOnOpt();
						}
					} catch (Exception ex) {
						Logger.log("err in dealKeyUp: " + ex.toString());
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					try {
						if (deskInfo.panelRenderer.enabled) {
							commander.refresh();
							Logger.log("ok键取消托管：");
						} else if (deskInfo.playerRenderer.visible) {
							Logger.log("杠下移： " + gangIndex);
							Logger.log("从杠的选择下移到手牌上： " + gangIndex + " mjindex: " + mjIndex);
							// Down returns focus from a gang to the last hand tile, for example
							// handCount 11 gives mjIndex 10, and that tile is selected and raised.
							if (gangIndex >= 0) {
								deskInfo.playerRenderer.gangs.get(gangIndex).locked = false;
								gangIndex = -1;
								mjIndex = (byte) (deskInfo.handRenderer.players[0].handCount - 1);
								deskInfo.handRenderer.players[0].hand.get(deskInfo.handRenderer.players[0].handCount - 1).selected = true;
								deskInfo.handRenderer.players[0].hand.get(deskInfo.handRenderer.players[0].handCount - 1).y = (short) (deskInfo.cutLine - GameConfig.speed);
							}
						} else if (deskInfo.animationRenderer.visible && buttonIndex >= 0
								&& deskInfo.animationRenderer.buttons.get(buttonIndex).visible) {
							Logger.log("操作码下移： ");
							Logger.log("操作码下移：" + buttonIndex);
							deskInfo.animationRenderer.buttons.get(buttonIndex).visible = false;
							buttonIndex = -1;
							mjIndex = (byte) (deskInfo.handRenderer.players[0].handCount - 1);
							deskInfo.handRenderer.players[0].hand.get(deskInfo.handRenderer.players[0].handCount - 1).selected = true;
							deskInfo.handRenderer.players[0].hand.get(deskInfo.handRenderer.players[0].handCount - 1).y = (short) (deskInfo.cutLine - GameConfig.speed);
						}
					} catch (Exception ex) {
						Logger.log("err in dealKeyDown: " + ex.toString());
					}
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					dealKeyLeft();
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					dealKeyRight();
					break;
				// Enter follows the same priority as left and right, ending with a discard of the
				// focused hand tile when nothing above it applies.
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					try {
					    Logger.log("ok键处理1");
						if (deskInfo.panelRenderer.enabled) {
							commander.refresh();
							Logger.log("ok键取消托管：");
						} else if (deskInfo.effectRenderer.enabled) {
							if (deskInfo.effectRenderer.lazhuangItem.visible) {
								commander.onButtonSelected(deskInfo.effectRenderer.lazhuangItem.getType());
							} else if (deskInfo.effectRenderer.cancelItem.visible) {
								commander.onButtonSelected(deskInfo.effectRenderer.cancelItem.getType());
							}
						} else if (deskInfo.playerRenderer.visible && gangIndex >= 0) {
							Logger.log("center键杠牌选中");
							// selectedGang is recorded before moveCursor so the chosen gang is
							// known when commander receives its flags and level.
							deskInfo.playerRenderer.selectedGang = gangIndex;
							commander.moveCursor(deskInfo.playerRenderer.gangs.get(gangIndex).getFlags(),deskInfo.playerRenderer.gangs.get(gangIndex).level);
						} else {
                            Logger.log("ok键处理4");
							if (deskInfo.animationRenderer.visible && buttonIndex >= 0 && buttonIndex <= 3
									&& deskInfo.animationRenderer.buttons.get(buttonIndex).visible) {
								Logger.log("dealKeyCenter -- >buttonindex: " + buttonIndex);
								// After the option is sent its button is hidden and buttonIndex
								// reset, so focus leaves the buttons without returning to the hand
								// here.
								commander.onOptionSelected(deskInfo.animationRenderer.buttons.get(buttonIndex).getType());
								Logger.log("操作码Ok处理： " + buttonIndex);
								if (buttonIndex != -1) {
									deskInfo.animationRenderer.buttons.get(buttonIndex).visible = false;
									buttonIndex = -1;
								}
							} else {
							    Logger.log("ok键处理5："+mjIndex);
								// Enter discards only with a hand tile in focus; lastDiscard is
								// set to that index before endRound.
								if (mjIndex >= 0 && mjIndex < 14) {
									Logger.log("dealkeycenter: mjindex: " + mjIndex);
									deskInfo.lastDiscard = mjIndex;
									Logger.log("dealKeyCenter: deskInfo.last_touchmj_index"+ deskInfo.lastDiscard);
									commander.endRound();
								}
							}
						}
					} catch (Exception ex) {
						Logger.log("err in dealkeycenter: " + ex.toString());
					}
					return;
				}
			} else if (gameOver) {
				Logger.log("竞技场游戏结束：" + keyCode);
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					try {
						if (cancelOption != null && cancelOption.visible) {
							cancelOption.visible = false;
							deskInfo.matchRuleButton.ruleButton.visible = true;
						}
					} catch (Exception ex) {
						Logger.log("err in dealGameOver: "+ ex.toString());
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					try {
						if (deskInfo.matchRuleButton.ruleButton.visible) {
							deskInfo.matchRuleButton.ruleButton.visible = false;
							cancelOption.visible = true;
						}
					} catch (Exception ex) {
						Logger.log("err in dealGameOver: "+ ex.toString());
					}
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					try {
						if (cancelOption != null && cancelOption.visible) {
							// Passes the type of cancelOption to discardTile; ruleButton instead
							// posts message 1.
							commander.discardTile(cancelOption.getType());
						} else if (deskInfo.matchRuleButton.ruleButton != null && deskInfo.matchRuleButton.ruleButton.visible) {
							Logger.log("游戏结束排行榜按钮响应事件");
							handler.sendEmptyMessage(1);
						}
					} catch (Exception ex) {
						Logger.log("err in dealGameOver: "+ ex.toString());
					}
					break;
				}
			}
		} catch (Exception ex) {
			Logger.log("err in OnKey.onKeyDown()： " + ex.toString());
		}
	}

	public final void drawMjBorder(Canvas canvas, float offsetX, float offsetY) {
		mjBorder.drawAt(canvas, offsetX, offsetY);
	}

	/**
	 * Needs setScoreBoard to have run, since cancelOption is hidden here; the net state is noGame
	 * with ruleButton shown.
	 */
	public final void onGameBegin(ResultsView playerPage) {
		Logger.log("gamebegin关闭战绩");
		gaming = false;
		gameOver = false;
		if (playerPage != null)
			playerPage.showHuang = false;
		cancelOption.visible = false;
		setNoGameState();
	}

	/**
	 * Hiding ruleButton keeps it out of reach while play runs; it returns in setNoGameState or by
	 * a game-over key press.
	 */
	public final void setGamingState() {
		noGame = false;
		gaming = true;
		gameOver = false;
		deskInfo.matchRuleButton.ruleButton.visible = false;
	}

	public final void drawOptBorder(Canvas canvas, float x, float y) {
		optBorder.drawAt(canvas, x, y);
	}

	public final void setScoreBoard(ResultsView scoreBoard) {
		cancelOption = scoreBoard.beginButton;
	}

	/**
	 * Leaves ruleButton as it is; onGameOverFocus is what shows cancelOption for the game-over
	 * keys.
	 */
	public final void setGameOverState() {
		noGame = false;
		gaming = false;
		gameOver = true;
	}

	/**
	 * 手牌移到操作码上.该方法起作用时，判断出buttonIndex值为-1.
	 */
	public final void setOnOpt() {
		if ((mjIndex >= 0 && mjIndex <= 13)) {
			Logger.log("操作码提示指令清掉手牌焦点： " + mjIndex);
			deskInfo.handRenderer.players[0].hand.get(mjIndex).selected = false;
			deskInfo.handRenderer.players[0].hand.get(mjIndex).y = deskInfo.cutLine;
			mjIndex = -1;
		}
		// The scan runs only while buttonIndex is -1, so an existing button focus is kept;
		// otherwise the first eligible button gets focus.
		for (byte i = 0; i < deskInfo.animationRenderer.buttons.size() && buttonIndex == -1; i++)
			if ((deskInfo.animationRenderer.buttons.get(i).isFlagged() == true)&& (deskInfo.animationRenderer.buttons.get(i).getIndex() == 0)) {
				Logger.log("setOnOpt从手牌移到操作码上：" + i);
				buttonIndex = i;
				deskInfo.animationRenderer.buttons.get(i).visible = true;
				break;
			}

	}

	/**
	 * 出牌前对mjindex进行处理
	 */
	public final void onBeforeDiscard() {
		Logger.log("出牌之前麻将的索引： " + mjIndex);
		Logger.log("出牌之前手牌的数目： " + deskInfo.handRenderer.players[0].handCount);
		// When focus is on the last tile it is deselected; mjIndex keeps its value for
		// onAfterDiscard to adjust.
		if (mjIndex == deskInfo.handRenderer.players[0].handCount - 1) {
			deskInfo.handRenderer.players[0].hand.get(mjIndex).selected = false;
			mjIndex = (byte) (deskInfo.handRenderer.players[0].handCount - 1);
		}
	}

	public final void onAfterDiscard() {
		Logger.log("出牌之后麻将的索引： " + mjIndex);
		Logger.log("出牌之后手牌的数目： " + deskInfo.handRenderer.players[0].handCount);
		// After a discard the hand is one tile shorter: with handCount 14 and mjIndex 13, the new
		// handCount 13 equals mjIndex, so focus moves to 12. No focus also lands on the last tile.
		if (mjIndex == deskInfo.handRenderer.players[0].handCount) {
			mjIndex = (byte) (deskInfo.handRenderer.players[0].handCount - 1);
		} else if (mjIndex == -1) {
			mjIndex = (byte) (deskInfo.handRenderer.players[0].handCount - 1);
		}
		deskInfo.handRenderer.players[0].hand.get(mjIndex).selected = true;
		deskInfo.handRenderer.players[0].hand.get(mjIndex).y = (short) (deskInfo.cutLine - GameConfig.speed);
	}

	/**
	 * 15号指令时清掉手牌焦点
	 */
	public final void clearMjSelection() {
		Logger.log("15号指令清掉麻将索引： " + mjIndex);
		// Clears the selected flag on a fixed 14 slots regardless of handCount, so the hand list
		// must hold at least 14 entries.
		for (byte i = 0; i < 14; i++) {
			deskInfo.handRenderer.players[0].hand.get(i).selected = false;
		}
		mjIndex = -1;
	}

	/**
	 * Unlocks every gang and hides every button so no choice keeps focus; if the hand had no focus
	 * either, the last tile takes it.
	 */
	public final void resetAfterRevert() {
		for (byte i = 0; i < deskInfo.playerRenderer.gangs.size(); i++) {
			if (deskInfo.playerRenderer.gangs.get(i).locked) {
				deskInfo.playerRenderer.gangs.get(i).locked = false;
			}
		}
		for (byte i = 0; i < deskInfo.animationRenderer.buttons.size(); i++) {
			if (deskInfo.animationRenderer.buttons.get(i).visible) {
				deskInfo.animationRenderer.buttons.get(i).visible = false;
			}
		}
		gangIndex = -1;
		buttonIndex = -1;
		Logger.log("倒扑指令之后清掉吃杠选择：" + mjIndex);
		if (mjIndex == -1) {
			mjIndex = (byte) (deskInfo.handRenderer.players[0].handCount - 1);
			Logger.log("倒扑之后手牌数目：" + deskInfo.handRenderer.players[0].handCount);
			Logger.log("倒扑指令之后，重新对mjindex赋值为：" + mjIndex);
			deskInfo.handRenderer.players[0].hand.get(deskInfo.handRenderer.players[0].handCount - 1).selected = true;
			deskInfo.handRenderer.players[0].hand.get(deskInfo.handRenderer.players[0].handCount - 1).y = (short) (deskInfo.cutLine - GameConfig.speed);
		}
	}

	public final void setWhichGang() {
		// Unlike setOnInWhichGang this overwrites gangIndex even when a gang is already focused
		// and leaves the hand focus untouched.
		for (byte i = 0; i < deskInfo.playerRenderer.gangs.size(); i++) {
			if (deskInfo.playerRenderer.gangs.get(i).visible) {
				gangIndex = i;
				deskInfo.playerRenderer.gangs.get(i).locked = true;
				Logger.log("setWhitchGang --> gangindex: " + gangIndex);
				return;
			}
		}
	}

	/**
	 * The getters widen the byte index to int, so -1 still means no focus.
	 */
	public final int getMjIndex() {
		Logger.log("getMjIndex() mjindex: " + mjIndex);
		return mjIndex;
	}

	public final int getButtonIndex() {
		Logger.log("getMjIndex() buttonindex: " + buttonIndex);
		return buttonIndex;
	}

	public final int getGangIndex() {
		Logger.log("getMjIndex() gangindex: " + gangIndex);
		return gangIndex;
	}

	/**
	 * 进入游戏结束聚焦操作.
	 */
	public final void onGameOverFocus() {
		Logger.log("进入游戏结束聚焦操作！");
		if (cancelOption != null) {
			cancelOption.visible = true;
		}
	}

	/**
	 * Clears sprite resource ids and drops the desk and context references; handler and commander
	 * are kept.
	 */
	public final void release() {
		if (gameBorder != null) {
			gameBorder.resId = 0;
			gameBorder = null;
		}
		if (optBorder != null) {
			optBorder.resId = 0;
			optBorder = null;
		}
		if (mjBorder != null) {
			mjBorder.resId = 0;
			mjBorder = null;
		}
		if (deskInfo != null) {
			deskInfo = null;
		}
		if (context != null) {
			context = null;
		}
	}

	/**
	 * Hides both effect choices so neither shows focus; the next left or right press selects one
	 * again.
	 */
	public final void clearLzOptSelection() {
		Logger.log("deskInfo.effectRenderer.lazhuang.isSelect: " + deskInfo.effectRenderer.lazhuangItem.visible);
		Logger.log("deskInfo.effectRenderer.cancel.isSelect: " + deskInfo.effectRenderer.cancelItem.visible);
		if (deskInfo.effectRenderer.lazhuangItem.visible) {
			deskInfo.effectRenderer.lazhuangItem.visible = false;
		}
		if (deskInfo.effectRenderer.cancelItem.visible) {
			deskInfo.effectRenderer.cancelItem.visible = false;
		}
	}

}
