/**
 * Applet that opens a TCP socket to its codebase host (port 7903, or the WCCPort parameter), sends
 * a six-line header, and hands the connection to a WCCReadThread103 that carries out the commands
 * it receives. The header is serviceName, responseID, profile, rootNameLabel, the codebase URL
 * without a trailing slash, and the agent parameter. The thread reaches the stream and base URL
 * only through getInputStream and getBase, and reports failure through error(), which marks the
 * link dead, closes the socket and repaints the bar red. stop() keeps the socket open; destroy()
 * and error() close it.
 */
public class WCCApplet103 extends java.applet.Applet {

	private static final String SFM_HOST = "";
	private static final int SFM_PORT = 7903;
	private static final String VERSION = "1.0.3 Build 1";
	private final String sfm_thread = Integer.toHexString(hashCode());
	private java.io.DataInputStream m_in = null;
	private String m_base = ""; //The .class codebase
	private String m_host = ""; //The Applet's host--we hope that of Director
	private java.net.Socket m_soc = null;
	private java.io.DataOutputStream m_out = null;
	private java.awt.Color s_hpBlue = new java.awt.Color(10, 53, 126);
	private java.awt.Color m_color = s_hpBlue;
	private int m_port = SFM_PORT;
	private boolean m_dirDie = false; //Becomes true once the link is lost
	/**
	 * Counts paints from 0 to 10 and then wraps; see paint.
	 */
	private int m_count = 0;

	public WCCApplet103() {
			repaint();
	}

	/**
	 * Sends the string to WEBES followed by a newline.
	 */
	 
	public void println(String str) throws java.io.IOException {
			logln("-->WEBES conn: " + str, sfm_thread);
			// writeChars sends two bytes per char with no flush, so init flushes once after the
			// whole header; a null argument throws NullPointerException.
			m_out.writeChars(str);
			m_out.writeChar('\n');
	}
	 
	public void logln(String str, String thread) {
			if (str != null)
					System.out.println(thread + "> " + str);
	}

	/**
	 * Reads a line from Director.
	 */
	public String readLine() throws java.io.IOException {
			StringBuffer ret = new StringBuffer(100);
			char thisChar = ' ';
			// Because available() never returns a negative value, only a newline or an
			// EOFException from readChar ends this loop; the newline is not added to the result.
			while (m_in.available() >= 0) {
					thisChar = m_in.readChar();
					if (thisChar == '\n')
							break;
					else
							ret.append(thisChar);
			}
			return ret.toString();
	}

	public void init() {
			setBackground(m_color);
			repaint();
			String tmp = null;

			try { //Set host name
					tmp = getCodeBase().getHost();
					if (tmp == null)
							tmp = "";
					m_host = tmp;

					// A value that is not an integer throws NumberFormatException, which the catch
					// below logs, so no socket is opened.
					tmp = getParameter("WCCPort"); //Look for port override from HTML
					if (tmp != null)
							m_port = Integer.parseInt(tmp);

					//Open socket to Director
					m_soc = new java.net.Socket(m_host, m_port);
					m_in = new java.io.DataInputStream(m_soc.getInputStream());
					m_out = new java.io.DataOutputStream(m_soc.getOutputStream());

					logln("Initializing WCCApplet, version " + VERSION, sfm_thread);
					println(getParameter("serviceName"));
					logln("serviceName: " + getParameter("serviceName"), sfm_thread);
					println(getParameter("responseID"));
					logln("ResponseID: " + getParameter("responseID"), sfm_thread);
					println(getParameter("profile"));
					logln("User: " + getParameter("profile"), sfm_thread);
					println(getParameter("rootNameLabel"));
					logln("Root: " + getParameter("rootNameLabel"), sfm_thread);

					//Set base URL
					tmp = getCodeBase().toString();
					if (tmp.endsWith("/")) //Remove trailing slash
							tmp = tmp.substring(0, tmp.lastIndexOf("/"));
					m_base = tmp;
					println(tmp);
					logln("Base: " + tmp, sfm_thread);
					// Sent after the base URL. Because println(null) throws, the reader thread is
					// started only when the agent parameter is present.
					println(getParameter("agent"));
					logln("Browser Agent: " + getParameter("agent"), sfm_thread);
					// The only flush; the header lines are only sure to reach the server from here
					// on.
					m_out.flush();

					m_color = s_hpBlue;
					// Started only after m_in is set, because the thread's constructor fetches the
					// stream through getInputStream.
					new WCCReadThread103(this).start(); //Start reading socket in a new thread
					logln("Starting communication link with WEBES.", sfm_thread);
			} catch (Exception ex) {
					logln("Initialization Error: " + ex, sfm_thread);
			}
			repaint();
	}

	public void start() {
			repaint();
			logln("Applet start called.", sfm_thread);
	}

	public void stop() {
			//Don't close the socket here
			logln("Applet stop called.", sfm_thread);
	}

	public boolean isConnectionDead() {
			return (m_dirDie);
	}

	/**
	 * Null before init opens the socket and after close() runs.
	 */
	public java.io.DataInputStream getInputStream() {
			return m_in;
	}

	public String getBase() {
			return m_base;
	}

	/**
	 * Closes the socket and then each stream, setting each field to null; the shared catch means
	 * one failing close skips those after it.
	 */
	private void close() {
			logln("Clearing applet's memory.", sfm_thread);
			try {
					if (m_soc != null) {
							m_soc.close();
							m_soc = null;
					}
					if (m_in != null) {
							m_in.close();
							m_in = null;
					}
					if (m_out != null) {
							m_out.close();
							m_out = null;
					}
			} catch (Exception ex) {}
	}

	/**
	 * Runs on the reader thread; the flag is set before repaint so paint draws the red banner, and
	 * a repeated call is harmless because close() checks for null.
	 */
	public void error() {
			m_color = java.awt.Color.red;
			m_dirDie = true;
			logln("Link with WEBES lost.", sfm_thread);
			repaint();
			close();
	}

	public void destroy() {
			logln("Applet destoy called.", sfm_thread);
			close();
	}

	public void paint(java.awt.Graphics g) {
			try {
					java.awt.Rectangle clipRect = new java.awt.Rectangle(200, 24);
					if (!m_dirDie) {
							g.setColor(m_color);
							g.drawRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
							g.fillRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
					} else {
							g.setColor(java.awt.Color.red);
							g.draw3DRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height, true);
							g.fill3DRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height, true);
							g.setColor(java.awt.Color.white);
							g.drawString("    Lost Connection to Director!", 5, 14);
					}

					// paintAll runs while the counter is 9 or less; at 10 it is reset without
					// painting, so ten of every eleven paints call paintAll.
					if (m_count > 9)
							m_count = 0;
					else {
							m_count++;
							paintAll(g);
					}
			} catch (Exception ex) {
					ex.fillInStackTrace();
					logln("Error painting applet: " + ex.toString(), sfm_thread);
					ex.printStackTrace(System.out);
			}
	}
}
