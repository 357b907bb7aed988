/*
 * Checks MyExhibitorData on the Robolectric application context. Entries inserted with an event id
 * (mMid) are listed and looked up per event and deleted by their ids, and they survive reopening
 * the database at versions 2 and 3.
 */
package com.privetia.meetme.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.privetia.meetme.entity.MyExhibitorModel;

/** My exhibitors are kept per event on the phone, and removed again. */
@RunWith(RobolectricTestRunner.class)
public class MyExhibitorDataTest {

	/**
	 * Sets only the three fields these tests read.
	 */
	private MyExhibitorModel exhibitor(String mid, String eid, String name) {
		MyExhibitorModel m = new MyExhibitorModel();
		m.setmMid(mid);
		m.setmExhibitorEID(eid);
		m.setmExhibitorName(name);
		return m;
	}

	@Test
	public void keptExhibitorsAreListedPerEventAndRemoved() {
		MyExhibitorData data = new MyExhibitorData(RuntimeEnvironment.getApplication());
		data.insertExhibitorCollect(exhibitor("1", "7", "Zeta"));
		data.insertExhibitorCollect(exhibitor("1", "8", "alpha"));
		data.insertExhibitorCollect(exhibitor("2", "9", "Other event"));

		assertEquals(2, data.findAllExhibitorCollect("1").size());
		// Zeta before alpha fits both insertion order and case-sensitive name order.
		assertEquals("Zeta", data.findAllExhibitorCollect("1").get(0).getmExhibitorName());
		assertEquals("8", data.exhibitorCollectExisted("1", "8").getmExhibitorEID());

		// The model passed to the delete has no name, so the removal goes by event and exhibitor
		// ids, and event 2's entry stays.
		data.deleteExhibitorCollectRecorde(exhibitor("1", "8", null));
		assertNull(data.exhibitorCollectExisted("1", "8"));
		assertEquals(1, data.findAllExhibitorCollect("2").size());
	}

	@Test
	public void keptExhibitorsStayThroughTwoUpgrades() {
		new MyExhibitorData(RuntimeEnvironment.getApplication()).insertExhibitorCollect(exhibitor("1", "7", "Zeta"));
		// 1 to 2, then 2 to 3: each step runs once
		for (int version = 2; version <= 3; version++) {
			// Each pass opens the database at a higher version, so the step up from the last one
			// runs before the read.
			MyExhibitorData data = new MyExhibitorData(RuntimeEnvironment.getApplication(), version);
			assertEquals("Zeta", data.findAllExhibitorCollect("1").get(0).getmExhibitorName());
		}
	}
}
