/*
 * Shows a non-cancellable reward popup that lists coins, a cash amount and phone fragments, then
 * sends the user on or closes. requestAndShow reads and deletes a stored token. If the token is
 * present, it posts the base rewards to the server and adds the returned bonus before calling
 * showDialog; otherwise it calls showDialog directly. showDialog fills the shared singleton's
 * dialog window and fetches the profile to draw a progress bar. It also runs a three-second
 * countdown before a close button appears, and the listener is told when the user leaves through
 * the close button or a progress image. The multiply button plays a rewarded video whose server
 * result re-enters requestAndShow with multiplier zero, so that second dialog has no multiply
 * button.
 */
package cn.norlelia.wz.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.rewardvideo.AdViewLoader;
import app.rewardvideo.RewardVideoManager;
import app.rewardvideo.SdkManager;

import cn.norlelia.wz.view.activity.DetailActivity;
import cn.norlelia.wz.view.activity.TiXianNewActivity;

import config.AppConfig;

import e.ProfileUpdater;

import storage.LocalStorage;

import http.HttpRequest;
import http.HttpCallback;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import util.AppUtils;

import top.torlemex.ydcy.R;

public class RewardDialog {
    /**
     * Window of the current dialog; findView and setHtmlText read views from it, so they only work
     * after showDialog has assigned it.
     */
    private Window window;
    /**
     * The one dialog this instance shows; each showDialog dismisses the previous one before
     * creating a new one.
     */
    AlertDialog dialog;
    /**
     * Shared instance, created on the first getInstance call; all callers share one dialog and
     * window through it.
     */
    private static RewardDialog instance;

    public static RewardDialog getInstance() {
        if (instance == null) {
            synchronized (RewardDialog.class) {
                if (instance == null) {
                    instance = new RewardDialog();
                }
            }
        }
        return instance;
    }


    /**
     * onComplete runs after the user leaves the dialog by the close button or a progress image,
     * not when the multiply path swaps in a new dialog.
     */
    public abstract static class RewardListener {
        public abstract void onComplete();
    }

    /**
     * multiplier above zero shows the multiply button; jinbi, phoneFragment and amount are the
     * base rewards, and multiplierText fills the tip line.
     */
    public void requestAndShow(Context context, int multiplier, int jinbi, float phoneFragment, float amount, String adCodeId, String multiplierText, RewardListener listener) {
        // The token is deleted right after reading, so at most one server conversion uses it.
        String tid = LocalStorage.getInstance(context).getString("dbiddingtid");
        LocalStorage.getInstance(context).delete("dbiddingtid");
        if (!AppUtils.isEmpty(tid)) {
            new HttpRequest(context, new HttpCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> data) {
                    int convertCoin = Integer.parseInt(String.valueOf(data.get("coin")));
                    float convertRedbag = Float.parseFloat(String.valueOf(data.get("redbag")));
                    // A conversion counts when the server returns any positive coin or redbag
                    // bonus; that flag later switches on the before-and-after rows.
                    boolean hasConvert = convertCoin > 0 || convertRedbag > 0.00;
                    // The totals are shown and the base values passed as the old ones, e.g. jinbi
                    // 100 and amount 0.3 with a bonus of 50 and 0.2 show 150 and 0.5 against old
                    // 100 and 0.3.
                    showDialog(context, multiplier, convertCoin + jinbi, phoneFragment, amount + convertRedbag, adCodeId, multiplierText, listener, hasConvert, jinbi, amount);
                }
            }).request("https://api.example/api/v2/rise/index", "tid=" + tid + "&coin=" + jinbi + "&redbag=" + amount);
        } else {
            // With no token there is no conversion, so the old values are zero and the comparison
            // rows stay hidden.
            showDialog(context, multiplier, jinbi, phoneFragment, amount, adCodeId, multiplierText, listener, false, 0, 0.00f);
        }
    }

    public void showDialog(Context context, int multiplier, int jinbi, float phoneFragment, float amount, String adCodeId, String multiplierText, RewardListener listener, boolean hasConvert, int oldJinbi, float oldAmount) {
        // Marks a dialog as open in shared config; the close, progress-image and failure paths set
        // it back to false.
        AppConfig.dialogOpen = true;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new AlertDialog.Builder(context).create();
        window = dialog.getWindow();
        dialog.show();
        try {
            // The content view is set after show(), because show() installs the dialog's default
            // layout, which would otherwise replace this one.
            window.setContentView(R.layout.dialog_deifen);
            dialog.setCancelable(false);

            AdViewLoader adViewLoader = new AdViewLoader(context);
            adViewLoader.bindAdView((LinearLayout) window.findViewById(R.id.ad));

            // The button label comes from AppConfig.multiplierText, while the multiplierText
            // parameter goes to the tip line further down.
            if (multiplier > 0) {
                findView(R.id.fanbei).setOnClickListener(v -> showRewardAd(context, adCodeId, listener, v));
                setHtmlText(R.id.fanbei_text, AppConfig.multiplierText);
                findView(R.id.fanbei).setVisibility(View.VISIBLE);
            }
            // Counts how many of the three reward kinds are shown (0 to 3), which picks the header
            // image below.
            int typeCount = 0;

            if (jinbi > 0) {
                typeCount++;
                //金币赋值
                setHtmlText(R.id.jinbi, "+" + jinbi);
                findView(R.id.show_jinbi).setVisibility(View.VISIBLE);
            }

            if (amount > 0) {
                typeCount++;
                // Rounds to two decimals and then drops trailing zeros, so 2.50 shows as "2.5" and
                // 1.257 as "1.26".
                setHtmlText(R.id.tixianquan, formatNumber(Float.parseFloat(new DecimalFormat("#.##").format(amount))));
                findView(R.id.show_tixianquan).setVisibility(View.VISIBLE);
            }

            if (phoneFragment > 0) {
                typeCount++;
                //手机碎片
                setHtmlText(R.id.suipian, "+" + formatNumber(phoneFragment));
                findView(R.id.show_suipian).setVisibility(View.VISIBLE);
            }

            ImageView tagImg = findView(R.id.tag_img);
            // With one kind shown exactly one branch matches; with two kinds exactly one pair
            // matches; with zero kinds the image is left as the layout's default.
            if (typeCount == 1) {
                if (jinbi > 0) {
                    tagImg.setImageResource(R.drawable.deifen_1);
                }
                if (phoneFragment > 0) {
                    tagImg.setImageResource(R.drawable.deifen_2);
                }
                if (amount > 0) {
                    tagImg.setImageResource(R.drawable.deifen_3);
                }
            }
            if (typeCount == 2) {
                if (jinbi > 0 && phoneFragment > 0) {
                    tagImg.setImageResource(R.drawable.deifen_4);
                }
                if (jinbi > 0 && amount > 0) {
                    tagImg.setImageResource(R.drawable.deifen_5);
                }
                if (phoneFragment > 0 && amount > 0) {
                    tagImg.setImageResource(R.drawable.deifen_6);
                }
            }
            if (typeCount == 3) {
                tagImg.setImageResource(R.drawable.deifen_7);
            }

            if (!AppUtils.isEmpty(multiplierText)) {
                //tip文案
                setHtmlText(R.id.tip, multiplierText);
            }

            // The old-value rows, the comparison block and the increase tags only appear after a
            // server conversion.
            if (hasConvert) {
                //金币赋值
                if (jinbi > 0 && oldJinbi > 0) {
                    setHtmlText(R.id.jinbi_old, "金币:" + oldJinbi);
                    findView(R.id.jinbi_old).setVisibility(View.VISIBLE);
                }

                if (amount > 0.00 && oldAmount > 0.00) {
                    setHtmlText(R.id.tixianquan_old, "红包(元):" + formatNumber(oldAmount));
                    findView(R.id.tixianquan_old).setVisibility(View.VISIBLE);
                }

                if (phoneFragment > 0) {
                    //手机碎片
                    setHtmlText(R.id.suipian_old, "手机碎片:" + formatNumber(phoneFragment));
                    findView(R.id.suipian_old).setVisibility(View.VISIBLE);
                }
                findView(R.id.tisheng_old).setVisibility(View.VISIBLE);
                findView(R.id.ts_tag).setVisibility(View.VISIBLE);

                // An increase tag is shown only where the converted total is strictly above the
                // base value.
                if (jinbi > oldJinbi) {
                    findView(R.id.ts_tag_jinbi).setVisibility(View.VISIBLE);
                }
                if (amount > oldAmount) {
                    findView(R.id.ts_tag_tixianquan).setVisibility(View.VISIBLE);
                }
            }


            //获取个人资料
            new ProfileUpdater(context, new HttpCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> data) {
                    // The progress section is drawn only when no conversion happened; otherwise
                    // the callback leaves the dialog unchanged.
                    if (!hasConvert) {
                        ProgressBar jindu = findView(R.id.jindu);
                        if (phoneFragment > 0) {
                            //手机碎片进度
                            jindu.setProgressDrawable(context.getDrawable(R.drawable.deifen_show_jindu_huang));
                            double quota = Double.parseDouble(String.valueOf(data.get("fragment_quota")));
                            // Fragment counts can be fractional, so both are scaled by 10000 into
                            // ints, e.g. 0.25 of a quota of 1 gives progress 2500 of max 10000.
                            jindu.setMax((int) (quota * 10000));
                            double fragment = Double.parseDouble(String.valueOf(data.get("fragment")));
                            jindu.setProgress((int) (fragment * 10000));
                            setHtmlText(R.id.jindu_text, data.get("fragment") + "/" + data.get("fragment_quota"));
                            findView(R.id.deifen_jindu).setVisibility(View.VISIBLE);
                            ((ImageView) findView(R.id.jindu_img)).setImageResource(R.drawable.deifen_show_phone);
                            findView(R.id.jindu_img).setOnClickListener(v -> openDetail(context, listener, v));
                            setHtmlText(R.id.suipian_tip, "集齐" + data.get("fragment_quota") + "枚手机碎片，免费兑换手机");
                            findView(R.id.suipian_tip).setVisibility(View.VISIBLE);
                        } else {
                            //提现进度
                            jindu.setProgressDrawable(context.getDrawable(R.drawable.deifen_show_jindu_huang));
                            int need = Integer.parseInt(String.valueOf(data.get("exchange_need")));
                            jindu.setMax(need);
                            int point = Integer.parseInt(String.valueOf(data.get("point")));
                            jindu.setProgress(point);
                            setHtmlText(R.id.jindu_text, data.get("point") + "/" + data.get("exchange_need"));
                            findView(R.id.deifen_jindu).setVisibility(View.VISIBLE);
                            ((ImageView) findView(R.id.jindu_img)).setImageResource(String.valueOf(data.get("exchange_need_desc")).equals("1元") ? R.drawable.deifen_show_xianjin : R.drawable.deifen_show_xianjin_5);
                            findView(R.id.jindu_img).setOnClickListener(v -> openWithdraw(context, listener, v));
                            // Clamped at zero so the tip never shows a negative gap, e.g. need
                            // 3000 and point 3500 gives 0.
                            int shortfall = Math.max(need - point, 0);
                            setHtmlText(R.id.suipian_tip, "还差" + shortfall + "金币即可" + "提现" + data.get("exchange_need_desc"));
                            findView(R.id.suipian_tip).setVisibility(View.VISIBLE);
                        }

                    }
                }

                // Opens the withdraw screen, then closes the dialog, clears the open flag and
                // notifies the listener, in that order.
                private void openWithdraw(Context context, RewardListener listener, View v) {
                    Intent intent = new Intent(context, TiXianNewActivity.class);
                    intent.putExtra("act", "jinbi");
                    context.startActivity(intent);
                    dialog.dismiss();
                    AppConfig.dialogOpen = false;
                    if (listener != null) {
                        listener.onComplete();
                    }
                }


                // Same steps as openWithdraw, but opens the detail screen with the fragment act.
                private void openDetail(Context context, RewardListener listener, View v) {
                    Intent intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("act", "suipian");
                    context.startActivity(intent);
                    dialog.dismiss();
                    AppConfig.dialogOpen = false;
                    if (listener != null) {
                        listener.onComplete();
                    }
                }

            }).update();

            // Three seconds in one-second ticks; until it finishes the close label is only a
            // countdown with no click handler.
            CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    //关闭按键赋值
                    setHtmlText(R.id.channel, ((millisUntilFinished + 1000) / 1000) + "s");
                }

                @Override
                public void onFinish() {
                    // After the countdown the label is cleared and becomes the close icon, and
                    // only now does clicking it close the dialog.
                    TextView channelTv = findView(R.id.channel);
                    channelTv.setText("");
                    channelTv.setBackgroundResource(R.drawable.dialog_close);
                    channelTv.setOnClickListener(v -> closeAd(context, listener, v));
                }

                // The ad is requested and the dialog is closed right away, without waiting for
                // either ad callback.
                private void closeAd(Context context, RewardListener listener, View v) {
                    //展示广告后关闭弹窗
                    SdkManager.getInstance().showAd(context, 18, new SdkManager.AdCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                    dialog.dismiss();
                    AppConfig.dialogOpen = false;
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            };
            countDownTimer.start();

            //旋转广角
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
            LinearInterpolator interpolator = new LinearInterpolator();
            // A linear interpolator keeps the rotation at constant speed instead of easing at each
            // cycle.
            animation.setInterpolator(interpolator);
            window.findViewById(R.id.guanghuan).startAnimation(animation);
        } catch (Exception e) {
            AppConfig.dialogOpen = false;
            dialog.dismiss();
        }
    }

    protected String formatNumber(Object value) {
        // Parsing the string form avoids binary float digits, and toPlainString keeps 10.0 as "10"
        // instead of the "1E+1" that stripTrailingZeros alone yields.
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(value));
        return bigDecimal.stripTrailingZeros().toPlainString();
    }

    /**
     * The return type is inferred from the caller's target, so a wrong view type fails with a
     * ClassCastException at the call site.
     */
    final <T extends View> T findView(int id) {
        return window.findViewById(id);
    }

    protected void setHtmlText(int id, Object obj) {
        TextView textView = window.findViewById(id);
        // The value is parsed as HTML, so markup in server text is rendered rather than shown
        // literally.
        textView.setText(Html.fromHtml(String.valueOf(obj)));
    }

    private void showRewardAd(Context context, String adCodeId, RewardListener listener, View v) {
        RewardVideoManager.getInstance().requestRewardAd(context, 1, adCodeId, new RewardVideoManager.RewardCallback() {
            @Override
            public void onServerResponse(ArrayMap<String, Object> value) {
                // The current dialog is closed before the new one is requested.
                dialog.dismiss();
                // The reward string is parsed as a double and truncated, so "120.0" becomes 120;
                // passing multiplier 0, no fragments and an empty tip makes the follow-up dialog
                // final.
                requestAndShow(context, 0, (int) Double.parseDouble(String.valueOf(value.get("reward"))), 0.00f, Float.parseFloat(String.valueOf(value.get("redbag"))), "", "", listener);
            }
        });
    }
}
