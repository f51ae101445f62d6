/*
 * Drives the camera form through Robolectric: cameras are registered in the ShadowCamera table,
 * PhotoPage opens the form, and the test clicks its buttons and checks view state, the opened
 * camera id and the started crop intent. Each shot is a shutter click followed by idling the main
 * looper, so the picture callback has run before anything is checked. The second test makes a
 * decode fail by switching off ShadowBitmapFactory's acceptance of invalid image data. It then
 * repeats the same steps on a CameraPictrueView placed straight into the activity's content.
 */
package com.android.ziru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.finalteam.galleryfinal.R;

import com.android.cameraview.camera.CameraPictrueView;
import com.android.cameraview.java.CameraView;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ZRCameraFormTest {

    /**
     * Registers a camera with the given facing under the given id in ShadowCamera, so the code
     * under test sees one more camera.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Reads, by reflection, the private field named camera of the view with id camera, which is
     * the Camera that view holds at the moment of the call.
     */
    private static Camera camera(View root) {
        return ReflectionHelpers.getField(root.findViewById(R.id.camera), "camera");
    }

    /**
     * The resource id that the ImageView's current drawable was created from, read from
     * Robolectric's shadow drawable; this tells which flash icon is showing.
     */
    private static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void takesSavesAndCropsAPhotoForThePage() throws Exception {
        // Two cameras, back at id 0 and front at id 1, so the form can offer the switch.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        PhotoPage page = new PhotoPage(true);
        page.takePhoto("拍照", 1100);
        ZiRuForm form = page.activity.engine.getFormManager().getCurrentForm();
        View root = form.getView();
        // Opening the form alone starts a preview, on camera id 0.
        assertTrue(shadowOf(camera(root)).isPreviewing());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // Flash: auto, then off, on and auto again.
        String[] modes = {"off", "on", "auto"};
        int[] icons = {R.drawable.camera_flash_off, R.drawable.camera_flash_on, R.drawable.camera_flash_auto};
        // Mode and icon are checked against the same index after every click, so a parameter
        // change without a matching icon change, or the reverse, fails at that step.
        for (int i = 0; i < modes.length; i++) {
            root.findViewById(R.id.openLight).performClick();
            assertEquals(modes[i], camera(root).getParameters().getFlashMode());
            assertEquals(icons[i], icon(root, R.id.openLight));
        }
        // With two cameras the switch is visible, and one click reopens on camera id 1.
        assertEquals(View.VISIBLE, root.findViewById(R.id.cameraSwitch).getVisibility());
        root.findViewById(R.id.cameraSwitch).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // The shutter shows the still over the preview; back returns to the preview.
        root.findViewById(R.id.takePhoto).performClick();
        // The shutter was clicked just above; idling 100 ms lets the picture callback run before
        // the view state is read.
        PhotoPage.idle(100);
        // The still is expected as the first child of ll_parent, with the camera frame GONE and
        // save VISIBLE.
        LinearLayout parent = (LinearLayout) root.findViewById(R.id.ll_parent);
        assertEquals(View.GONE, root.findViewById(R.id.camera_ff).getVisibility());
        assertTrue(((ImageView) parent.getChildAt(0)).getDrawable() != null);
        assertEquals(View.VISIBLE, root.findViewById(R.id.save).getVisibility());
        root.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.camera_ff).getVisibility());
        // Back hides save as INVISIBLE, not GONE, and the preview runs again.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.save).getVisibility());
        assertTrue(shadowOf(camera(root)).isPreviewing());

        // Back from a cancelled crop returns to the camera, and the next shot can be saved.
        root.findViewById(R.id.takePhoto).performClick();
        PhotoPage.idle(100);
        root.findViewById(R.id.save).performClick();
        // Save starts the crop for a result; the test takes that intent and answers it as
        // cancelled.
        ShadowActivity.IntentForResult cancelled = shadowOf(page.activity).getNextStartedActivityForResult();
        // Pausing before the result and resuming after it follows the order Android uses when a
        // started activity returns.
        page.controller.pause();
        shadowOf(page.activity).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        page.controller.resume();
        root.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.camera_ff).getVisibility());
        // A second shot after the cancel has to go through the whole save path.
        root.findViewById(R.id.takePhoto).performClick();
        PhotoPage.idle(100);
        root.findViewById(R.id.save).performClick();
        // Save writes the shot to a JPEG whose path is kept under the avatar app config key; the
        // file must end in .jpg and not be empty.
        String jpeg = page.activity.engine.readAppConfig("avatar");
        assertTrue(jpeg, jpeg.endsWith(".jpg") && new File(jpeg).length() > 0);
        ShadowActivity.IntentForResult crop = shadowOf(page.activity).getNextStartedActivityForResult();
        // The crop uses the platform crop action, and its EXTRA_OUTPUT uri is where the crop was
        // asked to write.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(page.activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // The OK result carries no data intent, so the page's answer has to be the path of the
        // EXTRA_OUTPUT uri from the request.
        assertEquals(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), page.answer());
        // After 3 s of idling the camera form has closed and the form that opened it is on top
        // again.
        PhotoPage.idle(3000);
        assertSame(page.form, page.activity.engine.getFormManager().getCurrentForm());
    }

    @Test
    public void oneCameraHidesTheSwitchAndBackLeaves() throws Exception {
        // Only a back camera is registered.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        PhotoPage page = new PhotoPage(true);
        page.takePhoto("拍照", 1110);
        View root = page.activity.engine.getFormManager().getCurrentForm().getView();
        // With a single camera the switch is INVISIBLE and the view's facing is 0.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.cameraSwitch).getVisibility());
        assertEquals(0, ((CameraView) root.findViewById(R.id.camera)).getFacing());
        // A shot that fails to decode after one taken back shows no still.
        root.findViewById(R.id.takePhoto).performClick();
        PhotoPage.idle(100);
        root.findViewById(R.id.back).performClick();
        // From here ShadowBitmapFactory rejects invalid image data, so the next shot fails to
        // decode and save has to stay INVISIBLE.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        root.findViewById(R.id.takePhoto).performClick();
        PhotoPage.idle(100);
        assertEquals(View.INVISIBLE, root.findViewById(R.id.save).getVisibility());
        // Two backs are clicked before the form is gone, and with no saved shot the answer stays
        // null.
        root.findViewById(R.id.back).performClick();
        root.findViewById(R.id.back).performClick();
        PhotoPage.idle(3000);
        assertSame(page.form, page.activity.engine.getFormManager().getCurrentForm());
        assertNull(page.answer());

        // The same in the camera view, which may also leave its window before its set-up.
        ViewGroup content = (ViewGroup) page.activity.findViewById(android.R.id.content);
        // The test only needs no exception from a view that is added to the activity's content and
        // removed again at once.
        CameraPictrueView early = new CameraPictrueView(page.activity);
        content.addView(early);
        content.removeView(early);
        // Decoding is allowed again for the good shot that comes first.
        ShadowBitmapFactory.setAllowInvalidImageData(true);
        CameraPictrueView view = new CameraPictrueView(page.activity);
        content.addView(view);
        // The test calls the view's onAnimationEnd itself through reflection, then idles the
        // looper, before using its shutter.
        ReflectionHelpers.callInstanceMethod(view, "onAnimationEnd");
        PhotoPage.idle(100);
        // The same steps as on the form: a good shot, back, then a shot that fails to decode and
        // leaves save INVISIBLE.
        view.findViewById(R.id.takePhoto).performClick();
        PhotoPage.idle(100);
        view.findViewById(R.id.back).performClick();
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        view.findViewById(R.id.takePhoto).performClick();
        PhotoPage.idle(100);
        assertEquals(View.INVISIBLE, view.findViewById(R.id.save).getVisibility());
    }
}
