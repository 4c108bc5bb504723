/*
 * Shows one daily match's details in a centred popup, built once per process and reached through
 * getOrCreate, getInstance or recreate. The constructor inflates the layout, sizes text and
 * margins by offsetX and offsetY, and binds the fee option list. selectMatch and the other request
 * methods only store a value and queue a message on the handler. updateDetail reads the selected
 * RoomInfo from GameConstants.list and its template MatchInfo from GameConfig.matchList, then
 * fills the text views and sets the fee labels. The chosen fee row becomes applyCost, which the
 * apply button passes to the callback.
 */
package app.daymatch.hall;

import static app.config.GameConfig.offsetX;
import static app.config.GameConfig.offsetY;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import app.config.GameConfig;
import app.config2.ItemSpec;
import app.config3.Competitor;
import app.config3.MatchInfo;
import app.log.MediaHelper;
import app.match.GameConstants;
import app.model3.RoomInfo;

import com.util.Logger;
import com.ixdato.mahjong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click and focus listener of the close and apply buttons and as the fee adapter's
 * ItemSelectListener, so all user input on the popup arrives in this one object.
 */
public final class DayMatchDetailView implements View.OnClickListener,
		View.OnFocusChangeListener, ItemSelectListener {

	private TextView pnumTitleView, timeTitleView,
			maxPnumTitleView, tiaojianTitleView, hintView;
	private TextView titleView,
			timeView, maxPnumView, tiaojianView;
	TextView pnumView;
	private TextView awardHeaderView, awardNumView, awardTextView;
	private TextView explainTitleView, explainTextView;
	private TextView flowTitleView, flowTextView;
	ImageButton applyButton;
	private ImageButton closeButton;
	private ScrollView scrollBase, scrollView;

	private View rootView = null;
	private Handler handler;
	private PopupWindow popupWindow;
	private ListView checkList;
	/**
	 * Raw list of maps keyed "content" and "state", and the same instance the constructor hands to
	 * the adapter. Both refresh methods therefore clear and refill it in place rather than replace
	 * it, so the adapter keeps pointing at the current rows.
	 */
	List listItems;
	private HallChecklistAdapter listAdapter;
	private Context context;
	/**
	 * Receives applyCost when the apply button is clicked; release sets it to null.
	 */
	MatchResultCallback listener;

	/**
	 * Position in GameConstants.list of the match on display. It is 0 until selectMatch stores a
	 * new value, and most RoomInfo reads in this class index the list with it.
	 */
	int matchIndex;
	/**
	 * Row of the fee option list picked last. updateFeeStates marks this row's fee label as
	 * "1".
	 */
	public int checkedPos;
	/**
	 * Header text for the rank column. updateDetail resets it to this header and appends one line
	 * per prize, setRankAndAward replaces it, and showAwardText copies it into awardNumView.
	 */
	String rankInfo = "名次";
	String awardInfo = "奖励";
	/**
	 * Number of fee options of the current template, taken in updateDetail.
	 * updateFeeStates loops over this many.
	 */
	public byte feeCount;
	/**
	 * The one shared popup. getOrCreate builds it once, recreate dismisses and replaces it, and
	 * release clears it.
	 */
	private static DayMatchDetailView sInstance = null;
	/**
	 * One-based number of the chosen fee option: onItemSelected sets pos + 1, so the third row
	 * (pos 2) gives 3. updateDetail resets it to 1 when the match's lastState is not 2.
	 */
	private byte applyCost = 1;


	/**
	 * Takes the layout inflater from the activity but keeps only the application context, for
	 * resources and the adapter. The popup size is a fixed base size scaled per axis; with offsetX
	 * 1.5 the width is (int)(1289 * 1.5) = 1933 px.
	 */
	private DayMatchDetailView(Activity activity, final MatchResultCallback cb) {
		context = activity.getApplicationContext();

		LayoutInflater mInflater = activity.getLayoutInflater();
		rootView = mInflater.inflate(R.layout.daymatch_hall, null);
		popupWindow = new PopupWindow(rootView, (int) (1289 * offsetX), (int) (995 * offsetY));
		// Focusable so the buttons and the fee list inside the popup can take key focus.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		this.listener = cb;

		Logger.log("DetailView 进入1");

		// Created before the adapter because the adapter is given this very list instance.
		listItems = new ArrayList();
		listAdapter = new HallChecklistAdapter(context, listItems);
		listAdapter.setListener(this);

		closeButton = (ImageButton) rootView.findViewById(R.id.daymatch_close);
		closeButton.setOnClickListener(this);
		closeButton.setOnFocusChangeListener(this);

		titleView = (TextView) rootView.findViewById(R.id.daymatch_title);
		scrollBase = (ScrollView) rootView.findViewById(R.id.daymatch_scroll_base);
		pnumTitleView = (TextView) rootView.findViewById(R.id.daymatch_pnum_title);
		pnumView = (TextView) rootView.findViewById(R.id.daymatch_pnum_text);
		timeTitleView = (TextView) rootView.findViewById(R.id.daymatch_time_title);
		timeView = (TextView) rootView.findViewById(R.id.daymatch_time_text);
		maxPnumTitleView = (TextView) rootView.findViewById(R.id.daymatch_maxpnum_title);
		maxPnumView = (TextView) rootView.findViewById(R.id.daymatch_maxpnum_text);
		tiaojianTitleView = (TextView) rootView.findViewById(R.id.daymatch_tiaojian_title);
		tiaojianView = (TextView) rootView.findViewById(R.id.daymatch_tiaojian_text);

		// Placeholder values shown until updateDetail fills in the selected match.
		pnumView.setText("0人");
		timeView.setText("00:00");
		maxPnumView.setText("10000");
		tiaojianView.setText("无");

		hintView = (TextView) rootView.findViewById(R.id.daymatch_txt2);

		checkList = (ListView) rootView.findViewById(R.id.daymatch_check_list);
		checkList.setItemsCanFocus(true);
		checkList.setAdapter(listAdapter);

		applyButton = (ImageButton) rootView.findViewById(R.id.daymatch_apply);
		applyButton.setOnClickListener(this);
		applyButton.setOnFocusChangeListener(this);

		Logger.log("报名比赛按钮聚焦： " + applyButton.hasFocus());
		// Gives the apply button focus on open and its focused background, chosen by the first
		// match's lastState as the comment below explains.
		if (!applyButton.hasFocus()) {
			applyButton.setFocusable(true);
			applyButton.setFocusableInTouchMode(true);
			// The list guard keeps get() from throwing on an empty match list. matchIndex is still
			// 0 here, so the first match's lastState picks the drawable.
			if(GameConstants.list!=null&&GameConstants.list.size()>0){
				if (((RoomInfo) GameConstants.list.get(matchIndex)).lastState == 2) {
					applyButton.setBackgroundResource(R.drawable.daymatch_outmatch_select);
				} else {
					applyButton.setBackgroundResource(R.drawable.daymatch_apply_select);
				}
			}else{
				applyButton.setBackgroundResource(R.drawable.daymatch_apply_select);
			}
			applyButton.requestFocus();
			Logger.log("报名比赛按钮聚焦2： " + applyButton.hasFocus());
		}

		scrollView = (ScrollView) rootView.findViewById(R.id.daymatch_scroll);
		awardHeaderView = (TextView) rootView.findViewById(R.id.daymatch_hall_awardtitle);
		awardNumView = (TextView) rootView.findViewById(R.id.daymatch_hall_awardnum);
		awardTextView = (TextView) rootView.findViewById(R.id.daymatch_hall_awardtext);
		explainTitleView = (TextView) rootView.findViewById(R.id.daymatch_hall_explaintitle);
		explainTextView = (TextView) rootView.findViewById(R.id.daymatch_hall_explaintext);
		flowTitleView = (TextView) rootView.findViewById(R.id.daymatch_hall_flowtitle);
		flowTextView = (TextView) rootView.findViewById(R.id.daymatch_hall_flowtext);

		// Two text-size formulas. When offsetX is exactly 1, sizes are fixed pixel values plus
		// 5.5, for example 40 + 5.5 = 45.5 px for body text. Otherwise a base is multiplied by
		// screen density, 0.5 is added and the result is scaled by offsetX: base 45 at density 2
		// with offsetX 1.5 gives (90 + 0.5) * 1.5 = 135.75 px. Headers use the larger bases in
		// both branches.
		if (1 == offsetX) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 55f * offsetX + 5.5f * offsetX);
			pnumTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40f * offsetX + 5.5f * offsetX);
			pnumView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40f * offsetX + 5.5f * offsetX);
			timeTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40f * offsetX + 5.5f * offsetX);
			timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40f * offsetX + 5.5f * offsetX);
			maxPnumTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40f * offsetX + 5.5f * offsetX);
			maxPnumView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40f * offsetX + 5.5f * offsetX);
			tiaojianTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40f * offsetX + 5.5f * offsetX);
			tiaojianView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40f * offsetX + 5.5f * offsetX);
			hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40f * offsetX + 5.5f * offsetX);
			awardHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45f * offsetX + 5.5f * offsetX);
			awardNumView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40f * offsetX + 5.5f * offsetX);
			awardTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40f * offsetX + 5.5f * offsetX);
			explainTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45f * offsetX + 5.5f * offsetX);
			explainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40f * offsetX + 5.5f * offsetX);
			flowTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45f * offsetX + 5.5f * offsetX);
			flowTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40f * offsetX + 5.5f * offsetX);
		} else {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (60f * context.getResources()
					.getDisplayMetrics().density + 0.5f) * offsetX);
			pnumTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45f * context
					.getResources().getDisplayMetrics().density + 0.5f) * offsetX);
			pnumView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45f * context.getResources()
					.getDisplayMetrics().density + 0.5f) * offsetX);
			timeTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45f * context
					.getResources().getDisplayMetrics().density + 0.5f) * offsetX);
			timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45f * context.getResources()
					.getDisplayMetrics().density + 0.5f) * offsetX);
			maxPnumTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45f * context
					.getResources().getDisplayMetrics().density + 0.5f) * offsetX);
			maxPnumView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45f * context.getResources()
					.getDisplayMetrics().density + 0.5f) * offsetX);
			tiaojianTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45f * context
					.getResources().getDisplayMetrics().density + 0.5f) * offsetX);
			tiaojianView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45f * context
					.getResources().getDisplayMetrics().density + 0.5f) * offsetX);
			hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45f * context.getResources()
					.getDisplayMetrics().density + 0.5f) * offsetX);
			awardHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (50f * context
					.getResources().getDisplayMetrics().density + 0.5f) * offsetX);
			awardNumView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45f * context.getResources()
					.getDisplayMetrics().density + 0.5f) * offsetX);
			awardTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45f * context.getResources()
					.getDisplayMetrics().density + 0.5f) * offsetX);
			explainTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (50f * context
					.getResources().getDisplayMetrics().density + 0.5f) * offsetX);
			explainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45f * context
					.getResources().getDisplayMetrics().density + 0.5f) * offsetX);
			flowTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (50f * context.getResources()
					.getDisplayMetrics().density + 0.5f) * offsetX);
			flowTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (45f * context.getResources()
					.getDisplayMetrics().density + 0.5f) * offsetX);
		}

		Logger.log("detail findview toEveryScreen 1");
		// Each dimension resource is read in pixels and scaled by offsetX for horizontal values
		// and offsetY for vertical ones. The casts to RelativeLayout.LayoutParams require these
		// views to sit directly in a RelativeLayout. The params objects are the views' own, so
		// changing them before the popup is first shown takes effect on its first layout.
		Resources res = context.getResources();
		RelativeLayout.LayoutParams params = (LayoutParams) closeButton.getLayoutParams();
		params.width = (int) (res.getDimension(R.dimen.daymatch_close_width) * offsetX);
		params.height = (int) (res.getDimension(R.dimen.daymatch_close_height) * offsetY);
		params.setMargins((int) (res.getDimension(R.dimen.daymatch_close_left) * offsetX),
				(int) (res.getDimension(R.dimen.daymatch_close_top) * offsetY), 0, 0);

		params = (LayoutParams) scrollBase.getLayoutParams();
		params.setMargins((int) (res.getDimension(R.dimen.daymatch_scroll_base_left) * offsetX),
				(int) (res.getDimension(R.dimen.daymatch_scroll_base_top) * offsetY),
				(int) (res.getDimension(R.dimen.daymatch_scroll_base_right) * offsetX),
				(int) (res.getDimension(R.dimen.daymatch_scroll_base_bottom) * offsetY));

		params = (LayoutParams) hintView.getLayoutParams();
		params.setMargins((int) (res.getDimension(R.dimen.daymatch_txt2_left) * offsetX),
				(int) (res.getDimension(R.dimen.daymatch_txt2_top) * offsetY), 0, 0);

		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) checkList
				.getLayoutParams();
		params2.topMargin = (int) (res.getDimension(R.dimen.dmhallcheck_list_top) * offsetY);
		params2.leftMargin = (int) (res.getDimension(R.dimen.dmhallcheck_list_left) * offsetX);
		params2.rightMargin = (int) (res.getDimension(R.dimen.dmhallcheck_list_right) * offsetX);
		params2.bottomMargin = (int) (res.getDimension(R.dimen.dmhallcheck_list_bottom) * offsetY);

		params2 = (LayoutParams) applyButton.getLayoutParams();
		params2.width = (int) (res.getDimension(R.dimen.daymatch_apply_width) * offsetX);
		params2.height = (int) (res.getDimension(R.dimen.daymatch_apply_height) * offsetY);
		params2.setMargins((int) (res.getDimension(R.dimen.daymatch_apply_left) * offsetX),
				(int) (res.getDimension(R.dimen.daymatch_apply_top) * offsetY), 0, 0);

		params = (LayoutParams) scrollView.getLayoutParams();
		params.setMargins((int) (res.getDimension(R.dimen.daymatch_scroll_left) * offsetX),
				(int) (res.getDimension(R.dimen.daymatch_scroll_top) * offsetY),
				(int) (res.getDimension(R.dimen.daymatch_scroll_right) * offsetX),
				(int) (res.getDimension(R.dimen.daymatch_scroll_bottom) * offsetY));

		params = (LayoutParams) awardNumView.getLayoutParams();
		params.setMargins((int) (res.getDimension(R.dimen.daymatch_info_placing_left) * offsetX),
				0, 0, 0);

		params = (LayoutParams) awardTextView.getLayoutParams();
		params.setMargins((int) (res.getDimension(R.dimen.daymatch_info_award_left) * offsetX), 0,
				0, 0);

		Logger.log("DetailView 进入2");

		// Created last. selectMatch, onItemSelected and the other request methods post their work
		// to it rather than update views directly.
		handler = new DetailViewHandler(this);
	}

	/**
	 * Linear search of GameConfig.matchList for the first entry with both gameId and
	 * matchId equal. It returns that position, or -1 when none matches.
	 */
	public static byte findTemplateIndex(int type, int subType) {
		// Example: with entries (gameId 1, matchId 1) and (1, 2), findTemplateIndex(1, 2) returns
		// 1 and findTemplateIndex(2, 1) returns -1.
		byte index = -1;

		byte m = (byte) GameConfig.matchList.size();
		for (byte i = 0; i < m; i++) {
			if (type == ((MatchInfo) GameConfig.matchList.get(i)).gameId
					&& subType == ((MatchInfo) GameConfig.matchList.get(i)).matchId) {
				return i;
			}
		}

		return index;
	}

	/**
	 * Builds one map per fee of the entry at index, with "content" holding the name and
	 * "state" holding the label. It returns an empty list both when the entry has no fees and
	 * when any lookup throws, e.g. index -1.
	 */
	private static List buildListItems(byte index) {
		byte num = 0;

		try {
			num = (byte) ((MatchInfo) GameConfig.matchList.get(index)).fees.size();
			Logger.log("getListItems index = " + index + "num = " + num);

			if (num != 0) {
				List listItems = new ArrayList();

				for (byte i = 0; i < num; i++) {
					Map map = new HashMap();
					// Each map copies the label string held at build time. Later assignments to a
					// fee's label do not reach the map until the list is rebuilt.
					String str = ((Competitor) ((MatchInfo) GameConfig.matchList.get(index))
							.fees.get(i)).name;
					Logger.log("getListItems str = " + str);
					map.put("content", str);
					map.put("state", ((Competitor) ((MatchInfo) GameConfig.matchList.get(index))
							.fees.get(i)).label);
					listItems.add(map);
				}
				Logger.log("getListItems listItems.size = " + listItems.size());
				return listItems;
			}
		} catch (Exception e) {
			Logger.log("Exception err int getListItems " + e.toString());
		}
		return new ArrayList();
	}

	/**
	 * Refills the shared list in place and then sets the adapter on the ListView again, which
	 * makes the list rebuild its rows. refreshListItemsAndFocus only notifies the adapter instead.
	 * Exceptions are logged and swallowed.
	 */
	void refreshListItems(byte index) {
		try {
			if (listItems != null) {
				listItems.clear();
			}

			// An entry without fees adds nothing, so the list stays empty and the adapter is
			// rebound to show it.
			listItems.addAll(buildListItems(index));

			Logger.log("refreshListView执行刷新费用0： " + listItems.size());
			if (listItems == null || listItems.size() == 0) {
				checkList.setAdapter(listAdapter);
				return;
			}
			Logger.log("refreshListView执行刷新费用1： " + listItems.size() + " get(0).state: "
					+ ((Map) listItems.get(0)).get("state"));
			checkList.setAdapter(listAdapter);

			// flag is only logged here and does not affect focus.
			boolean flag = false;
			Logger.log("refreshListView flag: " + flag + "dmHallcheckList.hasFocus(): "
					+ checkList.hasFocus());
			Logger.log("refreshListView flag: " + flag + "dmHallClose.hasFocus(): "
					+ closeButton.hasFocus());
			Logger.log("refreshListView flag: " + flag + "dmHallApply.hasFocus(): "
					+ applyButton.hasFocus());
			Logger.log("refreshListView执行刷新费用2： " + listItems.size() + " get(0).state: "
					+ ((Map) listItems.get(0)).get("state"));
		} catch (Exception e) {
			Logger.log("Exception err in refreshList " + e.toString());
		}
	}

	/**
	 * Same refill as refreshListItems, but it calls notifyDataSetChanged instead of re-setting the
	 * adapter. When flag is true it also moves focus to the apply button. updateDetail passes
	 * false and refreshListAndFocusApply passes true.
	 */
	private void refreshListItemsAndFocus(byte index, boolean flag) {
		try {
			if (listItems != null) {
				listItems.clear();
			}

			listItems.addAll(buildListItems(index));

			Logger.log("refreshList执行刷新费用0： " + listItems.size());
			if (listItems == null || listItems.size() == 0) {
				listAdapter.notifyDataSetChanged();
				return;
			}
			Logger.log("refreshList执行刷新费用1： " + listItems.size() + " get(0).state: "
					+ ((Map) listItems.get(0)).get("state"));
			listAdapter.notifyDataSetChanged();

			Logger.log("refreshList flag: " + flag + "dmHallcheckList.hasFocus(): "
					+ checkList.hasFocus());
			Logger.log("refreshList flag: " + flag + "dmHallClose.hasFocus(): "
					+ closeButton.hasFocus());
			Logger.log("refreshList flag: " + flag + "dmHallApply.hasFocus(): "
					+ applyButton.hasFocus());
			// Reached only when the rebuilt list is non-empty, because the empty case returns
			// above before any focus change.
			if ((flag) && (!applyButton.hasFocus())) {
				applyButton.setFocusable(true);
				applyButton.requestFocus();
			}
			Logger.log("refreshList执行刷新费用2： " + listItems.size() + " get(0).state: "
					+ ((Map) listItems.get(0)).get("state"));
		} catch (Exception e) {
			Logger.log("Exception err in refreshList " + e.toString());
		}
	}

	/**
	 * Returns null before the first getOrCreate and after release.
	 */
	public static synchronized DayMatchDetailView getInstance() {
		return sInstance;
	}

	/**
	 * The activity and callback are used only when no instance exists yet. Later calls return the
	 * existing view with the callback it was built with.
	 */
	public static synchronized DayMatchDetailView getOrCreate(Activity activity, MatchResultCallback cb) {

		if (sInstance == null) {
			Logger.log("detailview init");
			sInstance = new DayMatchDetailView(activity, cb);
		}

		return sInstance;
	}

	/**
	 * Dismisses the old popup without calling release, then builds a fresh view bound to the new
	 * activity and listener.
	 */
	public static void recreate(Activity activity, MatchResultCallback listener) {
		if (sInstance != null) {
			sInstance.dismiss();
			sInstance = null;
		}

		sInstance = new DayMatchDetailView(activity, listener);
	}

	// Sets the apply button background from the apply state of the selected match.
	static void updateApplyState(DayMatchDetailView view) {
		try {
			Logger.log("updateApplyState   applyState="
					+ (int) ((RoomInfo) GameConstants.list.get(view.matchIndex)).applyState);
			if (((RoomInfo) GameConstants.list.get(view.matchIndex)).applyState == 1) {
				view.applyButton.setBackgroundResource(R.drawable.daymatch_apply);
				if (view.applyButton.hasFocus()) {
					view.applyButton.setBackgroundResource(R.drawable.daymatch_apply_select);
				}
			} else if (((RoomInfo) GameConstants.list.get(view.matchIndex)).applyState == 2) {
				view.applyButton.setBackgroundResource(R.drawable.daymatch_outmatch);
				if (view.applyButton.hasFocus()) {
					view.applyButton.setBackgroundResource(R.drawable.daymatch_outmatch_select);
				}
			}
		} catch (Exception e) {
			Logger.log("Exception err in detailview updateApplyState " + e.toString());
		}
	}

	/**
	 * Rebuilds the fee rows of the template at index, notifies the adapter and moves focus to the
	 * apply button.
	 */
	static void refreshListAndFocusApply(DayMatchDetailView view, byte index) {
		view.refreshListItemsAndFocus(index, true);
	}

	// Shows the player count of the selected match.
	static void updatePlayerCount(DayMatchDetailView view) {
		byte count = (byte) GameConstants.list.size();
		for (byte i = 0; i < count; i++) {
			String s = ((RoomInfo) GameConstants.list.get(i)).applyCount + "人";
			if (view.matchIndex != -1 && i == view.matchIndex) {
				view.pnumView.setText(s);
			}
		}
	}

	// Marks the checked fee option as selected and clears the others.
	static void updateFeeStates(DayMatchDetailView view) {
		try {
			byte index = findTemplateIndex(((RoomInfo) GameConstants.list.get(view.matchIndex)).gameId,
					((RoomInfo) GameConstants.list.get(view.matchIndex)).matchId);
			for (int i = 0; i < view.feeCount; i++) {
				if (((Map) view.listItems.get(view.checkedPos)).get("state").toString().trim().equals("1")) {
					((Competitor) ((MatchInfo) GameConfig.matchList.get(index)).fees
							.get(view.checkedPos)).label = "1";
					if (i != view.checkedPos) {
						((Competitor) ((MatchInfo) GameConfig.matchList.get(index)).fees
								.get(i)).label = "0";
					}
				} else {
					((Competitor) ((MatchInfo) GameConfig.matchList.get(index)).fees
							.get(view.checkedPos)).label = "1";
					if (i != view.checkedPos) {
						((Competitor) ((MatchInfo) GameConfig.matchList.get(index)).fees
								.get(i)).label = "0";
					}
				}
			}
		} catch (Exception e) {
			Logger.log("Exception err in updateFeiYong: " + e.toString());
		}
	}

	/**
	 * Example: pos 0 gives applyCost 1 and checkedPos 0. Message 6 is only queued, so nothing on
	 * screen changes within this call.
	 */
	@Override
	public final void onItemSelected(int pos) {
		Logger.log("doEventOnCheck pos = " + pos);

		applyCost = (byte) (pos + 1);
		checkedPos = pos;
		handler.sendEmptyMessage(6);
	}

	/**
	 * Stores the two strings and queues message 2. showAwardText is the method that copies the
	 * stored strings into the views.
	 */
	public final void setRankAndAward(String rank, String award) {
		rankInfo = rank;
		awardInfo = award;
		handler.sendEmptyMessage(2);
	}

	/**
	 * Same focus step as in the constructor, but with the current matchIndex, which selectMatch
	 * may have changed. If the match list is null or empty, focus is still requested but the
	 * background is not changed.
	 */
	public final void focusApplyButton() {
		Logger.log("setFousOnApply报名比赛按钮聚焦： " + applyButton.hasFocus());
		if (!applyButton.hasFocus()) {
			applyButton.setFocusable(true);
			applyButton.setFocusableInTouchMode(true);
			if(GameConstants.list!=null&&GameConstants.list.size()>0){
			Logger.log("setFousOnApply报名比赛按钮聚焦:matchList.get(postion).laststate  "
					+ ((RoomInfo) GameConstants.list.get(matchIndex)).lastState);
			if (((RoomInfo) GameConstants.list.get(matchIndex)).lastState == 2) {
				applyButton.setBackgroundResource(R.drawable.daymatch_outmatch_select);
			} else {
				applyButton.setBackgroundResource(R.drawable.daymatch_apply_select);
			}}
			applyButton.requestFocus();
			Logger.log("setFousOnApply报名比赛按钮聚焦2： " + applyButton.hasFocus());
		}
	}

	/**
	 * Only stores the position and queues message 1. The views keep showing the previous match
	 * until that message is handled.
	 */
	public final void selectMatch(int position) {
		this.matchIndex = position;
		handler.sendEmptyMessage(1);
	}

	public final void show() {
		if ((popupWindow != null) && (rootView != null)) {
			popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Hides the popup but keeps every view and the list, so show can open it again.
	 */
	public final void dismiss() {
		if ((popupWindow != null) && (popupWindow.isShowing()))
			popupWindow.dismiss();
	}

	public final void showAwardText() {
		awardNumView.setText(rankInfo);
		awardTextView.setText(awardInfo);
	}

	/**
	 * Reads the RoomInfo at matchIndex with no guard or try, so a null list or an out-of-range
	 * index throws to the caller. The prize text is rebuilt first, then the apply background is
	 * set, then the template fields and fee labels are filled when a template is found.
	 */
	public final void updateDetail() {
		Logger.log("detailview upDateDetail()111");
		rankInfo = "名次";
		awardInfo = "奖励";
		// When there are no prizes, the two fields are reset to their headers but the views are
		// not written, so they keep the previous match's text until showAwardText runs.
		if (((RoomInfo) GameConstants.list.get(matchIndex)).prizes != null
				&& !((RoomInfo) GameConstants.list.get(matchIndex)).prizes.isEmpty()) {
			byte num = (byte) ((RoomInfo) GameConstants.list.get(matchIndex)).prizes.size();
			for (byte i = 0; i < num; i++) {

				// Each item adds its startRank as a rank, or a range when endRank is larger.
				// startRank 4 with endRank 10 gives "4-10", and 3 with 3 gives "3".
				rankInfo += "\n" + ((ItemSpec) ((RoomInfo) GameConstants.list.get(matchIndex)).prizes
						.get(i)).startRank;
				if (((ItemSpec) ((RoomInfo) GameConstants.list.get(matchIndex)).prizes.get(i)).endRank
						> ((ItemSpec) ((RoomInfo) GameConstants.list.get(matchIndex)).prizes.get(i)).startRank) {
					rankInfo += "-" + ((ItemSpec) ((RoomInfo) GameConstants.list.get(matchIndex)).prizes
							.get(i)).endRank;
				}
				awardInfo += "\n" + ((ItemSpec) ((RoomInfo) GameConstants.list.get(matchIndex)).prizes
						.get(i)).detail;
			}

			Logger.log("detailview upDateDetail()222");
			awardNumView.setText(rankInfo);
			awardTextView.setText(awardInfo);
		}

		// lastState 2 selects the out-match drawables, anything else the apply ones. A focused
		// button gets the _select variant.
		if (((RoomInfo) GameConstants.list.get(matchIndex)).lastState == 2) {
			applyButton.setBackgroundResource(R.drawable.daymatch_outmatch);
			if (applyButton.hasFocus())
				applyButton.setBackgroundResource(R.drawable.daymatch_outmatch_select);
		} else {
			applyButton.setBackgroundResource(R.drawable.daymatch_apply);
			if (applyButton.hasFocus()) {
				applyButton.setBackgroundResource(R.drawable.daymatch_apply_select);
			}
		}

		Logger.log("detailview upDateDetail()333");
		// With no matching template (-1), every step below is skipped and the title, time, limits,
		// conditions and text views keep their previous values.
		byte index = findTemplateIndex(((RoomInfo) GameConstants.list.get(matchIndex)).gameId,
				((RoomInfo) GameConstants.list.get(matchIndex)).matchId);
		if (index != -1) {
			Logger.log("detailview upDateDetail()444 index=" + index);
			// The bracketed part and timeView both format the RoomInfo's own matchIndex field,
			// which is not this view's matchIndex.
			titleView.setText(((MatchInfo) GameConfig.matchList.get(index)).title + "["
					+ MediaHelper.formatDuration(((RoomInfo) GameConstants.list.get(matchIndex)).matchIndex, false)
					+ "]");
			pnumView.setText(((RoomInfo) GameConstants.list.get(matchIndex)).applyCount + "人");
			timeView.setText(MediaHelper.formatDuration(((RoomInfo) GameConstants.list.get(matchIndex)).matchIndex,
					false));
			maxPnumView.setText(((MatchInfo) GameConfig.matchList.get(index)).numberLine);

			// Joins the condition names with newlines, so ["A", "B"] becomes "A\nB". An empty list
			// shows the fixed no-limit text instead.
			if (((MatchInfo) GameConfig.matchList.get(index)).tcNames.size() > 0) {
				String descriptions = (String) ((MatchInfo) GameConfig.matchList.get(index)).tcNames.get(0);
				byte size = (byte) ((MatchInfo) GameConfig.matchList.get(index)).tcNames.size();
				for (byte i = 1; i < size; ++i) {
					descriptions += "\n" + (String) ((MatchInfo) GameConfig.matchList.get(index)).tcNames.get(i);
				}
				tiaojianView.setText(descriptions);
			} else {
				tiaojianView.setText("无限制");
			}

			Logger.log("detailview upDateDetail()555");

			// Stored for updateFeeStates, which loops over this many fees.
			feeCount = (byte) ((MatchInfo) GameConfig.matchList.get(index)).fees.size();
			Logger.log("条件个数tiaojiannum = " + feeCount + " postionTiaojian: " + checkedPos);

			// lastState 2 keeps any existing fee choice. Only when every label is blank is the
			// first fee marked "1"; the list is then rebuilt with refreshListItems. Otherwise it
			// is refreshed without moving focus.
			if (((RoomInfo) GameConstants.list.get(matchIndex)).lastState == 2) {
				Logger.log("已经处于报名状态");
				boolean numFlag = false;
				for (byte i = 0; i < feeCount; i++) {
					Logger.log("ConstVar.matchLists.get(index).feiyong.get(" + i + "): "
							+ ((Competitor) ((MatchInfo) GameConfig.matchList.get(index)).fees
									.get(i)).label.toString().trim());
					if (((Competitor) ((MatchInfo) GameConfig.matchList.get(index)).fees
							.get(i)).label.toString().trim().compareTo("") != 0) {
						numFlag = true;
						break;
					}
				}
				Logger.log("已经处于报名状态flag: " + numFlag);
				if (!numFlag) {
					((Competitor) ((MatchInfo) GameConfig.matchList.get(index)).fees
							.get(0)).label = "1";
					refreshListItems(index);
				} else {
					refreshListItemsAndFocus(index, false);
				}
			} else {
				// Any other lastState resets the choice to the first fee. With three fees the
				// labels become "1", "0", "0", and applyCost and checkedPos return to 1 and 0 to
				// match.
				applyCost = 1; checkedPos = 0;
				for (byte i = 0; i < feeCount; i++) {
					Logger.log("state = " + ((Competitor) ((MatchInfo) GameConfig.matchList.get(index))
							.fees.get(i)).label
							+ " content: "
							+ ((Competitor) ((MatchInfo) GameConfig.matchList.get(index))
									.fees.get(i)).name);
					if (i == 0) {
						((Competitor) ((MatchInfo) GameConfig.matchList.get(index)).fees
								.get(i)).label = "1";
					} else {
						((Competitor) ((MatchInfo) GameConfig.matchList.get(index)).fees
								.get(i)).label = "0";
					}
					Logger.log("state1 = " + ((Competitor) ((MatchInfo) GameConfig.matchList.get(index))
							.fees.get(i)).label
							+ " content: "
							+ ((Competitor) ((MatchInfo) GameConfig.matchList.get(index))
									.fees.get(i)).name);
				}
				refreshListItems(index);
			}
			Logger.log("detailview upDateDetail()666");
			explainTextView.setText(((MatchInfo) GameConfig.matchList.get(index)).smText);
			flowTextView.setText(((MatchInfo) GameConfig.matchList.get(index)).lcText);
			Logger.log("detailview upDateDetail()777");
		}
	}

	/**
	 * Queues message 4; the list is not touched within this call.
	 */
	public final void requestListRefresh() {
		handler.sendEmptyMessage(4);
	}

	/**
	 * Queues message 5; the apply button is not touched within this call.
	 */
	public final void requestApplyRefresh() {
		handler.sendEmptyMessage(5);
	}

	/**
	 * Drops every view, the list, the adapter, the popup, the callback and the handler, and clears
	 * the shared instance. After this the object cannot be shown or updated again; getInstance
	 * returns null and getOrCreate builds a new view.
	 */
	public final void release() {

		titleView = null;
		scrollBase = null;
		pnumView = null;
		timeView = null;
		maxPnumView = null;
		tiaojianView = null;
		hintView = null;
		applyButton = null;
		closeButton = null;
		awardHeaderView = null;
		awardNumView = null;
		awardTextView = null;
		explainTitleView = null;
		explainTextView = null;
		flowTitleView = null;
		flowTextView = null;
		scrollView = null;
		rankInfo = null;
		awardInfo = null;
		if (checkList != null) {
			checkList = null;
		}

		if (listItems != null) {
			if (!listItems.isEmpty()) {
				listItems.clear();
			}
			listItems = null;
		}

		if (listAdapter != null) {
			listAdapter.recycle();
			listAdapter = null;
		}

		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		if (rootView != null) {
			rootView = null;
		}

		if (listener != null) {
			listener = null;
		}

		// Clears the shared reference whether or not it points at this object.
		if (sInstance != null) {
			sInstance = null;
		}
		
		if(handler!=null){
			handler = null;
		}
	}

	/**
	 * Close only dismisses the popup and keeps the instance. Apply hands the current applyCost to
	 * the listener, which stays set until release.
	 */
	@Override
	public final void onClick(View v) {

		switch (v.getId()) {
		case R.id.daymatch_close:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			break;

		case R.id.daymatch_apply:
			listener.onResult(applyCost);
			Logger.log("dmApply--applyCost=" + applyCost);
			break;
		default:
			break;
		}
	}

	/**
	 * The close button swaps between its selected and plain backgrounds. The apply button's
	 * background follows focus and the selected match's lastState: 2 picks the out-match
	 * drawables, anything else the apply ones. If the match list is null or empty, the apply
	 * background is left unchanged.
	 */
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.daymatch_close:
			if (hasFocus) {
				closeButton.setBackgroundResource(R.drawable.daymatch_hall_back_select);
			} else {
				closeButton.setBackgroundResource(R.drawable.daymatch_back);
			}
			break;
		case R.id.daymatch_apply:
			if (hasFocus) {
				if(GameConstants.list!=null&&GameConstants.list.size()>0){
				if (((RoomInfo) GameConstants.list.get(matchIndex)).lastState == 2) {
					applyButton.setBackgroundResource(R.drawable.daymatch_outmatch_select);
				} else {
					applyButton.setBackgroundResource(R.drawable.daymatch_apply_select);
				}}
			} else {
				if(GameConstants.list!=null&&GameConstants.list.size()>0){
				if (((RoomInfo) GameConstants.list.get(matchIndex)).lastState == 2) {
					applyButton.setBackgroundResource(R.drawable.daymatch_outmatch);
				} else {
					applyButton.setBackgroundResource(R.drawable.daymatch_apply);
				}}
			}
			break;
		default:
			break;
		}
	}
}
