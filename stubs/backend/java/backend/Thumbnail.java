package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Stands in for the app's backend: the thumbnails of the help videos that the CMS names
 * (/videos/&lt;name&gt;.jpg), each a plain placeholder, one colour per name.
 */
final class Thumbnail {

    private static final int WIDTH = 320;
    private static final int HEIGHT = 180;

    private Thumbnail() {
    }

    static byte[] jpeg(String name) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.55f));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.dispose();
        return Captcha.encode(image, "jpg");
    }
}
