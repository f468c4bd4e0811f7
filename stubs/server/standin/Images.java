// Stand-in for the app's back-end server: map tiles drawn by code and scaled photos, as PNG.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Pixels are set one by one, so that no display or font is needed. */
final class Images {

	/** One colour per map type that TileSystem.getMapTypeString names. */
	private static final Map<String, Integer> COLOURS = new HashMap<String, Integer>();

	static {
		COLOURS.put("Streets", 0xF2EFE9);
		COLOURS.put("Aerial", 0x4F6B3A);
		COLOURS.put("Hybrid", 0x6E7F4C);
		COLOURS.put("Topo", 0xE9E2C5);
		COLOURS.put("Terrain", 0xCFE3B4);
		COLOURS.put("PublicLandUse", 0xF3D9A4);
	}

	private static final int TILE = 256;

	private Images() {
	}

	/** Mapping.GetTile: a tile in the map type's colour with a darker edge, so the grid shows. */
	static byte[] tile(String mapType) throws IOException {
		int colour = COLOURS.containsKey(mapType) ? COLOURS.get(mapType) : 0xCCCCCC;
		int edge = (colour >> 1) & 0x7F7F7F;
		BufferedImage image = new BufferedImage(TILE, TILE, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < TILE; y++) {
			for (int x = 0; x < TILE; x++) {
				image.setRGB(x, y, x == 0 || y == 0 ? edge : colour);
			}
		}
		return png(image);
	}

	/** The image made to fit in width x height; data that is no image, or fits, comes back as is. */
	static byte[] scale(byte[] data, int width, int height) throws IOException {
		BufferedImage source = ImageIO.read(new ByteArrayInputStream(data));
		if (source == null) {
			return data;
		}
		double k = Math.min((double) width / source.getWidth(), (double) height / source.getHeight());
		if (k >= 1) {
			return data;
		}
		int w = Math.max(1, (int) Math.round(source.getWidth() * k));
		int h = Math.max(1, (int) Math.round(source.getHeight() * k));
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				image.setRGB(x, y, source.getRGB(Math.min((int) (x / k), source.getWidth() - 1),
						Math.min((int) (y / k), source.getHeight() - 1)));
			}
		}
		return png(image);
	}

	private static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
