/*
 * Robolectric tests at a 960 by 540 landscape screen with native graphics, scale 0.5, two match
 * configs and three rooms, one of which has no config. The first test refreshes HallView and reads
 * cells from its HallGridAdapter, including a recycled cell and the notice when the list empties.
 * The second checks the day labels of MediaHelper.formatTimestamp. The third drives
 * DayMatchDetailView: selecting a match, building fee rows with HallChecklistAdapter, moving the
 * tick, clicking apply, and refreshing after the room changes.
 */
package app.daymatch.hall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.GameConfig;
import app.config3.Competitor;
import app.config3.MatchInfo;
import app.log.MediaHelper;
import app.match.GameConstants;
import app.model3.RoomInfo;

import com.ixdato.mahjong.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The match hall grid and the detail popup (info, fee rows, apply button) over GameConstants.list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class HallAndDetailTest {
	/**
	 * A plain Activity built afresh before each test, used as the views' context.
	 */
	Activity activity;
	// A 20:00 start, in the server's Beijing-local epoch seconds.
	static final int START = 1797537600;

	/**
	 * Each fee name becomes one Competitor row, so the fees argument sets the detail's row count.
	 */
	private static MatchInfo config(int matchId, String title, String... fees) {
		MatchInfo m = new MatchInfo();
		m.gameId = 1043;
		m.matchId = matchId;
		m.title = title;
		m.numberLine = "10000";
		m.tcNames.add("无限制");
		m.smText = "说明";
		m.lcText = "流程";
		for (String f : fees) {
			Competitor c = new Competitor();
			c.name = f;
			m.fees.add(c);
		}
		return m;
	}

	/**
	 * applyState and lastState start equal; 2 shows as applied and 1 as not applied in these
	 * tests.
	 */
	private static RoomInfo room(int matchId, int applicants, int state) {
		RoomInfo r = new RoomInfo();
		r.gameId = 1043;
		r.matchId = matchId;
		r.matchIndex = START;
		r.applyCount = applicants;
		r.applyState = (byte) state;
		r.lastState = (byte) state;
		return r;
	}

	@Before
	public void setUp() {
		// Scale 0.5 halves design sizes, so 540 by 280 becomes 270 by 140.
		GameConfig.offsetX = 0.5f;
		GameConfig.offsetY = 0.5f;
		// setup runs the activity through create, start and resume.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		GameConfig.matchList = new ArrayList(List.of(config(1, "每日话费赛", "参赛证x1", "1000金币"),
				config(2, "日赛门票赛", "日赛门票x1")));
		// Match 9 has no config entry: the grid leaves it out.
		GameConstants.list = new ArrayList(List.of(room(1, 5, 2), room(9, 1, 1), room(2, 3, 1)));
	}

	/**
	 * Runs the main looper's queued tasks, so refreshes posted there are done before the asserts.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The drawable's source resource id, used to compare backgrounds with R.drawable values.
	 */
	private static int resId(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void hallGridShowsTheConfiguredMatchesWithTimeApplicantsAndAppliedMark() {
		// reinit rebuilds the singleton on this test's activity, so no earlier hall state carries
		// over.
		HallView.reinit(activity);
		HallView hall = HallView.getInstance();
		int[] changed = new int[1];
		// Counts change callbacks; one refresh must give exactly one.
		hall.setListener(() -> changed[0]++);
		hall.requestRefresh();
		idle();

		assertEquals(1, changed[0]);
		HallGridAdapter adapter = hall.adapter;
		// Two cells, not three, because room 9 has no config.
		assertEquals(2, adapter.getCount());
		FrameLayout parent = new FrameLayout(activity);
		// A null convertView inflates a new cell.
		View cell = adapter.getView(0, null, parent);
		assertEquals("每日话费赛", ((TextView) cell.findViewById(R.id.daymatch_grid_item_title)).getText().toString());
		assertTrue(((TextView) cell.findViewById(R.id.daymatch_grid_item_time)).getText().toString().startsWith("比赛时间："));
		assertEquals("报名人数：5", ((TextView) cell.findViewById(R.id.daymatch_grid_item_num)).getText().toString());
		// Room 1 has state 2, so the applied mark shows.
		assertEquals(View.VISIBLE, cell.findViewById(R.id.daymatch_grid_item_state).getVisibility());
		// Sizes follow the screen scale: 540 x 280 design px at 0.5.
		assertEquals(270, cell.findViewById(R.id.daymatch_grid_item_bg).getLayoutParams().width);
		assertEquals(140, cell.findViewById(R.id.daymatch_grid_item_bg).getLayoutParams().height);

		// Passing the first cell as convertView checks that a reused cell is fully rewritten, its
		// mark going from visible to invisible for room 2 with state 1.
		View second = adapter.getView(1, cell, parent);
		assertEquals("日赛门票赛", ((TextView) second.findViewById(R.id.daymatch_grid_item_title)).getText().toString());
		assertEquals("报名人数：3", ((TextView) second.findViewById(R.id.daymatch_grid_item_num)).getText().toString());
		assertEquals(View.INVISIBLE, second.findViewById(R.id.daymatch_grid_item_state).getVisibility());
		// A click on the second cell selects the third match of the list.
		assertEquals(2, hall.listIndex(1));

		// the rooms are gone: the grid hears that the list it shares is empty
		int[] notified = new int[1];
		// Registered after the first refresh, so only the next change is counted.
		adapter.registerDataSetObserver(new android.database.DataSetObserver() {
			@Override public void onChanged() { notified[0]++; }
		});
		// A new empty list replaces the shared one; the adapter must pick it up on refresh.
		GameConstants.list = new ArrayList();
		hall.requestRefresh();
		idle();
		assertEquals(0, adapter.getCount());
		assertEquals(1, notified[0]);
	}

	@Test
	public void theStartTimeIsLabelledByItsBeijingDay() {
		// Adding 28800 seconds (8 hours) turns UTC seconds into Beijing-local seconds, and
		// subtracting the remainder of 86400 floors to Beijing midnight. today + 60 and today +
		// 86340 (00:01 and 23:59) carry no day label, while today + 86400 + 60 gets the next-day
		// prefix.
		long now = System.currentTimeMillis() / 1000 + 28800;
		long today = now - now % 86400;
		// Before 08:00 Beijing a UTC day puts 23:59 tomorrow; after it, 00:01 on another date
		assertEquals(MediaHelper.formatDuration(60, false), MediaHelper.formatTimestamp(today + 60));
		assertEquals(MediaHelper.formatDuration(86340, false), MediaHelper.formatTimestamp(today + 86340));
		assertEquals("明天" + MediaHelper.formatDuration(60, false), MediaHelper.formatTimestamp(today + 86400 + 60));
	}

	@Test
	public void detailShowsTheMatchItsFeeRowsAndTheApplyOrWithdrawButton() throws Exception {
		byte[] result = new byte[1];
		// The callback stores the byte the detail reports when apply is clicked.
		DayMatchDetailView.recreate(activity, r -> result[0] = r);
		DayMatchDetailView detail = DayMatchDetailView.getInstance();
		// Index 0 is room 1, which is applied with five applicants.
		detail.selectMatch(0);
		idle();

		View root = detail.applyButton.getRootView();
		assertTrue(((TextView) root.findViewById(R.id.daymatch_title)).getText().toString().startsWith("每日话费赛["));
		// "5人" comes from applyCount 5 and "10000" from numberLine.
		assertEquals("5人", ((TextView) root.findViewById(R.id.daymatch_pnum_text)).getText().toString());
		assertEquals("10000", ((TextView) root.findViewById(R.id.daymatch_maxpnum_text)).getText().toString());
		assertEquals("无限制", ((TextView) root.findViewById(R.id.daymatch_tiaojian_text)).getText().toString());
		assertEquals("说明", ((TextView) root.findViewById(R.id.daymatch_hall_explaintext)).getText().toString());
		// Applied (state 2): the button withdraws (focused: the _select look).
		assertTrue(detail.applyButton.hasFocus());
		// In the applied state the focused button shows the withdraw drawable.
		assertEquals(R.drawable.daymatch_outmatch_select, resId(detail.applyButton.getBackground()));

		// One row per fee option; the first is ticked.
		assertEquals(2, detail.listItems.size());
		HallChecklistAdapter rows = new HallChecklistAdapter(activity, detail.listItems);
		View row = rows.getView(0, null, new FrameLayout(activity));
		assertEquals("参赛证x1", ((TextView) row.findViewById(R.id.daymatch_detail_feiyong_content)).getText().toString());
		// R.drawable.g marks the ticked row and R.drawable.gzk the unticked one.
		assertEquals(R.drawable.g, resId(row.findViewById(R.id.daymatch_detail_feiyong_state).getBackground()));
		row = rows.getView(1, null, new FrameLayout(activity));
		assertEquals("1000金币", ((TextView) row.findViewById(R.id.daymatch_detail_feiyong_content)).getText().toString());
		assertEquals(R.drawable.gzk, resId(row.findViewById(R.id.daymatch_detail_feiyong_state).getBackground()));

		// Picking the second fee row moves the tick and makes it the apply cost.
		detail.onItemSelected(1);
		idle();
		assertEquals("0", ((Map) detail.listItems.get(0)).get("state"));
		assertEquals("1", ((Map) detail.listItems.get(1)).get("state"));
		detail.onClick(detail.applyButton);
		assertEquals(2, result[0]);

		// The PNG goes to target/screens after the click.
		save(root, "daymatch_detail.png");

		// Withdrawn on the server: count and button follow on the next refresh (no message storm).
		((RoomInfo) GameConstants.list.get(0)).applyState = 1;
		((RoomInfo) GameConstants.list.get(0)).applyCount = 4;
		// The shared room was changed in place just above; the refresh reads it again rather than
		// waiting for a message.
		detail.requestApplyRefresh();
		idle();
		assertEquals("4人", ((TextView) root.findViewById(R.id.daymatch_pnum_text)).getText().toString());
		assertEquals(R.drawable.daymatch_apply_select, resId(detail.applyButton.getBackground()));
		// An idle looper shows that the refresh queued no further messages.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	private static void save(View root, String name) throws Exception {
		// The 1289 by 995 design size at scale 0.5 gives 644 by 497 pixels.
		int w = (int) (1289 * GameConfig.offsetX), h = (int) (995 * GameConfig.offsetY);
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// Relative to the working directory; mkdirs does nothing when it already exists.
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
