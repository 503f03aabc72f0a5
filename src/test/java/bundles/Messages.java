/*
 * Resource bundle giving English texts for the keys hello and bye.
 */
package bundles;

import java.util.ListResourceBundle;

public class Messages extends ListResourceBundle {
	protected Object[][] getContents() {
		return new Object[][] {{"hello", "Hello"}, {"bye", "Bye"}};
	}
}
