/*
 * Robolectric tests of the photo request a page starts through the JS bridge. Each test opens a
 * PhotoPage, drives the menu, the picker callback or the permission screen, and checks what the
 * page, the callback listener or the engine toast received. Permission answers must be fed in the
 * order the app asks, since answer checks the last request code before replying.
 */
package com.android.ziru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.android.ziru.form.ZRCameraForm;
import com.android.ziru.form.ZRPhotoSelectForm;
import com.evtalio.wwt.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoManagerTest {

    /**
     * Clicks the first touchable TextView whose text equals the given text exactly, and fails the
     * test when none matches.
     */
    private static void tap(View root, String text) {
        for (View view : root.getTouchables()) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** The system's permission screen answers the request it was asked last. */
    private static void answer(PhotoPage page, int requestCode, String permission, int result) {
        // Fails unless the app's latest permission request used this code; the tests expect camera
        // under 1001 and storage under 1005.
        assertEquals(requestCode, shadowOf(page.activity).getLastRequestedPermission().requestCode);
        // The names and results extras are what the activity reads from a permission reply; 0 is
        // PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result});
        shadowOf(page.activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode,
                Activity.RESULT_OK, data);
        // Lets the main looper run the app's handling of the reply before the test checks
        // anything.
        PhotoPage.idle(3000);
    }

    @Test
    public void menuOffersCameraAndAlbumAndCancelClosesIt() throws Exception {
        PhotoPage page = new PhotoPage(true);
        // With flag 1101 the request opens a menu whose first line is the given text.
        page.takePhoto("上传头像", 1101);
        Dialog menu = ShadowDialog.getLatestDialog();
        View root = menu.getWindow().getDecorView();
        assertEquals(Arrays.asList("上传头像", "拍照", "从相册选择", "取消"), AppDriver.texts(root));
        tap(root, "取消");
        assertFalse(menu.isShowing());
        // Cancel must close the menu without sending anything back to the page.
        assertNull(page.answer());

        page.takePhoto("上传头像", 1101);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        PhotoPage.idle(3000);
        assertEquals(ZRPhotoSelectForm.class, page.activity.engine.getFormManager().getCurrentForm().getClass());
    }

    /** The picker hands its photos back as the library does; the page gets each path unless uploading. */
    @Test
    public void theMultiSelectPickerReportsToThePageAndUploadStaysWithIt() throws Exception {
        PhotoPage page = new PhotoPage(true);
        List<String> got = new ArrayList<>();
        TakePhotoManager manager = new TakePhotoManager(page.activity, page.activity.engine,
                (id, code, info) -> got.add(code + " " + info.optString("strUrl")));
        PhotoInfo photo = new PhotoInfo();
        photo.setPhotoPath("/sdcard/DCIM/a.jpg");
        // Three picker results are fed in below, but only two may reach the list; the run with
        // true as the last argument is the one that must add nothing.
        manager.openPhotosMutiles("cb", "选择照片", false);
        // Acts as the gallery library reporting success for its current request code.
        GalleryFinal.getCallback().onHanlderSuccess(GalleryFinal.getRequestCode(), Arrays.asList(photo));
        manager.openPhotosMutiles("cb", "选择照片", true);
        GalleryFinal.getCallback().onHanlderSuccess(GalleryFinal.getRequestCode(), Arrays.asList(photo));
        manager.takePhoto("cb", "选择照片", 1, "attach");
        // Lets takePhoto with flag 1 register its picker before the result below is delivered.
        PhotoPage.idle(3000);
        GalleryFinal.getCallback().onHanlderSuccess(GalleryFinal.getRequestCode(), Arrays.asList(photo));
        assertEquals(Arrays.asList("200 /sdcard/DCIM/a.jpg", "200 /sdcard/DCIM/a.jpg"), got);
    }

    @Test
    public void permissionsAreAskedFirstAndARefusalSaysWhy() throws Exception {
        PhotoPage page = new PhotoPage(false);
        page.takePhoto("拍照", 1000);
        answer(page, 1001, Manifest.permission.CAMERA, 0);
        // Camera granted, storage refused: the app must stop and show the storage toast.
        answer(page, 1005, Manifest.permission.WRITE_EXTERNAL_STORAGE, -1);
        assertEquals("请开启手机存储权限", AppDriver.engineToast());

        page.takePhoto("拍照", 1000);
        // A camera refusal ends the flow before storage is asked, with the camera toast.
        answer(page, 1001, Manifest.permission.CAMERA, -1);
        assertEquals("请确认相机权限打开", AppDriver.engineToast());

        page.takePhoto("拍照", 1000);
        answer(page, 1001, Manifest.permission.CAMERA, 0);
        answer(page, 1005, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
        // Only when both permissions are granted does the camera form open.
        assertEquals(ZRCameraForm.class, page.activity.engine.getFormManager().getCurrentForm().getClass());
    }
}
