/*
 * Robolectric tests for MyReceiver on two JPush broadcast actions. A received message becomes
 * notification 1, whose content intent opens ArticleWebActivity. An opened notification starts
 * ArticleWebActivity directly. In both cases the "Article" value of the JSON extra becomes the
 * articleUrl extra, and the article screen loads that value as its page.
 */
package cn.garrotro.sunjk.jpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garrotro.sunjk.activity.ArticleWebActivity;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
    /**
     * The application context serves both as the receiver's context and for looking up the
     * notification service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void receivedMessageBecomesANotificationOpeningTheArticle() {
        // The EXTRA value is a JSON object string, and its "Article" key carries the link.
        Intent message = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.TITLE", "健康资讯")
                .putExtra("cn.jpush.android.MESSAGE", "今天多走路")
                .putExtra("cn.jpush.android.EXTRA", "{\"Article\":\"https://health.example/article/9\"}");
        new MyReceiver().onReceive(app, message);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 1.
        Notification shown = shadowOf(nm).getNotification(1);
        assertEquals("今天多走路", shadowOf(shown).getContentText());
        PendingIntent open = shown.contentIntent;
        // getSavedIntent returns the intent the PendingIntent wraps, so its target and extras can
        // be checked without sending it.
        Intent article = shadowOf(open).getSavedIntent();
        assertEquals(ArticleWebActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://health.example/article/9", article.getStringExtra("articleUrl"));
    }

    @Test
    public void openedNotificationStartsTheArticleScreen() {
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.EXTRA", "{\"Article\":\"https://health.example/article/3\"}");
        new MyReceiver().onReceive(app, opened);

        // The receiver has only the application context, so the start is recorded on the
        // application's shadow rather than on an activity's.
        Intent article = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleWebActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://health.example/article/3", article.getStringExtra("articleUrl"));
        ArticleWebActivity screen = Robolectric.buildActivity(ArticleWebActivity.class, article).setup().get();
        assertEquals("https://health.example/article/3", shadowOf(screen.pageView).getLastLoadedUrl());
    }
}
