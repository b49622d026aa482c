/*
 * Starts the app through the test base, then checks that the ProvinceCode file beside the files
 * directory holds "110:" plus a code, and that the home pager has several pages.
 */
package com.nortedor.app110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nortedor.app110.common.CommonUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {
	@Test
	public void startReachesHomeWithTheDataTabs() {
		MainActivity main = startApp();
		String code = CommonUtils.ReadFileByFullPathName(
				RuntimeEnvironment.getApplication().getFilesDir().getParent() + "/ProvinceCode");
		// The file text is the failure message, so a wrong code shows itself.
		assertTrue(code, code.startsWith("110:") && code.length() > 4);
		assertTrue(main.vp.getAdapter().getCount() > 1);
		settle(500);
	}
}
