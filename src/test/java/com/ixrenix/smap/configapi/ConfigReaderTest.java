/*
 * Tests the two readers behind fileReaderInterface. The SAX reader returns the text of every
 * element with a given tag name, wherever it sits. It gives null for a name that is absent,
 * decodes entities, gives "" for an empty element, and throws FileNotFoundException at
 * construction for a missing path. The DOM reader takes a File, a path or raw XML text and follows
 * a dotted path, while a bare name matches at any depth. The last test runs testConfigReader.main
 * and checks its captured output.
 */
package com.ixrenix.smap.configapi;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ConfigReaderTest {
	/**
	 * b appears both under a and directly under config, so a path lookup and a plain name lookup
	 * give different results.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<config><host>127.0.0.1</host><list><n>1</n><n>2</n></list><a><b>inner</b></a><b>outer</b></config>";

	private static File write(String text) throws Exception {
		File file = File.createTempFile("reader", ".xml");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	@Test
	public void saxReaderGivesEveryValueOfALabel() throws Exception {
		File file = write(XML);
		fileReaderInterface byPath = new xmlFileReaderSax(file.getPath());
		assertArrayEquals(new String[] {"127.0.0.1"}, byPath.getFileContent("host"));
		assertArrayEquals(new String[] {"1", "2"}, byPath.getFileContent("n"));
		assertNull(byPath.getFileContent("port"));
		// A File argument gives the same values as its path.
		assertArrayEquals(new String[] {"1", "2"}, new xmlFileReaderSax(file).getFileContent("n"));
		fileReaderInterface pieces = new xmlFileReaderSax(write("<c><a>x &amp; y</a><e></e></c>"));
		assertArrayEquals(new String[] {"x & y"}, pieces.getFileContent("a"));
		assertArrayEquals(new String[] {""}, pieces.getFileContent("e"));
	}

	@Test(expected = FileNotFoundException.class)
	public void saxReaderOnAMissingPathThrows() throws Exception {
		new xmlFileReaderSax(new File("no-such-dir", "missing.xml").getPath());
	}

	@Test
	public void domReaderFollowsADottedPathInAFileOrInText() throws Exception {
		assertArrayEquals(new String[] {"inner"}, new xmlFileReaderDom(write(XML)).getFileContent("a.b"));
		fileReaderInterface inline = new xmlFileReaderDom(XML);
		assertArrayEquals(new String[] {"inner"}, inline.getFileContent("a.b"));
		// A bare name matches both b elements, in document order: the inner one, then the outer
		// one.
		assertArrayEquals(new String[] {"inner", "outer"}, inline.getFileContent("b"));
		// a has no n child, so the result is null rather than an empty array.
		assertNull(inline.getFileContent("a.n"));
		// The text declares GBK but is passed as a Java string, and the characters still come back
		// unchanged.
		assertArrayEquals(new String[] {"您好"},
				new xmlFileReaderDom("<?xml version=\"1.0\" encoding=\"GBK\"?><a><b>您好</b></a>").getFileContent("a.b"));
		// A path may begin at the root element, as in config.list.n.
		assertArrayEquals(new String[] {"1", "2"}, new xmlFileReaderDom(write(XML).getPath()).getFileContent("config.list.n"));
	}

	@Test
	public void testConfigReaderPrintsTheDestinationNumber() {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is redirected to capture what main prints and is restored in finally,
		// even if main throws.
		System.setOut(new PrintStream(printed));
		try {
			testConfigReader.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		// The output must map name0 to the number, and must not mention name1 at all.
		assertTrue(printed.toString().contains("name0:---->13800000000"));
		assertFalse(printed.toString().contains("name1"));
	}
}
