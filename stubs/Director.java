/**
 * Stand-in for Director, the server that the applets link to; the real one can't be had. Run as
 * java stubs/Director.java [port] (7903 by default). It takes one applet's link, prints each line
 * the applet sends, and sends each line typed on standard input to the applet; at the end of its
 * input it closes the link.
 */
public class Director {

	public static void main(String[] args) throws Exception {
			int port = args.length > 0 ? Integer.parseInt(args[0]) : 7903;
			java.net.ServerSocket server = new java.net.ServerSocket(port);
			System.out.println("Director listening on port " + port);
			java.net.Socket soc = server.accept();
			java.io.DataInputStream in = new java.io.DataInputStream(soc.getInputStream());
			java.io.OutputStream out = soc.getOutputStream();
			Thread reader = new Thread(() -> {
					// The applet writes two bytes a char and ends each line with '\n'.
					StringBuffer line = new StringBuffer();
					try {
							while (true) {
									char thisChar = in.readChar();
									if (thisChar == '\n') {
											System.out.println("<-- " + line);
											line.setLength(0);
									} else
											line.append(thisChar);
							}
					} catch (java.io.IOException ex) {
							System.out.println("Link closed.");
					}
			});
			reader.setDaemon(true);
			reader.start();
			// Each typed line goes out as bytes ending in '\n', as DataInputStream.readLine reads it.
			java.io.BufferedReader typed = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
			for (String cmd; (cmd = typed.readLine()) != null;) {
					out.write((cmd + "\n").getBytes("ISO-8859-1"));
					out.flush();
			}
			soc.close();
			server.close();
	}
}
