// Replacement for the jcc library, which no registry here serves: the members that the app calls,
// handing the simplified/traditional conversion to opencc4j.
package taobe.tec.jcc;

import java.io.IOException;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public class JChineseConvertor {
	private static JChineseConvertor instance;

	/**
	 * Never throws here; jcc's own getInstance reads its tables and can.
	 */
	public static synchronized JChineseConvertor getInstance() throws IOException {
		if (instance == null) {
			instance = new JChineseConvertor();
		}
		return instance;
	}

	public String s2t(String s) {
		return ZhConverterUtil.toTraditional(s);
	}

	public String t2s(String s) {
		return ZhConverterUtil.toSimple(s);
	}
}
