/*
 * Reads a resource whole into memory, decodes it as UTF-8 and splits it at each newline, dropping
 * one trailing carriage return per line.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

// Reads a UTF-8 text file of one string a line: the string's index is its line number.
public final class TextLoader {

	public final String[] load(String path) {
		Vector lines = new Vector();
		try {
			InputStream in = getClass().getResourceAsStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			String text = new String(bytes.toByteArray(), "UTF-8");
			int start = 0;
			// Looping while start is at most the length makes text that ends in a newline give a
			// last empty string, and makes empty text give one empty string.
			while (start <= text.length()) {
				int end = text.indexOf('\n', start);
				if (end == -1) {
					end = text.length();
				}
				String line = text.substring(start, end);
				if (line.endsWith("\r")) {
					line = line.substring(0, line.length() - 1);
				}
				lines.addElement(line);
				start = end + 1;
			}
		} catch (Exception ex) {
			// A failure, such as a missing resource making the read throw, is only printed, and
			// the lines gathered so far are still returned.
			ex.printStackTrace();
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
