/*
 * Runs the Client against one gateway that is started once for the whole class from property text
 * describing the alice, bob and poor accounts. Every test uses the same settings file, with proxy
 * use off, and one shared Client. The gateway's sent list and balances carry over from test to
 * test, so the tests check changes relative to a reading taken first, or look only at the newest
 * sent entries, never at absolute counts.
 */
package com.ixrenix.esms.client;

import static org.junit.Assert.*;

import java.io.File;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import gateway.Gateway;

public class ClientTest {
	private static Gateway gateway;
	private static String settings;
	private static Client client;

	@BeforeClass
	public static void startGateway() throws Exception {
		// Each key is account.field. The ipinfo value is flattened address,port pairs, giving two
		// IPInfo entries. The keys mo.3 and mo.4 become up-link messages with ids 3 and 4.
		gateway = StandIn.start("alice.password=secret1\nalice.balance=20\nalice.alertfee=5\nalice.userbrief=测试账号\n"
				+ "alice.ipinfo=127.0.0.1,9001,127.0.0.2,9002\nalice.canumber=10657001,10657002\n"
				+ "alice.mo.3=13800000003,10657001,2026-12-17 10:00:00,hi there\n"
				+ "alice.mo.4=13800000004,10657002,2026-12-17 10:01:00,回复\n"
				+ "bob.password=oldpass1\nbob.balance=5\npoor.password=poor123\npoor.balance=1\n");
		settings = StandIn.settings(gateway, "off", "http", 8888, "pu", "pp");
		client = new Client(settings);
	}

	@AfterClass
	public static void stopGateway() throws Exception {
		gateway.stop();
	}

	@Test
	public void settingsComeFromTheFileGiven() {
		try {
			// Client(File) sets Config.file. Resetting it to null in finally keeps this file from
			// being read by Clients in other tests.
			SendMsgConfig fromFile = new Client(new File(settings)).getSendMsgConfig();
			assertEquals("127.0.0.1", fromFile.getHost());
			assertEquals(gateway.getSendPort(), fromFile.getPort());
			assertEquals("settingsUser", fromFile.getUserName());
			assertEquals("off", fromFile.getUseProxy());
			assertEquals("http://127.0.0.1:" + gateway.getSoapPort() + "/axis/services/EsmsService", fromFile.getServiceAddress());
		} finally {
			Config.file = null;
		}
		Config.path = "./sendmsgconfig.xml"; // the default, which Client(String) changes for every later Client()
		SendMsgConfig shipped = new Client().getSendMsgConfig();
		assertEquals(8800, shipped.getPort());
		assertEquals("http://127.0.0.1:8801/axis/services/EsmsService", shipped.getServiceAddress());
	}

	@Test
	public void postSendsTheTextToEveryNumberAndChargesEach() {
		int before = gateway.balance("alice");
		// Two numbers cost two units, one per number. The gateway records them in the order given,
		// so the last two sent entries are the two numbers in turn.
		assertEquals(0, client.post("alice", "secret1", "13900000001,13900000002", "中文短信 hello"));
		assertEquals(before - 2, gateway.balance("alice"));
		List<Gateway.Message> sent = gateway.sent.subList(gateway.sent.size() - 2, gateway.sent.size());
		assertEquals("13900000001", sent.get(0).to);
		assertEquals("13900000002", sent.get(1).to);
		assertEquals("中文短信 hello", sent.get(1).text);
	}

	@Test
	public void postWithSubIdHandsTheSubIdOn() {
		assertEquals(0, client.post("alice", "secret1", "13900000003", "sub", "8899"));
		Gateway.Message last = gateway.sent.get(gateway.sent.size() - 1);
		assertEquals("13900000003", last.to);
		assertEquals("8899", last.subid);
	}

	@Test
	public void postMapsEveryRefusal() {
		// Builds 101 numbers: the first one plus 13910000001 to 13910000100. This is the list the
		// gateway refuses with -1.
		StringBuilder many = new StringBuilder("13900000000");
		for (int i = 1; i <= 100; i++)
			many.append(",139").append(10000000 + i);
		// Each refusal has its own code. A wrong password gives -6, an empty number list -101, a
		// 71-character text -5, and a balance of 1 against two numbers -101.
		assertEquals(-6, client.post("alice", "wrong", "13900000001", "x"));
		assertEquals(-101, client.post("alice", "secret1", "", "x"));
		assertEquals(-5, client.post("alice", "secret1", "13900000001", new String(new char[71]).replace('\0', 'a')));
		assertEquals(-101, client.post("poor", "poor123", "13900000001,13900000002", "x"));
		assertEquals(-1, client.post("alice", "secret1", many.toString(), "x"));
		// poor's balance is unchanged, so a refused post charges nothing.
		assertEquals(1, gateway.balance("poor"));
	}

	@Test
	public void postReadsAnAnswerThatComesInTwoParts() throws Exception {
		// The answer's body arrives 300 ms after its head, so post passes only if it keeps reading
		// until the connection closes.
		int port = StandIn.answerInTwoParts("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n", "0");
		Client twoParts = new Client(StandIn.settings(port, gateway.getSoapPort(), "off", "http", 8888, "pu", "pp"));
		assertEquals(0, twoParts.post("alice", "secret1", "13900000005", "x"));
	}

	@Test
	public void getRemainFeeAnswersTheBalance() {
		// The fee is read live from the gateway, so earlier posts in this class do not break the
		// comparison.
		assertEquals(gateway.balance("alice"), client.getRemainFee("alice", "secret1"));
		assertEquals(-6, client.getRemainFee("alice", "wrong"));
	}

	@Test
	public void getConfigInfoParsesTheAccount() {
		ConfigInfo info = client.getConfigInfo("alice", "secret1");
		assertTrue(info.getIsUserOrPassdTrue());
		IPInfo[] ip = info.getIpif();
		assertEquals(2, ip.length);
		assertEquals("127.0.0.2", ip[1].getIP());
		assertEquals(9002, ip[1].getPort());
		assertArrayEquals(new String[] {"10657001", "10657002"}, info.getCanumberStr());
		assertEquals(gateway.balance("alice"), info.getRemainFee());
		assertEquals(5, info.getAlertFee());
		assertEquals("测试账号", info.getUserBrief());
		assertFalse(client.getConfigInfo("alice", "wrong").getIsUserOrPassdTrue());
	}

	@Test
	public void modifyPasswordChangesItForLaterRequests() {
		// A new password of only five characters gives -8, and a wrong old password gives -6. Only
		// after the 0 reply does the new password work and the old one give -6.
		assertEquals(-8, client.modifyPassword("bob", "oldpass1", "short"));
		assertEquals(-6, client.modifyPassword("bob", "wrong", "newpass1"));
		assertEquals(0, client.modifyPassword("bob", "oldpass1", "newpass1"));
		assertEquals(5, client.getRemainFee("bob", "newpass1"));
		assertEquals(-6, client.getRemainFee("bob", "oldpass1"));
		assertEquals(0, client.post("bob", "newpass1", "13900000004", "x"));
	}

	@Test
	public void getMOMessageHandsEachMessageOutOnce() {
		// A wrong password gives null. The first good call returns both stored messages, id 3
		// first. The second returns a single record with null content, because each message is
		// handed out only once.
		assertNull(client.getMOMessage("alice", "wrong"));
		MOMsg[] mo = client.getMOMessage("alice", "secret1");
		assertEquals(2, mo.length);
		assertEquals(3, mo[0].getId());
		assertEquals("13800000003", mo[0].getSrcterminalid());
		assertEquals("10657001", mo[0].getDestid());
		assertEquals("2026-12-17 10:00:00", mo[0].getReceivetime());
		assertEquals("hi there", mo[0].getMsgcontent());
		assertEquals("回复", mo[1].getMsgcontent());
		MOMsg[] none = client.getMOMessage("alice", "secret1");
		assertEquals(1, none.length);
		assertNull(none[0].getMsgcontent());
	}
}
