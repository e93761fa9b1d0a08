/**
 * Thread that reads commands line by line from the applet's socket and acts on them. "quit" ends
 * the loop and calls error(). "refresh" is followed by two more lines, a frame name and a
 * location, and makes the browser load m_app.m_base plus that location into that frame. Other
 * lines are ignored. Any exception also calls error().
 */
class WCCReadThread102 extends Thread {

	WCCApplet102 m_app;
	java.io.DataInputStream m_in;
	private String m_thread = Integer.toHexString(hashCode());

	public WCCReadThread102(WCCApplet102 thisApp) {
			m_app = thisApp;
			// Copied once here, so the thread must be built after init has opened the socket.
			m_in = m_app.m_in;
	}
	public void run() {
			boolean running = true;
			boolean IE = false;
			java.applet.AppletContext ac = m_app.getAppletContext();
			String browser = m_app.getParameter("agent");
			// Substring match, so only IE 5.x and 6.x set the flag. A page without the agent
			// parameter leaves it unset.
			if (browser != null && (browser.indexOf("MSIE 5.") > -1 || browser.indexOf("MSIE 6.") > -1))
					IE = true;
			try {
					while (running) {
							// DataInputStream.readLine reads bytes up to a newline and returns
							// null at end of stream, so equals then throws NullPointerException,
							// which the generic catch turns into error().
							String answer = m_in.readLine();
							if (answer.equals("quit")) { //killed by Director
									running = false;
									m_app.logln("Director told Applet to stop.", m_thread);
									m_app.error();
							} else if (answer.equals("refresh")) { //target for refresh
									String frameName = m_in.readLine();
									String location = m_in.readLine();
									ac.showStatus("Loading... " + frameName + ": " + location);
									ac.showDocument(new java.net.URL(m_app.m_base + location), frameName);
									if (IE) {
											if (frameName.equals("tree")
												|| frameName.startsWith("prog")
												|| frameName.equals("iconUpdate")) {
													m_app.logln("IE Load: " + frameName + " with: " + location, m_thread);
													// Pauses 250 ms after loading the tree, prog* or
													// iconUpdate frames, and only when the agent matched
													// above.
													Thread.sleep(250);
											} else
													m_app.logln("Load: " + frameName + " with: " + location, m_thread);
									} else
											m_app.logln("Load: " + frameName + " with: " + location, m_thread);
							}
					}
			} catch(java.net.MalformedURLException ex) {
					m_app.logln("URL Error: " + ex + ". Unable to load frame.", m_thread);
					m_app.error();
			} catch(Exception ex) {
					m_app.logln("Comm Error: " + ex, m_thread); //Director probably killed
					m_app.error();
			}
	}
}
