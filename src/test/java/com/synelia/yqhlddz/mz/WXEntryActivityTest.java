/*
 * Checks, for every game's WXEntryActivity, which message and log line reach
 * AppActivity.myHandler. deliver sends a response through the SDK channel, then builds the started
 * activity so its onCreate handles it. lastLog drains the main looper so queued handler messages
 * run, then returns the newest AppActivity log line. Logs pile up across a test, so each step
 * reads only the last entry. Any check for a still-queued message must come before lastLog,
 * because draining empties the queue.
 */
package com.synelia.yqhlddz.mz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/**
 * Plays WeChat's part: each response goes through the SDK's own channel to a game's WXEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	/**
	 * Tests that pick screens by position use indexes up to four, so this list needs at least five
	 * entries.
	 */
	private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(
			com.synelia.bh.mz.wxapi.WXEntryActivity.class,
			com.synelia.dda.mz.wxapi.WXEntryActivity.class,
			com.synelia.pdk.mz.wxapi.WXEntryActivity.class,
			com.synelia.sj.mz.wxapi.WXEntryActivity.class,
			com.synelia.sk.mz.wxapi.WXEntryActivity.class,
			com.synelia.scmj.mz.wxapi.WXEntryActivity.class,
			com.synelia.wsgdwzcdj.mz.wxapi.WXEntryActivity.class);

	private final Application app = RuntimeEnvironment.getApplication();

	private Activity deliver(Class<? extends Activity> screen, BaseResp resp) {
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.bundle = bundle;
		// The target package is the screen's package without its wxapi segment, e.g.
		// com.synelia.bh.mz.wxapi becomes com.synelia.bh.mz.
		args.targetPkgName = screen.getPackage().getName().replace(".wxapi", "");
		args.targetClassName = screen.getName();
		args.content = "";
		// send must report success, or there is no started intent to build the activity from.
		assertTrue(MMessageActV2.send(app, args));
		// create() runs onCreate on the intent that send started, which is where the screen reads
		// and handles the response.
		return Robolectric.buildActivity(screen, shadowOf(app).getNextStartedActivity()).create().get();
	}

	private static String lastLog() {
		// Messages posted to myHandler run only when the main looper is idled, so logs are read
		// after this.
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppActivity");
		// Gives null when nothing has been logged under the tag yet.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void loginCodeReachesAppActivityFromEveryGame() {
		for (Class<? extends Activity> screen : SCREENS) {
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = ErrCode.ERR_OK;
			resp.code = "code-" + screen.getName();
			Activity activity = deliver(screen, resp);

			// This runs before lastLog idles the looper, so the message is still pending here.
			assertTrue(AppActivity.myHandler.hasMessages(10708));
			assertEquals("WeChat login code: " + resp.code, lastLog());
			assertTrue(activity.isFinishing());
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
			// The flags must equal exactly these two together; any extra flag fails the test.
			assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags());
		}
	}

	@Test
	public void everyOtherResultPostsItsStatus() {
		// Paired by index with statuses, e.g. ERR_SENT_FAILED must yield errcode_unknown. Each
		// pair uses its own screen, SCREENS 0 to 3.
		int[] codes = {ErrCode.ERR_OK, ErrCode.ERR_AUTH_DENIED, ErrCode.ERR_USER_CANCEL, ErrCode.ERR_SENT_FAILED};
		String[] statuses = {"errcode_success", "errcode_deny", "errcode_cancel", "errcode_unknown"};
		for (int i = 0; i < codes.length; i++) {
			SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
			resp.errCode = codes[i];
			Activity activity = deliver(SCREENS.get(i), resp);

			assertTrue(AppActivity.myHandler.hasMessages(10700));
			assertEquals("WeChat result: " + statuses[i], lastLog());
			assertTrue(activity.isFinishing());
		}
		SendAuth.Resp refused = new SendAuth.Resp();
		refused.errCode = ErrCode.ERR_AUTH_DENIED;
		// codes.length is 4, so this refused login goes to the fifth screen. It must post only a
		// deny result and no login code.
		deliver(SCREENS.get(codes.length), refused);
		assertFalse(AppActivity.myHandler.hasMessages(10708));
		assertEquals("WeChat result: errcode_deny", lastLog());
	}

	@Test
	public void bannedLoginIsNoSuccessInAnyGame() {
		for (Class<? extends Activity> screen : SCREENS) {
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = ErrCode.ERR_BAN;
			deliver(screen, resp);

			// The previous pass's lastLog drained the queue, so any 10708 pending here comes from
			// this ban response.
			assertFalse(AppActivity.myHandler.hasMessages(10708));
			assertEquals("WeChat result: errcode_ban", lastLog());
		}
	}

	@Test
	public void launcherStartsAppActivityWhoseHandlerTellsTheKindsApart() {
		// The manifest's launcher entry must resolve to AppActivity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(AppActivity.class, launch).setup();

		// Messages are posted straight to the handler without any WXEntryActivity, so only the
		// what value decides the log text.
		AppActivity.myHandler.obtainMessage(10708, "abc").sendToTarget();
		assertEquals("WeChat login code: abc", lastLog());
		AppActivity.myHandler.obtainMessage(10700, "errcode_cancel").sendToTarget();
		assertEquals("WeChat result: errcode_cancel", lastLog());
	}
}
