/*
 * Dialog button handler that sets the match activity's client state to 10 and stops its left
 * timer. It then sends a match message built from the player token, game id, match id and match
 * index.
 */
package app.match;

import android.content.DialogInterface;

import app.game.message.MatchMessageBuilder;
import com.util.Logger;

final class AutoQuitClickListener implements DialogInterface.OnClickListener {

	final DayMatchMain activity;

	AutoQuitClickListener(DayMatchMain activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {

		activity.clientState = 10;
		activity.leftTimer.stop();
		
		DayMatchMain activity = this.activity;
		
		Logger.log("10-5自动退赛");
		activity.sendBytes(MatchMessageBuilder.buildMatchMessage(activity.player.token, activity.gameId, 
				activity.matchId, activity.matchIndex));
	}
}
