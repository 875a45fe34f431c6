/*
 * Shows one device's energy use as a line chart over eight ranges, from the last seven hours to
 * two years, together with its power reading and online state. A tab click picks the range. The
 * matching load method turns the current time into a UTC query window in rangeStart and rangeEnd,
 * pre-fills that range's map with 0.0 for past slots and -1.0 for future ones, sets loadMode and
 * submits queryTask. When the map already holds a non-zero maximum, the tab instead sends
 * uiHandler a message whose what is the range number. Arrow clicks and stepTime page through
 * hours, or between two day, week or month pages, the same way, using selectedRange, the page
 * indices, the data maps and the shared calendar held across calls. If no account uuid and token
 * are known, onStart shows a registration dialog, broadcasts a request and schedules
 * registerTimeout.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.view.ChartLineView;
import com.quabelio.view.DialogBuilder;
import com.quabelio.view.LoadingDialog;
import com.veldavik.aclibrary.HttpClient;

import digimagus.quabelio.acplug.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Extends BaseActivity, from which userInfo, devices, getUtcOffsetHours and the onInit and
 * onDeviceMessage hooks overridden below are inherited.
 */
public class SummaryActivity extends BaseActivity implements View.OnClickListener {

		/**
		 * Static, so the chart mode that loadHourData and the tabs set to 1 through 8 is shared by
		 * every instance of this activity and outlives any one of them.
		 */
		public static int viewMode = 0;
		/**
		 * Largest value of the cached map for the tab clicked last; a result of 0.0 makes that tab
		 * reload instead of redrawing from its cache.
		 */
		public double maxValue;
		LoadingDialog registerDialog;
		private ImageView backButton;
		TextView swipeHint;
		private TextView maxYLabel;
		private TextView deviceNameView;
		private TextView onlineView;
		private TextView powerView;
		TextView dateView;
		String accountKey;
		LinearLayout loadingLayout;
		LinearLayout summaryLayout;
		DeviceInfo device;
		/**
		 * Hour page shown, numbered like the chartSeries slots; stepTime keeps it between 1 and 7.
		 */
		int hourIndex;
		/**
		 * dayIndex, weekIndex and monthIndex pick one of two pages, 0 or 1; the methods below only
		 * read them and send them as msg.obj, never assigning them.
		 */
		int dayIndex;
		int weekIndex;
		int monthIndex;
		GestureDetector gestureDetector;
		/**
		 * Day counts of the current month and the two before it, filled when the three-month tab
		 * is clicked.
		 */
		int[] dayCounts;
		private Bundle extras;
		ImageView leftArrow;
		ImageView rightArrow;
		ChartLineView chartView;
		private TextView hrTab;
		private TextView dayTab;
		private TextView weekTab;
		private TextView monthTab;
		private TextView threeMonthTab;
		private TextView sixMonthTab;
		private TextView yearTab;
		private TextView twoYearTab;
		private TextView currencyView;
		TextView todayOnView;
		TextView todayPowerView;
		TextView todayCostView;
		TextView totalOnView;
		TextView totalPowerView;
		TextView totalCostView;
		private ImageView deviceIcon;
		HttpClient httpClient;
		String deviceUuid;
		String accountName;
		double todayEnergy;
		double todayOnTime;
		double monthEnergy;
		double monthOnTime;
		private DialogBuilder loadingDialog;
		/**
		 * Chart x labels and y values passed to chartView.updateChart; onClick clears both on
		 * every non-back click, so the updateChart calls in the tab handlers pass them empty.
		 */
		List xLabels = new ArrayList();
		List yValues = new ArrayList();
		private Calendar calendar = null;
		List tabViews = new ArrayList();
		/**
		 * Prints the default zone's wall time followed by a literal .00Z rather than converting to
		 * UTC, which is why the load methods shift calendar by getUtcOffsetHours() hours before
		 * formatting and shift it back afterwards.
		 */
		SimpleDateFormat isoFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.00'Z'");
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		/**
		 * Pads to at least two digits, so 5 prints as 05; it builds the HH:mm and MM parts of the
		 * keys.
		 */
		DecimalFormat twoDigitFormat = new DecimalFormat("00");
		/**
		 * Runs queryTask for every load method; as a cached pool it starts a new thread when none
		 * is idle, and submitted tasks are not tracked or cancelled here.
		 */
		private ExecutorService queryExecutor = Executors.newCachedThreadPool();
		/**
		 * Readings for the hour view keyed HH:mm, which buildChartSeries splits into chartSeries.
		 */
		Map<String, Double> hourlyData = new LinkedHashMap<String, Double>();
		/**
		 * Range maps keep insertion order, so keys come back oldest first as the load methods
		 * wrote them. Day keys are yyyy-MM-dd/HH:mm; week, month and three-month keys are MM-d;
		 * six-month, year and two-year keys are year-M with the month unpadded.
		 */
		Map<String, Double> dayData = new LinkedHashMap<String, Double>();
		Map<String, Double> weekData = new LinkedHashMap<String, Double>();
		Map<String, Double> monthData = new LinkedHashMap<String, Double>();
		Map<String, Double> threeMonthData = new LinkedHashMap<String, Double>();
		Map<String, Double> sixMonthData = new LinkedHashMap<String, Double>();
		Map<String, Double> yearData = new LinkedHashMap<String, Double>();
		Map<String, Double> twoYearData = new LinkedHashMap<String, Double>();
		/**
		 * Hour-view slots keyed 1 to 7, each an ordered HH:mm map in which a slot normally ends on
		 * the first point of the next hour.
		 */
		Map<Integer, Map<String, Double>> chartSeries = new LinkedHashMap<Integer, Map<String, Double>>();
		private GestureDetector.OnGestureListener gestureListener = new SummaryGestureListener(this);
		/**
		 * directionLeft and directionRight are constant variables, which is what lets stepTime use
		 * them as case labels.
		 */
		final int directionLeft = 0;
		final int directionRight = 1;
		int timeZoneOffset = 0;
		/**
		 * Set by each load method before queryTask is submitted: 0 for the hour window, 1 for the
		 * day view, 2 for per-day ranges (week, month, three months) and 3 for per-month ranges
		 * (six months, one year, two years).
		 */
		int loadMode = 0;
		/**
		 * Posted on uiHandler by onStart with a 15 second delay while phone registration is
		 * pending.
		 */
		Runnable registerTimeout = new SummaryLoadPhoneInfoTask(this);
		DialogInterface.OnClickListener exitListener = new SummaryExitListener(this);
		DialogInterface.OnClickListener wifiSettingsListener = new SummaryWifiSettingsListener(this);
		String lastMessage = "";
		/**
		 * Receives the chart messages sent in this class: what is the range number 1 to 8, arg2 is
		 * always 2, and obj, when set, is the page index.
		 */
		Handler uiHandler = new SummaryHandler(this);
		DecimalFormat priceFormat = new DecimalFormat("#.##");
		/**
		 * UTC window bounds as isoFormat text, rewritten by every load method before queryTask is
		 * submitted.
		 */
		String rangeStart = null;
		String rangeEnd = null;
		public double accumulatedValue = 0.0D;
		Runnable queryTask = new SummaryStatsFetchTask(this);
		/**
		 * Range whose arrows and swipes are active: 1 hour, 2 day, 3 week, 4 month. It is 0
		 * otherwise, including after the three-month and longer tabs, which do not set it.
		 */
		public int selectedRange = 0;
		/**
		 * Runs only the task submitted by loadHourData, separate from queryExecutor, so the two
		 * hour-view tasks can run at the same time.
		 */
		ExecutorService fetchExecutor = Executors.newCachedThreadPool();

		/**
		 * Returns the largest value of map, or 0.0 when map is null or empty or when anything
		 * throws. The values are sorted in natural order and the last one is parsed back from its
		 * string form, so they must be mutually comparable numbers; {a=3.5, b=-1.0, c=7.2} sorts
		 * to [-1.0, 3.5, 7.2] and returns 7.2. A map holding only -1.0 placeholders returns -1.0,
		 * not 0.0.
		 */
		public static double maxValueOf(Map map) {
			double maxValue = 0.0D;

			try {
				if (map == null || map.isEmpty()) {
					return maxValue;
				}

				Collection colls = map.values();
				if (colls == null || colls.isEmpty()) {
					return 0.0D;
				}

				Object[] doubleArray = colls.toArray();
				if (doubleArray == null || doubleArray.length == 0) {
					return 0.0D;
				}

				Arrays.sort(doubleArray);
				String maxValueStr = String
						.valueOf(doubleArray[doubleArray.length - 1]);
				maxValue = Double.parseDouble(maxValueStr);
			} catch (Exception ignored) {
			}

			return maxValue;
		}

		/**
		 * Keeps one DialogBuilder for the activity, creating it on the first call, and overwrites
		 * its title and message on every call.
		 */
		private DialogBuilder showProgress(int title, String message) {
			if (this.loadingDialog == null) {
				this.loadingDialog = new DialogBuilder(this);
			}

			this.loadingDialog.setTitle(title);
			this.loadingDialog.setMessage(message);
			return this.loadingDialog;
		}

		/**
		 * Rebuilds chartSeries as seven empty hour slots ending at the next full hour, with every
		 * point -1.0, and moves the calendar argument. At 10:23 it advances 37 minutes to 11:00
		 * and goes back seven hours to 04:00, so slot 1 holds 04:00 to 05:00 and slot 7 holds
		 * 10:00 to 11:00. At minute 0 the rounding adds a full 60 minutes.
		 */
		void fillHourlySlots(Calendar calendar) {
			this.chartSeries.clear();
			int minutelimit = 60 - calendar.get(Calendar.MINUTE);
			calendar.add(Calendar.MINUTE, minutelimit);
			calendar.add(Calendar.HOUR_OF_DAY, -7);

			for (int index = 1; index < 8; ++index) {
				Map sub = new LinkedHashMap();

				// Each pass writes seven keys ten minutes apart, from :00 to the next hour's :00;
				// the last step is undone so the following slot starts on that same shared point.
				for (int j = 0; j < 7; ++j) {
					String hour = this.twoDigitFormat.format(calendar.get(Calendar.HOUR_OF_DAY));
					String minute = this.twoDigitFormat.format(calendar
							.get(12));
					String key = hour + ":" + minute;
					sub.put(key, -1.0D);
					calendar.add(Calendar.MINUTE, 10);
					if (j == 6) {
						calendar.add(Calendar.MINUTE, -10);
					}
				}

				this.chartSeries.put(index, sub);
			}

		}

		/**
		 * Returns the number of days in the month monthOffset months before the current one. The
		 * lenient calendar carries a negative month into the previous year, and rolling day 1 back
		 * by one wraps to the last day of the same month; an offset of 1 in March gives 28 or 29.
		 */
		public static int daysInMonthOffset(int monthOffset) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - monthOffset);
			cal.set(Calendar.DATE, 1);
			cal.roll(Calendar.DATE, -1);
			return cal.get(Calendar.DATE);
		}

		/**
		 * Binds the views, registers this activity as the click listener for the eight tabs, back
		 * and both arrows, fills the header from device and extras, and resets the chart. It must
		 * run after extras, device and calendar are set, because it reads extras without a null
		 * check and may start the hour load, which uses calendar.
		 */
		private void initViews() {
			this.gestureDetector = new GestureDetector(this, this.gestureListener);
			this.chartView = (ChartLineView) this.findViewById(R.id.lineChart);
			this.chartView.setOnTouchListener(new SummaryTouchListener(this));
			this.summaryLayout = (LinearLayout) this.findViewById(R.id.summary);
			this.maxYLabel = (TextView) this.findViewById(R.id.maxY);
			this.backButton = (ImageView) this.findViewById(R.id.back);
			this.deviceNameView = (TextView) this.findViewById(R.id.name);
			this.dateView = (TextView) this.findViewById(R.id.date);
			this.swipeHint = (TextView) this.findViewById(R.id.left_right_swipe);
			this.leftArrow = (ImageView) this.findViewById(R.id.left);
			this.rightArrow = (ImageView) this.findViewById(R.id.right);
			this.loadingLayout = (LinearLayout) this.findViewById(R.id.loadata);
			this.hrTab = (TextView) this.findViewById(R.id.hr);
			this.dayTab = (TextView) this.findViewById(R.id.day);
			this.weekTab = (TextView) this.findViewById(R.id.wk);
			this.monthTab = (TextView) this.findViewById(R.id.mth);
			this.threeMonthTab = (TextView) this.findViewById(R.id.mth3);
			this.sixMonthTab = (TextView) this.findViewById(R.id.mth6);
			this.yearTab = (TextView) this.findViewById(R.id.yr1);
			this.twoYearTab = (TextView) this.findViewById(R.id.yr2);
			this.onlineView = (TextView) this.findViewById(R.id.online);
			this.powerView = (TextView) this.findViewById(R.id.power);
			this.currencyView = (TextView) this.findViewById(R.id.currency);
			this.todayOnView = (TextView) this.findViewById(R.id.todayOn);
			this.todayPowerView = (TextView) this.findViewById(R.id.todayPower);
			this.todayCostView = (TextView) this.findViewById(R.id.todayCost);
			this.totalOnView = (TextView) this.findViewById(R.id.totalOn);
			this.totalPowerView = (TextView) this.findViewById(R.id.totalPower);
			this.totalCostView = (TextView) this.findViewById(R.id.totalCost);
			this.deviceIcon = (ImageView) this.findViewById(R.id.device_icon);
			// tabViews holds the tabs in range order, hour first, so loops can turn every tab
			// white before one is highlighted.
			this.tabViews.add(this.hrTab);
			this.tabViews.add(this.dayTab);
			this.tabViews.add(this.weekTab);
			this.tabViews.add(this.monthTab);
			this.tabViews.add(this.threeMonthTab);
			this.tabViews.add(this.sixMonthTab);
			this.tabViews.add(this.yearTab);
			this.tabViews.add(this.twoYearTab);
			this.hrTab.setOnClickListener(this);
			this.dayTab.setOnClickListener(this);
			this.weekTab.setOnClickListener(this);
			this.monthTab.setOnClickListener(this);
			this.threeMonthTab.setOnClickListener(this);
			this.sixMonthTab.setOnClickListener(this);
			this.yearTab.setOnClickListener(this);
			this.twoYearTab.setOnClickListener(this);
			this.backButton.setOnClickListener(this);
			this.rightArrow.setOnClickListener(this);
			this.leftArrow.setOnClickListener(this);
			if (this.device != null && this.device.getLabel() != null) {
				this.deviceNameView.setText(this.device.getLabel());
			}
			if (this.extras.getString("online") != null) {
				this.onlineView.setText(this.extras.getString("online"));
			}
			if (this.device != null) {
				this.powerView.setText(String.valueOf(this.device.power + " W"));
			}
			if (this.device != null && this.device.getCurrency() != null) {
				this.currencyView.setText(this.device.getCurrency());
			} else {
				// Without a device or a currency, USD is shown.
				this.currencyView.setText("USD");
			}
			Iterator iterator = this.tabViews.iterator();

			while (iterator.hasNext()) {
				TextView view = (TextView) iterator.next();
				view.setTextColor(this.getResources().getColor(R.color.white));
			}

			// Passes the still empty lists and a maximum of 0.0 to the chart before any data
			// arrives.
			this.chartView.updateChart(this.yValues, this.xLabels, 0.0D);
			// The hour view loads here only when the inherited userInfo has a non-empty uuid and
			// token; otherwise accountName and accountKey stay unset and onStart starts phone
			// registration.
			if (userInfo != null) {
				this.accountName = userInfo.getUuid();
				this.accountKey = userInfo.getToken();
				if (this.accountName != null
						&& this.accountKey != null
						&& !"".equals(this.accountName)
						&& !"".equals(this.accountKey)) {
					this.loadHourData();
				}
			}

		}

		// Groups the 10-minute readings by hour, fills gaps with zero and
		// drops a reading that lies only one minute after its neighbour.
		final void buildChartSeries() {
			// Walks hourlyData in insertion order, which must be time order with HH:mm keys, and
			// opens a new group in hourGroups, keyed 1, 2, 3 and so on, each time the hour
			// changes. nextMinute is the minute above which a reading counts as missing and gets a
			// 0.0 filler; -1 marks that no reading has been seen yet.
			this.chartSeries.clear();
			Map hourGroups = new LinkedHashMap();
			int prevHour = -1;
			int groupIndex = 0;
			int nextMinute = -1;

			for (Object item : this.hourlyData.entrySet()) {
				Map.Entry entry = (Map.Entry) item;
				int hour = Integer.parseInt(((String) entry.getKey()).substring(0, 2));
				int minute = Integer.parseInt(((String) entry.getKey()).substring(3, 5));
				if (prevHour != hour) {
					++groupIndex;
					// The first reading opens group 1 with an allowance of 11 minutes. After a
					// first reading at 10:02, a reading at 10:13 is added directly, while one at
					// 10:14 first adds a 10:13 filler.
					if (nextMinute == -1) {
						Map firstGroup = new LinkedHashMap();
						firstGroup.put(entry.getKey(), entry.getValue());
						hourGroups.put(groupIndex, firstGroup);
						nextMinute = minute + 11;
					} else {
						// groupIndex was already advanced for the new hour, so groupIndex - 1 is
						// the hour just left, whose remaining ten-minute points up to :59 are
						// filled with 0.0. After a last reading at 10:42 this adds 10:52,
						// nextMinute ends at 62, and carryMinute becomes 2.
						Map previousGroup = (Map) hourGroups.get(groupIndex - 1);
						for (; nextMinute < 60; nextMinute += 10) {
							previousGroup.put(this.twoDigitFormat.format(prevHour)
									+ ":"
									+ this.twoDigitFormat.format(nextMinute), 0.0D);
						}

						int carryMinute = nextMinute - 60;

						// Each whole hour with no readings gets its own group of six 0.0 points on
						// the carried minute, and the group before it also receives that hour's
						// first point, so each group ends where the next begins. The wrap at 24
						// keeps hours in 0 to 23; when the hour number falls, as from 23 to 0, the
						// difference is not above 1 and no hour is added here.
						for (int gap = hour - prevHour; gap > 1; --gap) {
							++prevHour;
							if (prevHour >= 24) {
								prevHour = 0;
							}

							Map emptyHour = new LinkedHashMap();
							emptyHour.put(this.twoDigitFormat.format(prevHour)
									+ ":"
									+ this.twoDigitFormat.format(carryMinute), 0.0D);
							emptyHour.put(this.twoDigitFormat.format(prevHour)
									+ ":"
									+ this.twoDigitFormat.format(carryMinute + 10), 0.0D);
							emptyHour.put(this.twoDigitFormat.format(prevHour)
									+ ":"
									+ this.twoDigitFormat.format(carryMinute + 20), 0.0D);
							emptyHour.put(this.twoDigitFormat.format(prevHour)
									+ ":"
									+ this.twoDigitFormat.format(carryMinute + 30), 0.0D);
							emptyHour.put(this.twoDigitFormat.format(prevHour)
									+ ":"
									+ this.twoDigitFormat.format(carryMinute + 40), 0.0D);
							emptyHour.put(this.twoDigitFormat.format(prevHour)
									+ ":"
									+ this.twoDigitFormat.format(carryMinute + 50), 0.0D);
							previousGroup.put(this.twoDigitFormat.format(prevHour)
									+ ":"
									+ this.twoDigitFormat.format(carryMinute), 0.0D);
							hourGroups.put(groupIndex, emptyHour);
							++groupIndex;
							previousGroup = (Map) hourGroups.get(groupIndex - 1);
						}

						// The current group's hour is taken as one past prevHour, which after the
						// loop above is the hour just before this reading's.
						hour = prevHour + 1;
						if (hour >= 24) {
							hour = 0;
						}

						Map currentGroup = new LinkedHashMap();

						// Writes 0.0 points from carryMinute up to the reading's minute. A point
						// below minute 10 is this hour's first point, so it is also copied to the
						// previous group to close it, and the same applies when the reading itself
						// is that first point. For 10:42 followed by 11:02, carryMinute is 2, no
						// filler is written, and 11:02 goes into both the 10 and the 11 group.
						for (; minute > carryMinute; carryMinute += 10) {
							currentGroup.put(this.twoDigitFormat.format(hour)
									+ ":"
									+ this.twoDigitFormat.format(carryMinute), 0.0D);
							if (carryMinute < 10) {
								previousGroup.put(this.twoDigitFormat.format(hour)
										+ ":"
										+ this.twoDigitFormat.format(carryMinute), 0.0D);
							}
						}

						if (minute <= carryMinute && carryMinute < 10) {
							previousGroup.put(entry.getKey(), entry.getValue());
						}

						currentGroup.put(entry.getKey(), entry.getValue());
						hourGroups.put(groupIndex, currentGroup);
						nextMinute = minute + 10;
					}
				} else {
					// Same hour: 0.0 points are added in ten-minute steps from nextMinute up to
					// the reading's minute, then the reading itself, which resets nextMinute to
					// its minute plus 10. After 10:12, a reading at 10:42 adds fillers at 10:22
					// and 10:32, then 10:42.
					Map currentGroup = (Map) hourGroups.get(groupIndex);

					for (; minute > nextMinute; nextMinute += 10) {
						currentGroup.put(this.twoDigitFormat.format(prevHour)
								+ ":"
								+ this.twoDigitFormat.format(nextMinute), 0.0D);
					}

					currentGroup.put(entry.getKey(), entry.getValue());
					nextMinute = minute + 10;
					hour = prevHour;
				}
				prevHour = hour;
			}

			// Groups are copied downward from slot 7, taking hourGroups keys size - 1 down to 1.
			// With five groups keyed 1 to 5, groups 4, 3, 2 and 1 go to slots 7, 6, 5 and 4,
			// leaving slot at 4. Because of this insertion order, iterating chartSeries runs from
			// the highest slot down.
			int slot = 8;

			for (int offset = 1; offset < hourGroups.size(); ++offset) {
				--slot;
				this.chartSeries.put(slot, (Map) hourGroups.get(hourGroups.size() - offset));
			}

			if (this.chartSeries.size() > 0) {
				Iterator iterator;
				String key;
				double value;
				// The first point of the lowest filled slot seeds the backward fill; the empty key
				// used when slot is 0 is never parsed, since the loop below needs slot above 0.
				if (slot != 0) {
					iterator = ((Map) this.chartSeries.get(slot)).entrySet().iterator();
					if (iterator.hasNext()) {
						Map.Entry entry = (Map.Entry) iterator.next();
						key = (String) entry.getKey();
						value = ((Double) entry.getValue()).doubleValue();
					} else {
						key = "";
						value = 0.0D;
					}
				} else {
					key = "";
					value = 0.0D;
				}

				// Each empty slot below gets the hour before the seed key: six 0.0 points on the
				// seed's minute, then the seed with its value, closing on the next slot's first
				// point. The new hour's first key becomes the next seed, with value 0.0, and hour
				// 0 steps back to 23. Seeding with 06:02 at 1.5 in slot 4 gives slot 3 the points
				// 05:02 to 05:52 plus 06:02 at 1.5, slot 2 the points 04:02 to 05:02, and slot 1
				// the points 03:02 to 04:02.
				while (slot > 0) {
					int hour = Integer.parseInt(key.substring(0, 2));
					int minute = Integer.parseInt(key.substring(3, 5));
					Map filler = new LinkedHashMap();
					if (hour == 0) {
						filler.put("23:" + this.twoDigitFormat.format(minute), 0.0D);
						filler.put("23:" + this.twoDigitFormat.format(minute + 10), 0.0D);
						filler.put("23:" + this.twoDigitFormat.format(minute + 20), 0.0D);
						filler.put("23:" + this.twoDigitFormat.format(minute + 30), 0.0D);
						filler.put("23:" + this.twoDigitFormat.format(minute + 40), 0.0D);
						filler.put("23:" + this.twoDigitFormat.format(minute + 50), 0.0D);
						filler.put(key, value);
						key = "23:" + this.twoDigitFormat.format(minute);
						value = 0.0D;
					} else {
						filler.put(this.twoDigitFormat.format(hour - 1)
								+ ":"
								+ this.twoDigitFormat.format(minute), 0.0D);
						filler.put(this.twoDigitFormat.format(hour - 1)
								+ ":"
								+ this.twoDigitFormat.format(minute + 10), 0.0D);
						filler.put(this.twoDigitFormat.format(hour - 1)
								+ ":"
								+ this.twoDigitFormat.format(minute + 20), 0.0D);
						filler.put(this.twoDigitFormat.format(hour - 1)
								+ ":"
								+ this.twoDigitFormat.format(minute + 30), 0.0D);
						filler.put(this.twoDigitFormat.format(hour - 1)
								+ ":"
								+ this.twoDigitFormat.format(minute + 40), 0.0D);
						filler.put(this.twoDigitFormat.format(hour - 1)
								+ ":"
								+ this.twoDigitFormat.format(minute + 50), 0.0D);
						filler.put(key, value);
						key = this.twoDigitFormat.format(hour - 1)
								+ ":"
								+ this.twoDigitFormat.format(minute);
						value = 0.0D;
					}

					--slot;
					this.chartSeries.put(slot, filler);
				}
			}

			// Second pass: within each slot, two consecutive keys whose minutes differ by exactly
			// 1, counting a wrap past the hour, mark the earlier key for removal. Only one key per
			// slot is kept, so only the last such pair found in a slot is removed; for 10:12
			// followed by 10:13, 10:12 is dropped.
			Map duplicates = new ConcurrentHashMap();

			for (Object slotKey : this.chartSeries.keySet()) {
				int slotIndex = ((Integer) slotKey).intValue();
				Map slotMap = (Map) this.chartSeries.get(slotIndex);
				int position = 0;
				String previousKey = "";

				for (Object timeKey : slotMap.keySet()) {
					String currentKey = (String) timeKey;
					((Double) slotMap.get(currentKey)).doubleValue();
					if (position != 0) {
						int currentMinute = Integer.parseInt(currentKey.substring(3, 5));
						int previousMinute = Integer.parseInt(previousKey.substring(3, 5));
						if (currentMinute < previousMinute) {
							currentMinute += 60;
						}

						if (currentMinute - previousMinute == 1) {
							duplicates.put(slotIndex, previousKey);
						}
					}

					++position;
					previousKey = currentKey;
				}
			}

			// Removal runs after the scan, so no slot map changes while its keys are being
			// iterated.
			if (duplicates.size() > 0) {
				for (Object slotKey : duplicates.keySet()) {
					int slotIndex = ((Integer) slotKey).intValue();
					String key = (String) duplicates.get(slotIndex);
					((Map) this.chartSeries.get(slotIndex)).remove(key);
				}
			}

		}

		/**
		 * Starts the hour view: sets range and mode to 1, shows the loading views, enables only
		 * the left arrow because the newest hours come first, highlights the hour tab and submits
		 * the window query. It also submits SummaryEnergyFetchTask on fetchExecutor, with no order
		 * between the two tasks. The hour tab calls loadHourRange instead, so this second task is
		 * not resubmitted there.
		 */
		final void loadHourData() {
			this.selectedRange = 1;
			viewMode = 1;
			this.swipeHint.setVisibility(View.VISIBLE);
			this.loadingLayout.setVisibility(View.VISIBLE);
			this.leftArrow.setEnabled(true);
			this.rightArrow.setEnabled(false);
			this.hrTab.setTextColor(this.getResources().getColor(R.color.green));
			this.loadHourRange();
			this.fetchExecutor.execute(new SummaryEnergyFetchTask(this));
		}

		/**
		 * Current time in milliseconds, the same instant as new Date(); the load methods compare
		 * it with the start of each slot.
		 */
		private long nowMillis() {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			return cal.getTimeInMillis();
		}

		/**
		 * Builds a window of seven whole hours ending at the next full hour, padded by ten minutes
		 * on both sides, and leaves calendar at the window's local start; minutes and seconds are
		 * zeroed but milliseconds are kept. At local 10:23 with getUtcOffsetHours() returning 8,
		 * 11:00 becomes 03:00 and rangeEnd prints 03:10:00.00Z. Seven hours earlier is 20:00 of
		 * the previous day, so rangeStart prints 19:50:00.00Z, and calendar ends at 04:00 local.
		 */
		private void loadHourRange() {
			this.calendar.setTime(new Date());
			this.calendar.set(Calendar.MINUTE, 0);
			this.calendar.set(Calendar.SECOND, 0);
			this.calendar.add(Calendar.HOUR_OF_DAY, 1);
			this.calendar.add(Calendar.HOUR_OF_DAY, -getUtcOffsetHours());
			// 600000 ms is ten minutes.
			this.rangeEnd = this.isoFormat.format(new Date(this.calendar.getTime()
					.getTime() + 600000L));
			this.calendar.add(Calendar.HOUR_OF_DAY, -7);
			this.rangeStart = this.isoFormat.format(new Date(this.calendar.getTime()
					.getTime() - 600000L));
			this.calendar.add(Calendar.HOUR_OF_DAY, getUtcOffsetHours());
			this.loadMode = 0;
			this.queryExecutor.execute(this.queryTask);
		}

		/**
		 * Queries yesterday and today, from the midnight two days before the coming midnight up to
		 * that midnight, shifted to UTC. It then writes 49 hourly keys, from yesterday 00:00
		 * through tomorrow 00:00, into dayData. Keys already present are overwritten, but the map
		 * is not cleared, so keys from other dates stay.
		 */
		private void loadDayData() {
			this.swipeHint.setVisibility(View.VISIBLE);
			this.loadingLayout.setVisibility(View.VISIBLE);
			this.calendar.setTime(new Date());
			this.calendar.add(Calendar.DATE, 1);
			this.calendar.set(Calendar.HOUR_OF_DAY, 0);
			this.calendar.set(Calendar.MINUTE, 0);
			this.calendar.set(Calendar.SECOND, 0);
			// With add, Calendar.HOUR and HOUR_OF_DAY move time by the same amount.
			this.calendar.add(Calendar.HOUR, -getUtcOffsetHours());
			this.rangeEnd = this.isoFormat.format(this.calendar.getTime());
			this.calendar.add(Calendar.DATE, -2);
			this.rangeStart = this.isoFormat.format(this.calendar.getTime());
			long clock = this.nowMillis();
			// Undoing the offset leaves calendar at yesterday 00:00 local, the first key.
			this.calendar.add(Calendar.HOUR_OF_DAY, getUtcOffsetHours());

			for (int index = 0; index < 49; ++index) {
				int year = this.calendar.get(Calendar.YEAR);
				int month = this.calendar.get(Calendar.MONTH) + 1;
				int day = this.calendar.get(Calendar.DATE);
				int hour = this.calendar.get(Calendar.HOUR_OF_DAY);
				int minute = this.calendar.get(Calendar.MINUTE);
				String timeKey = year + "-"
						+ this.twoDigitFormat.format(month) + "-"
						+ this.twoDigitFormat.format(day) + "/"
						+ this.twoDigitFormat.format(hour) + ":"
						+ this.twoDigitFormat.format(minute);
				// Only a slot that started strictly before now gets 0.0; the current hour and
				// every later one get -1.0.
				this.dayData.put(timeKey, clock
						- this.calendar.getTimeInMillis() > 0L ? 0.0D : -1.0D);
				this.calendar.add(Calendar.HOUR_OF_DAY, 1);
			}

			this.loadMode = 1;
			this.queryExecutor.execute(this.queryTask);
		}

		/**
		 * Queries up to and including the coming Sunday. DAY_OF_WEEK runs from 1 for Sunday to 7
		 * for Saturday, so adding 8 minus it always reaches the next Sunday, a full week ahead
		 * when today is Sunday. On Wednesday the 12th this is Sunday the 16th: rangeEnd is the
		 * midnight starting the 17th, rangeStart is the 2nd, and 15 daily MM-d keys with unpadded
		 * days cover the 2nd to the 16th.
		 */
		private void loadWeekData() {
			this.swipeHint.setVisibility(View.VISIBLE);
			this.loadingLayout.setVisibility(View.VISIBLE);
			this.calendar.setTime(new Date());
			this.calendar.add(Calendar.DATE, 8 - this.calendar.get(Calendar.DAY_OF_WEEK));
			this.calendar.set(Calendar.HOUR_OF_DAY, 0);
			this.calendar.set(Calendar.MINUTE, 0);
			this.calendar.set(Calendar.SECOND, 0);
			this.calendar.add(Calendar.HOUR_OF_DAY, -getUtcOffsetHours());
			// format receives a Long here, which DateFormat treats as a millisecond count;
			// 86400000 ms is one day.
			this.rangeEnd = this.isoFormat.format(Long.valueOf(this.calendar
					.getTimeInMillis() + 86400000L));
			this.calendar.add(Calendar.DATE, -14);
			this.rangeStart = this.isoFormat.format(this.calendar.getTime());
			this.calendar.add(Calendar.HOUR_OF_DAY, getUtcOffsetHours());
			long clock = this.nowMillis();

			for (int index = 0; index < 15; ++index) {
				int month = this.calendar.get(Calendar.MONTH) + 1;
				int day = this.calendar.get(Calendar.DATE);
				String timeKey = this.twoDigitFormat.format(month) + "-"
						+ day;
				this.weekData.put(timeKey, clock
						- this.calendar.getTimeInMillis() > 0L ? 0.0D : -1.0D);
				this.calendar.add(Calendar.DATE, 1);
			}

			this.loadMode = 2;
			this.queryExecutor.execute(this.queryTask);
		}

		/**
		 * Queries the previous and the current month, from the first of the previous month to the
		 * first of the next, and writes one MM-d key per day into monthData; in a non-leap March
		 * that is 28 plus 31 days, keys 02-1 through 03-31. It shares loadMode 2 with the week
		 * query.
		 */
		private void loadMonthData() {
			this.swipeHint.setVisibility(View.VISIBLE);
			this.loadingLayout.setVisibility(View.VISIBLE);
			this.calendar.setTime(new Date());
			this.calendar.add(Calendar.MONTH, 1);
			this.calendar.set(Calendar.DATE, 1);
			this.calendar.set(Calendar.HOUR_OF_DAY, 0);
			this.calendar.set(Calendar.MINUTE, 0);
			this.calendar.set(Calendar.SECOND, 0);
			this.calendar.add(Calendar.HOUR_OF_DAY, -getUtcOffsetHours());
			this.rangeEnd = this.isoFormat.format(this.calendar.getTime());
			// The offset is undone before stepping months, so the step starts from the 1st. With
			// an offset of 8 in September, stepping from the shifted 30 September 16:00 would
			// reach 30 July 16:00 and a start on 31 July, while stepping from 1 October reaches 1
			// August.
			this.calendar.add(Calendar.HOUR_OF_DAY, getUtcOffsetHours());
			this.calendar.add(Calendar.MONTH, -2);
			this.calendar.add(Calendar.HOUR_OF_DAY, -getUtcOffsetHours());
			this.rangeStart = this.isoFormat.format(this.calendar.getTime());
			// Loop length is the current month plus the previous one, read from a fresh calendar
			// rather than the shifted one.
			int days = daysInMonthOffset(0) + daysInMonthOffset(1);
			this.calendar.add(Calendar.HOUR_OF_DAY, getUtcOffsetHours());
			long clock = this.nowMillis();

			for (int index = 0; index < days; ++index) {
				int month = this.calendar.get(Calendar.MONTH) + 1;
				int day = this.calendar.get(Calendar.DATE);
				String timeKey = this.twoDigitFormat.format(month) + "-"
						+ day;
				this.monthData.put(timeKey, clock
						- this.calendar.getTimeInMillis() > 0L ? 0.0D : -1.0D);
				this.calendar.add(Calendar.DATE, 1);
			}

			this.loadMode = 2;
			this.queryExecutor.execute(this.queryTask);
		}

		/**
		 * Same pattern over three months, from the first of the month two before the current one
		 * to the first of the next month, with one MM-d key per day; dayCounts, set by the
		 * three-month tab, holds the same three month lengths. It shows the loading layout but not
		 * the swipe hint, and uses loadMode 2.
		 */
		private void loadThreeMonthData() {
			this.loadingLayout.setVisibility(View.VISIBLE);
			this.calendar.setTime(new Date());
			this.calendar.set(Calendar.DATE, 1);
			this.calendar.set(Calendar.HOUR_OF_DAY, 0);
			this.calendar.set(Calendar.MINUTE, 0);
			this.calendar.set(Calendar.SECOND, 0);
			this.calendar.add(Calendar.MONTH, 1);
			this.calendar.add(Calendar.HOUR_OF_DAY, -getUtcOffsetHours());
			this.rangeEnd = this.isoFormat.format(this.calendar.getTime());
			this.calendar.add(Calendar.HOUR_OF_DAY, getUtcOffsetHours());
			this.calendar.add(Calendar.MONTH, -3);
			this.calendar.add(Calendar.HOUR_OF_DAY, -getUtcOffsetHours());
			this.rangeStart = this.isoFormat.format(this.calendar.getTime());
			this.calendar.add(Calendar.HOUR_OF_DAY, getUtcOffsetHours());
			int days = daysInMonthOffset(0) + daysInMonthOffset(1)
					+ daysInMonthOffset(2);
			long clock = this.nowMillis();

			for (int index = 0; index < days; ++index) {
				int month = this.calendar.get(Calendar.MONTH) + 1;
				int day = this.calendar.get(Calendar.DATE);
				String timeKey = this.twoDigitFormat.format(month) + "-"
						+ day;
				this.threeMonthData.put(timeKey, clock
						- this.calendar.getTimeInMillis() > 0L ? 0.0D : -1.0D);
				this.calendar.add(Calendar.DATE, 1);
			}

			this.loadMode = 2;
			this.queryExecutor.execute(this.queryTask);
		}

		/**
		 * Six monthly keys from five months back through the current month, written as year-M with
		 * the month unpadded. A month gets 0.0 once its first day has begun, so the current month,
		 * already begun, is 0.0 as well.
		 */
		private void loadSixMonthData() {
			this.loadingLayout.setVisibility(View.VISIBLE);
			this.calendar.setTime(new Date());
			this.calendar.set(Calendar.DATE, 1);
			this.calendar.set(Calendar.HOUR_OF_DAY, 0);
			this.calendar.set(Calendar.MINUTE, 0);
			this.calendar.set(Calendar.SECOND, 0);
			this.calendar.add(Calendar.MONTH, 1);
			this.calendar.add(Calendar.HOUR_OF_DAY, -getUtcOffsetHours());
			this.rangeEnd = this.isoFormat.format(this.calendar.getTime());
			this.calendar.add(Calendar.HOUR_OF_DAY, getUtcOffsetHours());
			this.calendar.add(Calendar.MONTH, -6);
			this.calendar.add(Calendar.HOUR_OF_DAY, -getUtcOffsetHours());
			this.rangeStart = this.isoFormat.format(this.calendar.getTime());
			this.calendar.add(Calendar.HOUR_OF_DAY, getUtcOffsetHours());
			long clock = this.nowMillis();

			for (int index = 0; index < 6; ++index) {
				int year = this.calendar.get(Calendar.YEAR);
				int month = this.calendar.get(Calendar.MONTH) + 1;
				String timeKey = String.valueOf(year + "-" + month);
				this.sixMonthData.put(timeKey, clock
						- this.calendar.getTimeInMillis() > 0L ? 0.0D : -1.0D);
				this.calendar.add(Calendar.MONTH, 1);
			}

			this.loadMode = 3;
			this.queryExecutor.execute(this.queryTask);
		}

		/**
		 * Calendar-year view: the window runs from 1 January to the next 1 January, with twelve
		 * keys from year-1 to year-12, and months not yet begun get -1.0.
		 */
		private void loadYearData() {
			this.loadingLayout.setVisibility(View.VISIBLE);
			this.calendar.setTime(new Date());
			this.calendar.add(Calendar.YEAR, 1);
			this.calendar.set(Calendar.MONTH, 0);
			this.calendar.set(Calendar.DATE, 1);
			this.calendar.set(Calendar.HOUR_OF_DAY, 0);
			this.calendar.set(Calendar.MINUTE, 0);
			this.calendar.set(Calendar.SECOND, 0);
			this.calendar.add(Calendar.HOUR_OF_DAY, -getUtcOffsetHours());
			this.rangeEnd = this.isoFormat.format(this.calendar.getTime());
			this.calendar.add(Calendar.MONTH, -12);
			this.rangeStart = this.isoFormat.format(this.calendar.getTime());
			this.calendar.add(Calendar.HOUR_OF_DAY, getUtcOffsetHours());
			long clock = this.nowMillis();

			for (int index = 0; index < 12; ++index) {
				int year = this.calendar.get(Calendar.YEAR);
				int month = this.calendar.get(Calendar.MONTH) + 1;
				String timeKey = String.valueOf(year + "-" + month);
				this.yearData.put(timeKey, clock
						- this.calendar.getTimeInMillis() > 0L ? 0.0D : -1.0D);
				this.calendar.add(Calendar.MONTH, 1);
			}

			this.loadMode = 3;
			this.queryExecutor.execute(this.queryTask);
		}

		/**
		 * The year view stretched back 24 months: from 1 January of last year to 1 January of next
		 * year, with one key for each month of both years.
		 */
		private void loadTwoYearData() {
			this.loadingLayout.setVisibility(View.VISIBLE);
			this.calendar.setTime(new Date());
			this.calendar.add(Calendar.YEAR, 1);
			this.calendar.set(Calendar.MONTH, 0);
			this.calendar.set(Calendar.DATE, 1);
			this.calendar.set(Calendar.HOUR_OF_DAY, 0);
			this.calendar.set(Calendar.MINUTE, 0);
			this.calendar.set(Calendar.SECOND, 0);
			this.calendar.add(Calendar.HOUR_OF_DAY, -getUtcOffsetHours());
			this.rangeEnd = this.isoFormat.format(this.calendar.getTime());
			this.calendar.add(Calendar.MONTH, -24);
			this.rangeStart = this.isoFormat.format(this.calendar.getTime());
			this.calendar.add(Calendar.HOUR_OF_DAY, getUtcOffsetHours());
			long clock = this.nowMillis();

			for (int index = 0; index < 24; ++index) {
				int year = this.calendar.get(Calendar.YEAR);
				int month = this.calendar.get(Calendar.MONTH) + 1;
				String timeKey = String.valueOf(year + "-" + month);
				this.twoYearData.put(timeKey, clock
						- this.calendar.getTimeInMillis() > 0L ? 0.0D : -1.0D);
				this.calendar.add(Calendar.MONTH, 1);
			}

			this.loadMode = 3;
			this.queryExecutor.execute(this.queryTask);
		}

		/**
		 * Order matters here: extras, calendar, httpClient and device are set before initViews,
		 * which reads extras and may start the hour load. extras comes from the bundle extra named
		 * bundle; device is looked up by serial in the inherited devices map, and initViews copes
		 * with a null result.
		 */
		@Override
		protected void onInit(Bundle savedInstanceState) {
			setContentView(R.layout.activity_summary);
			this.extras = getIntent().getBundleExtra("bundle");

			this.calendar = Calendar.getInstance();
			this.httpClient = HttpClient.getInstance();
			this.deviceUuid = this.extras.getString("uuid");

			this.device = devices.get(this.extras.getString("serial"));
			this.timeZoneOffset = getUtcOffsetHours();

			this.initViews();
		}

		/**
		 * Handles what 1007, whose obj carries a device serial; only a serial equal to this
		 * screen's updates the power and status text. The device is read back from devices, so an
		 * entry must exist for that serial.
		 */
		@Override
		protected void onDeviceMessage(Message msg) {
			switch (msg.what) {
			case 1007:
				String serial = String.valueOf(msg.obj);
				if (this.extras.getString("serial").equals(serial)) {
					DeviceInfo info = devices.get(serial);
					this.powerView.setText(String.valueOf(info.power + " W"));
					// ON or OFF comes from state and applies only while the device is
					// online.
					this.onlineView.setText(info.online ? (info.state == 1 ? "ON"
							: "OFF") : "OFFLINE");
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Pages the chart one step by sending uiHandler a message with what set to the range, arg2
		 * set to 2 and the target page in obj; only the hour, day, week and month ranges page. For
		 * hours, left steps hourIndex down while it is 2 to 7 and right steps it up while it is 1
		 * to 6, keeping it in 1 to 7, with slot 7 the newest. For day, week and month it sends
		 * page 0 or 1 without changing the stored index, and unlike onClick it does not clear the
		 * chart lists.
		 */
		public void stepTime(int direction) {
			Message msg;
			switch (direction) {
			case directionLeft:
				if (this.selectedRange == 1 && this.hourIndex <= 7 && this.hourIndex > 1) {
					if (!this.chartSeries.isEmpty()) {
						--this.hourIndex;
						msg = this.uiHandler.obtainMessage();
						msg.what = 1;
						msg.arg2 = 2;
						msg.obj = Integer.valueOf(this.hourIndex);
						this.uiHandler.sendMessage(msg);
					}
				} else if (this.selectedRange == 2 && this.dayIndex >= 1) {
					if (!this.dayData.isEmpty()) {
						msg = this.uiHandler.obtainMessage();
						msg.what = 2;
						msg.arg2 = 2;
						msg.obj = Integer.valueOf(0);
						this.uiHandler.sendMessage(msg);
					}
				} else if (this.selectedRange == 3 && this.weekIndex == 1) {
					if (!this.weekData.isEmpty()) {
						msg = this.uiHandler.obtainMessage();
						msg.what = 3;
						msg.arg2 = 2;
						msg.obj = Integer.valueOf(0);
						this.uiHandler.sendMessage(msg);
					}
				} else if (this.selectedRange == 4 && this.monthIndex == 1
						&& !this.monthData.isEmpty()) {
					msg = this.uiHandler.obtainMessage();
					msg.what = 4;
					msg.arg2 = 2;
					msg.obj = Integer.valueOf(0);
					this.uiHandler.sendMessage(msg);
				}
				break;
			case directionRight:
				Log.e("SummaryActivity", " ");
				if (this.selectedRange == 1 && this.hourIndex > 0 && this.hourIndex < 7) {
					if (!this.chartSeries.isEmpty()) {
						++this.hourIndex;
						msg = this.uiHandler.obtainMessage();
						msg.what = 1;
						msg.arg2 = 2;
						msg.obj = Integer.valueOf(this.hourIndex);
						this.uiHandler.sendMessage(msg);
					}
				} else if (this.selectedRange == 2 && this.dayIndex == 0) {
					if (!this.dayData.isEmpty()) {
						msg = this.uiHandler.obtainMessage();
						msg.what = 2;
						msg.arg2 = 2;
						msg.obj = Integer.valueOf(1);
						this.uiHandler.sendMessage(msg);
					}
				} else if (this.selectedRange == 3 && this.weekIndex == 0) {
					if (!this.weekData.isEmpty()) {
						msg = this.uiHandler.obtainMessage();
						msg.what = 3;
						msg.arg2 = 2;
						msg.obj = Integer.valueOf(1);
						this.uiHandler.sendMessage(msg);
					}
				} else if (this.selectedRange == 4 && this.monthIndex == 0 && !this.monthData.isEmpty()) {
					Log.e("SummaryActivity", "右点击 " + this.weekIndex);
					msg = this.uiHandler.obtainMessage();
					msg.what = 4;
					msg.arg2 = 2;
					msg.obj = Integer.valueOf(1);
					this.uiHandler.sendMessage(msg);
				}
				break;
			default:
				break;
			}

		}

		/**
		 * Dispatches by view id: back finishes the activity; any other view first blanks the max
		 * label and both chart lists, then the arrows page and the tabs switch range.
		 */
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.back) {
				this.finish();
			} else {
				this.maxYLabel.setText("");
				this.xLabels.clear();
				this.yValues.clear();
				if (v.getId() == R.id.back) {
					finish();
				} else {
					Message msg;
					// Arrow paging differs slightly from stepTime: left steps hourIndex down while
					// it is 1 to 7, right steps it up whenever it is above 0, and the left day
					// arrow needs dayIndex to be exactly 1.
					if (v.getId() == R.id.left) {
						if (this.selectedRange == 1 && this.hourIndex <= 7
								&& this.hourIndex > 0) {
							if (!this.chartSeries.isEmpty()) {
								--this.hourIndex;
								msg = this.uiHandler.obtainMessage();
								msg.what = 1;
								msg.arg2 = 2;
								msg.obj = Integer.valueOf(this.hourIndex);
								this.uiHandler.sendMessage(msg);
							}
						} else if (this.selectedRange == 2 && this.dayIndex == 1) {
							if (!this.dayData.isEmpty()) {
								msg = this.uiHandler.obtainMessage();
								msg.what = 2;
								msg.arg2 = 2;
								msg.obj = Integer.valueOf(0);
								this.uiHandler.sendMessage(msg);
							}
						} else if (this.selectedRange == 3 && this.weekIndex == 1) {
							if (!this.weekData.isEmpty()) {
								msg = this.uiHandler.obtainMessage();
								msg.what = 3;
								msg.arg2 = 2;
								msg.obj = Integer.valueOf(0);
								this.uiHandler.sendMessage(msg);
							}
						} else if (this.selectedRange == 4 && this.monthIndex == 1
								&& !this.monthData.isEmpty()) {
							msg = this.uiHandler.obtainMessage();
							msg.what = 4;
							msg.arg2 = 2;
							msg.obj = Integer.valueOf(0);
							this.uiHandler.sendMessage(msg);
						}
					} else if (v.getId() == R.id.right) {
						if (this.selectedRange == 1 && this.hourIndex > 0) {
							if (!this.chartSeries.isEmpty()) {
								++this.hourIndex;
								msg = this.uiHandler.obtainMessage();
								msg.what = 1;
								msg.arg2 = 2;
								msg.obj = Integer.valueOf(this.hourIndex);
								this.uiHandler.sendMessage(msg);
							}
						} else if (this.selectedRange == 2 && this.dayIndex == 0) {
							if (!this.dayData.isEmpty()) {
								msg = this.uiHandler.obtainMessage();
								msg.what = 2;
								msg.arg2 = 2;
								msg.obj = Integer.valueOf(1);
								this.uiHandler.sendMessage(msg);
							}
						} else if (this.selectedRange == 3 && this.weekIndex == 0) {
							if (!this.weekData.isEmpty()) {
								msg = this.uiHandler.obtainMessage();
								msg.what = 3;
								msg.arg2 = 2;
								msg.obj = Integer.valueOf(1);
								this.uiHandler.sendMessage(msg);
							}
						} else if (this.selectedRange == 4 && this.monthIndex == 0
								&& !this.monthData.isEmpty()) {
							Log.e("SummaryActivity", "右点击 " + this.weekIndex);
							msg = this.uiHandler.obtainMessage();
							msg.what = 4;
							msg.arg2 = 2;
							msg.obj = Integer.valueOf(1);
							this.uiHandler.sendMessage(msg);
						}
					} else {
						// Tab click: selectedRange is reset first, so the three-month and longer
						// tabs, which never set it, leave arrows and swipes inactive. Without a
						// device uuid nothing more happens; otherwise the layout is disabled,
						// every tab turns white and the chosen one green.
						this.selectedRange = 0;
						if (this.deviceUuid == null) {
							Log.e("SummaryActivity", "请激活该设备...");
						} else {
							this.summaryLayout.setEnabled(false);
							Iterator iterator = this.tabViews.iterator();

							while (iterator.hasNext()) {
								TextView tab = (TextView) iterator.next();
								tab.setTextColor(this.getResources().getColor(
										R.color.white));
							}

							// Each tab reuses its cached map when that map is non-empty and its
							// maximum is not 0.0, sending uiHandler a redraw message; otherwise it
							// runs its load method. The hour tab calls loadHourRange directly, so
							// it shows the loading views itself.
							switch (v.getId()) {
							case R.id.hr:
								this.chartView.updateChart(this.yValues,
										this.xLabels, 0.0D);
								this.selectedRange = 1;
								this.leftArrow.setEnabled(true);
								this.rightArrow.setEnabled(false);
								this.hrTab.setTextColor(this.getResources().getColor(
										R.color.green));
								viewMode = 1;
								if (!this.hourlyData.isEmpty()) {
									this.maxValue = maxValueOf(this.hourlyData);
									if (this.maxValue == 0.0D) {
										this.swipeHint.setVisibility(View.VISIBLE);
										this.loadingLayout
												.setVisibility(View.VISIBLE);
										this.loadHourRange();
									} else {
										msg = this.uiHandler.obtainMessage();
										msg.what = 1;
										msg.arg2 = 2;
										msg.obj = Integer
												.valueOf(this.hourIndex);
										this.uiHandler.sendMessage(msg);
									}
								} else {
									this.swipeHint.setVisibility(View.VISIBLE);
									this.loadingLayout.setVisibility(View.VISIBLE);
									this.loadHourRange();
								}

								return;
							case R.id.day:
								this.chartView.updateChart(this.yValues,
										this.xLabels, 0.0D);
								this.selectedRange = 2;
								this.dayTab.setTextColor(this.getResources().getColor(
										R.color.green));
								this.leftArrow.setEnabled(true);
								this.rightArrow.setEnabled(false);
								this.leftArrow.setVisibility(View.VISIBLE);
								this.rightArrow.setVisibility(View.INVISIBLE);
								viewMode = 2;
								if (this.dayData.isEmpty()) {
									this.loadDayData();
								} else {
									this.maxValue = maxValueOf(this.dayData);
									if (this.maxValue == 0.0D) {
										this.loadDayData();
									} else {
										msg = this.uiHandler.obtainMessage();
										msg.what = 2;
										msg.arg2 = 2;
										msg.obj = Integer
												.valueOf(this.dayIndex);
										this.uiHandler.sendMessage(msg);
									}
								}

								return;
							case R.id.wk:
								this.chartView.updateChart(this.yValues,
										this.xLabels, 0.0D);
								this.weekTab.setTextColor(this.getResources().getColor(
										R.color.green));
								this.selectedRange = 3;
								viewMode = 3;
								if (this.weekData.isEmpty()) {
									this.loadWeekData();
								} else {
									this.maxValue = maxValueOf(this.weekData);
									if (this.maxValue == 0.0D) {
										this.loadWeekData();
									} else {
										msg = this.uiHandler.obtainMessage();
										msg.what = 3;
										msg.arg2 = 2;
										msg.obj = Integer
												.valueOf(this.weekIndex);
										this.uiHandler.sendMessage(msg);
									}
								}

								this.leftArrow.setEnabled(true);
								this.rightArrow.setEnabled(false);
								this.leftArrow.setVisibility(View.VISIBLE);
								this.rightArrow.setVisibility(View.INVISIBLE);
								return;
							case R.id.mth:
								this.chartView.updateChart(this.yValues,
										this.xLabels, 0.0D);
								this.leftArrow.setEnabled(true);
								this.rightArrow.setEnabled(false);
								this.monthTab.setTextColor(this.getResources().getColor(
										R.color.green));
								this.selectedRange = 4;
								viewMode = 4;
								if (this.monthData.isEmpty()) {
									this.loadMonthData();
								} else {
									this.maxValue = maxValueOf(this.monthData);
									if (this.maxValue == 0.0D) {
										this.loadMonthData();
									} else {
										msg = this.uiHandler.obtainMessage();
										msg.what = 4;
										msg.arg2 = 2;
										msg.obj = Integer
												.valueOf(this.monthIndex);
										this.uiHandler.sendMessage(msg);
									}
								}

								return;
							case R.id.mth3:
								this.chartView.updateChart(this.yValues,
										this.xLabels, 0.0D);
								this.leftArrow.setVisibility(View.INVISIBLE);
								this.rightArrow.setVisibility(View.INVISIBLE);
								this.threeMonthTab.setTextColor(this.getResources()
										.getColor(R.color.green));
								viewMode = 5;
								// Month lengths, newest first: the current month, the month
								// before, and the one before that.
								this.dayCounts = new int[] {
										daysInMonthOffset(0),
										daysInMonthOffset(1),
										daysInMonthOffset(2) };
								if (this.threeMonthData.isEmpty()) {
									this.loadThreeMonthData();
								} else {
									this.maxValue = maxValueOf(this.threeMonthData);
									if (this.maxValue == 0.0D) {
										this.loadThreeMonthData();
									} else {
										// Messages for the three-month and longer ranges carry no
										// page in obj.
										msg = this.uiHandler.obtainMessage();
										msg.what = 5;
										msg.arg2 = 2;
										this.uiHandler.sendMessage(msg);
									}
								}

								return;
							case R.id.mth6:
								this.chartView.updateChart(this.yValues,
										this.xLabels, 0.0D);
								this.leftArrow.setVisibility(View.INVISIBLE);
								this.rightArrow.setVisibility(View.INVISIBLE);
								this.sixMonthTab.setTextColor(this.getResources()
										.getColor(R.color.green));
								viewMode = 6;
								if (this.sixMonthData.isEmpty()) {
									this.loadSixMonthData();
								} else {
									this.maxValue = maxValueOf(this.sixMonthData);
									if (this.maxValue == 0.0D) {
										this.loadSixMonthData();
									} else {
										msg = this.uiHandler.obtainMessage();
										msg.what = 6;
										msg.arg2 = 2;
										this.uiHandler.sendMessage(msg);
									}
								}

								return;
							case R.id.yr1:
								this.chartView.updateChart(this.yValues,
										this.xLabels, 0.0D);
								this.leftArrow.setVisibility(View.INVISIBLE);
								this.rightArrow.setVisibility(View.INVISIBLE);
								this.yearTab.setTextColor(this.getResources()
										.getColor(R.color.green));
								viewMode = 7;
								if (this.yearData.isEmpty()) {
									this.loadYearData();
								} else {
									this.maxValue = maxValueOf(this.yearData);
									if (this.maxValue == 0.0D) {
										this.loadYearData();
									} else {
										msg = this.uiHandler.obtainMessage();
										msg.what = 7;
										msg.arg2 = 2;
										this.uiHandler.sendMessage(msg);
									}
								}

								return;
							case R.id.yr2:
								this.chartView.updateChart(this.yValues,
										this.xLabels, 0.0D);
								this.leftArrow.setVisibility(View.INVISIBLE);
								this.rightArrow.setVisibility(View.INVISIBLE);
								this.twoYearTab.setTextColor(this.getResources()
										.getColor(R.color.green));
								viewMode = 8;
								if (this.twoYearData.isEmpty()) {
									this.loadTwoYearData();
								} else {
									this.maxValue = maxValueOf(this.twoYearData);
									if (this.maxValue == 0.0D) {
										this.loadTwoYearData();
									} else {
										msg = this.uiHandler.obtainMessage();
										msg.what = 8;
										msg.arg2 = 2;
										this.uiHandler.sendMessage(msg);
									}
								}

								return;
							default:
								break;
							}
						}
					}
				}
			}

		}

		/**
		 * Runs each time the activity becomes visible. While no account uuid or token is known, it
		 * shows a registration dialog, hides the swipe hint and arrows, broadcasts a
		 * USER_REGISTER_PHONE intent and posts registerTimeout to run after 15 seconds. It uses
		 * views bound by initViews, so those must already be set.
		 */
		@Override
		protected void onStart() {
			super.onStart();
			if (this.accountName == null
					|| this.accountKey == null
					|| "".equals(this.accountName)
					|| "".equals(this.accountKey)) {
				this.registerDialog = (new LoadingDialog(this))
						.build(this);
				this.registerDialog
						.setMessage(this.getString(R.string.register_phone));
				this.swipeHint.setVisibility(View.INVISIBLE);
				this.leftArrow.setVisibility(View.INVISIBLE);
				this.rightArrow.setVisibility(View.INVISIBLE);
				this.registerDialog.show();
				Log.e("SummaryActivity", "开始注册手机.....");
				this.sendBroadcast(new Intent("USER_REGISTER_PHONE"));
				this.uiHandler.postDelayed(this.registerTimeout, 15000L);
			}

		}
	}
