package uk.co.zenvoza.util;

import org.eclipse.swt.graphics.Image;

/**
 * Description:
 * One cached image of YCImages: the name it is looked up by, the image and its size.
 */

public class ImageDef
{
	public String name;
	public Image img;
	public int w;
	public int h;

	public ImageDef(String name) {
		// Only the name is set. img stays null and w and h stay 0 until they are filled in.
		this.name = name;
	}
}
