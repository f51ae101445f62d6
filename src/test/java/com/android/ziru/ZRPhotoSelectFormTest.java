/*
 * Tests the photo picker form against an image table served by a DeviceTable registered as the
 * media content provider, with matching empty files created on external storage. The lists fill
 * some time after the form opens, so each test waits for the grid adapter to have items before
 * reading it. Photo and folder names are then read back through the adapters. Picking a photo
 * starts a crop intent whose result the test supplies, and the page's answer is checked. The
 * second test runs the picker with no table at all.
 */
package com.android.ziru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.finalteam.galleryfinal.R;
import cn.finalteam.galleryfinal.model.PhotoFolderInfo;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.evtalio.wwt.AppDriver;
import com.evtalio.wwt.DeviceTable;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZRPhotoSelectFormTest {

    /** A file on the device's storage, as a row of its image table. */
    private static Object[] image(int id, String folder, String name) throws Exception {
        // Creates an empty file at folder/name under external storage and returns its row in
        // column order id, path, bucket id, bucket name. The bucket id is the folder string's
        // hashCode and the name is its last segment, so DCIM/Camera gives Camera and Download
        // stays Download.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return new Object[] {id, file.getPath(), folder.hashCode(), folder.substring(folder.lastIndexOf('/') + 1)};
    }


    /**
     * Names of an adapter's items in order: the file name for each PhotoInfo, otherwise the item
     * is cast to PhotoFolderInfo and its folder name is used.
     */
    private static List<String> names(AdapterView<?> view) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            Object item = view.getAdapter().getItem(i);
            names.add(item instanceof PhotoInfo
                    ? new File(((PhotoInfo) item).getPhotoPath()).getName()
                    : ((PhotoFolderInfo) item).getFolderName());
        }
        return names;
    }

    @Test
    public void picksAPhotoFromAFolderAndReturnsItsCrop() throws Exception {
        // The device's image table, newest first.
        ShadowContentResolver.registerProviderInternal("media", new DeviceTable("_id", "_data", "bucket_id", "bucket_display_name")
                .add(image(4, "DCIM/Camera", "d.jpg")).add(image(3, "Download", "c.gif"))
                .add(image(2, "Download", "b.png")).add(image(1, "DCIM/Camera", "a.jpg")));
        // The grid is expected in table order, ids 4 down to 1, and the gif is included in the
        // all-photos list.
        PhotoPage page = new PhotoPage(true);
        page.takePhoto("选择照片", 1);
        ZiRuForm form = page.activity.engine.getFormManager().getCurrentForm();
        View root = form.getView();
        AdapterView<?> grid = (AdapterView<?>) root.findViewById(R.id.gv_photo_list);
        ListView folders = (ListView) root.findViewById(R.id.lv_folder_list);
        // Waits up to 5 s for the grid to fill; the folder list holds the all-photos entry first,
        // then Camera and Download.
        assertTrue(AppDriver.waitUntil(() -> grid.getAdapter().getCount() > 0, 5000));
        assertEquals(Arrays.asList("d.jpg", "c.gif", "b.png", "a.jpg"), names(grid));
        assertEquals(Arrays.asList("所有图片", "Camera", "Download"), names(folders));
        // A photo taken into DCIM/Camera joins that folder alone.
        PhotoInfo shot = new PhotoInfo();
        shot.setPhotoPath(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/e.jpg").getPath());
        // takeRefreshGallery is private, so it is called through reflection with the new PhotoInfo
        // and false.
        ReflectionHelpers.callInstanceMethod(form, "takeRefreshGallery", ClassParameter.from(shot.getClass(), shot),
                ClassParameter.from(boolean.class, false));
        PhotoPage.idle(200);
        List<Integer> counts = new ArrayList<>();
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            counts.add(((PhotoFolderInfo) folders.getAdapter().getItem(i)).getPhotoList().size());
        }
        // 5 is the four rows plus the shot in the all-photos entry, 3 is a, d and e in Camera, and
        // 2 is Download unchanged. Download's count still includes c.gif, which the grid leaves
        // out when that folder is shown.
        assertEquals(Arrays.asList(5, 3, 2), counts);

        View panel = root.findViewById(R.id.ll_folder_panel);
        // A title click opens the folder panel, and a click on the arrow closes it.
        root.findViewById(R.id.ll_title).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        root.findViewById(R.id.iv_folder_arrow).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // The Download folder keeps its .jpg and .png photos only.
        root.findViewById(R.id.ll_title).performClick();
        // Position 2 is Download, after all-photos at 0 and Camera at 1; choosing a folder also
        // closes the panel.
        folders.performItemClick(null, 2, 2);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(Arrays.asList("b.png"), names(grid));

        // Tapping the only photo starts the crop for a result, with the picked file as its data.
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult crop = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertTrue(crop.intent.getData().getPath().endsWith("/Download/b.png"));
        // The answer is read right after the OK result; after 3 s of idling the picker has closed
        // and the cropped file exists with the source's .png extension.
        shadowOf(page.activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        File cropped = new File(page.answer());
        PhotoPage.idle(3000);
        assertTrue(cropped.getPath(), cropped.exists() && cropped.getPath().endsWith(".png"));
        assertSame(page.form, page.activity.engine.getFormManager().getCurrentForm());

        // With no room for the crop's file the picker says so and closes.
        assertTrue(cropped.delete() && cropped.getParentFile().delete() && cropped.getParentFile().createNewFile());
        page.takePhoto("选择照片", 1);
        View again = page.activity.engine.getFormManager().getCurrentForm().getView();
        AdapterView<?> photos = (AdapterView<?>) again.findViewById(R.id.gv_photo_list);
        // The provider is still registered, so the grid fills again.
        assertTrue(AppDriver.waitUntil(() -> photos.getAdapter().getCount() > 0, 5000));
        photos.performItemClick(null, 0, 0);
        PhotoPage.idle(3000);
        // Instead of starting a crop, the picker shows this engine toast and closes.
        assertEquals("保存图片失败,请重试！", AppDriver.engineToast());
        assertSame(page.form, page.activity.engine.getFormManager().getCurrentForm());
    }

    @Test
    public void emptyAlbumSaysSoAndBackClosesThePanelBeforeLeaving() throws Exception {
        // No provider is registered in this test, so the album is empty and the form shows 没有照片.
        PhotoPage page = new PhotoPage(true);
        page.takePhoto("选择照片", 1);
        View root = page.activity.engine.getFormManager().getCurrentForm().getView();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(root).contains("没有照片"), 5000));

        // With the panel open the first back click only closes it; the second one leaves the form,
        // with no answer.
        root.findViewById(R.id.ll_title).performClick();
        root.findViewById(R.id.iv_back).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.ll_folder_panel).getVisibility());
        root.findViewById(R.id.iv_back).performClick();
        PhotoPage.idle(3000);
        assertSame(page.form, page.activity.engine.getFormManager().getCurrentForm());
        assertNull(page.answer());
    }
}
