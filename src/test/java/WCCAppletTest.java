/*
 * Checks both applet versions against a local server socket that accepts the applet's connection,
 * reads the handshake lines it writes and sends command lines back. Each test builds its applet
 * through init or link, then talks over m_link with received and send. Lines from the applet use
 * two-byte chars, while lines sent to it use one ASCII byte each. Effects on the page are checked
 * as calls on the mocked context, and link state is checked through isConnectionDead and the
 * painted colour.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.after;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * Does the page's host's part for both applets: the stub hands in the codebase, the parameters and
 * the context, and a ServerSocket on a free port plays Director.
 */
class WCCAppletTest {

	/** Runs a test once for each applet. */
	@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
	@org.junit.jupiter.params.ParameterizedTest
	@org.junit.jupiter.params.provider.ValueSource(classes = {WCCApplet102.class, WCCApplet103.class})
	@interface BothApplets {}

	private final java.applet.AppletStub m_stub = mock(java.applet.AppletStub.class);
	private final java.applet.AppletContext m_context = mock(java.applet.AppletContext.class);
	/**
	 * Bound to port 0 in setUp, so the system picks a free port, which is then handed to the
	 * applet as WCCPort.
	 */
	private java.net.ServerSocket m_director;
	private java.net.Socket m_link;
	private java.io.DataInputStream m_fromApplet;
	private java.applet.Applet m_applet;

	@org.junit.jupiter.api.BeforeEach
	void setUp() throws Exception {
			m_director = new java.net.ServerSocket(0);
			// Ten seconds bounds every accept and read, so an applet that never connects or
			// answers fails the test with a timeout instead of hanging it.
			m_director.setSoTimeout(10000);
			when(m_stub.getCodeBase()).thenReturn(new java.net.URL("http://localhost:8080/"));
			when(m_stub.getAppletContext()).thenReturn(m_context);
			when(m_stub.getParameter("WCCPort")).thenReturn(String.valueOf(m_director.getLocalPort()));
			when(m_stub.getParameter("serviceName")).thenReturn("svc");
			when(m_stub.getParameter("responseID")).thenReturn("42");
			when(m_stub.getParameter("profile")).thenReturn("user");
			when(m_stub.getParameter("rootNameLabel")).thenReturn("Root");
			when(m_stub.getParameter("agent")).thenReturn("Mozilla/5.0");
	}

	@org.junit.jupiter.api.AfterEach
	void tearDown() throws Exception {
			if (m_applet != null)
					m_applet.destroy();
			m_director.close();
	}

	private void init(Class<? extends java.applet.Applet> type) throws Exception {
			m_applet = type.getConstructor().newInstance();
			// The stub has to be set before init, since init reads its parameters through it.
			m_applet.setStub(m_stub);
			m_applet.init();
	}

	/** Inits the applet and takes its link on Director's side. */
	private void link(Class<? extends java.applet.Applet> type) throws Exception {
			init(type);
			// The applet has to open its connection during init; accept then waits at most the ten
			// seconds set in setUp.
			m_link = m_director.accept();
			m_link.setSoTimeout(10000);
			m_fromApplet = new java.io.DataInputStream(m_link.getInputStream());
	}

	/** One line as the applet writes it: two bytes a char, ending in '\n'. */
	private String received() throws java.io.IOException {
			StringBuilder line = new StringBuilder();
			// readChar joins two bytes, high byte first; if the applet closes before '\n', it
			// throws EOFException and the test fails.
			for (char c; (c = m_fromApplet.readChar()) != '\n';)
					line.append(c);
			return line.toString();
	}

	private void send(String lines) throws java.io.IOException {
			m_link.getOutputStream().write(lines.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
	}

	/** Reads until the applet has closed the link. */
	private void awaitClose() throws java.io.IOException {
			// readAllBytes returns only at end of stream, so this blocks until the applet shuts
			// its side, and any unread data is discarded.
			m_fromApplet.readAllBytes();
	}

	private boolean dead() throws Exception {
			// Applet has no isConnectionDead, so it is called by reflection; each tested class
			// must declare it public, with no arguments and a boolean result.
			return (Boolean) m_applet.getClass().getMethod("isConnectionDead").invoke(m_applet);
	}

	private int painted() {
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(200, 24, java.awt.image.BufferedImage.TYPE_INT_RGB);
			m_applet.paint(image.getGraphics());
			return image.getRGB(2, 2);
	}

	@BothApplets
	void initSendsHandshake(Class<? extends java.applet.Applet> type) throws Exception {
			link(type);
			assertEquals("svc", received());
			assertEquals("42", received());
			assertEquals("user", received());
			assertEquals("Root", received());
			assertEquals("http://localhost:8080", received());
			if (type == WCCApplet103.class)
					assertEquals("Mozilla/5.0", received());
	}

	@BothApplets
	void refreshLoadsFrameAndSkipsOtherLines(Class<? extends java.applet.Applet> type) throws Exception {
			if (type == WCCApplet102.class) //1.0.2's handshake doesn't need the agent
					when(m_stub.getParameter("agent")).thenReturn(null);
			link(type);
			// hello is not a command and must be skipped; refresh is followed by the frame name
			// and then the path.
			send("hello\nrefresh\ntree\n/tree.html\n");
			verify(m_context, timeout(5000)).showStatus("Loading... tree: /tree.html");
			verify(m_context, timeout(5000)).showDocument(new java.net.URL("http://localhost:8080/tree.html"), "tree");
	}

	@BothApplets
	void quitEndsLink(Class<? extends java.applet.Applet> type) throws Exception {
			link(type);
			send("quit\n");
			awaitClose();
			assertTrue(dead());
	}

	@BothApplets
	void directorClosingEndsLink(Class<? extends java.applet.Applet> type) throws Exception {
			link(type);
			m_link.shutdownOutput();
			awaitClose();
			assertTrue(dead());
	}

	@BothApplets
	void stopKeepsLinkAndDestroyClosesIt(Class<? extends java.applet.Applet> type) throws Exception {
			link(type);
			m_applet.stop();
			send("refresh\nmain\n/main.html\n");
			verify(m_context, timeout(5000)).showDocument(new java.net.URL("http://localhost:8080/main.html"), "main");
			m_applet.destroy();
			awaitClose();
	}

	@BothApplets
	void paintShowsBlueWhileLinkedAndRedOnceLost(Class<? extends java.applet.Applet> type) throws Exception {
			link(type);
			assertEquals(new java.awt.Color(10, 53, 126).getRGB(), painted());
			send("quit\n");
			awaitClose();
			assertEquals(java.awt.Color.red.getRGB(), painted());
	}

	@BothApplets
	void nonNumericPortOpensNoSocket(Class<? extends java.applet.Applet> type) throws Exception {
			when(m_stub.getParameter("WCCPort")).thenReturn("port");
			init(type);
			m_director.setSoTimeout(500);
			// With no parseable port the applet must not connect, so accept times out after 500
			// ms.
			assertThrows(java.net.SocketTimeoutException.class, m_director::accept);
	}

	@BothApplets
	void missingParameterStopsInitBeforeReading(Class<? extends java.applet.Applet> type) throws Exception {
			when(m_stub.getParameter("profile")).thenReturn(null);
			link(type);
			assertEquals("svc", received());
			assertEquals("42", received());
			m_applet.destroy();
			// A -1 here shows the applet wrote nothing after the second line before closing, so
			// the handshake stopped at the missing profile.
			assertEquals(-1, m_fromApplet.read());
			// after(300).never() waits 300 ms and then checks that the context was never fetched,
			// so no command handling began.
			verify(m_stub, after(300).never()).getAppletContext();
	}
}
