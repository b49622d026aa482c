/*
 * Drives the home screen's right-hand menu with Robolectric and checks both the screens it leads
 * to and what the backend recorded. Before each test, ownDevice gives the device its own IMSI and
 * phone number. A test then starts the app, either plainly or through loggedIn, which first stores
 * the number locally, and opens the menu with rightMenu. The press and tapFunction helpers idle
 * the main looper after a click and then take the next started intent, so each assertion sees what
 * that click launched. Server state is read back from server.backend, either by request name or by
 * user number.
 */
package com.nortedor.app110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nortedor.app110.activity.UserLoginActivity;
import com.nortedor.app110.common.CommonUtils;
import com.nortedor.app110.dbHelper.DBAdapter;
import com.nortedor.app110.system.LocalConfigFile;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home screen's right menu: login, nickname, avatar, logout, version, about, functions. */
public class RightMenuTest extends AppTestBase {
	/**
	 * Incremented on every setup, so two setups within the same microsecond still get different
	 * ids.
	 */
	private static int serial;
	private Application app;
	private String tel;

	/** A device of its own (IMSI) and a number of its own, so other tests' users do not matter. */
	@Before
	public void ownDevice() {
		app = RuntimeEnvironment.getApplication();
		DBAdapter.getInstance(app).close(); // the shared adapter may still hold another test's database
		// Granted before the subscriber id is set, so that the app's IMSI lookup through
		// TelephonyManager is allowed to read it.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		// Microseconds plus the counter, cut to eight digits. For example, 123456789012 µs with
		// serial 3 gives 123456789015 % 100000000 = 56789015, so the IMSI becomes 4600056789015.
		long id = (System.nanoTime() / 1000 + serial++) % 100000000L;
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("46000" + id);
		// %08d pads small ids with zeros, so the number always has eleven digits: id 4021 gives
		// 13900004021.
		tel = String.format("139%08d", id);
	}

	@Test
	public void rightMenuButtonOpensTheMenuAndDropsTheBadge() {
		MainActivity main = startApp();
		ImageView button = main.findViewById(R.id.ivRightImage);
		// Before the first opening, the button shows the "new" variant of its icon. Opening the
		// menu swaps it for the plain icon and sets HasComeIn_RightMenu, so the badge stays gone
		// afterwards.
		assertEquals(R.drawable.person_settings_new, shadowOf(button.getBackground()).getCreatedFromResId());
		button.performClick();
		assertTrue(main.findViewById(R.id.menu_frame_two).isShown());
		assertEquals(R.drawable.person_settings, shadowOf(button.getBackground()).getCreatedFromResId());
		assertTrue(new LocalConfigFile(main).config.HasComeIn_RightMenu);
	}

	@Test
	public void loginSavesAnElevenDigitNumberAndTheMenuShowsTheUser() {
		MainActivity main = rightMenu(startApp());
		assertEquals(View.VISIBLE, main.findViewById(R.id.LoginNowView).getVisibility());
		main.findViewById(R.id.UserLogoImgView).performClick();
		// While logged out, tapping the avatar starts the login screen instead of opening the
		// avatar dialog.
		assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		main.findViewById(R.id.LoginNowView).performClick();
		UserLoginActivity login = follow(UserLoginActivity.class);

		TextView number = login.findViewById(R.id.UserTelView);
		// Dropping the first digit leaves ten digits, which the login screen rejects with its
		// error toast.
		number.setText(tel.substring(1));
		login.findViewById(R.id.StartLoginBtn).performClick();
		assertEquals("手机号码错误", ShadowToast.getTextOfLatestToast());
		number.setText(tel);
		login.findViewById(R.id.StartLoginBtn).performClick();
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

		// A successful login goes back through the splash screen into a new MainActivity, and that
		// activity's menu is the one checked below.
		follow(SplashActivity.class);
		main = rightMenu(follow(MainActivity.class));
		assertEquals(tel, DBAdapter.getInstance(app).getUserTel());
		// The server must have seen a LoginNew request carrying this test's own number, not just
		// any login.
		assertTrue(server.backend.getRequests("LoginNew").stream().anyMatch(r -> tel.equals(r.get("Tel").getAsString())));
		assertEquals(View.GONE, main.findViewById(R.id.LoginNowView).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.SetNickNameEditView).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.LoginOutTextView).getVisibility());
	}

	@Test
	public void nicknameIsSavedOnTheServerAndComesBackAtTheNextStart() {
		MainActivity main = rightMenu(loggedIn());
		EditText nick = main.findViewById(R.id.SetNickNameEditView);
		assertEquals("设置昵称", nick.getText().toString());
		// Focusing the field clears the placeholder text and swaps the logout link for the save
		// and cancel buttons.
		nick.requestFocus();
		assertEquals("", nick.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.SaveNickNameBtn).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.CancleSetNickNameBtn).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.LoginOutTextView).getVisibility());

		// The last four digits of the test's number keep the nickname apart from other tests'
		// names: 13956789015 gives substring(7) = "9015".
		String name = "铜城" + tel.substring(7);
		nick.setText(name);
		assertEquals("设置成功", saveNickname(main));
		assertEquals(name, server.backend.getUser(tel).nickname);
		assertEquals(name, nick.getText().toString());

		// A fresh start builds a new activity, so the name shown there and the one in
		// LocalConfigFile come from what was saved, not from the old field.
		main = rightMenu(startApp());
		assertEquals(name, ((EditText) main.findViewById(R.id.SetNickNameEditView)).getText().toString());
		assertEquals(name, new LocalConfigFile(main).config.UserNickname);
	}

	@Test
	public void nicknameResultsDuplicateSameAndCancel() {
		String taken = "黄河" + tel.substring(7);
		// Another user, whose number differs only in its 138 prefix (tel.substring(3) keeps the
		// other eight digits), takes the name first. This makes the save below hit the duplicate
		// answer.
		nicknameOnServer("138" + tel.substring(3), taken);

		MainActivity main = rightMenu(loggedIn());
		EditText nick = main.findViewById(R.id.SetNickNameEditView);
		nick.requestFocus();
		nick.setText(taken);
		assertEquals("昵称重复", saveNickname(main));
		// After the rejected save, this user's nickname on the server is still empty.
		assertEquals("", server.backend.getUser(tel).nickname);

		// Cancel puts back what the menu showed
		main.findViewById(R.id.CancleSetNickNameBtn).performClick();
		assertEquals("设置昵称", nick.getText().toString());

		String name = "景泰" + tel.substring(7);
		nick.requestFocus();
		nick.setText(name);
		assertEquals("设置成功", saveNickname(main));
		// Request count before saving the same name again. It must not change, so an unchanged
		// name is answered without a MembersNickName request.
		int sent = server.backend.getRequests("MembersNickName").size();
		nick.setText(name); // the same name again: no request, the same answer
		main.findViewById(R.id.SaveNickNameBtn).performClick();
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, server.backend.getRequests("MembersNickName").size());
		// Cancel after typing restores the last saved name, not the placeholder.
		nick.setText("白银");
		main.findViewById(R.id.CancleSetNickNameBtn).performClick();
		assertEquals(name, nick.getText().toString());
	}

	@Test
	public void avatarFromTheAlbumIsCroppedUploadedAndShown() throws Exception {
		MainActivity main = rightMenu(loggedIn());
		ImageView logo = main.findViewById(R.id.UserLogoImgView);
		logo.performClick();
		assertEquals("设置头像...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		Intent album = press(DialogInterface.BUTTON_NEGATIVE); // 相册
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// Any content uri works here; the test only checks that it reaches the crop intent
		// unchanged as its data.
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(photo));

		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());
		// A 100×100 bitmap in one known colour, so isUploaded can later recognise it in the menu
		// by its width and centre pixel.
		Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFF3366CC);
		// Counted before the crop result is delivered, so the wait below ends only on a new
		// upload.
		int uploads = server.backend.getRequests("UpLoadFile").size();
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		waitFor("the upload", () -> server.backend.getRequests("UpLoadFile").size() > uploads);
		String url = server.backend.getUser(tel).headPortrait;
		// The url is passed as the failure message, so a wrong extension shows the actual value.
		assertTrue(url, url.endsWith(".png"));
		waitFor("the uploaded picture in the menu", () -> isUploaded(logo));

		// After a restart, the server keeps the same url, and the new activity, which never saw
		// the crop, must still show the same picture.
		main = rightMenu(startApp());
		assertEquals(url, server.backend.getUser(tel).headPortrait);
		ImageView again = main.findViewById(R.id.UserLogoImgView);
		waitFor("the picture from LoginNew", () -> isUploaded(again));
	}

	@Test
	public void cameraPhotoIsTurnedUprightBeforeCroppingAndCancelsUploadNothing() throws Exception {
		// Registers the minimal MediaProvider below under the media authority before the activity
		// starts, so the camera flow's call() to it returns a file uri.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		MainActivity main = rightMenu(loggedIn());
		int uploads = server.backend.getRequests("UpLoadFile").size();
		main.findViewById(R.id.UserLogoImgView).performClick();
		Intent camera = press(DialogInterface.BUTTON_POSITIVE); // 拍照
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// A cancelled capture must start nothing, in particular no crop.
		shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(nextStarted());

		main.findViewById(R.id.UserLogoImgView).performClick();
		camera = press(DialogInterface.BUTTON_POSITIVE);
		// The test writes the photo itself to the file uri the app put in EXTRA_OUTPUT.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 400×200 landscape image. After the capture result, the app must have rewritten the
		// file so that its height exceeds its width.
		Bitmap landscape = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			landscape.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(output, crop.getData());
		Bitmap upright = BitmapFactory.decodeFile(output.getPath());
		assertTrue(upright.getHeight() > upright.getWidth());

		// Cancelling the crop must leave the upload count unchanged, even after a short settle.
		shadowOf(main).receiveResult(crop, Activity.RESULT_CANCELED, null);
		settle(300);
		assertEquals(uploads, server.backend.getRequests("UpLoadFile").size());
	}

	@Test
	public void logoutAfterConfirmForgetsNumberAndNickname() {
		// Gives this user a nickname on the server first, so the logged-in start fills
		// UserNickname and logout has something to forget.
		nicknameOnServer(tel, "会宁" + tel.substring(7));
		MainActivity main = rightMenu(loggedIn());
		assertNotNull(new LocalConfigFile(main).config.UserNickname);
		main.findViewById(R.id.LoginOutTextView).performClick();
		assertEquals("您确定要注销吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Confirming starts the login screen, empties the stored number, sets the nickname in the
		// config to null and finishes MainActivity.
		assertEquals(UserLoginActivity.class.getName(), press(DialogInterface.BUTTON_POSITIVE).getComponent().getClassName());
		assertEquals("", DBAdapter.getInstance(app).getUserTel());
		assertNull(new LocalConfigFile(main).config.UserNickname);
		assertTrue(main.isFinishing());
	}

	@Test
	public void newerVersionShowsItsMarkAndOpensTheUpdateDialog() {
		MainActivity main = rightMenu(startApp());
		TextView version = main.findViewById(R.id.CurAppVersionView);
		// The mark appears only after the version check has been answered, so the test waits for
		// it instead of asserting at once.
		waitFor("the new-version mark", () -> main.findViewById(R.id.NewVersionLogo).getVisibility() == View.VISIBLE);
		assertEquals("1.1", version.getText().toString());
		version.performClick();
		// With external storage not mounted, the click only shows a toast. Once the state is
		// MEDIA_MOUNTED, the same click opens the update dialog with its change list.
		assertEquals("软件有新版本，但您的手机没有插入SD卡，这将导致无法进行升级。", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		version.performClick();
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		assertTrue(((TextView) update.findViewById(R.id.UpdateContentView)).getText().toString().contains("新增微观察功能"));
	}

	@Test
	public void menuShowsTheInstalledVersionWhenNothingIsNewer() {
		// Raising the installed versionName to 2.0 means the server's offer is no longer newer, so
		// the label shows 2.0 and the mark stays hidden.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0";
		MainActivity main = rightMenu(startApp());
		String imsi = CommonUtils.getPhoneIMSI(main);
		// Waits for this device's own CheckUpdate request, matched by IMSI, then settles so the
		// answer has been applied before the label is read.
		waitFor("the version check", () -> server.backend.getRequests("CheckUpdate").stream()
				.anyMatch(r -> imsi.equals(r.get("IMSI").getAsString())));
		settle(300);
		TextView version = main.findViewById(R.id.CurAppVersionView);
		assertEquals("2.0", version.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.NewVersionLogo).getVisibility());
	}

	@Test
	public void aboutShowsTheDescriptionAndCallsServiceTel() {
		MainActivity main = rightMenu(startApp());
		main.findViewById(R.id.AppInfoView).performClick();
		TextView text = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.TextView1);
		assertTrue(text.getText().toString().startsWith("　　白银手机台由白银市公安局主办"));
		Intent call = press(DialogInterface.BUTTON_NEUTRAL); // 联系客服
		// The neutral button places the call directly with ACTION_CALL rather than opening the
		// dialler.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0943-8221110", call.getDataString());
	}

	@Test
	public void eachFunctionOpensItsScreen() throws Exception {
		MainActivity main = rightMenu(startApp());
		GridView grid = main.findViewById(R.id.RightMenuGridView);
		// Twelve functions. The screens array gives the class expected at each grid position, and
		// null marks the two positions that start no activity.
		assertEquals(12, grid.getAdapter().getCount());
		String[] screens = { "FavResListActivity", null, "SearchActivity", "HotReplyActivity", "WapAppActivity",
				"UserAdvice", "AppShareActivity", null, "OpinionListActivity", "ReplyCheckActivity",
				"MicroObservationActivity", "WapAppActivity" };
		for (int i = 0; i < 12; i++) {
			if (screens[i] == null)
				continue;
			Intent started = tapFunction(grid, i);
			assertNotNull("function " + i, started);
			// The match is on the simple class name with a leading dot, so one name cannot match
			// as the tail of a longer one.
			assertTrue("function " + i, started.getComponent().getClassName().endsWith("." + screens[i]));
		}
		// Positions 4 and 11 both open WapAppActivity and differ only in their title and url
		// extras.
		Intent weibo = tapFunction(grid, 4);
		assertEquals("我要爆料", weibo.getStringExtra("Page_Title"));
		assertEquals("http://203.0.113.10:5514/page/weibo.html", weibo.getStringExtra("Jump_Wap_Url"));
		Intent wap = tapFunction(grid, 11);
		assertEquals("WAP应用站", wap.getStringExtra("Page_Title"));
		assertEquals("http://203.0.113.10:5514/page/wap.html", wap.getStringExtra("Jump_Wap_Url"));

		assertNull(tapFunction(grid, 1)); // share: the platform chooser
		assertEquals("白银手机台", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		File cache = main.getFilesDir(); // where the menus keep downloaded images
		settle(500);
		// An empty file guarantees there is something to clear. Toasts are reset so that the wait
		// below sees only the toast from this clear.
		new FileOutputStream(new File(cache, "cached_image")).close();
		ShadowToast.reset();
		assertNull(tapFunction(grid, 7)); // clear cache
		waitFor("the toast", () -> "清理缓存完成".equals(ShadowToast.getTextOfLatestToast()));
		// After clearing, the directory must be empty, including the file placed above.
		assertEquals(0, cache.list().length);
	}

	@Test
	public void onlyHotReplyKeepsItsNewMarkUntilEnteredAcrossStarts() {
		MainActivity main = rightMenu(startApp());
		GridView grid = main.findViewById(R.id.RightMenuGridView);
		for (int i = 0; i < 12; i++)
			assertEquals("function " + i, i == 3 ? View.VISIBLE : View.GONE, newMark(grid, i));
		tapFunction(grid, 3);
		assertEquals(View.GONE, newMark(grid, 3));
		// Entering the screen sets HasComeIn_HotReplyListActivity, and a new start reads that
		// flag, so the mark stays gone.
		assertTrue(new LocalConfigFile(main).config.HasComeIn_HotReplyListActivity);
		GridView later = rightMenu(startApp()).findViewById(R.id.RightMenuGridView);
		assertEquals(View.GONE, newMark(later, 3));
	}

	/**
	 * Builds a fresh row for position i, with no recycled view, and reads its new-mark visibility,
	 * so the result reflects the adapter's current state.
	 */
	private static int newMark(GridView grid, int i) {
		return grid.getAdapter().getView(i, null, grid).findViewById(R.id.NewFunctionView).getVisibility();
	}

	private static Intent tapFunction(GridView grid, int i) {
		// The loop body is empty on purpose: each call removes one queued intent until none is
		// left, so the intent returned belongs to this click alone.
		while (nextStarted() != null) {
		}
		grid.getAdapter().getView(i, null, grid).performClick();
		// Idling runs the work the click posted. Null is returned when the click starts no
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
		return nextStarted();
	}

	/**
	 * Sets a nickname directly in the backend for any number, without going through the app.
	 */
	private static void nicknameOnServer(String tel, String name) {
		JsonObject req = new JsonObject();
		req.addProperty("Tel", tel);
		req.addProperty("Nickname", name);
		server.backend.handle("MembersNickName", req);
	}

	/** The system's media provider as far as starting the camera asks it: a scanned file keeps its uri. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg))); // scan_file of a path
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports that the provider loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Presses a button of the latest dialog; the activity that starts then. */
	private static Intent press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling lets the click's posted work run, so the intent it started is already queued.
		shadowOf(Looper.getMainLooper()).idle();
		return nextStarted();
	}

	/**
	 * Recognises the bitmap created in the album test. Any drawable that is not a BitmapDrawable
	 * gives false; otherwise the width must be 100 and the centre pixel exactly 0xFF3366CC.
	 */
	private static boolean isUploaded(ImageView logo) {
		if (!(logo.getDrawable() instanceof BitmapDrawable))
			return false;
		Bitmap shown = ((BitmapDrawable) logo.getDrawable()).getBitmap();
		return shown.getWidth() == 100 && shown.getPixel(50, 50) == 0xFF3366CC;
	}

	private MainActivity loggedIn() {
		// The number is stored in the local database before the start, so the app starts as this
		// user without going through the login screen.
		DBAdapter.getInstance(app).insertUserInfo(tel);
		return startApp();
	}

	private static MainActivity rightMenu(MainActivity main) {
		main.findViewById(R.id.ivRightImage).performClick();
		return main;
	}

	/**
	 * Resets toasts first, so the wait ends only on the answer to this save; returns that toast's
	 * text.
	 */
	private static String saveNickname(MainActivity main) {
		ShadowToast.reset();
		main.findViewById(R.id.SaveNickNameBtn).performClick();
		waitFor("the nickname answer", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
