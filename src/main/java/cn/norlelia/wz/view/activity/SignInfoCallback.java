/*
 * Handles the sign-info response for QianDaoActivity and builds the page from it: the streak text,
 * the sign button and its action, a strip of day items with reward markers, and the list of streak
 * bonuses. Click handlers route back into the host's doSign, showTaskDialog, showRewardTipDialog
 * and claimRedEnvelope, or start a reward video whose AdRewardCallback signs through host. Every
 * view is looked up through host, and each load clears and rebuilds both lists and the badge
 * layer, so repeated loads replace rows rather than add them. The host's autoSign flag is read and
 * cleared here.
 */
package cn.norlelia.wz.view.activity;

import android.graphics.Color;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.rewardvideo.RewardVideoManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import http.HttpCallback;

import java.util.ArrayList;

import util.AppUtils;

import top.torlemex.ydcy.R;

class SignInfoCallback extends HttpCallback {
    /**
     * The activity whose views are filled and whose methods the clicks call; AdRewardCallback
     * reaches doSign through it.
     */
    final QianDaoActivity host;

    SignInfoCallback(QianDaoActivity host) {
        this.host = host;
    }

    // 签到事件
    private void onSignClick(boolean isSigned, ArrayMap<String, Object> response, View v) {
        // An already-signed state ignores the tap. isSigned and response come from the load that
        // set this listener, until the next load replaces it.
        if (!isSigned) {
            // 检查是否需要视频广告
            if (response.containsKey("adv") && host.parseint(response.get("adv")) == 1) {
                // 需要观看视频
                RewardVideoManager.getInstance().requestRewardAd(host.mContext, 2, "", new AdRewardCallback(this));
            } else {
                // 检查是否有任务
                if (host.parseint(response.get("task_total")) == 0) {
                    // 无任务，直接签到
                    host.doSign(null);
                } else {
                    host.showTaskDialog((ArrayList<ArrayMap<String, Object>>) response.get("task"), host.parseint(response.get("task_total")), host.parseint(response.get("task_progress")));
                }
            }
        }
    }

    private void onLockedBonusClick(ArrayMap<String, Object> bonus, ArrayMap<String, Object> response, View v) {
        // The remaining count is the bonus's days minus the current streak, e.g. 365 - 100 shows
        // 265 days; the message is a fixed amount and the red envelope tag is shown.
        host.showRewardTipDialog("还需连续签到<font color='#FF6F01'>" + (host.parseint(bonus.get("days")) - host.parseint(response.get("days"))) + "天</font>", "1000", true);
    }

    /**
     * Given to withdrawn rows so taps on them do nothing.
     */
    private static void ignoreClick(View view) {
        // 已提现，无需操作
    }

    /**
     * Passes no dialog and isWithdraw true, so a successful claim shows the sign-result dialog
     * with its calendar button.
     */
    private void onWithdrawClick(ArrayMap<String, Object> bonus, View v) {
        // 领取红包，提现
        host.claimRedEnvelope(host.parseint(bonus.get("id")), null, true);
    }

    /**
     * Same remaining-days title as the locked bonus; a 30-day bonus promises up to 68, any other a
     * random amount, and no tag is shown.
     */
    private void onRandomBonusClick(ArrayMap<String, Object> bonus, ArrayMap<String, Object> response, View v) {
        // 提示还需连续签到的天数
        host.showRewardTipDialog("还需连续签到<font color='#FF6F01'>" + (host.parseint(bonus.get("days")) - host.parseint(response.get("days"))) + "天</font>", host.parseint(bonus.get("days")) == 30 ? "最高68元" : "随机金额", false);
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> response) {
        // 连续签到天数
        host.setText(R.id.sign_day, "已连续签到<font color='#E2431B'>" + response.get("days") + "</font>天");
        // 签到
        final boolean isSigned = Boolean.parseBoolean(host.tostring(response.get("state")));
        // Boolean.parseBoolean gives true only for the text true in any letter case, so a missing
        // or different state counts as not signed. Signed shows a static grey image; unsigned
        // plays the GIF, caching the decoded resource on disk.
        if (isSigned) {
            Glide.with(host.mActivity).load(R.drawable.qiandao_img_btn_hui).into((ImageView) host.findViewById(R.id.qiandao));
        } else {
            Glide.with(host.mActivity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.qiandao_btn).into((ImageView) host.findViewById(R.id.qiandao));
        }
        // The listener captures this response, so its adv and task fields are the ones used when
        // tapped.
        host.findViewById(R.id.qiandao).setOnClickListener(v -> onSignClick(isSigned, response, v));
        // 未签到时，检查是否需要自动签到
        if (!isSigned && host.autoSign) {
            // Cleared before the click so later reloads, such as the onResume that doSign
            // triggers, do not sign again on their own.
            host.autoSign = false;
            host.findViewById(R.id.qiandao).performClick();
        }
        // 签到内容
        final ArrayList<ArrayMap<String, Object>> signList = (ArrayList<ArrayMap<String, Object>>) response.get("items");
        LinearLayout daychecklist = (LinearLayout) host.findViewById(R.id.qiandao_content);
        // Both lists and the badge layer are emptied first, so each load rebuilds them instead of
        // appending.
        daychecklist.removeAllViews();
        // 勋章
        RelativeLayout qiandaodaychecklist = (RelativeLayout) host.findViewById(R.id.qiandao_content_top);
        qiandaodaychecklist.removeAllViews();
        // 每个item view 宽度
        int eachViewWidth = (host.mActivity.getWindowManager().getDefaultDisplay().getWidth() - AppUtils.dp2px(host.mActivity, 48)) / signList.size();
        for (int mm = 0; mm < signList.size(); mm++) {
            View dayitemview = View.inflate(host.mActivity, R.layout.item_show, null);
            // 天数
            String dayNum = host.tostring(signList.get(mm).get("days"));
            // The today item keeps the normal color; for other days a true status greys the label.
            if (dayNum.equals("今天")) {
                host.setText(dayitemview, R.id.txt, "<font color='#646566'>" + "今天" + "</font>");
            } else if (Boolean.parseBoolean(host.tostring(signList.get(mm).get("status")))) {
                host.setText(dayitemview, R.id.txt, "<font color='#999999'>" + dayNum + "</font>");
            } else {
                host.setText(dayitemview, R.id.txt, "<font color='#646566'>" + dayNum + "</font>");
            }
            dayitemview.findViewById(R.id.txt).setTag("txt" + mm);
            // Each day gets at most one marker: fragment first, then a red envelope when re is
            // above 0, then coin. re reaches Float.parseFloat for every day without a fragment, so
            // it must be present and numeric.
            if (Boolean.parseBoolean(host.tostring(signList.get(mm).get("fragment")))) {
                // 展示碎片
                ((ImageView) dayitemview.findViewById(R.id.sp)).setImageResource(Boolean.parseBoolean(host.tostring(signList.get(mm).get("status"))) ? R.drawable.show_suipian_hui : R.drawable.show_suipian);
                dayitemview.findViewById(R.id.sp).setVisibility(View.VISIBLE);
                ImageView biaoqianiv = new ImageView(host.mActivity);
                biaoqianiv.setTag(mm + "_suipian");
                biaoqianiv.setImageResource(R.drawable.show_tag_img_suipian); // 设置布局
                RelativeLayout.LayoutParams quanquan = new RelativeLayout.LayoutParams(AppUtils.dp2px(host.mActivity, 50), AppUtils.dp2px(host.mActivity, 18));
                // Centres the 50dp badge over day mm's column, then shifts it 10dp right. With
                // 140px columns at density 2, mm=2 gives 280 + (140 - 100) / 2 + 20 = 320px.
                quanquan.leftMargin = (mm * eachViewWidth) + (eachViewWidth - AppUtils.dp2px(host.mActivity, 50)) / 2 + AppUtils.dp2px(host.mActivity, 10);
                qiandaodaychecklist.addView(biaoqianiv, quanquan);
            } else if (Float.parseFloat(host.tostring(signList.get(mm).get("re"))) > 0) {
                // 展示红包
                dayitemview.findViewById(R.id.hb).setBackgroundResource(Boolean.parseBoolean(host.tostring(signList.get(mm).get("status"))) ? R.drawable.show_hongbao_hui : R.drawable.show_hongbao);
                // A claimed envelope shows no amount; an open one shows re followed by the yuan
                // sign.
                host.setText(dayitemview, R.id.hb, Boolean.parseBoolean(host.tostring(signList.get(mm).get("status"))) ? "" : signList.get(mm).get("re") + "元");
                dayitemview.findViewById(R.id.hb).setVisibility(View.VISIBLE);
            } else if (Boolean.parseBoolean(host.tostring(signList.get(mm).get("coin")))) {
                // 展示金币
                ((ImageView) dayitemview.findViewById(R.id.jb)).setImageResource(Boolean.parseBoolean(host.tostring(signList.get(mm).get("status"))) ? R.drawable.show_jinbi_hui : R.drawable.show_jinbi);
                dayitemview.findViewById(R.id.jb).setVisibility(View.VISIBLE);
                ImageView biaoqianiv = new ImageView(host.mActivity);
                biaoqianiv.setTag(mm + "_jinbi");
                biaoqianiv.setImageResource(R.drawable.show_tag_img_jinbi); // 设置布局
                RelativeLayout.LayoutParams quanquan = new RelativeLayout.LayoutParams(AppUtils.dp2px(host.mActivity, 50), AppUtils.dp2px(host.mActivity, 18));
                quanquan.leftMargin = (mm * eachViewWidth) + (eachViewWidth - AppUtils.dp2px(host.mActivity, 50)) / 2 + AppUtils.dp2px(host.mActivity, 10);
                qiandaodaychecklist.addView(biaoqianiv, quanquan);
            }
            // Every day item gets the same computed width, so the strip fills the space left after
            // the 48dp margin.
            daychecklist.addView(dayitemview, new LinearLayout.LayoutParams(eachViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The day section is made visible once its items are built.
        host.findViewById(R.id.qiandao_view).setVisibility(View.VISIBLE);
        // 签到奖励
        ArrayList<ArrayMap<String, Object>> ext_items = (ArrayList<ArrayMap<String, Object>>) response.get("ext_items");
        LinearLayout synctaskcontent = (LinearLayout) host.findViewById(R.id.qiandao_hongbao_content);
        synctaskcontent.removeAllViews();
        for (int i = 0; i < ext_items.size(); i++) {
            View qianxunview = View.inflate(host.mActivity, R.layout.item_qiandao_hongbao, null);
            final ArrayMap<String, Object> item = ext_items.get(i);
            final ProgressBar jindu = (ProgressBar) qianxunview.findViewById(R.id.jindu);
            // The bar's maximum is the bonus's required days and its progress the current streak;
            // ProgressBar clamps progress to its maximum, so a 400-day streak on a 365-day bonus
            // shows full while the text still reads 400/365.
            jindu.setMax(host.parseint(item.get("days")));
            jindu.setProgress(host.parseint(response.get("days")));
            host.setText(qianxunview, R.id.jindu_text, response.get("days") + "/" + item.get("days"));
            // The 365-day bonus always uses fixed texts and the locked handler, whatever its
            // status.
            if (host.parseint(item.get("days")) == 365) {
                qianxunview.findViewById(R.id.img).setBackgroundResource(R.drawable.qiandao_hongbao_list_pic_qian);
                host.setText(qianxunview, R.id.img, "");
                host.setText(qianxunview, R.id.day_num, "需连续签到365天");
                host.setText(qianxunview, R.id.desc, "微信到账1000元");
                ((TextView) qianxunview.findViewById(R.id.desc)).setTextColor(Color.parseColor("#FF6F01"));
                host.setText(qianxunview, R.id.btn, "待提现");
                qianxunview.findViewById(R.id.btn).setBackgroundResource(R.drawable.qiandao_hongbao_list_btn_lv);
                qianxunview.setOnClickListener(v -> onLockedBonusClick(item, response, v));

            } else {
                // Other bonuses take their image text, title and description from the item, then
                // branch on status: 3 withdrawn, 2 claimable, any other value locked.
                qianxunview.findViewById(R.id.img).setBackgroundResource(R.drawable.qiandao_hongbao_list_pic);
                host.setText(qianxunview, R.id.img, item.get("tip"));
                host.setText(qianxunview, R.id.day_num, item.get("title"));
                host.setText(qianxunview, R.id.desc, item.get("desc"));
                ((TextView) qianxunview.findViewById(R.id.desc)).setTextColor(Color.parseColor("#999999"));
                // 提现状态
                if (host.parseint(item.get("status")) == 3) {
                    // 已提现
                    qianxunview.findViewById(R.id.show_jindu).setVisibility(View.GONE);
                    // A withdrawn row hides its progress and shows the paid amount r on the image.
                    host.setText(qianxunview, R.id.img, item.get("r") + "元");
                    host.setText(qianxunview, R.id.btn, "已提现");
                    qianxunview.findViewById(R.id.btn).setBackgroundResource(R.drawable.qiandao_hongbao_list_btn_hui);
                    qianxunview.findViewById(R.id.img).setBackgroundResource(R.drawable.qiandao_hongbao_list_pic_hui);
                    // A no-op listener rather than none, so the row still takes taps but does
                    // nothing.
                    qianxunview.setOnClickListener(SignInfoCallback::ignoreClick);
                } else if (host.parseint(item.get("status")) == 2) {
                    // 可提现
                    host.setText(qianxunview, R.id.btn, "点击提现");
                    qianxunview.findViewById(R.id.btn).setBackgroundResource(R.drawable.qiandao_hongbao_list_btn);
                    qianxunview.findViewById(R.id.img).setBackgroundResource(R.drawable.qiandao_hongbao_list_pic);
                    // Only claimable rows call claimRedEnvelope; the animated pointer is shown on
                    // them alone.
                    qianxunview.setOnClickListener(v -> onWithdrawClick(item, v));
                    Glide.with(host.mActivity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.point_tip).into((ImageView) qianxunview.findViewById(R.id.point_tip));
                    qianxunview.findViewById(R.id.point_tip).setVisibility(View.VISIBLE);
                } else {
                    // 锁定状态
                    host.setText(qianxunview, R.id.btn, "待提现");
                    qianxunview.findViewById(R.id.btn).setBackgroundResource(R.drawable.qiandao_hongbao_list_pic);
                    qianxunview.findViewById(R.id.btn).setBackgroundResource(R.drawable.qiandao_hongbao_list_btn_lv);
                    // Locked rows show how many more streak days are still needed.
                    qianxunview.setOnClickListener(v -> onRandomBonusClick(item, response, v));
                }
            }
            synctaskcontent.addView(qianxunview);
        }
        // The bonus list is shown only after all its rows are added.
        synctaskcontent.setVisibility(View.VISIBLE);
    }
}
