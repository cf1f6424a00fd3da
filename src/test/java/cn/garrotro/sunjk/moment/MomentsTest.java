package cn.garrotro.sunjk.moment;

import static cn.garrotro.sunjk.home.ScreenProbe.shareOnWeChat;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garrotro.base.BaseShareActivity;

@RunWith(RobolectricTestRunner.class)
public class MomentsTest {

    private static <T extends BaseShareActivity> T open(Class<T> screen, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void topicsHotTopicsAndMomentsShareTheirLinks() {
        TopicDetailActivity topic = open(TopicDetailActivity.class, "5");
        topic.showShareDialog("showShareDialog", "5", "1", "话题", "文案", "");
        assertEquals("https://share-host.example/api/share/topic?id=5&type=1", shareOnWeChat(topic));

        MoreHotActivity hot = open(MoreHotActivity.class, "0");
        hot.showShareDialog("showShareDialog", "6", "0", "热门", "文案", "p.png");
        assertEquals("https://share-host.example/api/share/topic?id=6&type=0", shareOnWeChat(hot));

        MomentDetailActivity moment = open(MomentDetailActivity.class, "9");
        moment.showShareDialog("showShareDialog", "9", "1", "说说", "文案", "");
        assertEquals("https://insurer.example/sunhealthy-api/share/topic?id=9&type=1", shareOnWeChat(moment));
    }
}
