/*
 * Job 1, start: the host starts the MIDlet, which creates c4settings with both records and shows
 * the menu; job 9, exit: the menu's Exit entry hands back to the host.
 */
package com.pridara.tmain1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	@Test
	public void job1StartShowsMenuAndStoresSettings() throws Exception {
		TestabeApp app = Host.start();
		assertEquals("C4 Game", app.menuList.getTitle());
		String[] entries = new String[app.menuList.size()];
		for (int i = 0; i < entries.length; i++)
			entries[i] = app.menuList.getString(i);
		assertArrayEquals(new String[] { "New Game", "Settings", "Theme settings", "Exit" }, entries);

		RecordStore store = RecordStore.openRecordStore("c4settings", false);
		assertEquals(2, store.getNumRecords());
		assertEquals(11, store.getRecordSize(1));
		assertEquals(768, store.getRecordSize(2));
	}

	@Test
	public void job9ExitDestroysTheMidlet() throws Exception {
		TestabeApp app = Host.start();
		Host.choose("Exit");
		Host.await(() -> MIDletBridge.getCurrentMIDlet() != app);
		assertNotSame(app, MIDletBridge.getCurrentMIDlet());
	}
}
