/*
 * Rebuilds HallView's items on the handler thread when message 1 arrives, then tells the grid
 * adapter and the HallDataListener; other message codes are ignored.
 */
package app.daymatch.hall;

import android.os.Handler;
import android.os.Message;

import com.util.Logger;

final class HallViewHandler extends Handler {
	final HallView hallView;

	HallViewHandler(HallView hallView) {
		this.hallView = hallView;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		try {
			switch (msg.what) {
				case 1:
					try {
                        Logger.log("hallview refreshList");
						if ((this.hallView.items != null) && 
								(!this.hallView.items.isEmpty())) {
							// Notifying right after the clear drops the old cells, so if the
							// rebuild below throws, the grid is left empty instead of showing
							// stale matches.
							this.hallView.items.clear();
							this.hallView.adapter.notifyDataSetChanged();
						}
						// If getListItems returns null, addAll throws. The list then stays empty.
						this.hallView.items.addAll(HallView.getListItems());

						if (this.hallView.items != null) {
							// The listener is called only when the rebuilt list has entries; it
							// must be set, or the resulting exception is caught and logged.
							if (this.hallView.items.size() != 0) {
								this.hallView.adapter.notifyDataSetChanged();
								this.hallView.listener.onDataChanged();
							}
						} else {
                            Logger.log("refreshList-hallview-listItems.size()==null");
						}
					} catch (Exception err) {
                        Logger.log("Exception err in hallview  refreshList " + err.toString());
					}

					break;
			}
		} catch (Exception err) {
            Logger.log("Exception err in hallview handler " + err.toString());
		}
	}
}
