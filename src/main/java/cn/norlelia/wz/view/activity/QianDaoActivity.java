/*
 * Drives the daily sign-in screen: every onResume reloads the sign state through SignInfoCallback,
 * which builds the page and calls back into doSign, showTaskDialog, showRewardTipDialog and
 * claimRedEnvelope. Signing and claiming post to the server, then show a reward or cash-result
 * dialog and call onResume again to refresh. Claiming needs a bound WeChat account; binding
 * launches WeChat authorization and sets bindPending so the next onResume hides the loading
 * indicator. The sign-result dialog can request calendar permissions, after which server-supplied
 * reminder events are synced into the device calendar.
 */
package cn.norlelia.wz.view.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ad.AdBanner;
import app.rewardvideo.RewardVideoManager;

import cn.norlelia.wz.view.BaseActivity;
import cn.norlelia.wz.view.dialog.RewardDialog;
import cn.norlelia.wz.view.dialog.ShareDialog;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import config.AppConfig;

import storage.LocalStorage;

import http.HttpCallback;
import http.HttpRequest;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import util.AppUtils;
import utils.CalendarUtils;

import tips.DialogCallback;

import top.torlemex.ydcy.R;

// 签到
public class QianDaoActivity extends BaseActivity {
	/**
	 * Banner created in onLoad and released in onDestroy.
	 */
	private AdBanner adBanner;
	/**
	 * Package-private so SignInfoCallback can read and clear it; set in onLoad from the launching
	 * intent and consumed by the first load that finds the user not yet signed.
	 */
	boolean autoSign = false;
	/**
	 * True only between launching WeChat authorization in claimRedEnvelope and the next onResume,
	 * which clears it and hides the loading indicator left showing for the bind.
	 */
	private boolean bindPending = false;

	/**
	 * 展示提现结果
	 */
	private void showCashResultDialog(String amount, final int status) {
		// status selects the texts: 1 promises arrival within about ten seconds, 2 means review
		// and payment within 1-3 working days, and any other value, such as 3, shows the finished
		// image, hides the time label and says the money has been paid.
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		final AlertDialog mAlertDialog = dialog.create();
		final Window window = mAlertDialog.getWindow();
		// The custom layout is set only after show(), because an AlertDialog installs its own
		// content when first shown and would replace a layout set earlier.
		mAlertDialog.show();
		window.setContentView(R.layout.dialog_xianjin);
		// Back and outside taps cannot close it; the channel view is the one wired to dismiss it.
		mAlertDialog.setCancelable(false);
		setText(window, com.kwad.sdk.R.id.title, "恭喜获得签到红包");
		window.findViewById(R.id.ico).setVisibility(View.GONE);
		window.findViewById(R.id.show_money).setVisibility(View.VISIBLE);
		setText(window, R.id.money, amount);
		((ImageView) window.findViewById(R.id.step)).setImageResource(status == 3 ? R.drawable.dialog_xianjin_finish : status == 1 ? R.drawable.dialog_xianjin_step : R.drawable.dialog_xianjin_step_sh);
		setText(window, com.kwad.sdk.R.id.time, status == 1 ? "预计需10秒" : "预计需1-3个工作日");
		TextView textView = (TextView) window.findViewById(com.kwad.sdk.R.id.time);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
		// The time label's left margin follows its text: 137dp for the short estimate of status 1,
		// 125dp for every other status, converted to pixels through diptopx.
		layoutParams.leftMargin = diptopx(status == 1 ? 137 : 125);
		textView.setLayoutParams(layoutParams);
		window.findViewById(com.kwad.sdk.R.id.time).setVisibility(status == 3 ? View.GONE : View.VISIBLE);
		setText(window, R.id.tip, status == 1 ? "预计10秒内到账，请留意您的微信钱包" : status == 2 ? "我们将在1-3个工作日内审核并打款，请留意您的微信钱包" : "已打款到您的微信钱包，请查看微信零钱明细");
		window.findViewById(R.id.channel).setOnClickListener(v -> dismissCashDialog(mAlertDialog, v));
	}

	/**
	 * 展示签到结果
	 */
	private void showSignResultDialog(String amount, final int status) {
		// Same show-then-setContentView order and status-to-tip mapping as the cash dialog; its
		// button leads to requestCalendarPermission, which closes this dialog on versions above M.
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		final AlertDialog mAlertDialog = dialog.create();
		final Window window = mAlertDialog.getWindow();
		mAlertDialog.show();
		window.setContentView(R.layout.dialog_xianjin_qiandao);
		mAlertDialog.setCancelable(false);
		setText(window, R.id.tip, status == 1 ? "预计10秒内到账，请留意您的微信钱包" : status == 2 ? "我们将在1-3个工作日内审核并打款，请留意您的微信钱包" : "已打款到您的微信钱包，请查看微信零钱明细");
		window.findViewById(R.id.btn).setOnClickListener(v -> requestCalendarPermission(mAlertDialog, v));
		window.findViewById(R.id.channel).setOnClickListener(v -> dismissSignResultDialog(mAlertDialog, v));
	}

	/**
	 * Posts a sign-in to the same path loadSignInfo reads with GET. alertDialog is the task dialog
	 * to close on success, or null when signing directly or after a reward ad.
	 */
	final void doSign(AlertDialog alertDialog) {
		new HttpRequest(mActivity, new HttpCallback() {
			@Override
			public void onSuccess(ArrayMap<String, Object> response) {
				// 更新信息
				QianDaoActivity.this.onResume();
				if (alertDialog != null) alertDialog.dismiss();
				// 显示红包
				RewardDialog.getInstance().requestAndShow(mContext, parseint(response.get("double")), parseint(response.get("coin")), Float.parseFloat(tostring(response.get("fragment"))), Float.parseFloat(tostring(response.get("amount"))), tostring(response.get("ticket")), "签到成功", new RewardDialog.RewardListener() {
					@Override
					public void onComplete() {
						QianDaoActivity.this.onResume();
					}
				});
			}
		}).request("https://api.example/api/v3/reward/sign", null);
	}

	/**
	 * 领取签到红包
	 */
	final void claimRedEnvelope(final int id, final AlertDialog alertDialog, final boolean isWithdraw) {
		// With no cached user info nothing happens. id names the bonus to claim, alertDialog is
		// closed on success when not null, and isWithdraw picks which result dialog appears.
		if (AppConfig.userInfo != null) {
			// 检测绑定微信
			if (parseint(AppConfig.userInfo.get("has_wechat")) != 1) {
				// 未绑定
				showTipsDialog("提示", "直接提现到您的微信钱包，请先绑定提现微信号", "去绑定", false, new DialogCallback() {
					@Override
					public void onCancel(AlertDialog dialog) {
						dialog.dismiss();
					}

					@Override
					public void onConfirm(AlertDialog dialog) {
						// When checkWeChatInstalled returns false the prompt stays open and no
						// authorization is sent.
						if (AppUtils.checkWeChatInstalled(mContext, false, "绑定失败，请先安装微信")) {
							// Set before launching so the onResume reached on returning from
							// WeChat hides the loading indicator shown next.
							bindPending = true;
							AppUtils.showLoading(mContext);
							// 请求微信授权绑定
							String randomBindState = "qmxx251030_bind_" + (new SecureRandom().nextInt(899999999) + 100000000);
							AppConfig.wxState = randomBindState;
							SendAuth.Req req = new SendAuth.Req();
							req.scope = "snsapi_userinfo";
							req.state = randomBindState;
							AppUtils.getWxApi(mContext).sendReq(req);
							dialog.dismiss();
						}
					}
				});
			} else {
				// The indicator is hidden again in both onError overloads and in onSuccess.
				AppUtils.showLoading(mContext);
				new HttpRequest(mContext, new HttpCallback() {
					@Override
					public void onError() {
						AppUtils.hideLoading();
					}

					@Override
					public void onError(ArrayMap<String, Object> map, Context context) {
						// super keeps HttpCallback's own handling of an error response before the
						// indicator is hidden.
						super.onError(map, context);
						AppUtils.hideLoading();
					}

					@Override
					public void onSuccess(ArrayMap<String, Object> response) {
						AppUtils.hideLoading();
						if (alertDialog != null) alertDialog.dismiss();
						// 领取成功，展示结果
						if (isWithdraw) {
							// When isWithdraw is true (a bonus claimed from the sign page) the
							// sign-result dialog with its calendar offer is shown, otherwise the
							// cash dialog.
							showSignResultDialog(tostring(response.get("amount")), parseint(response.get("status")));
						} else {
							showCashResultDialog(tostring(response.get("amount")), parseint(response.get("status")));
						}
						// Refreshing afterwards reloads the bonus list, so each row's status is
						// rebuilt from the server's new response.
						QianDaoActivity.this.onResume();
					}
				}).request("https://api.example/api/v2/reward/sign/red_envelope", "id=" + id + "&" + AppUtils.getCommonParams(mContext));
			}
		}
	}


	// 同步签到日历事件
	private void syncCalendarReminders() {
		// 检查日历同步是否已开启
		if (AppConfig.calendarSync && hasCalendarPermission()) {
			// 判断版本
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				// 请求日历
				new HttpRequest(mActivity, new HttpCallback() {
					@Override
					public void onSuccess(ArrayMap<String, Object> response) {
						// Reached only when AppConfig.calendarSync is set, both calendar
						// permissions are granted and the SDK is above M; each device event is
						// looked up by its title alone.
						List<ArrayMap<String, Object>> events = (List<ArrayMap<String, Object>>) response.get("data");
						for (int i = 0; i < events.size(); i++) {
							// is_del equal to 1 removes the device event with that title; every
							// other entry is inserted or refreshed.
							if (parseint(events.get(i).get("is_del")) == 1) {
								// 已经停用该事件
								CalendarUtils.deleteEvent(mActivity, tostring(events.get(i).get("title")));
							} else {
								// 检查事件
								long eventTime = CalendarUtils.queryEventTime(mActivity, tostring(events.get(i).get("title")));
								// A result of 0 is taken as no existing event, so the entry is
								// inserted. remindertime and enddate arrive in seconds and are
								// multiplied by 1000, e.g. 3600 becomes 3,600,000 ms.
								if (eventTime == 0) {
									// 没有事件
									CalendarUtils.insertEvent(mActivity, tostring(events.get(i).get("title")), tostring(events.get(i).get("description")), Long.parseLong(tostring(events.get(i).get("remindertime"))) * 1000, Long.parseLong(tostring(events.get(i).get("enddate"))) * 1000, parseint(events.get(i).get("previousdate")), parseint(events.get(i).get("is_repeat")));
								} else {
									// 新的提醒时间晚于已有事件时重新设置，重复事件按13天后比较
									long newtime = Long.parseLong(tostring(events.get(i).get("remindertime"))) * 1000;
									if (parseint(events.get(i).get("is_repeat")) == 1) {
										// The product 1000*60*60*24*13 is 1,123,200,000, which
										// still fits in an int before being added to the long. For
										// a repeating event at time T, a new time of T plus 10
										// days is not re-inserted, while T plus 14 days is.
										eventTime += 1000 * 60 * 60 * 24 * 13;
									}
									// The comparison is strict, so an equal or earlier reminder
									// leaves the existing event untouched.
									if (newtime > eventTime) {
										// 更新时间
										CalendarUtils.insertEvent(mActivity, tostring(events.get(i).get("title")), tostring(events.get(i).get("description")), Long.parseLong(tostring(events.get(i).get("remindertime"))) * 1000, Long.parseLong(tostring(events.get(i).get("enddate"))) * 1000, parseint(events.get(i).get("previousdate")), parseint(events.get(i).get("is_repeat")));
									}
								}
							}
						}
					}
				}, "GET").request("https://api.example/api/v2/calendar/index", null);
			}
		}
	}

	// 检查是否有日历权限
	private boolean hasCalendarPermission() {
		// Both READ_CALENDAR and WRITE_CALENDAR must be granted; either one alone gives false.
		return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
	}

	// 加载签到信息
	private void loadSignInfo() {
		// SignInfoCallback renders the whole page from the response; this runs on every onResume.
		new HttpRequest(mActivity, new SignInfoCallback(this), "GET").request("https://api.example/api/v3/reward/sign", null);
	}

	// 关闭页面
	private void closeActivity(View v) {
		finish();
	}

	// 显示规则说明
	private void showRules(View v) {
		showTipsDialog("规则说明", "1.连续签到365天，领1000元现金红包，可提现；<br/>2.连续签到还能获得几个小红包，拆开直接到账您的微信钱包，部分被风控命中的用户会直接存入余额；<br/>3.需完成页面指定的小任务才能成功签到，禁止通过作弊等手段签到，一经发现则冻结收入并拉黑处理。", "好的", true, null);
	}

	private void dismissSignDialog(View v) {
		// signDialog is assigned in showTaskDialog before any listener that calls this exists.
		signDialog.dismiss();
	}

	private void onTaskClicked(int taskId, View v) {
		// Task id 1 opens a reward video with no callback, 4 opens ShareDialog, and any other id
		// finishes this page; the first two also close the task dialog.
		if (taskId == 1) {
			RewardVideoManager.getInstance().requestRewardAd(mContext, 5, "", null);
			signDialog.dismiss();
		} else if (taskId == 4) {
			startActivity(ShareDialog.class);
			signDialog.dismiss();
		} else {
			finish();
		}
	}

	private void onSignButtonClicked(int taskTotal, int taskProgress, View v) {
		// Signing is allowed only when progress equals the total, otherwise the tap does nothing.
		// The task dialog is passed so doSign closes it on success.
		if (taskTotal == taskProgress) {
			doSign(signDialog);
		}
	}

	private static void dismissOkDialog(AlertDialog alertDialog, View v) {
		alertDialog.dismiss();
	}

	private static void dismissRedEnvelopeDialog(AlertDialog alertDialog, View v) {
		alertDialog.dismiss();
	}

	private static void dismissCashDialog(AlertDialog alertDialog, View v) {
		alertDialog.dismiss();
	}

	private void requestCalendarPermission(AlertDialog alertDialog, View v) {
		// 判断版本
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			// calendarpre stays empty until onRequestPermissionsResult records a permanent denial.
			// While empty, the system prompt is shown with request code 1; afterwards, the app
			// settings screen opens with request code 0, handled in onActivityResult.
			if (strempty(LocalStorage.getInstance(mActivity).getString("calendarpre"))) {
				requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 1);
			} else {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
				intent.setData(uri);
				startActivityForResult(intent, 0);
			}
			// The dialog closes in both branches; on SDK M and below it stays open and only a
			// toast appears.
			alertDialog.dismiss();
		} else {
			AppUtils.showToast(mActivity, "您当前安卓版本较低，无法添加");
		}
	}

	private static void dismissSignResultDialog(AlertDialog alertDialog, View v) {
		alertDialog.dismiss();
	}

	// 显示签到任务
	private AlertDialog signDialog;
	/**
	 * Keeps the dialog in signDialog, which dismissSignDialog, onTaskClicked and
	 * onSignButtonClicked close. taskList holds the response's task rows; taskTotal and
	 * taskProgress drive the counter and the sign button.
	 */
	final void showTaskDialog(ArrayList<ArrayMap<String, Object>> taskList, final int taskTotal, final int taskProgress) {
		try {
			// A finishing activity gets no dialog, since its window may no longer accept one; any
			// exception below is printed and swallowed.
			if (isFinishing()) return;
			// 显示弹窗
			signDialog = new AlertDialog.Builder(mActivity).create();
			final Window window = signDialog.getWindow();
			signDialog.show();
			window.setContentView(R.layout.dialog_qiandao);
			signDialog.setCancelable(false);
			setText(window, R.id.tip, "(" + taskProgress + "/" + taskTotal + ")");
			// Equal counts give the active text, white color and filled background; otherwise the
			// button shows grey text on a framed background.
			setText(window, R.id.btn, taskTotal == taskProgress ? "立即签到" : "完成上述任务并签到");
			((TextView) window.findViewById(R.id.btn)).setTextColor(Color.parseColor(taskTotal == taskProgress ? "#ffffff" : "#666666"));
			window.findViewById(R.id.btn).setBackgroundResource(taskTotal == taskProgress ? R.drawable.dialog_qiandao_btn : R.drawable.dialog_qiandao_frame_btn);
			window.findViewById(R.id.btn).setOnClickListener(v -> onSignButtonClicked(taskTotal, taskProgress, v));
			window.findViewById(R.id.channel).setOnClickListener(v -> dismissSignDialog(v));
			LinearLayout synctaskcontent = (LinearLayout) window.findViewById(com.kwad.sdk.R.id.content);
			synctaskcontent.removeAllViews();
			for (int i = 0; i < taskList.size(); i++) {
				ArrayMap<String, Object> item = taskList.get(i);
				View qianxunview = View.inflate(mActivity, R.layout.item_qiandao_task, null);
				int taskNum = parseint(item.get("num"));
				int taskStatus = parseint(item.get("progress"));
				final int taskId = parseint(item.get("id"));
				setText(qianxunview, com.kwad.sdk.R.id.title, item.get("name"));
				setText(qianxunview, R.id.desc, item.get("note"));
				// The counter turns red once any progress exists and stays grey at zero, e.g. 0/3
				// grey, 1/3 red.
				setText(qianxunview, R.id.jindu, "<font color='" + (taskStatus > 0 ? "#f93232" : "#999999") + "'>已完成" + taskStatus + "/" + taskNum + "</font>");
				// A task counts as done when progress reaches or passes num; done rows get no
				// click listener, so tapping them does nothing.
				if (taskStatus >= taskNum) {
					setText(qianxunview, R.id.btn, "已完成");
					qianxunview.findViewById(R.id.btn).setBackgroundResource(R.drawable.dialog_qiandao_list_btn_hui);
				} else {
					setText(qianxunview, R.id.btn, "去完成");
					qianxunview.findViewById(R.id.btn).setBackgroundResource(R.drawable.dialog_qiandao_list_btn);
					qianxunview.setOnClickListener(v -> onTaskClicked(taskId, v));
				}
				// Each row is 60dp tall.
				synctaskcontent.addView(qianxunview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dp2px(mActivity, 60)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 显示签到提示
	final void showRewardTipDialog(String title, String message, boolean useRedEnvelopeTip) {
		try {
			// Same finishing guard and swallowed exceptions as showTaskDialog. title is written
			// onto the ok view, which also closes the dialog.
			if (isFinishing()) return;
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			AlertDialog mAlertDialog = dialog.create();
			Window window = mAlertDialog.getWindow();
			mAlertDialog.show();
			window.setContentView(R.layout.dialog_hongbao_qiandao);
			mAlertDialog.setCancelable(false);
			setText(window, R.id.ok, title);
			setText(window, com.kwad.sdk.R.id.message, message);
			// message_tag is only ever made visible here; otherwise it keeps the layout's own
			// visibility.
			if (useRedEnvelopeTip) {
				window.findViewById(R.id.message_tag).setVisibility(View.VISIBLE);
			}
			window.findViewById(R.id.ok).setOnClickListener(v -> dismissOkDialog(mAlertDialog, v));
			window.findViewById(R.id.channel).setOnClickListener(v -> dismissRedEnvelopeDialog(mAlertDialog, v));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the settings screen opened by requestCalendarPermission; if both
		// permissions are now granted, events sync and a request goes to the calendar path with no
		// callback.
		if (requestCode == 0) {
			if (hasCalendarPermission()) {
				// 同步事件
				syncCalendarReminders();
				// 提交
				new HttpRequest(mActivity, null).request("https://api.example/api/v2/calendar/index", null);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			// The outcome is judged by hasCalendarPermission, so both calendar permissions must be
			// granted for the sync to run.
			if (!hasCalendarPermission()) {
				// No rationale after a denial is treated as a permanent refusal of the first
				// permission, and calendarpre then sends later taps to the settings screen. An
				// interrupted request gives an empty permissions array, so permissions[0] throws
				// and the catch swallows it.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
					// 勾选了不在提示
					LocalStorage.getInstance(mActivity).putString("calendarpre", "1");
				}
			} else {
				// 同步事件
				syncCalendarReminders();
				// 提交
				new HttpRequest(mActivity, null).request("https://api.example/api/v2/calendar/index", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before onLoad created the banner.
		if (adBanner != null) {
			adBanner.destroy();
		}
	}

	@Override
	protected void onLoad(Bundle savedInstanceState) {
		adBanner = new AdBanner(mContext);
		adBanner.attach((LinearLayout) findViewById(R.id.ad));
		findViewById(R.id.back).setOnClickListener(v -> closeActivity(v));
		findViewById(R.id.guize).setOnClickListener(v -> showRules(v));
		// hasExtra is checked first so equals is not called on a missing extra; only the exact
		// string "1" enables automatic signing.
		autoSign = getIntent().hasExtra("newstr") && getIntent().getStringExtra("newstr").equals("1");
	}

	@Override
	protected void onLoadContentView() {
		setContentView(R.layout.activity_qiandao);
		// With a transparent status bar the content runs under it, so topheight is sized to the
		// status bar height to push the page below it.
		setStatusBarFullTransparent(false);
		TextView topheight = (TextView) findViewById(R.id.topheight);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topheight.getLayoutParams();
		layoutParams.height = getStatusBarHeight();
		topheight.setLayoutParams(layoutParams);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume and also when doSign or claimRedEnvelope call onResume directly, so
		// sign info and user data reload each time.
		loadSignInfo();
		updateuser();
		if (bindPending) {
			// 从微信返回
			bindPending = false;
			AppUtils.hideLoading();
		}
	}
}
