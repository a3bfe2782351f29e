/*
 * Runs MobileServlet in-process on Spring mock requests, with the report folder set to a temporary
 * folder so pages land in its export subfolder. Reports are UTF-8 text whose pages are split by
 * form feeds. The config, cache and sessions are static and outlive each test, so setUp resets the
 * keys tests change, and each test's fresh report path keeps its cache keys apart.
 */
package m2soft.ers.report.core.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import m2soft.ers.common.config.ConfigManager;
import m2soft.ers.handler.mobile.MobilePrintHandler;
import m2soft.ers.report.core.RequestInfo;

public class MobileServletTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * The same cached instance the servlet code reads, so setProperty here changes live settings.
	 */
	private final ConfigManager config = ConfigManager.getConfig("server");
	private File exportDir;
	private String report;

	@Before
	public void setUp() throws Exception {
		config.setProperty("server.report.dir", folder.getRoot().getPath());
		config.setProperty("server.use.agent", "false");
		config.setProperty("mobile.print.delete.spool", "true");
		exportDir = new File(folder.getRoot(), "export");
		report = write("one\ftwo\fthree");
	}

	private String write(String text) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	private MockHttpServletResponse get(String path, String... parameters) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/mobile" + path);
		request.setPathInfo(path);
		for (int i = 0; i < parameters.length; i += 2) {
			request.addParameter(parameters[i], parameters[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		new MobileServlet().service(request, response);
		return response;
	}

	private String body(String path, String... parameters) throws Exception {
		return get(path, parameters).getContentAsString();
	}

	private String page(File dir, String rdid, int n) throws Exception {
		// Pages are "rdid_n.png": png applies when neither export_type nor a per-agent setting
		// picks another type.
		return new String(Files.readAllBytes(new File(dir, rdid + "_" + n + ".png").toPath()), StandardCharsets.UTF_8);
	}

	private String pollUntilDone(String rdid) throws Exception {
		String reply = body("/page", "rdid", rdid);
		// Polls at most 100 times, 50 ms apart (about 5 s), while the reply starts with "2|".
		for (int i = 0; i < 100 && reply.startsWith("2|"); i++) {
			Thread.sleep(50);
			reply = body("/page", "rdid", rdid);
		}
		return reply;
	}

	@Test
	public void syncExportWritesOnePageFileEachAndPollsDone() throws Exception {
		// A sync export replies "1|rdid"; substring(2) drops the two-character prefix.
		String rdid = body("/export", "mrd_path", report).substring(2);
		assertEquals("two", page(exportDir, rdid, 2));
		assertEquals(3, exportDir.list().length);
		// The reply is status, page count, and the first page's path relative to the report
		// folder.
		assertEquals("1|3|export/" + rdid + "_1.png", body("/page", "rdid", rdid));
	}

	@Test
	public void missingReportFailsAndWritesNoPage() throws Exception {
		assertEquals("0|Cannot read the report: nope.mrd", body("/export", "mrd_path", "nope.mrd"));
		// The folder is made only after the report has been read.
		assertFalse(exportDir.exists());
	}

	@Test
	public void pollWithoutSessionCountsPagesOnDisk() throws Exception {
		// x has no session and no pages yet: 0 pages, status 2.
		assertEquals("2|0|export/x_1.png", body("/page", "rdid", "x"));
		exportDir.mkdirs();
		new File(exportDir, "x_1.png").createNewFile();
		new File(exportDir, "x_2.png").createNewFile();
		// Not of the form "x_n.png", so the filter leaves it out and the count stays 2.
		new File(exportDir, "x.png").createNewFile();
		assertEquals("1|2|export/x_1.png", body("/page", "rdid", "x", "total_page", "2"));
		// Two pages against a total of 3 still reads as in progress.
		assertEquals("2|2|export/x_1.png", body("/page", "rdid", "x", "total_page", "3"));
	}

	@Test
	public void unknownPathIsNotFound() throws Exception {
		assertEquals(404, get("/other").getStatus());
	}

	@Test
	public void asyncExportAnswersAtOnceAndPollsToDone() throws Exception {
		// An async export answers with an empty body while the pages are written on another
		// thread.
		assertEquals("", body("/export", "mrd_path", report, "protocol", "async", "rdid", "a1"));
		assertEquals("1|3|export/a1_1.png", pollUntilDone("a1"));
		assertEquals("three", page(exportDir, "a1", 3));
	}

	@Test
	public void failedAsyncExportPollsFailure() throws Exception {
		body("/export", "mrd_path", "nope.mrd", "protocol", "async", "rdid", "a2");
		// The read fails in openFile before any thread starts, so polling yields failure and the
		// message.
		assertEquals("0|Cannot read the report: nope.mrd", pollUntilDone("a2"));
	}

	@Test
	public void agentExportWritesPages() throws Exception {
		config.setProperty("server.use.agent", "true");
		String rdid = body("/export", "mrd_path", report).substring(2);
		assertEquals("one", page(exportDir, rdid, 1));
		assertEquals("1|3|export/" + rdid + "_1.png", body("/page", "rdid", rdid));
	}

	@Test
	public void sameExportIsAnsweredFromCacheUntilItsFirstPageIsGone() throws Exception {
		String first = body("/export", "mrd_path", report);
		// The cache key leaves out the generated rdid, so the repeat gets the first reply and
		// writes no new pages.
		assertEquals(first, body("/export", "mrd_path", report));
		assertEquals(3, exportDir.list().length);
		new File(exportDir, first.substring(2) + "_1.png").delete();
		// With its first page gone, the cached reply is not reused and a new rdid is exported.
		String again = body("/export", "mrd_path", report);
		assertFalse(again.equals(first));
		assertEquals("1|" + again.substring(2), again);
	}

	@Test
	public void stopCancelsRunningExportAndCountsPages() throws Exception {
		StringBuilder pages = new StringBuilder("0");
		// 5000 pages, "0" to "4999", so the stop lands mid-export.
		for (int i = 1; i < 5000; i++) {
			pages.append('\f').append(i);
		}
		body("/export", "mrd_path", write(pages.toString()), "protocol", "async", "rdid", "s1");
		int stoppedAt = Integer.parseInt(body("/stop", "rdid", "s1").substring(2));
		String done = pollUntilDone("s1");
		// The export ends done, but short of all 5000 pages.
		assertTrue(done, stoppedAt < 5000 && done.startsWith("1|") && !done.startsWith("1|5000|"));
		String rdid = body("/export", "mrd_path", report).substring(2);
		// A finished export has left the running viewers, so stop only counts its 3 pages.
		assertEquals("1|3", body("/stop", "rdid", rdid));
	}

	@Test
	public void agentPrintZipsSpoolFileAndCancelReachesItsViewer() throws Exception {
		config.setProperty("server.use.agent", "true");
		String reply = body("/print", "mrd_path", report);
		File spool = new File(folder.getRoot(), reply.substring(2));
		// The reply carries the spool path relative to the report folder.
		assertEquals("1|export/", reply.substring(0, 9));
		assertEquals("one\ftwo\fthree", new String(Files.readAllBytes(spool.toPath()), StandardCharsets.UTF_8));
		ZipFile zip = new ZipFile(spool.getPath() + ".zip");
		// 13 bytes: "one", a form feed, "two", a form feed, "three".
		assertEquals(13, zip.getEntry(spool.getName()).getSize());
		zip.close();

		MobilePrintHandler handler = new MobilePrintHandler();
		handler.info = new RequestInfo();
		handler.info.put("mrd_path", report);
		handler.info.put("rdid", "p1");
		handler.response = new MockHttpServletResponse();
		handler.process();
		handler.cancel();
	}

	@Test
	public void filePrintSendsZipAndDeletesItUnlessSpoolIsKept() throws Exception {
		config.setProperty("server.use.agent", "true");
		MockHttpServletResponse response = get("/print", "mrd_path", report, "protocol", "file");
		assertTrue(response.getHeader("Content-Disposition").startsWith("attachment"));
		assertEquals("PK", new String(response.getContentAsByteArray(), 0, 2, StandardCharsets.US_ASCII));
		// With spool deletion on, one file is left in the folder.
		assertEquals(1, exportDir.list().length);
		config.setProperty("mobile.print.delete.spool", "false");
		get("/print", "mrd_path", report, "protocol", "file");
		// With deletion off, the second print leaves two more files.
		assertEquals(3, exportDir.list().length);
	}

	@Test
	public void printFailuresAnswerTheirMessage() throws Exception {
		String refused = "Mobile printing is not supported by Java Engine";
		// Without the agent, print is refused; the default reply is "0|message".
		assertEquals("0|" + refused, body("/print", "mrd_path", report));
		MockHttpServletResponse response = get("/print", "mrd_path", report, "protocol", "file");
		// In the file protocol the same refusal becomes a 500 carrying the message.
		assertEquals(500, response.getStatus());
		assertEquals(refused, response.getErrorMessage());
		config.setProperty("server.use.agent", "true");
		assertEquals("0|Cannot read the report: nope.mrd", body("/print", "mrd_path", "nope.mrd"));
	}
}
