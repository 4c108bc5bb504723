/*
 * Per-seat table state on top of GameState. Hand, discards and melds are lists created with
 * capacities 14, 34 and 4, each with its own count byte starting at 0. Score, bet, rank, points,
 * dealer, user and readiness fields sit beside them.
 */
package app.model.table;

import app.model.sprite.FlaggedSprite;
import app.model.sprite.Sprite;
import app.state.GameState;
import app.table.ShowcaseAnimator;

import java.util.ArrayList;
import java.util.List;

public final class TableState extends GameState{ 
	 public List<Sprite> discards;
	 public byte discardCount;
	//手牌
	 public List<FlaggedSprite> hand;
	//手牌的数量
	 public byte handCount;
	 public List<ShowcaseAnimator> melds;
	 public byte meldCount;
	 public byte rank;
	 
	 
	 
	 public short score;
	 
	public short bet;
	 
	 public TableState(){
		 // The count bytes are separate from the list sizes, so whoever changes a list updates its
		 // count too.
		 if (hand == null) {
			  hand = new ArrayList<FlaggedSprite>(14);
			 handCount=0;
			 }
		 if(discards==null){

			 discards = new ArrayList<Sprite>(34);
			 discardCount=0;
		
		 }
		 if(melds == null){
			 melds = new ArrayList<ShowcaseAnimator>(4);
			 meldCount=0;
		
		 }
		 
		
	 }
	public boolean ready;
	public boolean finished;
	public long points;
	public String rankName;
	public byte dealer;
	public int userId;
	public byte sex;
}
