/*
 * French bundle that overrides only hello, so bye falls back to the base bundle.
 */
package bundles;

import java.util.ListResourceBundle;

public class Messages_fr extends ListResourceBundle {
	protected Object[][] getContents() {
		return new Object[][] {{"hello", "Bonjour"}};
	}
}
