/*
 * Routes numbered messages to DayMatchDetailView updates on the handler's thread. Each message
 * code picks a fixed sequence of detail-view calls. Any exception from those calls is caught and
 * logged, so a failed message is dropped without stopping later ones.
 */
package app.daymatch.hall;

import android.os.Handler;
import android.os.Message;

import app.match.GameConstants;
import app.model3.RoomInfo;
import com.util.Logger;

final class DetailViewHandler extends Handler {
	final DayMatchDetailView detailView;

	DetailViewHandler(DayMatchDetailView detailView) {
		this.detailView = detailView;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		try {
			switch (msg.what)
			{
				case 1:
					detailView.updateDetail();
					detailView.focusApplyButton();
					break;
				case 2:
					detailView.showAwardText();
					break;
				case 3:
					// The template index is found from the gameId and matchId of the RoomInfo at
					// detailView.matchIndex in GameConstants.list; an out-of-range matchIndex
					// throws and ends up in the catch below.
					DayMatchDetailView.refreshListAndFocusApply(detailView, DayMatchDetailView.findTemplateIndex(
                            ((RoomInfo) GameConstants.list.get(detailView.matchIndex)).gameId, 
                            ((RoomInfo) GameConstants.list.get(detailView.matchIndex)).matchId));
					break;
				case 4:
					DayMatchDetailView.updatePlayerCount(detailView);
					break;
				case 5:
					DayMatchDetailView.updatePlayerCount(detailView);
					DayMatchDetailView.updateApplyState(detailView);
					break;
				case 6:
					byte index1 = DayMatchDetailView.findTemplateIndex(
                            ((RoomInfo) GameConstants.list.get(detailView.matchIndex)).gameId, 
                            ((RoomInfo) GameConstants.list.get(detailView.matchIndex)).matchId);
					DayMatchDetailView.updateFeeStates(detailView);
					detailView.refreshListItems(index1);
			}
		} catch (Exception err) {
			Logger.log("Exception err in detailview handler " + err.toString());
		}
	}
}
