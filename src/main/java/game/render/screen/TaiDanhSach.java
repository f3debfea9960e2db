/*
 * Builds the server list from the application property HTBB-May-Chu, which must be host:port with
 * a port that parses as a short. taiNgam runs this at most once per process: it checks the
 * property, turns it into a single "name|host|port" line, and hands that line to apDung. apDung
 * parses the line and, only if at least one entry is valid, replaces the arrays in ServerListScr,
 * saves them and re-inits that screen.
 */
package game.render.screen;

import game.GameMidlet;

import java.util.Vector;

final class TaiDanhSach {
	private TaiDanhSach() {
	}

	/**
	 * Set before the property is read, so later calls return at once even when no server was
	 * configured.
	 */
	private static boolean daTai;

	static String mayChuThu() {
		try {
			String app = (GameMidlet.instance == null) ? null : GameMidlet.instance.getAppProperty("HTBB-May-Chu");
			if (app == null)
				return null;
			app = app.trim();
			int c = app.lastIndexOf(':');
			// The colon must have text on both sides. For "host:5000", c is 4 and the value is
			// accepted. For ":5000" or "host:", it returns null.
			if (c <= 0 || c == app.length() - 1)
				return null;
			// Only checks the port; the value is discarded. A value outside -32768..32767, such as
			// 70000, throws and ends in null.
			Short.parseShort(app.substring(c + 1).trim());
			return app;
		} catch (Throwable th) {
		}
		return null;
	}

	static String tenHien(String e, int index) {
		if (e == null)
			return "";
		String u = e.toUpperCase();
		// Names that contain either marker substring, in any letter case, are shown as a numbered
		// label instead. Index 0 becomes server 1.
		if (u.indexOf("NQSH") >= 0 || u.indexOf("KPAH") >= 0)
			return "M\u00e1y ch\u1ee7 " + (index + 1);
		return e;
	}

	static void taiNgam() {
		if (daTai)
			return;
		daTai = true;
		String sv = mayChuThu();
		if (sv == null)
			return;
		int ng = sv.lastIndexOf(':');
		String nh = "Huy\u1ec1n Tho\u1ea1i B\u1ea3o B\u1ed1i";
		try {
			// The label changes only when HTBB-Ban-Thu is exactly "1". A missing instance or
			// property keeps the default.
			if ("1".equals(GameMidlet.instance.getAppProperty("HTBB-Ban-Thu")))
				nh = "Th\u1eed nghi\u1ec7m";
		} catch (Throwable th) {
		}
		apDung(nh + "|" + sv.substring(0, ng).trim() + "|" + sv.substring(ng + 1).trim());
	}

	private static boolean apDung(String text) {
		if (text == null)
			return false;
		Vector vector = new Vector();
		// Reads newline-separated records. Blank lines and lines starting with # are skipped, and
		// a line needs at least two '|' characters.
		for (int i = 0; i < text.length();) {
			int e = text.indexOf('\n', i);
			if (e < 0)
				e = text.length();
			String f = text.substring(i, e).trim();
			i = e + 1;
			if (f.length() == 0 || f.charAt(0) == '#')
				continue;
			int first = f.indexOf('|');
			int last = (first < 0) ? -1 : f.indexOf('|', first + 1);
			if (last < 0)
				continue;
			try {
				String name = f.substring(0, first).trim();
				String ip = f.substring(first + 1, last).trim();
				// Parsing and re-printing puts the port in a standard form, so "007" becomes "7".
				// A bad port throws, and the catch drops only that line.
				String port = String.valueOf(Short.parseShort(f.substring(last + 1).trim()));
				if (name.length() == 0 || ip.length() == 0)
					continue;
				vector.addElement(new String[] { name, ip, port });
			} catch (Throwable th) {
			}
		}
		// When no line is valid, the existing ServerListScr data is left as it was.
		if (vector.size() == 0)
			return false;
		String[] nameServer = new String[vector.size()];
		String[] address = new String[vector.size()];
		short[] port = new short[vector.size()];
		// Filled with zeros; nothing writes to it.
		byte[] index = new byte[vector.size()];
		for (int i = 0; i < index.length; i++) {
			String[] server = (String[]) vector.elementAt(i);
			nameServer[i] = server[0];
			address[i] = server[1];
			port[i] = Short.parseShort(server[2]);
		}
		// The arrays are assigned first so that saveIP and init work on the new list.
		ServerListScr.address = address;
		ServerListScr.port = port;
		ServerListScr.index_server = index;
		ServerListScr.nameServer = nameServer;
		ServerListScr.saveIP();
		ServerListScr.gI().init();
		return true;
	}

	static void capNhat() {
	}
}
