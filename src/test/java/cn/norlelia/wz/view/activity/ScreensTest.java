/*
 * Opens one or a few screens per test after a phone sign-in and waits until backend data has
 * filled a container or a label. Checks stay shallow, a child count or one text, so a failure
 * points at the screen that did not load.
 */
package cn.norlelia.wz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.norlelia.wz.view.activity.bdnews.BdNewsListActivity;
import cn.norlelia.wz.view.dialog.QianDaoDialog;
import cn.norlelia.wz.view.dialog.TipsDialog;
import cn.norlelia.wz.view.tabactivity.TabHomeSdkActivity;
import testing.AppTest;
import top.torlemex.ydcy.R;

/** Each screen outside the game shell opens and shows what the backend gave it. */
public class ScreensTest extends AppTest {

    @Before
    public void signIn() {
        signInByPhone("13600000000");
    }

    /**
     * Extras are read as key and value pairs, so an odd count throws
     * ArrayIndexOutOfBoundsException on the missing value; every extra is put as a String.
     */
    private Activity open(Class<? extends Activity> cls, String... extras) {
        Intent intent = new Intent(app, cls);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }


    /**
     * The id must name a ViewGroup or the cast fails; a count above zero is the only sign that the
     * list has loaded.
     */
    private void awaitChildren(Activity a, int id) {
        await(() -> ((ViewGroup) a.findViewById(id)).getChildCount() > 0);
    }

    @Test
    public void taskList() {
        Activity a = open(LingQuanActivity.class);
        awaitChildren(a, R.id.content);
        assertEquals("0/100", text(a, R.id.lq_jindu_text));
    }

    @Test
    public void withdrawal() {
        // The act extra selects the coin list; no openid is set on this user, so the tip asks for
        // WeChat binding.
        Activity a = open(TiXianNewActivity.class, "act", "jinbi");
        awaitChildren(a, R.id.tx_jinbi_list);
        assertEquals("提现前请先绑定微信", text(a, R.id.caref_tip));
    }

    @Test
    public void signInPageAndPopup() {
        Activity page = open(QianDaoActivity.class);
        await(() -> text(page, R.id.sign_day).equals("已连续签到0天"));
        // The popup is an Activity too, so the same helper builds it; its day label carries a
        // longer suffix than the page's.
        Activity popup = open(QianDaoDialog.class);
        await(() -> text(popup, R.id.sign_day).equals("已连续签到0天,继续努力~"));
    }

    @Test
    public void personalInfo() {
        Activity a = open(InfoActivity.class);
        await(() -> text(a, R.id.uid).equals("10001"));
        assertEquals("已绑定", text(a, R.id.bindphone_text));
    }

    @Test
    public void browseTasksAndTheirPage() {
        Activity list = open(DetailActivity.class, "act", "kankan");
        awaitChildren(list, R.id.content);
        // Built by hand because the id extra is an int and open only puts strings.
        Intent task = new Intent(app, KanKanDetailActivity.class).putExtra("id", 1).putExtra("title", "浏览商品页");
        Activity page = Robolectric.buildActivity(KanKanDetailActivity.class, task).setup().get();
        await(() -> text(page, R.id.tip).equals("浏览满30秒可领50金币"));
    }

    @Test
    public void followPageTakeawayAndRedPacketGroup() {
        Activity douyin = open(WebDouYinActivity.class);
        await(() -> text(douyin, R.id.tip).equals("每关注一个抖音号领100金币"));
        Activity takeaway = open(WaiMaiActivity.class);
        await(() -> takeaway.findViewById(R.id.save_ewm).hasOnClickListeners());
        Activity group = open(HongBaoActivity.class);
        // The red-packet group counts as loaded only when exactly six children are present.
        await(() -> ((ViewGroup) group.findViewById(R.id.content)).getChildCount() == 6);
    }

    @Test
    public void promotedApp() {
        // Only the name extra is checked; the download button is never clicked.
        Activity a = open(DaoliuActivity.class, "name", "好玩游戏", "downloadUrl", "http://127.0.0.1:1/app.apk");
        assertEquals("好玩游戏", text(a, R.id.tv_name));
    }

    @Test
    public void newsAndVideoFeeds() {
        Activity video = open(VideoActivity.class);
        awaitChildren(video, R.id.cates);
        Activity news = open(BdNewsListActivity.class);
        awaitChildren(news, R.id.cates);
        Activity home = open(TabHomeSdkActivity.class);
        awaitChildren(home, R.id.cates);
        // The home tab's list sits inside a RefreshAndLoadMoreView, so the test unwraps it and
        // checks that at least one row was loaded.
        assertTrue(((android.widget.ListView) ((cn.norlelia.wz.view.activity.bdnews.RefreshAndLoadMoreView) home.findViewById(R.id.baidu_content)).getListView()).getCount() > 0);
    }

    @Test
    public void tipsScreen() {
        Activity a = open(TipsDialog.class, "title", "提示", "message", "内容");
        // Both title and message extras are passed, but only the message view is checked.
        assertEquals("内容", text(a, R.id.message));
    }
}
