package obderio.UI;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HexFormat;

import javax.imageio.ImageIO;

/** The program's images as the hex text crypt.convertStringToBinary reads: blank placeholders of the drawn size. */
public class Pics {

	public static final String kryssBut = blank(16, 16);

	/** A transparent w x h PNG as hex. */
	public static String blank(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", out);
		} catch (IOException e) {
		}
		return HexFormat.of().withUpperCase().formatHex(out.toByteArray());
	}
}
