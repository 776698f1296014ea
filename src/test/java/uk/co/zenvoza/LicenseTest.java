/*
 * Checks licence handling two ways. First, the running program's licence dialog must refuse a
 * typed key. Second, Util.parseLicense, called directly on a PCTMain that was never begun, must
 * reject every key in a list of bad keys.
 */
package uk.co.zenvoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import uk.co.zenvoza.util.Util;

public class LicenseTest {

	/**
	 * Finds the licence dialog by its title among the display's shells and returns null if none is
	 * open; callers run it inside TestApp.ui.
	 */
	static Shell licenseDialog() {
		for (Shell s : PCTMain.topDisplay.getShells()) {
			if (!s.isDisposed() && s.getText().equals(RTStrings.get().RT_LicenseDlgTitle)) return s;
		}
		return null;
	}

	@Test
	public void startOpensMainWindowWithLicenseDialogAndRejectsTypedKey() {
		final PCTMain main = TestApp.start();
		TestApp.ui(new Callable<Object>() {
			public Object call() {
				assertTrue(main.topShell.isVisible());
				assertNotNull(main.uiTop.uiRoster);
				assertFalse(main.licenseValid);
				Shell dlg = licenseDialog();
				assertNotNull(dlg);
				Text key = null;
				Button ok = null;
				// Only the dialog's direct children are searched; if the text box or OK button
				// were nested deeper, key or ok would stay null.
				for (Control c : dlg.getChildren()) {
					if (c instanceof Text) key = (Text) c;
					if (c instanceof Button && ((Button) c).getText().equals(RTStrings.get().RT_OK)) ok = (Button) c;
				}
				// A key in the expected colon-separated shape, but with a signature that does not
				// check out, leaves OK disabled and shows the invalid-licence label.
				key.setText(Util.getComputerName() + ":0:4:100:1:AAAA");
				assertFalse(ok.getEnabled());
				boolean shown = false;
				for (Control c : dlg.getChildren()) {
					if (c instanceof Label && ((Label) c).getText().equals(RTStrings.get().RT_LicInvalid)) shown = true;
				}
				assertTrue(shown);
				assertFalse(main.licenseValid);
				return null;
			}
		});
	}

	@Test
	public void rejectsPlaceholderMalformedForeignAndChangedKeys() {
		// A PCTMain that was never begun, so parseLicense is checked without any window.
		PCTMain main = new PCTMain();
		String me = Util.getComputerName();
		String[] keys = { "<" + RTStrings.get().RT_Unlicensed + ">", null, "", "garbage", me + ":x:4:100:1:AAAA",
				"OTHER" + me + ":0:4:100:1:AAAA", me + ":0:4:100:1:AAAA", me + ":0:4:100:1:not base64!" };
		for (String k : keys) {
			main.licenseKey = k;
			// Set to true before each key, so the assertion shows that the rejection itself clears
			// it.
			main.allowLayoutDesign = true;
			// 1 is what parseLicense returns when it rejects a key.
			assertEquals(1, Util.parseLicense(main));
			assertFalse(main.licenseValid);
			assertFalse(main.allowLayoutDesign);
		}
	}
}
