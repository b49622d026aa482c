/*
 * Checks CommonUtils against the app's versionName 1.0 for three behaviours: the new-version and
 * must-update checks, seconds shown as a clock string, and a file read, saved and deleted by its
 * full path.
 */
package com.nortedor.app110.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nortedor.app110.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of CommonUtils that the update and list jobs rest on (versionName is 1.0); the share
 * platform to ShareTp mapping is tested through the share screen in ShareTest.
 */
public class CommonUtilsTest extends AppTestBase {
	@Test
	public void newVersionAndMustUpdateCompareTheServerVersionWithVersionName() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(CommonUtils.CheckHasNewVersion(context, "1.1"));
		assertTrue(CommonUtils.CheckHasNewVersion(context, "1.0.1"));
		// The cases 1.1, 1.0.1 and 1.10 are newer, while the same 1.0 and a lower 0.9 are not.
		assertTrue(CommonUtils.CheckHasNewVersion(context, "1.10"));
		assertFalse(CommonUtils.CheckHasNewVersion(context, "1.0"));
		assertFalse(CommonUtils.CheckHasNewVersion(context, "0.9"));
		// A raise to 1.9 is not required, but a raise of the first part to 2.0 is.
		assertFalse(CommonUtils.CheckMustUpdate(context, "1.9"));
		assertTrue(CommonUtils.CheckMustUpdate(context, "2.0"));
	}

	@Test
	public void secondsShowAsHoursMinutesSeconds() {
		assertEquals("00:59", CommonUtils.SecondConvertToHMS("59"));
		assertEquals("02:05", CommonUtils.SecondConvertToHMS("125"));
		// Below an hour the form is mm:ss; 3723 is 1 h 2 min 3 s and shows an unpadded hour part
		// in front.
		assertEquals("1:02:03", CommonUtils.SecondConvertToHMS("3723"));
		// Empty or non-numeric input gives an empty string instead of failing.
		assertEquals("", CommonUtils.SecondConvertToHMS(""));
		assertEquals("", CommonUtils.SecondConvertToHMS("abc"));
	}

	@Test
	public void aMissingFileReadsAsEmptyAndASavedOneAsItsContent() {
		String path = RuntimeEnvironment.getApplication().getFilesDir() + "/sub/ProvinceCode";
		assertEquals("", CommonUtils.ReadFileByFullPathName(path));
		CommonUtils.saveFileInFullPath(path, "110:620400");
		// Line breaks are removed before comparing because the read may add them.
		assertEquals("110:620400", CommonUtils.ReadFileByFullPathName(path).replaceAll("\n", ""));
		CommonUtils.deleteFile(path);
		assertEquals("", CommonUtils.ReadFileByFullPathName(path));
	}
}
