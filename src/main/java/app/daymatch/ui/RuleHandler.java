/*
 * Applies the data that DayMatchRuleView keeps in its fields to that view's widgets, one message
 * code per section, on the thread whose Looper this handler was created on.
 */
package app.daymatch.ui;

import android.os.Handler;
import android.os.Message;

import app.config.GameConfig;
import app.config3.MatchInfo;
import com.util.Logger;

final class RuleHandler extends Handler 
{
	final DayMatchRuleView owner;
	RuleHandler( DayMatchRuleView view)
	{
		super();
		this.owner = view;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		
		try {
			Logger.log("msg.what="+msg.what);
			// Codes 1 to 7 match those posted by the view's methods; any other code is ignored.
			switch (msg.what) {
				case 1:
					owner.refreshLeftTimeText();
					break;
				case 2:
					owner.pnumText.setText("参赛人数:" + owner.totalNum);
					break;
				case 3:
					owner.difenText.setText("当前底分:" + owner.baseNum);
					break;
				case 4:
					owner.awardNumView.setText(owner.awardNum);
					owner.awardTextView.setText(owner.awardText);
					break;
				case 5: // 刷新排行列表
					owner.numText.setText( owner.sortNum);
					owner.nameText.setText( owner.sortName);
					owner.jifenText.setText( owner.sortScore);
					break;
				case 6: // 刷新奖励列表
					owner.awardNumView.setText(owner.prizeNum);
					owner.awardTextView.setText(owner.prizeText);
					break;
				case 7:
					owner.timeText.setText("比赛倒计时: 00:00:00");
					// msg.arg1 indexes GameConfig.matchList; an out-of-range index or a wrong type
					// throws and is only logged below.
					owner.explainText.setText(((MatchInfo) GameConfig.matchList.get(msg.arg1)).smText);
					owner.flowText.setText(((MatchInfo) GameConfig.matchList.get(msg.arg1)).lcText);
					break;
			}
		} catch (Exception e) {
			Logger.log("Exception err in  ruleview handler " + e.toString());
		}
	}
}
