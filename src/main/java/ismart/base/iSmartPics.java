/*
 * Every flag constant holds the same string as svFlag, so the flags cannot be told apart by value,
 * and kryssBut is the only image taken directly from Pics.
 */
package ismart.base;

import obderio.UI.Pics;

/** The program's button and flag images (hex, as obderio.UI.Pics): blank placeholders of the drawn size. */
public class iSmartPics {

	public static final String printBut = Pics.blank(20, 20), menuBut = Pics.blank(16, 16), kryssBut = Pics.kryssBut,
			svFlag = Pics.blank(20, 12), dkFlag = svFlag, noFlag = svFlag, fiFlag = svFlag, isFlag = svFlag, xxFlag = svFlag;
}
