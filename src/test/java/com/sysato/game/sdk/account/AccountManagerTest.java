/*
 * Checks how this game offers accounts that other installed games stored through the SDK, using
 * the local game server for the tap that logs in with one. Each test seeds accounts with
 * otherGame, opens the account list through authorize, and taps rows fetched by row. The shared
 * listener appends every report to heard, so a test can assert the order of reports by comparing
 * strings. Reports are authorized, cancelled and completed.
 */
package com.sysato.game.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.bravovio.util.PrefsUtils;
import com.sysato.game.sdk.ServerTestSupport;
import com.sysato.game.sdk.account.listener.AccountListener;
import com.sysato.game.sdk.account.view.AccountItemView;
import com.sysato.game.sdk.api.LoginApi;
import com.sysato.game.sdk.modules.ApiUserLogin;
import com.sysato.game.sdk.modules.GetUserProfileResult;
import com.sysato.server.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest extends ServerTestSupport {
	/**
	 * Reports in arrival order; an authorized one reads "id nickname token", and the tests split
	 * it on spaces to get each field back.
	 */
	private final List<String> heard = new ArrayList<String>();
	private final AccountListener listener = new AccountListener() {
		public void onAuthorized(int id, String nickname, String imageUrl, String token) {
			heard.add(id + " " + nickname + " " + token);
		}

		public void onCancelled() {
			heard.add("cancelled");
		}

		public void onCompleted() {
			heard.add("completed");
		}
	};

	/**
	 * Runs before each test, so no account list read by an earlier test carries over.
	 */
	@Before
	public void dropCachedAccounts() {
		AccountHelper.clearCache();
	}

	/**
	 * Uses the name as both account and nickname, with password "pw", and polls until the answer
	 * lands, returning the token the server issued. Unlike logIn it stores nothing in prefs, so
	 * this game stays logged out.
	 */
	private String register(String account) throws Exception {
		final ApiUserLogin[] answer = new ApiUserLogin[1];
		LoginApi.register(account, account, "pw", (what, headers, result) -> {
			answer[0] = (ApiUserLogin) result;
			return null;
		});
		await(() -> answer[0] != null);
		return answer[0].data.token;
	}

	/**
	 * Installs another game and lets it keep its account as the SDK does, through a context that
	 * carries the game's package name. No provider answers for that game's authority in this
	 * process, so what this game reads back is the fallback file kept under the other package.
	 */
	private Drawable otherGame(final String pkg, String id, String nickname, String token) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		// The label set here is what the list row shows as the game's name.
		pi.applicationInfo.nonLocalizedLabel = "Game " + pkg;
		shadowOf(app.getPackageManager()).installPackage(pi);
		// A new drawable per call, so the test can check by identity that the row shows this exact
		// icon.
		Drawable icon = new ColorDrawable(pkg.hashCode());
		shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(pkg, icon);
		// Only getPackageName is overridden, so addAccount files the account under pkg rather than
		// this game's package; the image URL is left empty.
		AccountManager.addAccount(new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return pkg;
			}
		}, id, nickname, "", token);
		return icon;
	}

	/** Calls authorize from a game's activity; the account list it opened, or null. */
	private QxAuthorizeActivity authorize() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AccountManager.authorize(host, listener);
		// Null when authorize started no screen, which is what happens when there is no account to
		// offer.
		Intent next = shadowOf(host).getNextStartedActivity();
		return next == null ? null : Robolectric.buildActivity(QxAuthorizeActivity.class, next).setup().get();
	}

	/**
	 * The list is the first fragment's view. Position 0 is the row that cancels and position 1 is
	 * the first account, as the tests below show.
	 */
	private static View row(QxAuthorizeActivity list, int position) {
		ListView view = (ListView) list.getFragmentManager().getFragments().get(0).getView();
		return view.getAdapter().getView(position, null, view);
	}

	@Test
	public void theOtherGamesAccountIsListedAndATapLogsInWithIt() throws Exception {
		String token = register("ann");
		GameServer.User ann = server.userByToken(token);
		// The account carries the real id and token from the server, so a tap can log in with it.
		Drawable icon = otherGame("com.other.game", ann.id, "ann", token);
		assertTrue(AccountManager.hasAccounts(app));

		QxAuthorizeActivity list = authorize();
		View row = row(list, 1);
		assertEquals("Game com.other.game", ((Account) row.getTag()).appNames.get(0));
		ViewGroup iconCell = (ViewGroup) ((AccountItemView) row).iconList.getChildAt(0);
		assertSame(icon, ((ImageView) iconCell.getChildAt(0)).getDrawable());

		// A tap sends the account to the server; authorized comes first, then completed, and the
		// list finishes.
		row.performClick();
		await(() -> !heard.isEmpty());
		String[] authorized = heard.get(0).split(" ");
		assertEquals(ann.id + " ann", authorized[0] + " " + authorized[1]);
		assertEquals("completed", heard.get(1));
		assertTrue(list.isFinishing());

		// The third field of the report is the token handed to the game; a profile read with it
		// must name ann.
		PrefsUtils.putString(app, "user_token", authorized[2]);
		final GetUserProfileResult[] profile = new GetUserProfileResult[1];
		LoginApi.getUserProfile(app, (what, headers, result) -> {
			profile[0] = (GetUserProfileResult) result;
			return null;
		});
		await(() -> profile[0] != null);
		assertEquals(ann.id, profile[0].profile.id);
	}

	@Test
	public void anAnswerForAListRebuiltOnRotationIsLeftAloneAndTheNewListLogsIn() throws Exception {
		// The latch holds the server's answer until the list has been rebuilt, so the answer meets
		// a destroyed instance.
		CountDownLatch rotated = new CountDownLatch(1);
		server.endpoint("user/authorize", (p, body) -> {
			rotated.await();
			JSONObject data = new JSONObject();
			data.put("id", 5);
			data.put("token", "t5");
			return GameServer.success(data);
		});
		// The id and token match what the replaced endpoint answers, so no registration is needed.
		otherGame("com.other.game", "5", "Eve", "t5");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AccountManager.authorize(host, listener);
		ActivityController<QxAuthorizeActivity> list = Robolectric.buildActivity(QxAuthorizeActivity.class,
				shadowOf(host).getNextStartedActivity()).setup();
		row(list.get(), 1).performClick();
		list.recreate();
		rotated.countDown();
		// The held answer arrives here; an empty heard shows the destroyed list did not report it.
		settle();
		assertTrue(heard.isEmpty());
		// The latch is already open, so this tap on the rebuilt list is answered at once and
		// yields authorized then completed.
		row(list.get(), 1).performClick();
		await(() -> heard.size() == 2);
		assertEquals("completed", heard.get(1));
		assertTrue(list.get().isFinishing());
	}

	@Test
	public void aRefusedAccountIsRemovedAndWhenNoneIsLeftTheListCancels() throws Exception {
		String token = register("bob");
		otherGame("com.game.bob", server.userByToken(token).id, "Bob", token);
		// Bob's token is now refused, and Ghost's token was never issued, so both accounts fail at
		// the server.
		server.expireToken(token);
		otherGame("com.game.ghost", "999", "Ghost", "unknown-token");

		QxAuthorizeActivity list = authorize();
		final ListView view = (ListView) list.getFragmentManager().getFragments().get(0).getView();
		row(list, 1).performClick();
		// The count drops from three to two: the cancel row plus the one account left.
		await(() -> view.getAdapter().getCount() == 2);
		// A refusal with an account still left neither finishes the list nor reports anything.
		assertFalse(list.isFinishing());
		assertTrue(heard.isEmpty());

		// The last account is refused: the listener hears cancelled then completed, and a toast
		// says there is no account.
		row(list, 1).performClick();
		await(() -> !heard.isEmpty());
		assertEquals("[cancelled, completed]", heard.toString());
		assertEquals(app.getString(com.jiangshi.afk.sysato.R.string.account_no_account), ShadowToast.getTextOfLatestToast());
		assertTrue(list.isFinishing());

		// With the cache cleared, hasAccounts reads storage again, showing both refused accounts
		// were removed there too.
		AccountHelper.clearCache();
		assertFalse(AccountManager.hasAccounts(app));
	}

	@Test
	public void withNoAccountItCancelsAtOnceAndTheOtherRowAndBackCancel() {
		// With no account, authorize opens nothing and reports cancelled straight away.
		assertNull(authorize());
		assertEquals("[cancelled]", heard.toString());

		otherGame("com.other.game", "5", "Eve", "t5");
		// The list is read again after the account was added, so the next authorize opens a
		// screen.
		AccountHelper.clearCache();
		QxAuthorizeActivity list = authorize();
		row(list, 0).performClick();
		assertEquals("[cancelled, cancelled, completed]", heard.toString());
		assertTrue(list.isFinishing());

		list = authorize();
		// Back is sent as a key press and release, and the pair reports cancelled then completed.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("[cancelled, cancelled, completed, cancelled, completed]", heard.toString());
		assertTrue(list.isFinishing());
	}

	@Test
	public void eachSourceKeepsTheAccountEncryptedAndInitEmptiesThisGamesSlot() {
		String pkg = app.getPackageName();
		Account account = new Account("7", "Cat", "http://x/cat.png", "tok7");
		// All three sources are checked alike; the legacy one is written by hand since addAccount
		// is not relied on to fill it.
		AccountSource[] sources = {new PrimaryAccountSource(), new FallbackAccountSource(), new LegacyAccountSource()};
		AccountManager.addAccount(app, account.id, account.nickname, account.imageUrl, account.token);
		sources[2].storeAccount(app, account);
		for (AccountSource source : sources) {
			// The raw JSON never holds the token in plain text, yet loading gives back an equal
			// account.
			assertFalse(source.readAccountJson(app, pkg).contains("tok7"));
			assertEquals(Account.toJson(account), Account.toJson(source.loadAccount(app, pkg)));
		}

		// init empties this game's slot in the first two sources; the legacy slot is not checked.
		AccountManager.init(app);
		assertNull(sources[0].loadAccount(app, pkg));
		assertNull(sources[1].loadAccount(app, pkg));
	}
}
