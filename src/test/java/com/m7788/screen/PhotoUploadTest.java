/*
 * Exercises the photo paths the page can open: the album, the custom and system cameras, the
 * single photo screen and the upload progress screen. pageAsks writes the records that the page's
 * openMenu would, so each screen is started after it. photosInDcim writes small JPEGs into DCIM
 * with rising modification times and builds the media cache the album reads. Uploads arrive at the
 * mall server from AppTestCase, where tests read server.files and server.folders. Progress is read
 * back through UploadProDataDaoImpl. Native graphics mode lets real bitmaps be decoded and their
 * pixels checked.
 */
package com.m7788.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.imagemanager.util.CacheService;
import com.m7788.dao.UploadProDataDaoImpl;
import com.m7788.po.UploadProData;
import com.m7788.util.AppUtil;
import com.tool.custom.progressbar.CProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUploadTest extends AppTestCase {
	/**
	 * The folder name abc reappears in the album's refusal messages. Tests append num, max_num,
	 * maxsize, cuurimg or type to these params.
	 */
	private static final String UPLOAD = "url=http://m.mall.example/api/upload.asp&name=abc";

	/** What the page's openMenu saves before the screen opens. */
	private void pageAsks(String params, String flag) {
		AppUtil.saveRecord(app, "wapActionType", "1");
		AppUtil.saveRecord(app, "operation", "1");
		AppUtil.saveRecord(app, "params", params);
		AppUtil.saveRecord(app, "flag", flag);
	}

	/**
	 * Files are named img00.jpg upward at 40x30. Their modification time is 1000000 ms times
	 * (i+1), so a higher index is newer. The dirty sets and the cache are built only after
	 * writing, so the album sees every file.
	 */
	private List<String> photosInDcim(int count) throws Exception {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			File f = jpeg(dcim, String.format("img%02d.jpg", i), 40, 30);
			f.setLastModified(1000000L * (i + 1));
			names.add(f.getName());
		}
		CacheService.computeDirtySets(app);
		CacheService.startCache(app, true);
		return names;
	}

	/**
	 * Flag 3 opens the album. The wait lasts until loading is done and the grid adapter holds at
	 * least one item.
	 */
	private AlbumScreen album(String params) throws Exception {
		pageAsks(params, "3");
		final AlbumScreen album = start(AlbumScreen.class);
		waitFor(() -> album.loadFlag && album.ga.getCount() > 0);
		return album;
	}

	private static void tap(GridView grid, int position) {
		grid.performItemClick(null, position, position);
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void albumPagesPicksWithinRoomAndUploadsInPickOrder() throws Exception {
		// Seventeen photos: the first page shows 15, next brings the adapter to all 17, and a
		// further next only toasts that this is the last page. num=2 of max_num=5 leaves room for
		// 3.
		List<String> names = photosInDcim(17);
		login();
		final AlbumScreen album = album(UPLOAD + "&num=2&max_num=5&maxsize=500&cuurimg=2");
		GridView grid = album.findViewById(R.id.as_gridview);
		assertEquals(15, album.ga.getCount());
		assertEquals("可再传：3张", ((TextView) album.findViewById(R.id.as_tv_residue)).getText().toString());
		album.findViewById(R.id.as_btn_next).performClick();
		waitFor(() -> album.ga.getCount() == 17);
		album.findViewById(R.id.as_btn_next).performClick();
		waitFor(() -> "已到最后一页".equals(toast()));

		album.findViewById(R.id.as_btn_submit_2).performClick();
		assertEquals("请先选择图片", toast());
		// Picks are made at positions 2, 0 and 1, and the uploads must follow that order. Position
		// 0 is the newest file, img16, so the order is img14, img16, img15, each followed by its
		// s_ thumbnail. A fourth pick is refused once the residue reads 0.
		tap(grid, 2);
		tap(grid, 0);
		tap(grid, 1);
		assertEquals("可再传：0张", ((TextView) album.findViewById(R.id.as_tv_residue)).getText().toString());
		tap(grid, 3);
		assertEquals("文件夹：abc图片容量剩余3张,您已选择3张。", toast());
		assertEquals(3, album.ga.getSelectItemList().size());

		album.findViewById(R.id.as_btn_submit_2).performClick();
		assertEquals(UploadInfoScreen.class.getName(), nextStarted().getComponent().getClassName());
		waitFor(() -> server.files.size() == 6 && new UploadProDataDaoImpl(app).find().get(0).getCur() == 3);
		// newest first: position 0 is the last file written
		assertArrayEquals(new String[] { names.get(14), "s_" + names.get(14), names.get(16), "s_" + names.get(16),
				names.get(15), "s_" + names.get(15) }, server.files.keySet().toArray());
		// The full image keeps its 40 px width, and its centre pixel has a red value above 100
		// where the plain blue fill has none. The thumbnail is 120 wide.
		byte[] sent = server.files.get(names.get(16));
		Bitmap image = BitmapFactory.decodeByteArray(sent, 0, sent.length);
		assertEquals(40, image.getWidth());
		assertTrue("watermarked", Color.red(image.getPixel(20, 15)) > 100);
		byte[] small = server.files.get("s_" + names.get(16));
		assertEquals(120, BitmapFactory.decodeByteArray(small, 0, small.length).getWidth());
	}

	@Test
	public void albumOpensBeforeTheCacheIsReady() throws Exception {
		// The dirty sets are computed but the cache is never started; the album must still finish
		// loading, with an empty grid.
		CacheService.computeDirtySets(app);
		pageAsks(UPLOAD, "3");
		AlbumScreen album = start(AlbumScreen.class);
		waitFor(() -> album.loadFlag);
		assertEquals(0, album.ga.getCount());
	}

	@Test
	public void fullFolderRefusesAPick() throws Exception {
		// num equals max_num, so no room is left and the first tap is refused with nothing
		// selected.
		photosInDcim(2);
		AlbumScreen album = album(UPLOAD + "&num=5&max_num=5&cuurimg=");
		tap((GridView) album.findViewById(R.id.as_gridview), 0);
		assertEquals("文件夹：abc图片数量已满，无法上传", toast());
		assertTrue(album.ga.getSelectItemList().isEmpty());
	}

	@Test
	public void outsideMultiModeATapPreviewsTurnsAndUploadsOnePhoto() throws Exception {
		// Without num and max_num a tap shows one photo on the second page. The 40x30 photo is 30
		// high, turning it makes it 40, and a single submit sends the image plus its thumbnail,
		// two files.
		photosInDcim(2);
		login();
		AlbumScreen album = album(UPLOAD + "&type=disk");
		tap((GridView) album.findViewById(R.id.as_gridview), 0);
		assertEquals(View.VISIBLE, album.findViewById(R.id.as_ll_page2).getVisibility());
		assertEquals(30, album.gbitmap.getHeight());
		album.findViewById(R.id.as_btn_roll).performClick();
		assertEquals(40, album.gbitmap.getHeight());
		album.findViewById(R.id.as_btn_submitSingle_2).performClick();
		assertEquals(UploadInfoScreen.class.getName(), nextStarted().getComponent().getClassName());
		waitFor(() -> server.files.size() == 2);
	}

	@Test
	public void orderButtonFlipsTheAlbumOrderAndAsksToRestart() throws Exception {
		// Each press flips the albumOrder record and the cache order: true puts img02, the newest,
		// first, and false puts img00 first. The dialog offers to quit because the new order takes
		// effect after restart.
		List<String> names = photosInDcim(3);
		AlbumScreen album = album(UPLOAD);
		album.findViewById(R.id.as_btn_order).performClick();
		assertEquals("true", record("albumOrder"));
		assertTrue(CacheService.loadMediaSets(true, false).get(0).getItems().get(0).mFilePath.endsWith(names.get(2)));
		album.findViewById(R.id.as_btn_order).performClick();
		assertEquals("false", record("albumOrder"));
		assertTrue(CacheService.loadMediaSets(true, false).get(0).getItems().get(0).mFilePath.endsWith(names.get(0)));
		assertEquals("更改相册排序，将在下次启动后生效，是否退出？",
				shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void customCameraFocusesShootsAndOpensTheSinglePhoto() throws Exception {
		// Flag 1 opens the custom camera, and surfaceCreated is called directly with the view's
		// holder before any tap.
		pageAsks(UPLOAD, "1");
		final CustomCamera camera = start(CustomCamera.class);
		camera.surfaceCreated(camera.cameraView.getHolder());
		camera.findViewById(R.id.CameraView).performClick();
		// A failed focus only toasts. A successful focus followed by a preview frame saves the
		// photo under 7788Assis/photo, records it as singlePhoto, finishes the camera and starts
		// SinglePhotoScreen.
		shadowOf(camera.gCamera).invokeAutoFocusCallback(false, camera.gCamera);
		assertEquals("对焦失败，请重新拍摄", toast());

		camera.findViewById(R.id.CameraView).performClick();
		shadowOf(camera.gCamera).invokeAutoFocusCallback(true, camera.gCamera);
		shadowOf(camera.gCamera).invokePreviewCallback(new byte[0]);
		waitFor(() -> record("singlePhoto").length() > 0);
		File photo = new File(record("singlePhoto"));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "7788Assis/photo"), photo.getParentFile());
		assertTrue(photo.exists());
		waitFor(() -> camera.isFinishing());
		assertEquals(SinglePhotoScreen.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** A camera that reports one picture size and one preview size. */
	@Implements(Camera.class)
	public static class OneSizeCamera extends ShadowCamera {
		/**
		 * Starts from the shadow's parameters and replaces both size lists with a single entry.
		 * The camera therefore has only 1600x1200 and 640x480 to choose from.
		 */
		@Implementation
		protected Camera.Parameters getParameters() {
			Camera.Parameters parameters = super.getParameters();
			parameters.set("picture-size-values", "1600x1200");
			parameters.set("preview-size-values", "640x480");
			return parameters;
		}
	}

	@Test
	@Config(shadows = OneSizeCamera.class)
	public void customCameraTakesTheOnlySizes() throws Exception {
		pageAsks(UPLOAD, "1");
		CustomCamera camera = start(CustomCamera.class);
		camera.surfaceCreated(camera.cameraView.getHolder());
		assertEquals(1600, camera.gCamera.getParameters().getPictureSize().width);
		assertEquals(640, camera.gCamera.getParameters().getPreviewSize().width);
	}

	/** The device's media scanner, which the platform asks about a file:// output; it leaves the Uri as it is. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers any call by wrapping the path in arg as a file Uri under EXTRA_STREAM, so the
		 * capture's output Uri comes back with its file scheme.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		/**
		 * The other provider operations are not needed here and answer null or 0.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void systemCameraHandsItsPhotoToTheSinglePhotoScreen() throws Exception {
		// The provider is registered under the MediaStore authority before the screen opens. Flag
		// 2 opens TakePhotoScreen, which starts ACTION_IMAGE_CAPTURE with a file Uri in
		// EXTRA_OUTPUT. The list button stays hidden while there is no upload record.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		pageAsks(UPLOAD, "2");
		ActivityController<TakePhotoScreen> controller = Robolectric.buildActivity(TakePhotoScreen.class).setup();
		assertEquals(View.GONE, controller.get().findViewById(R.id.tps_btn_list).getVisibility());
		Intent capture = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// made again while the camera is open: no second camera, the same photo awaited
		controller.recreate();
		assertNull(nextStarted());
		TakePhotoScreen screen = controller.get();
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("file", output.getScheme());
		File photo = new File(output.getPath());
		// The test writes a JPEG at the requested path and returns RESULT_OK. singlePhoto must
		// then hold that path, and SinglePhotoScreen must start.
		jpeg(photo.getParentFile(), photo.getName(), 40, 30);
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(photo.getAbsolutePath(), record("singlePhoto"));
		assertEquals(SinglePhotoScreen.class.getName(), nextStarted().getComponent().getClassName());

		// With an upload record present, the list button shows, and a cancelled capture finishes
		// the screen.
		new UploadProDataDaoImpl(app).insert(new UploadProData());
		screen = start(TakePhotoScreen.class);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tps_btn_list).getVisibility());
		shadowOf(screen).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
		assertTrue(screen.isFinishing());
	}

	/**
	 * Writes a 60x40 JPEG tagged in EXIF as rotated 90 degrees and saves its path as singlePhoto.
	 * Shown upright, it should be 40 wide and 60 high.
	 */
	private File turnedPhoto() throws Exception {
		File photo = jpeg(new File(Environment.getExternalStorageDirectory(), "7788Assis/photo"), "shot.jpg", 60, 40);
		ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		AppUtil.saveRecord(app, "singlePhoto", photo.getAbsolutePath());
		return photo;
	}

	/**
	 * The photo is shown as the image view's background, so it is read back from that drawable.
	 */
	private static Bitmap shown(SinglePhotoScreen screen) {
		return ((BitmapDrawable) screen.findViewById(R.id.sps_iv_image1).getBackground()).getBitmap();
	}

	@Test
	public void singlePhotoShowsTurnsListsFoldersAndUploads() throws Exception {
		turnedPhoto();
		login();
		pageAsks(UPLOAD + "&num=1&max_num=9&cuurimg=1", "1");
		SinglePhotoScreen screen = start(SinglePhotoScreen.class);
		// The screen fetches the folder list into fileJson, so the test waits for that record. The
		// EXIF turn gives 40x60, and the turn button swaps it to 60 wide.
		waitFor(() -> record("fileJson").length() > 0);
		assertEquals(40, shown(screen).getWidth());
		assertEquals(60, shown(screen).getHeight());
		screen.findViewById(R.id.sps_btn_roll).performClick();
		assertEquals(60, shown(screen).getWidth());

		screen.findViewById(R.id.sps_btn_file).performClick();
		ListView folders = ShadowDialog.getLatestDialog().findViewById(R.id.duf_listview);
		// The folder dialog lists two entries, with the phone library first. Picking the second
		// selects 新品, and the upload then sends the photo and its thumbnail into folder 2003.
		assertEquals(2, folders.getAdapter().getCount());
		assertEquals("我的手机图片库", ((Map<?, ?>) folders.getAdapter().getItem(0)).get("menu"));
		folders.performItemClick(null, 1, 1);
		assertEquals("新品", ((TextView) screen.findViewById(R.id.sps_tv_file)).getText().toString());

		screen.findViewById(R.id.sps_btn_submit_2).performClick();
		assertEquals(UploadInfoScreen.class.getName(), nextStarted().getComponent().getClassName());
		waitFor(() -> server.files.size() == 2 && new UploadProDataDaoImpl(app).find().get(0).getCur() == 1);
		assertEquals("2003", server.folders.values().iterator().next());

		// The right button must return to CustomCamera and finish this screen. With params empty,
		// the screen finishes as soon as it starts.
		screen = start(SinglePhotoScreen.class);
		screen.findViewById(R.id.sps_btn_right).performClick();
		assertEquals(CustomCamera.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		AppUtil.saveRecord(app, "params", "");
		assertTrue(start(SinglePhotoScreen.class).isFinishing());
	}

	@Test
	public void uploadProgressFollowsTheNewestRecord() throws Exception {
		// The screen follows the newest upload record: total 4 sets the bar's max and cur 1 its
		// progress. Message 1 rereads the record, so progress becomes 3. Message 2 with a success
		// text and message 3 with a failure text each finish the screen.
		UploadProData data = new UploadProData();
		data.setTotal(4);
		data.setCur(1);
		int id = new UploadProDataDaoImpl(app).insert(data).intValue();
		UploadInfoScreen screen = start(UploadInfoScreen.class);
		CProgressBar bar = screen.findViewById(R.id.uis_cpb);
		assertEquals(4, bar.getMax());
		assertEquals(1, bar.getProgress());
		data.setId(id);
		data.setCur(3);
		new UploadProDataDaoImpl(app).update(data);
		AppUtil.sendMesToActivity(app, 1, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, bar.getProgress());
		AppUtil.sendMesToActivity(app, 2, "上传成功");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());

		screen = start(UploadInfoScreen.class);
		AppUtil.sendMesToActivity(app, 3, "失败");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void rejectedUploadKeepsTheServersReason() throws Exception {
		// No login is done first, so the server answers 登录已过期. The upload record keeps that text
		// as its remark, counts one failure, and no file reaches the server.
		turnedPhoto();
		pageAsks(UPLOAD, "1");
		start(SinglePhotoScreen.class).findViewById(R.id.sps_btn_submit_2).performClick();
		waitFor(() -> !new UploadProDataDaoImpl(app).find().isEmpty()
				&& "登录已过期".equals(new UploadProDataDaoImpl(app).find().get(0).getRemark()));
		assertEquals(1, new UploadProDataDaoImpl(app).find().get(0).getFailNum());
		assertTrue(server.files.isEmpty());
	}
}
