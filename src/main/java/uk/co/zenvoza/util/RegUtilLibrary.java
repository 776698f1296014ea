package uk.co.zenvoza.util;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

/**
 * Description:
 * Windows registry access. Where there is no registry (or no such value) the result is 0.
 */

public class RegUtilLibrary
{
	public static int regGetIntValue(WinReg.HKEY root, String key, String value) {
		try {
			return Advapi32Util.registryGetIntValue(root, key, value);
		} catch (Throwable t) {
			System.out.println("regGetIntValue("+key+"\\"+value+") failed: "+t.getClass().getName());
			return 0;
		}
	}
}
