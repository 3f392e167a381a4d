import com.ixrenix.esms.client.Client;
import com.ixrenix.esms.client.ConfigInfo;
import com.ixrenix.esms.client.IPInfo;
import com.ixrenix.esms.client.MOMsg;
import com.ixrenix.esms.client.PostMsg;
import com.ixrenix.esms.client.SendMsgConfig;

/**
 * The README example: run from the project root against the running stand-in gateway, with the
 * shipped sendmsgconfig.xml.
 */
public class SendExample {
	public static void main(String[] args) {
		Client client = new Client();	// reads ./sendmsgconfig.xml
		SendMsgConfig config = client.getSendMsgConfig();
		String user = config.getUserName();
		String password = config.getPassword();

		System.out.println("post: " + client.post(user, password, "13800000001,13800000002", "您好，验证码 1234"));
		System.out.println("remain fee: " + client.getRemainFee(user, password));

		ConfigInfo info = client.getConfigInfo(user, password);
		for (IPInfo ip : info.getIpif())
			System.out.println("gateway address: " + ip.getIP() + ":" + ip.getPort());
		System.out.println("sendable numbers: " + String.join(",", info.getCanumberStr()));
		System.out.println("alert fee: " + info.getAlertFee() + ", brief: " + info.getUserBrief());

		for (MOMsg m : client.getMOMessage(user, password))
			if (m.getMsgcontent() != null)	// with none waiting, the empty reply gives one empty record
				System.out.println("up-link " + m.getId() + " from " + m.getSrcterminalid() + " to " + m.getDestid() + " at "
						+ m.getReceivetime() + ": " + m.getMsgcontent());

		PostMsg postMsg = new PostMsg("sendmsgconfig.xml");	// one text to many numbers as a package
		String packID = String.valueOf(postMsg.postInit(user, password, "明天上午九点开会", 1, 15, 0, 0, 0, null));
		System.out.println("package " + packID + " post: " + postMsg.post(user, password, "13800000003,13800000004", packID));
		System.out.println("remain fee: " + client.getRemainFee(user, password));
	}
}
