/**
 * Reader thread for WCCApplet103. It takes the socket stream and base URL through the applet's
 * getters, loops over lines until "quit" or an exception, and calls error() in both cases. Each
 * "refresh" line is followed by a frame name and a location, which it loads as getBase() plus the
 * location.
 */
class WCCReadThread103 extends Thread {

	private WCCApplet103 m_app = null;
	private java.io.DataInputStream m_in = null;
	private String m_thread = Integer.toHexString(hashCode());

	public WCCReadThread103(WCCApplet103 thisApp) {
			m_app = thisApp;
			// Fetched once, so this thread must be built after init has opened the socket.
			m_in = m_app.getInputStream();
	}

	public void run() {
			String answer = null;
			String frameName = null;
			String location = null;
			boolean running = true;
			boolean isIE = false;
			java.applet.AppletContext ac = m_app.getAppletContext();
			String browser = m_app.getParameter("agent");
			// The agent parameter is non-null here because init sends it with println before
			// starting this thread, and a null would have thrown there.
			if (browser.indexOf("MSIE 5.") > -1 || browser.indexOf("MSIE 6.") > -1)
					isIE = true;
			try {
					while (running) {
							// At end of stream readLine returns null, so equals throws
							// NullPointerException and the catch below calls error().
							answer = m_in.readLine();
							if (answer.equals("quit")) { //killed by Director
									running = false;
									m_app.logln("Director told Applet to stop.", m_thread);
									m_app.error();
							} else if ("refresh".equals(answer)) { //target for refresh
									frameName = m_in.readLine();
									location = m_in.readLine();
									ac.showStatus("Loading... " + frameName + ": " + location);
									ac.showDocument(new java.net.URL(m_app.getBase() + location), frameName);
									if (isIE) {
											if ("tree".equals(frameName)
												|| frameName.startsWith("prog")
												|| "iconUpdate".equals(frameName)) {
													m_app.logln("IE Load: " + frameName + " with: " + location, m_thread);
													Thread.sleep(250);
											} else
													m_app.logln("Load: " + frameName + " with: " + location, m_thread);
									} else
											m_app.logln("Load: " + frameName + " with: " + location, m_thread);
							}
					}
			} catch (java.net.MalformedURLException ex) {
					m_app.logln("URL Error: " + ex + ". Unable to load frame.", m_thread);
					m_app.error();
			} catch (Exception ex) {
					m_app.logln("Comm Error: " + ex, m_thread); //Director probably killed
					m_app.error();
			}
	}
}
