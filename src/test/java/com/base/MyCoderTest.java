/*
 * Tests MyCoder's keys, which are stored in the shared preferences of utility and tied to the SIM
 * serial. Each test starts from a fixed clock and a fresh MyCoder singleton, as on a first
 * install. It then grants time, control or city keys and moves the clock forward. Some tests also
 * overwrite a stored value directly, to check validity, counts and the list of loaded cities.
 */
package com.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.wxcs.utility;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class MyCoderTest {
	static final String SIM = "89860012345678901234";
	/**
	 * A key month is taken as 30 days, so 23 months is 23 × 2,592,000 seconds.
	 */
	static final Duration MONTH = Duration.ofDays(30);

	Activity act;
	MyCoder coder;

	@Before
	public void firstInstall() {
		// A fixed start time keeps the expiry arithmetic of time keys reproducible.
		SystemClock.setCurrentTimeMillis(1797000000000L);
		act = Robolectric.buildActivity(Activity.class).setup().get();
		sim(SIM);
		// Clearing the singleton keeps state held by one test's MyCoder out of the next test.
		MyCoder._instance = null;
		coder = MyCoder.instance();
		assertFalse(coder.isKeyValid(act));
	}

	void sim(String serial) {
		shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber(serial);
	}

	void edit(String key, int value) {
		utility.Instance().SaveIntPreference(act, key, value);
	}

	@Test
	public void deviceIdIsTheSimSerialWhenLongEnough() {
		assertEquals(SIM, MyCoder.getDeviceID(act));
		sim("123456789");
		// A 9-digit serial is too short to use as is; getDeviceID then returns this 16-digit value
		// instead.
		assertEquals("1234567890123456", MyCoder.getDeviceID(act));
		assertEquals("", MyCoder.getDeviceID(null));
	}

	@Test
	public void timeKeyIsValidAndCountsDown() {
		coder.getKey(act, 1);
		assertTrue(coder.isKeyValid(act));
		// A 1-month key gives 30 × 24 × 3600 = 2,592,000 free seconds, and this counts down with
		// the clock.
		assertEquals(30 * 24 * 3600, coder.getFreeTime(act));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1000));
		assertEquals(30 * 24 * 3600 - 1000, coder.getFreeTime(act));
	}

	@Test
	public void timeKeyExpiresUnder24MonthsOnly() {
		coder.getKey(act, 23);
		// One second short of 23 months the key still holds; the next second expires it.
		ShadowSystemClock.advanceBy(MONTH.multipliedBy(23).minusSeconds(1));
		assertTrue(coder.isKeyValid(act));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		assertFalse(coder.isKeyValid(act));

		// A 24-month key never expires: it is still valid after 100 months.
		coder.getKey(act, 24);
		ShadowSystemClock.advanceBy(MONTH.multipliedBy(100));
		assertTrue(coder.isKeyValid(act));
	}

	@Test
	public void editedKeysAreRefused() {
		coder.getKey(act, 1);
		// Overwriting a stored key value by hand makes the key invalid rather than extending it.
		edit("keymonths", 24);
		assertFalse(coder.isKeyValid(act));

		coder.gotControl(act, 3);
		edit("conkeycitys", 50);
		assertEquals(0, coder.getFreeControl(act));
		assertFalse(coder.CanControl(act));

		coder.getFreeCity(act, 10);
		edit("citykeycitys", 50);
		// A city count edited to 50 is refused, and the count falls back to the default of 5.
		assertEquals(5, coder.getFreeCitys(act));
	}

	@Test
	public void keysOfAFirstInstallAreBoundToTheSim() {
		coder.getKey(act, 24);
		coder.gotControl(act, 3);
		// A different SIM serial voids both the time key and the control key.
		sim("89860099999999999999");
		assertFalse(coder.isKeyValid(act));
		assertEquals(0, coder.getFreeControl(act));
	}

	@Test
	public void controlKeyGivesItsCount() {
		assertEquals(5, coder.getFreeControl(act));
		coder.gotControl(act, 8);
		assertEquals(8, coder.getFreeControl(act));
		assertTrue(coder.CanControl(act));
	}

	@Test
	public void cityKeyGivesAtLeastSixUnlessControlHolds() {
		// With no control key the city limit is 100. A control key cuts it to 5. A city key of 3
		// is raised to the minimum of 6, and a key of 10 gives 10.
		assertEquals(100, coder.getFreeCitys(act));
		coder.gotControl(act, 0);
		assertEquals(5, coder.getFreeCitys(act));
		coder.getFreeCity(act, 3);
		assertEquals(6, coder.getFreeCitys(act));
		coder.getFreeCity(act, 10);
		assertEquals(10, coder.getFreeCitys(act));
	}

	@Test
	public void fiveLoadedCitiesUseUpTheFreeOnes() {
		assertTrue(coder.CanLoadCity(act));
		coder.gotControl(act, 0);
		for (int i = 0; i < 4; i++) {
			coder.loadCityOk(act, "city" + i, "area");
			// Loading the same city twice adds it once; the stored list begins with a comma.
			coder.loadCityOk(act, "city" + i, "area");
		}
		assertEquals(",city0-area,city1-area,city2-area,city3-area", utility.Instance().getPreferencesValue(act, "loadcitys", ""));
		assertTrue(coder.CanLoadCity(act));
		// The fifth distinct city uses up the 5 free ones, until a city key of 6 raises the limit.
		coder.loadCityOk(act, "city4", "area");
		assertFalse(coder.CanLoadCity(act));
		coder.getFreeCity(act, 6);
		assertTrue(coder.CanLoadCity(act));
	}

	@Test
	public void loadedCitiesStopAtTwentyParts() {
		for (int i = 0; i < 25; i++) {
			coder.loadCityOk(act, "city" + i, "area");
		}
		// The leading comma makes the first part empty, so 20 parts hold 19 city names.
		assertEquals(20, utility.Instance().getPreferencesValue(act, "loadcitys", "").split(",").length);
	}

	@Test
	public void nullContextHoldsNoKey() {
		// Without a Context there is no key, control is 0 and cities fall back to 5, yet loading
		// is still allowed.
		assertFalse(coder.isKeyValid(null));
		assertEquals(0, coder.getFreeControl(null));
		assertEquals(5, coder.getFreeCitys(null));
		assertTrue(coder.CanLoadCity(null));
	}
}
