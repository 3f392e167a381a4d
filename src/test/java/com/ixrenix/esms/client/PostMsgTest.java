/*
 * Each test starts its own gateway, so counts and balances begin from known values. The first test
 * covers the package flow: postInit stores a text and returns a positive id, or 99 for a wrong
 * password. Each post of that id then sends the text to every number and charges once per number.
 * The second test counts the process's open file descriptors over thirty failing rounds to show
 * that connections are closed. The third feeds postInit a reply whose body arrives late, or is not
 * a number.
 */
package com.ixrenix.esms.client;

import static org.junit.Assert.*;

import java.lang.management.ManagementFactory;

import org.junit.Test;

import com.sun.management.UnixOperatingSystemMXBean;

import gateway.Gateway;

public class PostMsgTest {

	@Test
	public void postSendsAStoredPackageOnce() throws Exception {
		Gateway gateway = StandIn.start("carol.password=carol123\ncarol.balance=10\n");
		try {
			PostMsg postMsg = new PostMsg(StandIn.settings(gateway, "off", "http", 8888, "pu", "pp"));
			assertEquals(gateway.getSendPort(), postMsg.getSendMsgConfig().getPort());
			int packID = postMsg.postInit("carol", "carol123", "群发 package", 1, 15, 0, 0, 0, null);
			assertTrue(packID > 0);
			assertEquals(99, postMsg.postInit("carol", "wrong", "x", 1, 15, 0, 0, 0, null));

			assertEquals(0, postMsg.post("carol", "carol123", "13900000011,13900000012", String.valueOf(packID)));
			assertEquals(2, gateway.sent.size());
			assertEquals("13900000012", gateway.sent.get(1).to);
			assertEquals("群发 package", gateway.sent.get(1).text);
			// A balance of 10 minus two numbers at one unit each leaves 8.
			assertEquals(8, gateway.balance("carol"));

			// A second post of the same package still answers 0 but sends nothing, so the sent
			// list stays at two. An unknown package id gives -4.
			assertEquals(0, postMsg.post("carol", "carol123", "13900000011,13900000012", String.valueOf(packID)));
			assertEquals(2, gateway.sent.size());
			assertEquals(-4, postMsg.post("carol", "carol123", "13900000011", String.valueOf(packID + 100)));
			assertEquals(-6, postMsg.post("carol", "wrong", "13900000011", String.valueOf(packID)));
		} finally {
			gateway.stop();
		}
	}

	@Test
	public void postInitAndPostCloseTheirConnections() throws Exception {
		Gateway gateway = StandIn.start("erin.password=erin1234\nerin.balance=10\n");
		try {
			PostMsg postMsg = new PostMsg(StandIn.settings(gateway, "off", "http", 8888, "pu", "pp"));
			String packID = String.valueOf(postMsg.postInit("erin", "erin1234", "x", 1, 15, 0, 0, 0, null));
			// One full round runs before the baseline is taken, so the count compares only the
			// repeated rounds.
			postMsg.post("erin", "erin1234", "", packID);
			// The cast needs a Unix JVM. Elsewhere it throws ClassCastException.
			UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
			long open = os.getOpenFileDescriptorCount();
			for (int i = 0; i < 30; i++) {
				assertEquals(99, postMsg.postInit("erin", "wrong", "x", 1, 15, 0, 0, 0, null));
				assertEquals(1, postMsg.post("erin", "erin1234", "", packID)); // no number: the package stays unsent
			}
			// Sixty requests that each leaked a connection would grow the count far past this
			// margin of 3.
			assertTrue(os.getOpenFileDescriptorCount() - open < 3);
		} finally {
			gateway.stop();
		}
	}

	@Test
	public void postInitReadsTheWholeAnswerAndCatchesABadOne() throws Exception {
		String head = "HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n";
		int port = StandIn.answerInTwoParts(head, "7");
		// A body of "7" that arrives late is still read whole and returned as 7. The non-numeric
		// body "busy" is turned into -7.
		assertEquals(7, new PostMsg(StandIn.settings(port, 1, "off", "http", 8888, "pu", "pp")).postInit("u", "p", "x", 1, 15, 0, 0, 0, null));
		port = StandIn.answerInTwoParts(head, "busy");
		assertEquals(-7, new PostMsg(StandIn.settings(port, 1, "off", "http", 8888, "pu", "pp")).postInit("u", "p", "x", 1, 15, 0, 0, 0, null));
	}
}
