package com.ixrenix.esms.client;

import static org.junit.Assert.*;

import org.junit.Test;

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
			assertEquals(8, gateway.balance("carol"));

			assertEquals(0, postMsg.post("carol", "carol123", "13900000011,13900000012", String.valueOf(packID)));
			assertEquals(2, gateway.sent.size());
			assertEquals(-4, postMsg.post("carol", "carol123", "13900000011", String.valueOf(packID + 100)));
			assertEquals(-6, postMsg.post("carol", "wrong", "13900000011", String.valueOf(packID)));
		} finally {
			gateway.stop();
		}
	}
}
