/*
 * Drives the picture pickers of two web-backed screens and checks the JavaScript each screen sends
 * back to its page. Each test calls toActivity with a tag and reads the started intent from the
 * Robolectric shadow. It then hands a result back with receiveResult and reads the last URL loaded
 * into pageView. The gallery path returns the file Uri in the result data; the camera path returns
 * no data and depends on the output Uri it put in the capture intent.
 */
package cn.garrotro.sunjk.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Picking a picture from the gallery or the camera hands its path back to the page (getPicSuccess). */
@RunWith(RobolectricTestRunner.class)
public class PictureScreensTest {

    @Test
    public void galleryPictureOfPersonalGoesBackToThePage() throws Exception {
        PersonalActivity page = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        page.toActivity("xiangce");
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A real temporary file gives Uri.fromFile an actual path, and the page must echo that
        // path back unchanged in the script.
        File photo = File.createTempFile("photo", ".jpg");
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // This screen's script ends in a semicolon and the camera screen's does not, so the two
        // expected strings are not interchangeable.
        assertEquals("javascript:getPicSuccess('" + photo.getPath() + "');", shadowOf(page.pageView).getLastLoadedUrl());
    }

    @Test
    public void cameraPictureOfHelpGoesBackToThePage() {
        HelpActivity page = Robolectric.buildActivity(HelpActivity.class).setup().get();
        page.toActivity("xiangji");
        Intent capture = shadowOf(page).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("cn.garrotro.sunjk.provider", output.getAuthority());
        assertTrue(output.getPath().endsWith("/vitaday/" + HelpActivity.imageFileName));

        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, null);

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/vitaday/" + HelpActivity.imageFileName;
        assertEquals("javascript:getPicSuccess('" + path + "')", shadowOf(page.pageView).getLastLoadedUrl());
    }

    @Test
    public void cancelledPickLeavesThePageAlone() {
        PersonalActivity page = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        page.toActivity("xiangce");
        Intent pick = shadowOf(page).getNextStartedActivity();
        // Captured before the result so the check below shows the cancel loaded nothing new,
        // whatever setup last loaded.
        String before = shadowOf(page.pageView).getLastLoadedUrl();

        shadowOf(page).receiveResult(pick, Activity.RESULT_CANCELED, null);

        assertEquals(before, shadowOf(page.pageView).getLastLoadedUrl());
    }
}
