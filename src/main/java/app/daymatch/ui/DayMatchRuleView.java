/*
 * Builds and drives one shared popup that shows a day match's countdown, entrant count, base
 * score, ranking table and prize table, reached through getOrCreate, getInstance and recreate. The
 * constructor inflates the layout, scales text sizes and layout boxes by GameConfig.offsetX and
 * offsetY, then creates a RuleHandler and a CountdownTimer whose ticks come back through onTick.
 * Each update method stores its data in package fields and then posts a numbered message.
 * RuleHandler copies those fields into the views on its own thread, so each field must be written
 * before its message is sent.
 */
package app.daymatch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.config.GameConfig;
import app.config2.ConfigValue;
import app.config2.ItemSpec;
import app.countdown.CountdownListener;
import app.countdown.CountdownTimer;
import com.util.Logger;
import app.log.MediaHelper;

import com.ixdato.mahjong.R;

import java.util.List;

public final class DayMatchRuleView implements View.OnClickListener, View.OnFocusChangeListener, CountdownListener
{
	
	private ImageView closeButton;//关闭窗口按钮
	
	private ImageButton sortButton;//排行按钮
	private RelativeLayout contentLayout;//内容布局
	TextView timeText;//倒计时文本
	TextView pnumText;//参赛人数文本
	TextView difenText;//底分文本
	private ScrollView sortScroll; //排行显示滚动条
	TextView numText;// 名次
	TextView nameText;//昵称
	TextView jifenText;//积分
	
	private ScrollView ruleScroll; // 规则滚动条
	private TextView explainTitle; // 比赛说明布局
	TextView explainText;
	private TextView flowTitle; // 比赛流程布局
	TextView flowText;
	private TextView awardTitle; // 比赛奖励布局
	TextView awardNumView;//名次显示
	TextView awardTextView;//奖励显示
	
	private PopupWindow popupWindow;//弹出窗口
	private View rootView = null;
	private Context context;
	/**
	 * Value shown in the countdown text; written by onTick and updateLeftTime, read by
	 * refreshLeftTimeText.
	 */
	public int leftTime = 0;
	/**
	 * Null after updateLeftTime(-1), stopCountdown or release; updateLeftTime no longer restarts
	 * it until initCountdown runs again.
	 */
	public CountdownTimer countdown;
	int totalNum = 0; // 参赛人数
	int baseNum = 0; // 底分
	/**
	 * Text for code 4, kept apart from prizeNum and prizeText (code 6); both codes fill the same
	 * two views, so whichever is handled last is what shows.
	 */
	String awardNum = "";
	String awardText = "";
	/**
	 * Each sort and prize string starts with its column header and gains one line per row, so
	 * parallel columns line up line by line.
	 */
	String sortNum = "名次"; // 排行数
	String sortName = "昵称"; // 排行姓名
	String sortScore = "积分"; // 排行分
	String prizeNum = "名次"; // 奖励名次
	String prizeText = "奖励"; // 奖励内容
	/**
	 * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
	 * ran the constructor; update methods called from other threads reach the views only through
	 * it.
	 */
	private Handler handler;
	/**
	 * Null until getOrCreate or recreate runs, and null again after release.
	 */
	private static DayMatchRuleView sInstance = null;
	
	
	private DayMatchRuleView(Activity act)
	{
		// Only the application context is kept; the activity is used just for its layout inflater.
		this.context = act.getApplicationContext();
		rootView = act.getLayoutInflater().inflate(R.layout.daymatch_rule, null);
		// The window is a fixed 1289 by 995 scaled per axis, e.g. offsetX 0.5 gives a width of
		// (int)644.5 = 644.
		popupWindow = new PopupWindow(rootView, (int)(1289*GameConfig.offsetX), (int)(995*GameConfig.offsetY));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		closeButton = (ImageView)rootView.findViewById(R.id.dmtwo_close);
		closeButton.setOnClickListener(this);
		closeButton.setOnFocusChangeListener(this);
		// Gives the close button focus straight away and sets the frame image directly, since
		// onFocusChange fires only on a change; touch-mode focusability lets it hold focus under
		// touch input.
		if(!closeButton.hasFocus())
		{
			closeButton.setFocusable(true);
			closeButton.setFocusableInTouchMode(true);
			closeButton.setImageResource(R.drawable.gamekuang);
			closeButton.requestFocus();
		}
		sortButton = (ImageButton)rootView.findViewById(R.id.dmsort1);
		contentLayout = (RelativeLayout)rootView.findViewById(R.id.dmtwo_content1);
		timeText = (TextView)rootView.findViewById(R.id.dmtwo_time);
		pnumText = (TextView)rootView.findViewById(R.id.dmtwo_pnum);
		difenText = (TextView)rootView.findViewById(R.id.dmtwo_difen);
		sortScroll = (ScrollView)rootView.findViewById(R.id.dmtwo_sortscroll);
		numText = (TextView)rootView.findViewById(R.id.dmtwo_num);// 名次
		nameText = (TextView)rootView.findViewById(R.id.dmtwo_name);//昵称
		jifenText = (TextView)rootView.findViewById(R.id.dmtwo_jifen);//积分
		numText.setText("名次");
		nameText.setText("昵称");
		jifenText.setText("积分");
		ruleScroll = (ScrollView)rootView.findViewById(R.id.dmtwo_rulescroll);
		explainTitle = (TextView)rootView.findViewById(R.id.dmtwo_explaintitle); // 比赛说明布局
		explainText = (TextView)rootView.findViewById(R.id.dmtwo_explaintext);
		flowTitle = (TextView)rootView.findViewById(R.id.dmtwo_flowtitle); // 比赛流程布局
		flowText = (TextView)rootView.findViewById(R.id.dmtwo_flowtext);
		awardTitle = (TextView)rootView.findViewById(R.id.dmtwo_awardtitle); // 比赛奖励布局
		awardNumView = (TextView)rootView.findViewById(R.id.dmtwo_awardnum);//名次显示
		awardTextView = (TextView)rootView.findViewById(R.id.dmtwo_awardtext);//奖励显示
		explainTitle.setText("比赛说明");
		explainText.setText("");
		flowTitle.setText("比赛流程");
		flowText.setText("");
		awardTitle.setText("比赛奖励");
		awardNumView.setText("");
		awardTextView.setText("");
		// An offsetX of exactly 1.0 uses fixed pixel sizes of 40.5, 45.5 and 35.5; any other value
		// first multiplies the base by display density, e.g. density 2 and offsetX 0.5 give
		// (40*2+0.5)*0.5 = 40.25 px for timeText.
		if(1.0 == GameConfig.offsetX )
		{
			timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40.5f*GameConfig.offsetX);
			//数据显示文本字体
			pnumText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40.5f*GameConfig.offsetX);
			difenText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40.5f*GameConfig.offsetX);
			numText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40.5f*GameConfig.offsetX);
			nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40.5f*GameConfig.offsetX);
			jifenText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40.5f*GameConfig.offsetX);
			//规则说明文本字体
			explainTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,45.5f*GameConfig.offsetX);
			explainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35.5f*GameConfig.offsetX);
			flowTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45.5f*GameConfig.offsetX);
			flowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35.5f*GameConfig.offsetX);
			awardTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45.5f*GameConfig.offsetX);
			awardNumView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35.5f*GameConfig.offsetX);
			awardTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35.5f*GameConfig.offsetX);
		}
		else
		{
			timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (40*context.getResources().getDisplayMetrics().density + 0.5f)*GameConfig.offsetX);
			//数据显示文本字体
			pnumText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (40*context.getResources().getDisplayMetrics().density + 0.5f)*GameConfig.offsetX);
			difenText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (40*context.getResources().getDisplayMetrics().density + 0.5f)*GameConfig.offsetX);
			numText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (40*context.getResources().getDisplayMetrics().density + 0.5f)*GameConfig.offsetX);
			nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (40*context.getResources().getDisplayMetrics().density + 0.5f)*GameConfig.offsetX);
			jifenText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (40*context.getResources().getDisplayMetrics().density + 0.5f)*GameConfig.offsetX);
			//规则说明文本字体
			explainTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,(45*context.getResources().getDisplayMetrics().density + 0.5f)*GameConfig.offsetX);
			explainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (35*context.getResources().getDisplayMetrics().density + 0.5f)*GameConfig.offsetX);
			flowTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45*context.getResources().getDisplayMetrics().density + 0.5f)*GameConfig.offsetX);
			flowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (35*context.getResources().getDisplayMetrics().density + 0.5f)*GameConfig.offsetX);
			awardTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45*context.getResources().getDisplayMetrics().density + 0.5f)*GameConfig.offsetX);
			awardNumView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (35*context.getResources().getDisplayMetrics().density + 0.5f)*GameConfig.offsetX);
			awardTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (35*context.getResources().getDisplayMetrics().density + 0.5f)*GameConfig.offsetX);
		}
		
		//获取缩放比例(控件大小初始化)
		Resources resources=context.getResources();
		// Each box below reads a dimen in pixels, multiplies widths and left margins by offsetX
		// and heights and top margins by offsetY, then truncates to int; right and bottom margins
		// stay 0. The params are edited in place before the window is first shown, so they apply
		// on its first layout.
		int leftMargin,topMargin,w,h;//边距，宽，高
		RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams)closeButton.getLayoutParams();//关闭按钮
		w = (int)(GameConfig.offsetX*context.getResources().getDimension(R.dimen.dm_close_width));
		h = (int)(GameConfig.offsetY*resources.getDimension(R.dimen.dm_close_height));
		closeParams.width = w;
		closeParams.height = h;
		leftMargin = (int)(GameConfig.offsetX*resources.getDimension(R.dimen.dm_close_left));
		topMargin = (int)(GameConfig.offsetY*resources.getDimension(R.dimen.dm_close_top));
		closeParams.setMargins(leftMargin, topMargin, 0, 0);
		
		
		RelativeLayout.LayoutParams sortButtonParams = (RelativeLayout.LayoutParams)sortButton.getLayoutParams();//排行图片
		w = (int)(GameConfig.offsetX*context.getResources().getDimension(R.dimen.dm_sort1_width));
		h = (int)(GameConfig.offsetY*context.getResources().getDimension(R.dimen.dm_sort1_height));
		sortButtonParams.width = w;
		sortButtonParams.height = h;
		leftMargin = (int)(GameConfig.offsetX*context.getResources().getDimension(R.dimen.dm_sort1_left));
		topMargin = (int)(GameConfig.offsetY*context.getResources().getDimension(R.dimen.dm_sort1_top));
		sortButtonParams.setMargins(leftMargin, topMargin, 0, 0);
		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams)contentLayout.getLayoutParams();//内容布局
		leftMargin = (int)(GameConfig.offsetX*resources.getDimension(R.dimen.dm_content_left));
		topMargin = (int)(GameConfig.offsetY*resources.getDimension(R.dimen.dm_content_top));
		contentParams.setMargins(leftMargin, topMargin, 0, 0);
		
		RelativeLayout.LayoutParams sortScrollParams = (RelativeLayout.LayoutParams)sortScroll.getLayoutParams();//排行滚动条
		leftMargin = (int)(GameConfig.offsetX*resources.getDimension(R.dimen.dmsort1_scroll_left));
		topMargin = (int)(GameConfig.offsetY*resources.getDimension(R.dimen.dmsort1_scroll_top));
		w = (int)(GameConfig.offsetX*resources.getDimension(R.dimen.dmsort1_scroll_width));
		h = (int)(GameConfig.offsetY*resources.getDimension(R.dimen.dmsort1_scroll_height));
		sortScrollParams.width = w;
		sortScrollParams.height = h;
		sortScrollParams.setMargins(leftMargin, topMargin, 0, 0);
		// The three ranking columns share this one top margin and differ only in left margin, so
		// their rows stay level.
		topMargin = (int)(GameConfig.offsetY*resources.getDimension(R.dimen.dmsort1_num_top));
		RelativeLayout.LayoutParams numParams = (RelativeLayout.LayoutParams)numText.getLayoutParams();//名次
		leftMargin = (int)(GameConfig.offsetX*resources.getDimension(R.dimen.dmsort1_num_left));
		numParams.setMargins(leftMargin, topMargin, 0, 0);
		RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams)nameText.getLayoutParams();//昵称
		leftMargin = (int)(GameConfig.offsetX*resources.getDimension(R.dimen.dmsort1_name_left));
		nameParams.setMargins(leftMargin, topMargin, 0, 0);
		RelativeLayout.LayoutParams jifenParams = (RelativeLayout.LayoutParams)jifenText.getLayoutParams();//积分
		leftMargin = (int)(GameConfig.offsetX*resources.getDimension(R.dimen.dmsort1_jifen_left));
		jifenParams.setMargins(leftMargin, topMargin, 0, 0);
		
		RelativeLayout.LayoutParams ruleScrollParams = (RelativeLayout.LayoutParams)ruleScroll.getLayoutParams();//规则滚动条
		leftMargin = (int)(GameConfig.offsetX*resources.getDimension(R.dimen.dmrule1_scroll_left));
		topMargin = (int)(GameConfig.offsetY*resources.getDimension(R.dimen.dmrule1_scroll_top));
		w = (int)(GameConfig.offsetX*resources.getDimension(R.dimen.dmrule1_scroll_width));
		h = (int)(GameConfig.offsetY*resources.getDimension(R.dimen.dmrule1_scroll_height));
		ruleScrollParams.width = w;
		ruleScrollParams.height = h;
		ruleScrollParams.setMargins(leftMargin, topMargin, 0, 0);
		RelativeLayout.LayoutParams awardNumParams = (RelativeLayout.LayoutParams)awardNumView.getLayoutParams();//名次
		leftMargin = (int)(GameConfig.offsetX*resources.getDimension(R.dimen.dmrule1_award_left));
		// Award columns get a top margin of 0; only their left offsets are scaled.
		awardNumParams.setMargins(leftMargin, 0, 0, 0);
		RelativeLayout.LayoutParams awardtextParams = (RelativeLayout.LayoutParams)awardTextView.getLayoutParams();//奖励
		leftMargin = (int)(GameConfig.offsetX*resources.getDimension(R.dimen.dmrule1_award_left2));
		awardtextParams.setMargins(leftMargin, 0, 0, 0);
		
		
		// Created after every view field is found, because RuleHandler writes straight into those
		// fields.
		handler=new RuleHandler(this);
		initCountdown();
	}
	
	/**
	 * Returns null before getOrCreate or recreate and after release, so callers must check.
	 */
	public static  synchronized DayMatchRuleView getInstance() {
		return sInstance;
	}

	/**
	 * Builds the view on the first call only; later calls ignore act and return the same instance.
	 */
	public static synchronized DayMatchRuleView getOrCreate(Activity act) {
		if(null == sInstance)
		{
			sInstance = new DayMatchRuleView(act);
		}
		return sInstance;
	}

	/**
	 * Hides the current popup and stops its timer so it posts no more ticks, then always builds a
	 * new instance from act.
	 */
	public static void recreate(Activity act) {
		if (null != sInstance) {
			sInstance.hide();
			sInstance.stopCountdown();
			sInstance = null;
		}
		sInstance = new DayMatchRuleView(act);
	}

	/**
	 * A leftTime of -1 stops and discards the timer and shows 0. Any other value restarts the
	 * timer from it, e.g. 90 sets remainingSeconds to 90 and calls start(). When the timer is
	 * already null, that value is not stored and only the refresh (code 1) is posted.
	 */
	public final void updateLeftTime( int leftTime) {
		// update cout down
		try {

			Logger.log("updateLeftTime--leftTime=" + leftTime + " leftTimerEnd=" + countdown);
			if (leftTime == -1) {
				this.leftTime = 0;
				if(countdown!=null){
					countdown.stop();
					countdown= null;	
				}
	
			} else {
				if(countdown!=null){
					this.leftTime = leftTime;
					countdown.remainingSeconds = this.leftTime;
					countdown.start();
				}
			}
			handler.sendEmptyMessage(1);	
		} catch (Exception e) {
			Logger.log("Exception err in  ruleview updateLeftTime" + e.toString());
		}
	}

	/**
	 * Code 4 writes these two strings into the same views that updatePrizeList fills.
	 */
	public final void updateAward(String num, String text) {
		awardNum = num;
		awardText = text;
		handler.sendEmptyMessage(4);
	}
	
	/**
	 * Passes list to MediaHelper.sortItems before building rows. A null list or any failure resets
	 * both columns to their headers and still posts code 6, so the view is never left with a
	 * half-built table.
	 */
	public final void updatePrizeList(List<ItemSpec> list) {
		try {

			MediaHelper.sortItems(list);
			prizeNum = "名次";
			prizeText = "奖励";
			final byte count = (byte) list.size();
			for (byte i = 0; i < count; i++) {
				// Each row shows startRank, or "startRank-endRank" when endRank is larger;
				// startRank 3 and endRank 5 show "3-5", 1 and 1 show "1".
				prizeNum += "\n" + list.get(i).startRank;
				if (list.get(i).endRank > list.get(i).startRank) {
					prizeNum += "-" + list.get(i).endRank;
				}
				// One detail line per item, added in step with the rank line, keeps the two
				// columns aligned.
				prizeText += "\n" + list.get(i).detail;
			}
			Logger.log("updatePrizeList--prizeNum=" + prizeNum + "\n prizeText=" + prizeText);
			handler.sendEmptyMessage(6);
		} catch (Exception e) {
			Logger.log("Exception err in updatePrize" + e.toString());
			prizeNum = "名次";
			prizeText = "奖励";
			handler.sendEmptyMessage(6);
		}
	}

	/**
	 * Ranks come from array position, not from the entries: three entries give 名次\n1\n2\n3, in the
	 * order given. A null array resets all three columns to headers and still posts code 5.
	 */
	public final void updateSortList(ConfigValue[] valueList) {	
		try {

			sortNum = "名次"; // 排行数
			sortName = "昵称"; // 排行姓名
			sortScore = "积分"; // 排行分
			final byte count = (byte) valueList.length;
			for (byte i = 0; i < count; i++) {
				sortNum += "\n" + (i + 1);
				sortName += "\n" + valueList[i].text;
				sortScore += "\n" + valueList[i].value;
			}
			Logger.log("updatSort--num=" + sortNum + "\nname=" + sortName + "\njifen=" + sortScore);
			handler.sendEmptyMessage(5);
		} catch (Exception e) {
			Logger.log("Exception err in updateSort-daymatch " + e.toString());
			sortNum = "名次"; // 排行数
			sortName = "昵称"; // 排行姓名
			sortScore = "积分"; // 排行分
			handler.sendEmptyMessage(5);
		}
	}
	
	/**
	 * Centers the popup, using rootView as its anchor; does nothing once release has cleared the
	 * window.
	 */
	public final void show()
	{
		if(popupWindow!=null&&rootView!=null)
			popupWindow.showAtLocation(rootView, Gravity.CENTER,  0 , 0);
	}
	//结束倒计时
	@Override
	public final void onTick( int count) {
		// Timer callback: stores the count and posts code 1 so the text is redrawn on the
		// handler's thread.
		Logger.log("结束倒计时 count=" + count);
		leftTime = count;
		handler.sendEmptyMessage(1);
	}
	
	/**
	 * Stored for code 2, which writes it after the 参赛人数 label.
	 */
	public final void updateTotalNum(int totalNum) // 参赛总人数更新
	{
		try {
			this.totalNum = totalNum;
			handler.sendEmptyMessage(2);
		} catch (Exception e) {
			Logger.log("Exception err in ruleview updateTotalNum"+e.toString());
		}

	}
	
	/**
	 * True only when a showing popup was dismissed; false when it was already hidden or released.
	 */
	public final boolean hide()//隐藏
	{
		boolean flag=false;
		if(popupWindow!=null&&popupWindow.isShowing())
		{
			popupWindow.dismiss();
			flag=true;
		}
		return flag;
	}
	
	/**
	 * Gives countdown a fresh, unstarted timer that reports to onTick; updateLeftTime starts it.
	 */
	public final void initCountdown() {
		countdown=new CountdownTimer();
		countdown.setListener(this);
	}
	
	/**
	 * Stored for code 3, which writes it after the 当前底分 label.
	 */
	public final void updateBaseNum(int baseNum) // 底分新进度
	{
		try {
			this.baseNum = baseNum;
			handler.sendEmptyMessage(3);
		} catch (Exception e) {
			Logger.log("Exception err in  ruleview updateBaseNum"+e.toString());
		}
	}
	
	/**
	 * Once countdown is null, further calls do nothing.
	 */
	public final void stopCountdown() {
		if (countdown != null) {
			countdown.stop();
			countdown = null;
		}
	}
	
	//设置比赛信息
	public final void setRule(int index) {
		// The index travels in arg1 as code 7; the handler looks it up in GameConfig.matchList,
		// resets the countdown text to zeros and fills the explain and flow texts. An out-of-range
		// index fails there and is only logged.
		try {
			Message message=new Message();
			message.what=7;
			message.arg1=index;//比赛配置索引
			handler.sendMessage(message);
		} catch (Exception e) {
			Logger.log("Exception err in setRule");
		}
	}

	public final void refreshLeftTimeText() {
			try {
				// Reads leftTime as last stored by onTick or updateLeftTime; called on the
				// handler's thread through code 1.
				timeText.setText("比赛倒计时: " + MediaHelper.formatDuration(leftTime, true));
			} catch (Exception e) {
				Logger.log("Exception err in  ruleview updateLeftTime"+e.toString());
			}
	}
	
	public final void release()
	{
		// After release this object must not be used again; clearing sInstance below makes the
		// next getOrCreate build a fresh view.
		closeButton = null;
		sortButton = null;
		contentLayout = null;
		timeText = null; // 倒计时文本
		pnumText = null; // 参赛人数文本
		difenText = null; // 底分文本
		numText = null;// 名次
		nameText = null;// 昵称
		jifenText = null;// 积分
		sortScroll = null;
		explainTitle = null;
		explainText = null;
		flowTitle = null;
		flowText = null;
		awardTitle = null;
		awardNumView = null;
		awardTextView = null;
		ruleScroll = null;
		if(popupWindow!=null)
		{
			popupWindow.dismiss();
			popupWindow = null;
		}
		if(rootView!=null)
			rootView = null;
		if(countdown!=null)
		{
			countdown.stop();
			countdown=null;
		}
		awardNum = null;
		awardText = null;
		sortNum = null; // 排行数
		sortName = null; // 排行姓名
		sortScore = null; // 排行分
		prizeNum = null; // 奖励名次
		prizeText = null; // 奖励内容
		if(sInstance!=null)
		{
			sInstance = null;
		}
		if(handler!=null)
		{
			handler = null;
		}
	}
	

	/**
	 * Repeats the constructor's focus step; call it when the close button may have lost focus, to
	 * show the frame again.
	 */
	public final void requestCloseFocus() {
		if(!closeButton.hasFocus())
		{
			closeButton.setFocusable(true);
			closeButton.setFocusableInTouchMode(true);
			closeButton.setImageResource(R.drawable.gamekuang);
			closeButton.requestFocus();
		}
	}

	/**
	 * Only the close button is handled. It dismisses the popup but leaves the timer and data in
	 * place, so show() reopens it as it was.
	 */
	@Override
	public final void onClick(View v) {
		switch(v.getId())
		{
			case R.id.dmtwo_close://关闭
				if(popupWindow!=null)
					popupWindow.dismiss();
				break;
		}
	}

	/**
	 * Shows the gamekuang frame while the close button has focus and clears the image with
	 * resource 0 when it loses focus.
	 */
	@Override
	public final void onFocusChange(View arg0, boolean flag) {
		switch (arg0.getId())
		{
			case R.id.dmtwo_close:
				if(flag)
				{
					closeButton.setImageResource(R.drawable.gamekuang);
				}
				else
				{
					closeButton.setImageResource(0);
				}
				break;
		}
	}

}
